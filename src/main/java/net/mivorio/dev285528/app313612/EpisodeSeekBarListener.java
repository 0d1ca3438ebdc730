/*
 * Reacts to seek bar changes made by the user; touch start and stop are ignored.
 */
package net.mivorio.dev285528.app313612;

import android.widget.SeekBar;

final class EpisodeSeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final Podcast7896_Episode episode;

	EpisodeSeekBarListener(Podcast7896_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only user changes act, so setProgress calls from EpisodeProgressRunnable cause no seek.
		// The service seeks only when it is on this episode's track. The label and the cached
		// position for the current URL update in every case; for example, dragging to 90000 while
		// another track plays still stores 90000.
		if (fromUser && episode.audioService != null) {
			boolean sameList = episode.playlist != null && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist());
			boolean sameTrack = sameList && episode.audioService.getCurrentIndex() == episode.trackIndex;
			if (sameTrack) {
				episode.audioService.seekTo(progress);
			}
			episode.setCurrentTime(TimeFormat.formatMillis(progress));
			if (episode.cacheService != null) {
				episode.cacheService.setPosition(episode.getCurrentUrl(), progress);
			}
		}
	}
}
