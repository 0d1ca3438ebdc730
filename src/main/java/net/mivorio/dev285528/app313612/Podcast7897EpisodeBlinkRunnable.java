/*
 * Toggles the episode screen's current-time label between visible and invisible each time it runs,
 * so repeated runs make it blink. It reads and flips the blinkVisible flag on the
 * Podcast7897_Episode. When the label view is null, neither the view nor the flag changes.
 */
package net.mivorio.dev285528.app313612;

import android.view.View;

final class Podcast7897EpisodeBlinkRunnable implements Runnable {
    private final Podcast7897_Episode episode;

    Podcast7897EpisodeBlinkRunnable(Podcast7897_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void run() {
        if (episode.timeCurrentView != null) {
            // blinkVisible is the visibility to apply on this run. Flipping it afterwards makes
            // successive runs alternate.
            if (episode.blinkVisible)
                episode.timeCurrentView.setVisibility(View.VISIBLE);
            else
                episode.timeCurrentView.setVisibility(View.INVISIBLE);
            episode.blinkVisible = !episode.blinkVisible;
        }
    }
}
