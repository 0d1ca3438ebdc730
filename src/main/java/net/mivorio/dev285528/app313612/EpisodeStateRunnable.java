/*
 * Updates the episode status through the receiver's activity. When the audio service is playing or
 * paused, that state is shown. Otherwise, if the cache service is bound, the cache service's state
 * for the current URL is shown. The download menu is refreshed in every case, even when no status
 * was shown.
 */
package net.mivorio.dev285528.app313612;

final class EpisodeStateRunnable implements Runnable {
	final Podcast7896_Episode$AudioCacheServiceReceiver receiver;

	EpisodeStateRunnable(Podcast7896_Episode$AudioCacheServiceReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void run() {
		if (receiver.activity.audioService != null) {
			if (receiver.activity.audioService.isPlaying()) {
				receiver.activity.showStatus(CacheState.PLAYING);
			} else if (receiver.activity.audioService.isPaused()) {
				receiver.activity.showStatus(CacheState.PAUSED);
			} else if (receiver.activity.cacheService != null) {
				receiver.activity.showStatus(receiver.activity.cacheService.getState(receiver.activity.getCurrentUrl()));
			}
		} else if (receiver.activity.cacheService != null) {
			receiver.activity.showStatus(receiver.activity.cacheService.getState(receiver.activity.getCurrentUrl()));
		}
		
		receiver.activity.updateDownloadMenu();
	}
}
