/*
 * Handles the connection callbacks for the audio cache service of a Podcast7899_Episode screen. On
 * connect it stores the service in audioCache and loads the screen's cache file. It then refreshes
 * the status, stored progress and download items for the track at currentTrack. On disconnect it
 * clears both audioCache and cacheBound.
 */
package net.mivorio.dev285528.app313612;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Podcast7899EpisodeCacheConnection implements ServiceConnection {
    final Podcast7899_Episode episode;
    
    Podcast7899EpisodeCacheConnection(final Podcast7899_Episode episode) {
        this.episode = episode;
    }
    
    @Override
    public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
        // cacheBound is set before the null check, so it is true even when getService returns
        // null.
        episode.audioCache = (AudioCacheService)((ServiceBinder)binder).getService();
        episode.cacheBound = true;
        if (episode.audioCache != null) {
            // The cache file is loaded, unless it already is, before any state or progress is read from it.
            episode.audioCache.requestCache("Podcast7899_cache.dat");
            if (episode.playlist != null) {
                final AudioItem playlistItem = episode.playlist.getItem(episode.currentTrack);
                if (playlistItem != null) {
                    episode.updateStatusFor(playlistItem.getUri());
                    if (episode.audioService != null) {
                        // Progress is read from the cache only when the player is not on this
                        // track; otherwise the player supplies live progress.
                        if (!(episode.playlist.isSamePlaylist(episode.audioService.getPlaylist()) && episode.audioService.getCurrentIndex() == episode.currentTrack)) {
                            episode.updateProgressFor(playlistItem.getUri());
                        }
                    }
                    else {
                        episode.updateProgressFor(playlistItem.getUri());
                    }
                }
                // Runs only when a playlist exists, even if the current track is missing.
                episode.updateDownloadItems();
            }
        }
    }
    
    @Override
    public final void onServiceDisconnected(final ComponentName componentName) {
        episode.cacheBound = false;
        episode.audioCache = null;
    }
}
