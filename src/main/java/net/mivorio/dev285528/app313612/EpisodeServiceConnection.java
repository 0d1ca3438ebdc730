package net.mivorio.dev285528.app313612;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeServiceConnection implements ServiceConnection {
	final Podcast7896_Episode episode;

	EpisodeServiceConnection(Podcast7896_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		episode.audioService = ((ServiceBinder<AudioService>) service).getService();
		if (episode.audioService != null) {
			episode.audioBound = true;
	
			episode.syncProgressBar();
			
			if (episode.playlist != null) {
				Playlist serviceList = episode.audioService.getPlaylist();
				
				// An empty service takes this playlist, and the same playlist means adopting the
				// service's instance. A different list replaces it only when the service is not
				// preparing, playing or paused, so active playback is not cut off.
				if (serviceList == null || serviceList.size() == 0) {
					episode.audioService.setPlaylist(episode.playlist);
					episode.audioService.applyPlaylist();
				} else if (episode.playlist.isSamePlaylist(serviceList)) {
					episode.playlist = serviceList;
				} else if (
						serviceList.getState() != PlaybackState.Preparing &&
						serviceList.getState() != PlaybackState.Playing &&
						serviceList.getState() != PlaybackState.Paused
					) {
					// lists are different and it's safe to replace the playlist
					episode.audioService.setPlaylist(episode.playlist);
					episode.audioService.applyPlaylist();
				}
				
				episode.invalidateOptionsMenu();
				
				// When the service is paused on this same track, the time starts blinking.
				if (episode.audioService != null &&
						episode.playlist.getCurrentIndex() == episode.trackIndex &&
						episode.audioService.playbackState == PlaybackState.Paused
					) {
					AudioItem item = episode.playlist.getCurrentItem();
					if (item != null && item.isSameTrack(episode.audioService.getCurrentItem())) {
						episode.startTimer();
					}
				}
			} else { // episode.playlist == null
				Playlist serviceList = episode.audioService.getPlaylist();
				// Without a playlist, the activity adopts the service's list only for type 2, and
				// only when the owner name or tag matches this class.
				if (serviceList != null && serviceList.size() > 0 && episode.audioService.getServiceType() == 2) {
					final String cn = episode.getClass().getName();
					if (cn.equals(serviceList.getOwnerClass()) || cn.contains(serviceList.getOwnerTag())) {
						episode.playlist = serviceList;
						episode.loadTrack(episode.playlist.getCurrentIndex());
					}
				}
			}
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
		// Clearing the reference keeps later callbacks from using the disconnected service.
		episode.audioBound = false;
		episode.audioService = null;
	}
}
