/*
 * Applies the playlist manager service's results to the list screen. A loaded or freshly expanded
 * playlist replaces the screen's playlist, keeps the user's repeat and shuffle choices, is synced
 * into the playback service and is shown in the list. A failed load falls back to expanding the
 * playlist, and an expansion error only clears the refresh spinner. Loaded playlists are saved
 * back from here. Expanded ones are not, and the expand request the screen builds sets
 * SAVE_AFTER_EXPANDING instead.
 */
package net.mivorio.dev285528.app313612;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast7899$PlaylistManagerReceiver extends BroadcastReceiver {
	final Podcast7899 activity;

	public Podcast7899$PlaylistManagerReceiver(final Podcast7899 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("net.mivorio.dev285528.app313612.Podcast7899.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// This is computed before the playlist field is replaced. The screen is in control if
			// the service has no playlist or holds one that matches the old playlist; taking it
			// afterwards would compare against the new playlist instead.
			boolean thisActivityInControlAtStart = this.activity.audioService != null
					&& (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist()
							.isSamePlaylist(this.activity.playlist));
			// Repeat mode comes from the outgoing playlist (OFF if none) and shuffle from
			// getShuffleMode, which also reads the outgoing playlist first. So a reload does not
			// reset the user's choices.
			RepeatMode repeatMode = (this.activity.playlist != null) ? this.activity.playlist.getRepeatMode() : RepeatMode.OFF;
			ShuffleMode shuffleMode = this.activity.getShuffleMode();
			Playlist playlist = intent.getParcelableExtra("net.mivorio.dev285528.app313612.PlaylistManager.extra.PLAYLIST");
			if (playlist != null) {
				this.activity.playlist = playlist;
				this.activity.playlist.setRepeatMode(repeatMode);
				this.activity.playlist.setShuffleMode(shuffleMode);
				// syncWithServicePlaylist may move the new playlist's current index to the
				// service's track and overwrite its repeat mode with the service's, before the
				// adapter shows it.
				this.activity.syncWithServicePlaylist(this.activity.playlist);
				this.activity.updateListAdapter(this.activity.getListView());
				this.activity.savePlaylist();
				if (thisActivityInControlAtStart) {
					// The playlist is re-sent only when this screen was in control, so a different
					// playlist held by the service is left alone.
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.applyPlaylist();
				}
				this.activity.invalidateOptionsMenu();
			}
		} else if ("net.mivorio.dev285528.app313612.Podcast7899.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// With no usable saved playlist, it is rebuilt from the resource arrays, and the
			// result later arrives as PLAYLIST_EXPANDED.
			this.activity.expandPlaylist();
		} else if ("net.mivorio.dev285528.app313612.Podcast7899.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean thisActivityInControlAtStart = this.activity.audioService != null
					&& (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist()
							.isSamePlaylist(this.activity.playlist));
			RepeatMode repeatMode = (this.activity.playlist != null) ? this.activity.playlist.getRepeatMode() : RepeatMode.OFF;
			ShuffleMode shuffleMode = this.activity.getShuffleMode();
			Playlist playlist = intent.getParcelableExtra("net.mivorio.dev285528.app313612.PlaylistManager.extra.PLAYLIST");
			if (playlist != null) {
				this.activity.playlist = playlist;
				this.activity.playlist.setRepeatMode(repeatMode);
				this.activity.playlist.setShuffleMode(shuffleMode);
				this.activity.syncWithServicePlaylist(this.activity.playlist);
				this.activity.updateListAdapter(this.activity.getListView());
				if (thisActivityInControlAtStart) {
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.applyPlaylist();
				}
				this.activity.invalidateOptionsMenu();
			}
			// This runs even when no playlist came back, so the spinner started by expandPlaylist
			// always stops.
			this.activity.hideRefreshProgress();
		} else if ("net.mivorio.dev285528.app313612.Podcast7899.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("net.mivorio.dev285528.app313612.Podcast7899.PlaylistManager.broadcast.ERROR".equals(action)) {
			String errorName = intent.getStringExtra("net.mivorio.dev285528.app313612.PlaylistManager.extra.STATUS");
			if (errorName != null) {
				// valueOf throws IllegalArgumentException for any name that is not an ErrorType
				// constant.
				ErrorType error = ErrorType.valueOf(errorName);
				switch (error) {
				case ERROR_EXPANDING:
					this.activity.hideRefreshProgress();
					break;

				default:
					break;
				}
			}
		}
	}
}
