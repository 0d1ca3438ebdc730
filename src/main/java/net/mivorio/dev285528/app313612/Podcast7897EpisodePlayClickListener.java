/*
 * Starts playback of the episode's track through playTrack, passing the play mode read from
 * PodcastPreferences. The only state held is the Podcast7897_Episode given at construction.
 */
package net.mivorio.dev285528.app313612;

import android.view.View;

/**
 * Plays using the default play mode, which is re-read on every click.
 */
final class Podcast7897EpisodePlayClickListener implements View.OnClickListener {
    private final Podcast7897_Episode episode;

    private Podcast7897EpisodePlayClickListener(Podcast7897_Episode episode) {
        this.episode = episode;
    }

    /**
     * The byte argument is never read. It only separates this constructor from the private one.
     */
    Podcast7897EpisodePlayClickListener(Podcast7897_Episode episode, byte unused) {
        // Delegates to the private constructor, so both paths store the same episode.
        this(episode);
    }

    @Override
    public final void onClick(View v) {
        // The play mode is read at click time, so a change after setup takes effect.
        episode.playTrack(PodcastPreferences.getDefaultPlayMode(episode));
    }
}
