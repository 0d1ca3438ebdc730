/*
 * Connects Podcast7896 to the audio cache service. On connect it stores the service and marks it
 * bound, requests the named cache file, and enables caching in the audio service when both use the
 * same playlist. It then gives the list adapter the service as its status source and resyncs the
 * progress bar. On disconnect it clears the bound flag, cancels the cache check and detaches the
 * adapter's status source.
 */
package net.mivorio.dev285528.app313612;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {
	final Podcast7896 podcast;
	
	CacheServiceConnection(Podcast7896 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		// The cast assumes the binder is a ServiceBinder for AudioCacheService; any other binder
		// type throws ClassCastException here.
		podcast.cacheService = ((ServiceBinder<AudioCacheService>) service).getService();
		podcast.cacheServiceBound = true;

		podcast.cacheService.requestCache("Podcast7896_cache.dat");

		// the audio service plays this playlist, so let it use the cache
		if (podcast.audioService != null &&
			podcast.playlist != null &&
			podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist())
		) {
			podcast.audioService.setCacheEnabled(true);
		}

		PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();
		if (adapter != null) {
			adapter.setStatusSource(podcast.cacheService);
		}
		
		podcast.syncProgressBar();
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		podcast.cacheServiceBound = false;
		podcast.cancelCacheCheck();
		
		PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();
		if (adapter != null) {
			adapter.setStatusSource(null);
		}
	}
}
