/*
 * Each run shows or hides the episode's current-time text according to blinkVisible, then flips
 * the flag, so reposting it blinks the time; nothing happens while the text is null.
 */
package net.mivorio.dev285528.app313612;

import android.view.View;

final class EpisodeBlinkRunnable implements Runnable {
	final Podcast7896_Episode episode;

	EpisodeBlinkRunnable(Podcast7896_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void run() {
		if (episode.currentTimeText != null) {
			if (episode.blinkVisible) {
				episode.currentTimeText.setVisibility(View.VISIBLE);
			} else {
				episode.currentTimeText.setVisibility(View.INVISIBLE);
			}
			episode.blinkVisible = !episode.blinkVisible;
		}
	}
}
