package net.mivorio.dev285528.app313612;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheConnection2 implements ServiceConnection {
    private final Podcast7897_Episode episode;

    EpisodeCacheConnection2(Podcast7897_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder builder) {
        episode.audioCacheService = (AudioCacheService) ((ServiceBinder) builder).getService();
        episode.audioCacheBound = true;
        if (episode.audioCacheService != null) {
            // The cache file is loaded before any key is read.
            episode.audioCacheService.load("Podcast7897_cache.dat");
            if (episode.playlist != null) {
                final AudioItem playlistItem = episode.playlist.getItem(episode.playlistIndex);
                // When no item exists at playlistIndex, key and track setup are skipped, but
                // refreshState still runs.
                if (playlistItem != null) {
                    episode.setCurrentKey(playlistItem.getKey());
                    if (episode.audioService != null) {
                        final boolean songLoaded = episode.playlist.matches(episode.audioService.getPlaylist());
                        final boolean isIndexMatch = songLoaded && episode.audioService.getCurrentIndex() == episode.playlistIndex;
                        // The track is loaded only when the service is not already playing this
                        // exact index. This keeps a track that is in playback from being reloaded.
                        if (!songLoaded || !isIndexMatch) {
                            episode.loadTrack(playlistItem.getKey());
                        }
                    } else {
                        episode.loadTrack(playlistItem.getKey());
                    }
                }
                // Runs whenever a playlist exists, whether or not a track was loaded.
                episode.refreshState();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        episode.audioCacheBound = false;
        episode.audioCacheService = null;
    }
}
