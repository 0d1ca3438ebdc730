/*
 * Click listener tied to one Podcast7899_Episode. Instances come only through the byte-marker
 * constructor, and each click goes straight to the episode.
 */
package net.mivorio.dev285528.app313612;

import android.view.View;

final class PauseButtonListener implements View.OnClickListener {
    final Podcast7899_Episode episode;
    
    /**
     * The episode is fixed at construction and is the only state the listener keeps.
     */
    private PauseButtonListener(final Podcast7899_Episode episode) {
        this.episode = episode;
    }
    
    /**
     * The byte argument is ignored; it only selects this constructor.
     */
    PauseButtonListener(final Podcast7899_Episode episode, final byte marker) {
        this(episode);
    }
    
    @Override
    public final void onClick(final View view) {
        // A click always pauses and never resumes.
        episode.pausePlayback();
    }
}
