/*
 * Handles the connection callbacks for the audio cache service bound by a Podcast7897_Episode
 * screen. On connect it stores the service on the episode and asks it to load its cache file. It
 * then refreshes the episode's status, stored position and download menu for the track at
 * trackIndex. On disconnect it clears the reference and the bound flag. The episode's cacheService
 * and cacheBound fields are the state it shares with the rest of the screen.
 */
package net.mivorio.dev285528.app313612;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Podcast7897EpisodeCacheConnection implements ServiceConnection {
    private final Podcast7897_Episode episode;

    Podcast7897EpisodeCacheConnection(Podcast7897_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder binder) {
        // The binder is cast to ServiceBinder and its service to AudioCacheService. cacheBound is
        // set true even when getService returns null.
        episode.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        episode.cacheBound = true;
        if (episode.cacheService != null) {
            // The cache file is loaded, unless it already is, before any key is read.
            episode.cacheService.requestCache("Podcast7897_cache.dat");
            if (episode.playlist != null) {
                final AudioItem playlistItem = episode.playlist.getItem(episode.trackIndex);
                // When no item exists at trackIndex, status and stored position are skipped, but
                // updateDownloadMenu still runs.
                if (playlistItem != null) {
                    episode.updateStatus(playlistItem.getUri());
                    if (episode.audioService != null) {
                        final boolean sameList = episode.playlist.isSamePlaylist(episode.audioService.getPlaylist());
                        final boolean isIndexMatch = sameList && episode.audioService.getCurrentIndex() == episode.trackIndex;
                        // The stored position is shown only when the service is not on this exact
                        // index. This keeps the service's live position from being replaced.
                        if (!sameList || !isIndexMatch) {
                            // For instance, if the service is on index 2 of this playlist and
                            // trackIndex is 4, isIndexMatch is false and the stored position is
                            // shown.
                            episode.updateProgress(playlistItem.getUri());
                        }
                    } else {
                        episode.updateProgress(playlistItem.getUri());
                    }
                }
                // Runs whenever a playlist exists, whether or not a track was loaded.
                episode.updateDownloadMenu();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        episode.cacheBound = false;
        episode.cacheService = null;
    }
}
