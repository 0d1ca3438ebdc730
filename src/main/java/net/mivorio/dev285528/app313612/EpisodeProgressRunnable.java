/*
 * Copies the audio service's position into the episode seek bar and time label while the service
 * is playing or paused, but only when it is on this playlist and trackIndex. The runnable reposts
 * itself every second while the service plays, so a pause or stop ends the loop after one last
 * update.
 */
package net.mivorio.dev285528.app313612;

final class EpisodeProgressRunnable implements Runnable {
	final Podcast7896_Episode episode;

	EpisodeProgressRunnable(Podcast7896_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void run() {
		if (episode.seekBar != null &&
			episode.audioService != null && 
			(episode.audioService.isPlaying() || episode.audioService.isPaused())
		) {
			boolean sameList = episode.playlist != null && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist());
			boolean sameTrack = sameList && episode.audioService.getCurrentIndex() == episode.trackIndex;

			if (sameTrack) {
				final int progress = episode.audioService.getPosition();
	
				// A position of 0 or below, such as -1, shows 0 and "0:00" instead of a negative
				// time.
				if (progress > 0) {
					episode.seekBar.setProgress(progress);
					episode.setCurrentTime(TimeFormat.formatMillis(progress));
				} else {
					episode.seekBar.setProgress(0);
					episode.setCurrentTime("0:00");
				}
			}
			
			if (episode.audioService.isPlaying()) {
				// Continue updating SeekBar
				episode.seekBar.postDelayed(episode.progressRunnable, 1000);
			}
		}
	}
}
