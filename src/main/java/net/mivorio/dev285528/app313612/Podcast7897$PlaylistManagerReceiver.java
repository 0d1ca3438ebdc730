/*
 * Applies the playlist manager service's results to a Podcast7897 activity. A loaded or expanded
 * playlist replaces the activity's playlist, keeps the user's repeat and shuffle choices, is
 * synced to the audio service and is rebuilt into the list adapter. If the service was on the old
 * playlist, the new one is also pushed to the service. A failed load falls back to expanding from
 * the bundled resources. An expansion result or an expansion error ends the refresh progress
 * indicator that expandPlaylist started.
 */
package net.mivorio.dev285528.app313612;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast7897$PlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * The activity registers one instance in onStart and unregisters it in onStop, so a result
     * that arrives while the screen is stopped is not applied by this receiver.
     */
    public Podcast7897$PlaylistManagerReceiver(Podcast7897 activity) {
        this.activity = activity;
    }

    private final Podcast7897 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("net.mivorio.dev285528.app313612.Podcast7897.PlaylistManager.broadcast.PLAYLIST_LOADED"
            .equals(action)) {
            // This is computed before the playlist field is replaced, because afterwards it would
            // compare the service with the new list. It is true when the service holds no playlist
            // at all or holds the same playlist as the one shown. For example, a service that is
            // playing another screen's list gives false, and the reload then leaves that service
            // alone.
            boolean wasPlayingThisPlaylist = this.activity.audioService != null
                && (this.activity.audioService
                .getPlaylist() == null || this.activity.audioService
                .getPlaylist()
                .isSamePlaylist(this.activity.playlist));
            // Repeat mode is read from the old playlist, and shuffle from getShuffleMode, which
            // also prefers the old playlist. Both are read before the replacement so the user's
            // settings survive a reload; with no old playlist, repeat falls back to OFF.
            RepeatMode repeatMode = (this.activity.playlist != null) ? this.activity.playlist.getRepeatMode() : RepeatMode.OFF;
            ShuffleMode shuffleMode = this.activity
                .getShuffleMode();
            Playlist newPlaylist = intent
                .getParcelableExtra("net.mivorio.dev285528.app313612.PlaylistManager.extra.PLAYLIST");

            // A broadcast without a playlist extra changes nothing, not even the menu.
            if (newPlaylist != null) {
                this.activity.playlist = newPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setShuffleMode(shuffleMode);
                // syncPlaylist can overwrite the repeat mode just set with the service's own mode,
                // and it moves the current index to the track the service is playing.
                Podcast7897.syncPlaylist(this.activity, this.activity.playlist);
                this.activity.setupListAdapter(this.activity.getListView());
                // Only the load path saves from here; the expand request already asks the manager
                // to save after expanding.
                this.activity.savePlaylist();

                // When this flag is true because the service had no playlist, this is the point
                // where the service first receives one.
                if (wasPlayingThisPlaylist) {
                    this.activity.audioService
                        .setPlaylist(this.activity.playlist);
                    this.activity.audioService.applyPlaylist();
                }

                // Rebuilding the menu reruns onPrepareOptionsMenu, so "go to current track"
                // reflects the new playlist and current index.
                this.activity.invalidateOptionsMenu();
            }
        } else if ("net.mivorio.dev285528.app313612.Podcast7897.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
            .equals(action)) {
            // When loading gives no playlist, the list is built from the bundled track arrays
            // instead. expandPlaylist turns on the progress indicator, which the EXPANDED or ERROR
            // branch turns off later.
            this.activity.expandPlaylist();
        } else if ("net.mivorio.dev285528.app313612.Podcast7897.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
            .equals(action)) {
            // This is the same pre-replacement check as in the load branch, for the same reason.
            boolean wasPlayingThisPlaylist = this.activity.audioService != null
                && (this.activity.audioService
                .getPlaylist() == null || this.activity.audioService
                .getPlaylist()
                .isSamePlaylist(this.activity.playlist));
            RepeatMode repeatMode = (this.activity.playlist != null) ? this.activity.playlist.getRepeatMode() : RepeatMode.OFF;
            ShuffleMode shuffleMode = this.activity
                .getShuffleMode();
            Playlist newPlaylist = intent
                .getParcelableExtra("net.mivorio.dev285528.app313612.PlaylistManager.extra.PLAYLIST");

            if (newPlaylist != null) {
                this.activity.playlist = newPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setShuffleMode(shuffleMode);
                Podcast7897.syncPlaylist(this.activity, this.activity.playlist);
                this.activity.setupListAdapter(this.activity.getListView());

                if (wasPlayingThisPlaylist) {
                    this.activity.audioService
                        .setPlaylist(this.activity.playlist);
                    this.activity.audioService.applyPlaylist();
                }

                this.activity.invalidateOptionsMenu();
            }

            // The indicator is hidden even when no playlist came back, so the spinner started by
            // expandPlaylist does not stay on.
            this.activity.hideProgress();
        } else if ("net.mivorio.dev285528.app313612.Podcast7897.PlaylistManager.broadcast.PLAYLIST_SAVED"
            .equals(action)) {
            // Nothing to do once the playlist is saved.
        } else if ("net.mivorio.dev285528.app313612.Podcast7897.PlaylistManager.broadcast.ERROR"
            .equals(action)) {
            String status = intent
                .getStringExtra("net.mivorio.dev285528.app313612.PlaylistManager.extra.STATUS");

            if (status != null) {
                // valueOf throws IllegalArgumentException for a status that is not an ErrorType
                // name. Only ERROR_EXPANDING has a visible effect here, and every other type is
                // matched and ignored.
                ErrorType type = ErrorType.valueOf(status);

                switch (type) {
                    case ERROR_EXPANDING:
                        this.activity.hideProgress();
                        break;

                    default:
                        break;
                }
            }
        }
    }
}
