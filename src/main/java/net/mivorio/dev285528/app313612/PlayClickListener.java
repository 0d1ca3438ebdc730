/*
 * On click, starts playback through playWithMode, using the episode's playMode field as it stands
 * at click time.
 */
package net.mivorio.dev285528.app313612;

import android.view.View;

final class PlayClickListener implements View.OnClickListener {
	final Podcast7896_Episode episode;

	PlayClickListener(Podcast7896_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void onClick(View v) {
		episode.playWithMode(episode.playMode);
	}
}
