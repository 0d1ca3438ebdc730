/*
 * Binds a Podcast7897 activity to the audio service. On connect it stores the service, settles
 * which playlist the two use, syncs the progress bar, runs any pending auto-play and rebuilds the
 * options menu. On disconnect it only clears the bound flag.
 */
package net.mivorio.dev285528.app313612;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connects the activity to the audio service. On connect it hands its playlist to the service, or
 * switches to the service's own copy when the two match.
 */
final class Podcast7897PlaybackConnection implements ServiceConnection {
	final Podcast7897 podcast;

	Podcast7897PlaybackConnection(Podcast7897 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		podcast.audioService = ((ServiceBinder<AudioService>) service).getService();
		podcast.audioServiceBound = true;

		if (podcast.playlist != null && podcast.audioService != null) {
			Playlist serviceList = podcast.audioService.getPlaylist();
			// An empty service receives this playlist. If the service already holds the same
			// items, the activity adopts the service's instance so both share one object. A
			// different list is left untouched.
			if (serviceList == null || serviceList.size() == 0) {
				podcast.audioService.setPlaylist(podcast.playlist);
				podcast.audioService.applyPlaylist();
				podcast.audioService.setCacheEnabled(Podcast7897.downloadEnabled);
			} else if (podcast.playlist.isSamePlaylist(serviceList)) {
				podcast.playlist = serviceList;

				podcast.audioService.applyPlaylist();
				podcast.audioService.setCacheEnabled(Podcast7897.downloadEnabled);

				PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(serviceList);
				}
			}

			// Runs whenever both exist, including when the service holds a different list.
			podcast.syncProgressBar();
			
			// Pending auto-play runs only after the playlist handoff above.
			if (podcast.pendingAutoPlay) {
				// Plays index 0 of whichever playlist the activity now holds. The flag is then
				// cleared, so a later reconnect does not start playback again.
				podcast.playTrack(0);
				podcast.pendingAutoPlay = false;
			}
		}

		podcast.invalidateOptionsMenu();
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		// audioService is not cleared here; only the bound flag changes.
		podcast.audioServiceBound = false;
	}
}
