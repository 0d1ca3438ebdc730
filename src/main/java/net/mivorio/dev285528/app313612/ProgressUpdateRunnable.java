/*
 * Copies the audio service's position into Podcast7896's seek bar and time label, reposting itself
 * every second while the service plays; without a service or seek bar it does nothing.
 */
package net.mivorio.dev285528.app313612;

final class ProgressUpdateRunnable implements Runnable {
	final Podcast7896 podcast;
	
	ProgressUpdateRunnable(Podcast7896 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void run() {
		if (podcast.audioService == null) return;
		
		if (podcast.seekBar != null) {
			int progress = podcast.audioService.getPosition();
			// A position of -1 still goes to the bar unchanged, but the label shows "0:00".
			if (progress != -1) {
				podcast.seekBar.setProgress(progress);
				podcast.setCurrentTime(TimeFormat.formatMillis(progress));
			} else {
				podcast.seekBar.setProgress(progress);
				podcast.setCurrentTime("0:00");
			}

			if (podcast.audioService.isPlaying()) {
				podcast.seekBar.postDelayed(podcast.updateRunnable, 1000);
			}
		}
	}
}
