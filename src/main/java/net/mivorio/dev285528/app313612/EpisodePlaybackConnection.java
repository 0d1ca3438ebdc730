package net.mivorio.dev285528.app313612;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Attaches an episode screen to the playback service, either adopting the service's playlist or
 * handing it this one.
 */
final class EpisodePlaybackConnection implements ServiceConnection {
    private final Podcast7897_Episode episode;

    EpisodePlaybackConnection(Podcast7897_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder builder) {
        final AudioService audioService = (AudioService) ((ServiceBinder) builder).getService();
        episode.audioService = audioService;
        if (episode.audioService != null) {
            episode.audioServiceBound = true;
            episode.initPlaybackState();
            if (episode.playlist != null) {
                final Playlist audioPlaylist = episode.audioService.getPlaylist();
                // If the service has no playlist or an empty one, it gets the episode's list and
                // starts it.
                if (audioPlaylist == null || audioPlaylist.size() == 0) {
                    episode.audioService.setPlaylist(episode.playlist);
                    episode.audioService.play();
                } else {
                    // For the same list, the service's instance is adopted so both share one
                    // object. A different list is replaced only when it is not preparing, playing
                    // or paused, so active playback of another list is left alone.
                    if (episode.playlist.isSameAs(audioPlaylist)) {
                        episode.playlist = audioPlaylist;
                    } else if (audioPlaylist.getState() != PlaybackState.Preparing
                            && audioPlaylist.getState() != PlaybackState.Playing
                            && audioPlaylist.getState() != PlaybackState.Paused) {
                        episode.audioService.setPlaylist(episode.playlist);
                        episode.audioService.play();
                    }
                }
                episode.invalidateOptionsMenu();
                // If the service is paused on this episode's own track, startPlayback is called.
                if (episode.audioService != null && episode.playlist.getIndex() == episode.playlistIndex
                        && episode.audioService.playbackState == PlaybackState.Paused) {
                    AudioItem currentItem = episode.playlist.getCurrentItem();
                    if (currentItem != null && currentItem.isSameTrack(episode.audioService.getCurrentItem())) {
                        episode.startPlayback();
                    }
                }
            } else {
                // Without its own playlist, the episode adopts the service's when its state code
                // is 2. The playlist's name must equal this class name, or this class name must
                // contain its owner name.
                final Playlist playlist = episode.audioService.getPlaylist();
                if (playlist != null && playlist.size() > 0 && episode.audioService.getState() == 2) {
                    final String title = episode.getClass().getName();
                    if (title.equals(playlist.getName())
                            || title.contains(playlist.getOwnerName())) {
                        episode.playlist = playlist;
                        episode.setCurrentIndex(episode.playlist.getIndex());
                    }
                }
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        episode.audioServiceBound = false;
        // Cleared so the null checks elsewhere treat the service as gone.
        episode.audioService = null;
    }
}
