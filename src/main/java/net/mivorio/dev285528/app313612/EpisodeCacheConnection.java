/*
 * Connects Podcast7896_Episode to the audio cache service. On connect it stores the service, marks
 * it bound and requests the named cache file. It then refreshes the status for the item at
 * trackIndex and restores that item's saved position, unless the audio service is already on this
 * playlist and track. Finally it updates the download menu. On disconnect it clears both the flag
 * and the service reference.
 */
package net.mivorio.dev285528.app313612;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheConnection implements ServiceConnection {
	final Podcast7896_Episode episode;

	EpisodeCacheConnection(Podcast7896_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		episode.cacheService = ((ServiceBinder<AudioCacheService>) service).getService();
		episode.cacheBound = true;

		if (episode.cacheService != null) {
			episode.cacheService.requestCache("Podcast7896_cache.dat");

			if (episode.playlist != null) {
				AudioItem item = episode.playlist.getItem(episode.trackIndex);
				if (item != null) {
					episode.refreshState(item.getUri());

					// Restore saved position
					if (episode.audioService != null) {
						boolean sameList = episode.playlist.isSamePlaylist(episode.audioService.getPlaylist());
						boolean sameTrack = sameList && episode.audioService.getCurrentIndex() == episode.trackIndex;

						if (!sameTrack) {
							episode.restoreProgress(item.getUri());
						}
					} else {
						episode.restoreProgress(item.getUri());
					}
				}
				
				// Runs even when the item at trackIndex is null, as long as a playlist exists.
				episode.updateDownloadMenu();
			}
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
		episode.cacheBound = false;
		episode.cacheService = null;
	}
}
