/*
 * When the cache service binds, stores it and the bound flag on the Podcast7897 screen, requests
 * the screen's cache file, may enable caching in the playback service, points the list adapter at
 * the cache service and syncs the progress bar. On disconnect it clears the flag and the adapter's
 * link.
 */
package net.mivorio.dev285528.app313612;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds a Podcast7897 screen to the audio cache service. The list adapter takes its item status
 * from that service for as long as the binding lasts.
 */
final class Podcast7897CacheConnection implements ServiceConnection {
    private final Podcast7897 podcast;

    Podcast7897CacheConnection(Podcast7897 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder service) {
        // The binder must be a ServiceBinder whose service is an AudioCacheService; any other type
        // throws ClassCastException.
        podcast.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        podcast.audioCacheBound = true;
        // The cache file is loaded before auto-play or the adapter can read cache state.
        podcast.audioCacheService.requestCache("Podcast7897_cache.dat");
        // Cache use is switched on only when the playback service already holds this screen's
        // playlist.
        if (podcast.audioService != null && podcast.playlist != null
                && podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist())) {
            podcast.audioService.setCacheEnabled(true);
        }
        // Null-checked because the list may not have an adapter yet.
        final PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
        if (adapter != null) {
            adapter.setStatusSource(podcast.audioCacheService);
        }
        podcast.syncProgressBar();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // On disconnect, the cache check is cancelled and the adapter stops reading status from
        // the service.
        podcast.audioCacheBound = false;
        podcast.cancelCacheCheck();
        final PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
        if (adapter != null) {
            adapter.setStatusSource(null);
        }
    }
}
