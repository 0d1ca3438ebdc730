/*
 * Makes an episode's current-time label blink: each run shows or hides the label according to
 * blinkVisible, then flips the flag for the next run.
 */
package net.mivorio.dev285528.app313612;

import android.view.View;

final class ToggleVisibilityRunnable implements Runnable {
    final Podcast7899_Episode episode;
    
    ToggleVisibilityRunnable(final Podcast7899_Episode episode) {
        this.episode = episode;
    }
    
    @Override
    public final void run() {
        // Without a label, the flag is not flipped.
        if (episode.currentTimeText != null) {
            if (episode.blinkVisible) {
                episode.currentTimeText.setVisibility(View.VISIBLE);
            }
            else {
                episode.currentTimeText.setVisibility(View.INVISIBLE);
            }
            episode.blinkVisible = !episode.blinkVisible;
        }
    }
}
