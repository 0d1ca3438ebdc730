/*
 * Handles the connection callbacks for the audio service of a Podcast7899_Episode screen. On
 * connect it stores the service, refreshes progress, and settles which playlist the two share. It
 * adopts the player's matching list, or gives an idle player the screen's own list. When the
 * screen has no playlist, it may take the player's list and show its current track. It also starts
 * the time blink when the player is paused on this track. On disconnect it clears the service and
 * the bound flag.
 */
package net.mivorio.dev285528.app313612;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Podcast7899EpisodePlaybackConnection implements ServiceConnection {
    final Podcast7899_Episode episode;
    
    Podcast7899EpisodePlaybackConnection(final Podcast7899_Episode episode) {
        this.episode = episode;
    }
    
    @Override
    public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
        // serviceBound stays unchanged if getService returns null.
        episode.audioService = (AudioService)((ServiceBinder)binder).getService();
        if (episode.audioService != null) {
            episode.serviceBound = true;
            episode.updateProgress();
            if (episode.playlist != null) {
                final Playlist audioPlaylist = episode.audioService.getPlaylist();
                if (audioPlaylist != null && audioPlaylist.size() != 0) {
                    // A matching playlist is replaced by the player's own instance, so both share
                    // one playback state.
                    if (episode.playlist.isSamePlaylist(audioPlaylist)) {
                        episode.playlist = audioPlaylist;
                    }
                    else if (audioPlaylist.getState() != PlaybackState.Preparing && audioPlaylist.getState() != PlaybackState.Playing && audioPlaylist.getState() != PlaybackState.Paused) {
                        episode.audioService.setPlaylist(episode.playlist);
                        episode.audioService.applyPlaylist();
                    }
                }
                else {
                    // A null or empty player playlist takes this screen's list directly.
                    episode.audioService.setPlaylist(episode.playlist);
                    episode.audioService.applyPlaylist();
                }
                episode.invalidateOptionsMenu();
                // When the player is paused on this exact track, the current time starts blinking.
                if (episode.audioService != null && episode.playlist.getCurrentIndex() == episode.currentTrack && episode.audioService.playbackState == PlaybackState.Paused) {
                    final AudioItem currentItem = episode.playlist.getCurrentItem();
                    // Both the index and the track must match, so the same index in a different
                    // list does not start the timer.
                    if (currentItem != null && currentItem.isSameTrack(episode.audioService.getCurrentItem())) {
                        episode.startTimer();
                    }
                }
            }
            else {
                final Playlist playlist = episode.audioService.getPlaylist();
                // With no playlist of its own, the screen takes the player's playlist only in mode
                // 2, and only when the owner class or tag matches this class name.
                if (playlist != null && playlist.size() > 0 && episode.audioService.getServiceType() == 2) {
                    final String name = episode.getClass().getName();
                    if (name.equals(playlist.getOwnerClass()) || name.contains(playlist.getOwnerTag())) {
                        episode.playlist = playlist;
                        episode.showTrack(episode.playlist.getCurrentIndex());
                    }
                }
            }
        }
    }
    
    @Override
    public final void onServiceDisconnected(final ComponentName componentName) {
        // Both are cleared, so later callbacks see no service and skip their player work.
        episode.serviceBound = false;
        episode.audioService = null;
    }
}
