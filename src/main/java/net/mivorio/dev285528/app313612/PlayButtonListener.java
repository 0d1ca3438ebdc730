/*
 * Starts playback of an episode on click, passing the episode's current stream mode to its play
 * method.
 */
package net.mivorio.dev285528.app313612;

import android.view.View;

final class PlayButtonListener implements View.OnClickListener {
    final Podcast7899_Episode episode;
    
    private PlayButtonListener(final Podcast7899_Episode episode) {
        this.episode = episode;
    }
    
    /**
     * The byte argument is ignored, and construction goes through the private constructor.
     */
    PlayButtonListener(final Podcast7899_Episode episode, final byte marker) {
        this(episode);
    }
    
    @Override
    public final void onClick(final View view) {
        episode.play(episode.streamMode);
    }
}
