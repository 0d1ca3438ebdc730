/*
 * Click listener that calls pausePlayback on the Podcast7896_Episode it was given each time its
 * view is clicked.
 */
package net.mivorio.dev285528.app313612;

import android.view.View;

final class PauseClickListener implements View.OnClickListener {
	final Podcast7896_Episode episode;

	PauseClickListener(Podcast7896_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void onClick(View v) {
		episode.pausePlayback();
	}
}
