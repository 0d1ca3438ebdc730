package net.mivorio.dev285528.app313612;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerPlaybackConnection implements ServiceConnection {
    private final Podcast7899 podcast;

    PlayerPlaybackConnection(Podcast7899 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder builder) {
        podcast.audioService = (AudioService) ((ServiceBinder) builder).getService();
        podcast.audioServiceBound = true;
        // If the playlist or service is missing, only the bound flag and the menu are updated.
        if (podcast.playlist != null && podcast.audioService != null) {
            final Playlist audioPlaylist = podcast.audioService.getPlaylist();
            // If the service has no playlist or an empty one, it gets this playlist, starts, and
            // jumps to the shared static trackIndex.
            if (audioPlaylist == null || audioPlaylist.size() == 0) {
                podcast.audioService.setPlaylist(podcast.playlist);
                podcast.audioService.play();
                podcast.audioService.setTrackIndex(Podcast7899.trackIndex);
            } else {
                // For the same list, the service's instance is adopted and the adapter points at
                // it. A different non-empty list is left as it is.
                if (podcast.playlist.isSameAs(audioPlaylist)) {
                    podcast.playlist = audioPlaylist;
                    podcast.audioService.play();
                    podcast.audioService.setTrackIndex(Podcast7899.trackIndex);
                    final PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(audioPlaylist);
                    }
                }
            }
            podcast.setupListeners();
            // A start requested before binding runs now, followed by a track broadcast.
            if (podcast.startPlaybackPending) {
                podcast.resumePlayback();
                podcast.sendTrackBroadcast();
            }
        }
        // The menu is refreshed in every case, including a missing playlist.
        podcast.invalidateOptionsMenu();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // Only the flag is cleared here, and the audioService field keeps its value.
        podcast.audioServiceBound = false;
    }
}
