package net.mivorio.dev285528.app313612;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds a Podcast7899 screen to the audio cache service and feeds the adapter its item status.
 */
final class PlayerCacheConnection implements ServiceConnection {
    private final Podcast7899 podcast;

    PlayerCacheConnection(Podcast7899 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder binder) {
        podcast.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        podcast.audioCacheBound = true;
        // Podcast7899 uses its own cache file, which is requested before any state is read.
        podcast.audioCacheService.requestCache("Podcast7899_cache.dat");
        // Cache use is switched on only when the service already holds this screen's playlist.
        if (podcast.audioService != null && podcast.playlist != null
                && podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist())) {
            podcast.audioService.setCacheEnabled(true);
        }
        final PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
        if (adapter != null) {
            adapter.setStatusSource(podcast.audioCacheService);
        }
        podcast.syncProgressBar();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // On disconnect, the cache check is cancelled and the adapter is detached from the service.
        podcast.audioCacheBound = false;
        podcast.cancelCacheCheck();
        final PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
        if (adapter != null) {
            adapter.setStatusSource(null);
        }
    }
}
