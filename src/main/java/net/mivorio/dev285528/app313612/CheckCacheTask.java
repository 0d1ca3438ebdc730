package net.mivorio.dev285528.app313612;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that brings every cache entry of the playlist in line with current settings and
 * with the audio service. It returns whether any entry changed, so the list is redrawn.
 */
final class CheckCacheTask extends AsyncTask<Void, Void, Object> {
	final Podcast7896 podcast;
	
	public CheckCacheTask(Podcast7896 podcast) {
		this.podcast = podcast;
	}

	@Override
	protected final Object doInBackground(Void[] params) {
		boolean changed = false;

		if (podcast.playlist != null && podcast.cacheService != null) {
			final boolean storageAvailable = StorageUtils.isExternalStorageAvailable();
			final boolean downloadAllowed = StorageUtils.isDownloadAllowed();

			if (podcast.audioService != null) {
				// check properties that don't require fetching the entire playlist
				final boolean sameList = podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist());
				// When the service plays another list, an empty item is used, so no entry counts
				// as the current one.
				final AudioItem serviceCurrent = sameList ? podcast.audioService.getCurrentItem() : AudioItem.empty();
		
				// check the whole playlist for outdated cache items and for queued items to download
				final int playlistLength = podcast.playlist.size();
				for (int i = 0; i < playlistLength; ++i) {
					// Checked per item so cancellation stops the scan early. Changes already made
					// stay.
					if (isCancelled()) break;
					
					AudioItem item = podcast.playlist.getItem(i);
					if (item != null) {
						final String url = item.getUri();
						final boolean sameItem = item.isSameTrack(serviceCurrent);
						
						if (podcast.cacheService.hasEntry(url)) {
							// check if we're caching files for this playlist
							final CacheItem cache = podcast.cacheService.getItem(url);
							// A ready entry is turned off unless storage is readable and its
							// cached file is still there.
							if (cache.isReady() && !(storageAvailable && podcast.isFileCached(url))) {
								// disable caching for file
								podcast.cacheService.setReady(url, false);
								changed = true;
							}
							
							// check if file is still in the queue
							// check state to see if service has stopped but played list still shows playing or streaming
							final CacheState state = cache.getState();
							// Queued items are downloaded only when downloads are allowed and the
							// item is remote and not local.
							if (downloadAllowed && state == CacheState.QUEUED) {
								// download queued files
								if (item.isRemote() && !item.isLocal()) {
									podcast.cacheService.download(item.getUri(), false, false);
								}
							} else if (
									(state == CacheState.PLAYING || state == CacheState.STREAMING) &&
									!(sameList && sameItem)
								) {
								// Playing or streaming marks on anything but the service's current
								// item are stale, so they are reset to stopped.
								podcast.cacheService.setState(url, CacheState.STOPPED);
								changed = true;
							}
						}
						
						// sync the state of the current item with the audio service
		                if (sameList && sameItem) {
		                	// The current item mirrors the service as streaming, playing or
		                	// paused. A stopped service leaves its state unchanged.
		                	if (podcast.audioService.isPlaying()) {
		                		if (podcast.audioService.isStreaming()) {
				                	podcast.cacheService.setState(url, CacheState.STREAMING);
				                	changed = true;
		                		} else {
				                	podcast.cacheService.setState(url, CacheState.PLAYING);
				                	changed = true;
		                		}
		                	} else if (podcast.audioService.isPaused()) {
		                		podcast.cacheService.setState(url, CacheState.PAUSED);
		                		changed = true;
		                	}
		                }
					}
				}
			} else { // audio service is null
				// check the whole playlist for outdated media cache items
				final int playlistLength = podcast.playlist.size();
				for (int i = 0; i < playlistLength; ++i) {
					if (isCancelled()) break;
	
					AudioItem item = podcast.playlist.getItem(i);
					if (item != null) {
						final String url = item.getUri();
						if (podcast.cacheService.hasEntry(url)) {
							// check if we're caching files for this playlist
							final CacheItem cache = podcast.cacheService.getItem(url);
							if (cache.isReady() && !(storageAvailable && podcast.isFileCached(url))) {
								podcast.cacheService.setReady(url, false);
								changed = true;
							}
						}
					}
				}
			}
		}
		
		return new Boolean(changed);
	}

	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final void onPostExecute(Object result) {
		boolean changed = (Boolean) result;
		
		// A cancelled task never refreshes the adapter, even if it changed entries.
		if (!isCancelled() && changed) {
			BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
