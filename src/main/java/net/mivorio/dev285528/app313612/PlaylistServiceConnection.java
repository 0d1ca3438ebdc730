package net.mivorio.dev285528.app313612;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connects the activity to the audio service. On connect it hands its playlist to the service, or
 * switches to the service's own copy when the two match.
 */
final class PlaylistServiceConnection implements ServiceConnection {
	final Podcast7896 podcast;

	PlaylistServiceConnection(Podcast7896 podcast) {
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
				podcast.audioService.refresh();
				podcast.audioService.setCacheEnabled(Podcast7896.cacheEnabled);
			} else if (podcast.playlist.hasSameItems(serviceList)) {
				podcast.playlist = serviceList;

				podcast.audioService.refresh();
				podcast.audioService.setCacheEnabled(Podcast7896.cacheEnabled);

				PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(serviceList);
				}
			}

			podcast.updateHighlight();
			
			// Pending auto-play runs only after the playlist handoff above.
			if (podcast.pendingAutoPlay) {
				podcast.playPending();
				podcast.finishPendingPlay();
			}
		}

		podcast.invalidateOptionsMenu();
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		podcast.audioServiceBound = false;
	}
}
