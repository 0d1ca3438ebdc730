/*
 * Connects an episode screen to the playback service once it binds: it stores the service, marks
 * it bound, refreshes the seek bar and reconciles the two playlists. When the episode has its own
 * playlist, the service either takes it, hands back an equal one it already holds, or keeps its
 * own while that one is preparing, playing or paused. When the episode has none, it may adopt the
 * service's playlist. Disconnection clears both the flag and the reference, so later code must
 * check audioService for null.
 */
package net.mivorio.dev285528.app313612;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodePlaybackConnection implements ServiceConnection {
    private final Podcast7897_Episode episode;

    EpisodePlaybackConnection(Podcast7897_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder binder) {
        // The binder must be a ServiceBinder; any other binder type throws ClassCastException
        // here.
        episode.audioService = (AudioService) ((ServiceBinder) binder).getService();
        if (episode.audioService != null) {
            episode.audioServiceBound = true;
            episode.updateSeekBar();
            if (episode.playlist != null) {
                final Playlist audioPlaylist = episode.audioService.getPlaylist();
                if (audioPlaylist == null || audioPlaylist.size() == 0) {
                    episode.audioService.setPlaylist(episode.playlist);
                    episode.audioService.applyPlaylist();
                } else {
                    if (episode.playlist.isSamePlaylist(audioPlaylist)) {
                        // Sharing the service's instance keeps the screen and the service reading
                        // the same position and state.
                        episode.playlist = audioPlaylist;
                    } else if (audioPlaylist.getState() != PlaybackState.Preparing
                            && audioPlaylist.getState() != PlaybackState.Playing
                            && audioPlaylist.getState() != PlaybackState.Paused) {
                        // A different playlist is replaced only when it is not preparing, playing
                        // or paused, so an active session is never cut off.
                        episode.audioService.setPlaylist(episode.playlist);
                        episode.audioService.applyPlaylist();
                    }
                }
                episode.invalidateOptionsMenu();
                // If the service is paused on this episode's own track, startTimer is called.
                if (episode.audioService != null && episode.playlist.getCurrentIndex() == episode.trackIndex
                        && episode.audioService.playbackState == PlaybackState.Paused) {
                    AudioItem currentItem = episode.playlist.getCurrentItem();
                    if (currentItem != null && currentItem.isSameTrack(episode.audioService.getCurrentItem())) {
                        episode.startTimer();
                    }
                }
            } else {
                // Without its own playlist, the episode adopts the service's when its player type
                // is 2. The playlist's owner class must equal this class name, or this class name must
                // contain its owner tag.
                final Playlist playlist = episode.audioService.getPlaylist();
                if (playlist != null && playlist.size() > 0 && episode.audioService.getServiceType() == 2) {
                    final String className = episode.getClass().getName();
                    if (className.equals(playlist.getOwnerClass())
                            || className.contains(playlist.getOwnerTag())) {
                        episode.playlist = playlist;
                        // Shows the service's current track, so the screen opens on what is
                        // already loaded.
                        episode.showTrack(episode.playlist.getCurrentIndex());
                    }
                }
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        episode.audioServiceBound = false;
        episode.audioService = null;
    }
}
