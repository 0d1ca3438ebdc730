package net.mivorio.dev285528.app313612;

import android.view.View;

final class PlayerBlinkRunnable implements Runnable {
    private final Podcast7899 podcast;

    PlayerBlinkRunnable(Podcast7899 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        if (podcast.timeCurrentView != null) {
            // blinkVisible is the visibility to apply now. Flipping it makes repeated runs blink
            // the current-time view.
            if (podcast.blinkVisible)
                podcast.timeCurrentView.setVisibility(View.VISIBLE);
            else
                podcast.timeCurrentView.setVisibility(View.INVISIBLE);
            podcast.blinkVisible = !podcast.blinkVisible;
        }
    }
}
