/*
 * Connects the player screen to the playback service: it stores the service, reconciles the
 * playlists, syncs the progress bar, runs any pending start and refreshes the options menu. The
 * menu refresh at the end runs even when the screen has no playlist. Disconnection only clears the
 * bound flag and keeps the audioService reference.
 */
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
    public final void onServiceConnected(ComponentName componentName, IBinder binder) {
        podcast.audioService = (AudioService) ((ServiceBinder) binder).getService();
        podcast.audioServiceBound = true;
        if (podcast.playlist != null && podcast.audioService != null) {
            final Playlist audioPlaylist = podcast.audioService.getPlaylist();
            // If the service has no playlist or an empty one, it gets this playlist, reads it, and
            // takes the screen's cache setting.
            if (audioPlaylist == null || audioPlaylist.size() == 0) {
                podcast.audioService.setPlaylist(podcast.playlist);
                podcast.audioService.applyPlaylist();
                podcast.audioService.setCacheEnabled(Podcast7899.downloadEnabled);
            } else {
                // A different non-empty playlist in the service is left alone; only an equal one
                // is adopted and reapplied.
                if (podcast.playlist.isSamePlaylist(audioPlaylist)) {
                    podcast.playlist = audioPlaylist;
                    podcast.audioService.applyPlaylist();
                    podcast.audioService.setCacheEnabled(Podcast7899.downloadEnabled);
                    // The list adapter is pointed at the service's instance, so its rows reflect
                    // the shared playlist.
                    final PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(audioPlaylist);
                    }
                }
            }
            podcast.syncProgressBar();
            // A start requested before binding runs now, and the request is cleared.
            if (podcast.startPlaybackPending) {
                // A pending start always begins at track index 0.
                podcast.playTrack(0);
                podcast.startPlaybackPending = false;
            }
        }
        podcast.invalidateOptionsMenu();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        podcast.audioServiceBound = false;
    }
}
