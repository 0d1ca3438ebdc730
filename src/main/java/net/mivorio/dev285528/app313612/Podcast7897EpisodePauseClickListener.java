/*
 * Forwards every click to the episode's pauseAudio method. It holds no state beyond the
 * Podcast7897_Episode it was built with.
 */
package net.mivorio.dev285528.app313612;

import android.view.View;

/**
 * Pauses. Both the pause button and the button area use it while playing.
 */
final class Podcast7897EpisodePauseClickListener implements View.OnClickListener {
    private final Podcast7897_Episode episode;

    private Podcast7897EpisodePauseClickListener(Podcast7897_Episode episode) {
        this.episode = episode;
    }

    /**
     * The byte argument is never read. It only sets this constructor apart from the private one.
     */
    Podcast7897EpisodePauseClickListener(Podcast7897_Episode episode, byte unused) {
        this(episode);
    }

    @Override
    public final void onClick(View v) {
        // No playback check is made here, so a click while not playing still calls pauseAudio.
        episode.pauseAudio();
    }
}
