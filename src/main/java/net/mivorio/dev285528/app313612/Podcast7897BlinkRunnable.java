/*
 * Reads and writes fields of one Podcast7897 screen; each run shows or hides that screen's
 * current-time view once.
 */
package net.mivorio.dev285528.app313612;

import android.view.View;

final class Podcast7897BlinkRunnable implements Runnable {
    private final Podcast7897 podcast;

    Podcast7897BlinkRunnable(Podcast7897 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        // blinkVisible holds the visibility to apply now. Flipping it afterwards makes repeated
        // runs blink the current-time view.
        if (podcast.timeCurrentView != null) {
            // Reached only when the view exists; while it is null, blinkVisible keeps its value.
            if (podcast.blinkVisible)
                podcast.timeCurrentView.setVisibility(View.VISIBLE);
            else
                podcast.timeCurrentView.setVisibility(View.INVISIBLE);
            podcast.blinkVisible = !podcast.blinkVisible;
        }
    }
}
