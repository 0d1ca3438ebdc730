/*
 * Applies the playlist manager's results to the activity. A loaded or expanded playlist replaces
 * the activity's playlist but keeps the current repeat and shuffle modes. It is handed to the
 * audio service if the service was already using this playlist, and the list is rebuilt. A failed
 * load falls back to expanding from resources, and an expand error hides the refresh progress.
 */
package net.mivorio.dev285528.app313612;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast7896$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Podcast7896 activity;

    public Podcast7896$PlaylistManagerReceiver(Podcast7896 activity)
    {
		this.activity = activity;
	}

	@Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        if ("net.mivorio.dev285528.app313612.Podcast7896.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
        	// This is computed before the playlist is swapped, because isSamePlaylist has to
        	// compare against the old one; a service with no playlist also counts, so the first
        	// playlist that arrives is pushed to it.
        	boolean wasPlayingThisPlaylist = (activity.audioService != null) &&
        		((activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
        	// Modes are read from the old playlist before it is replaced, so the user's choices
        	// survive a reload; with no previous playlist, repeat falls back to OFF and shuffle to
        	// getPlayOrder's fallback.
        	RepeatMode repeatMode = (activity.playlist != null) ? activity.playlist.getRepeatMode() : RepeatMode.OFF;
        	ShuffleMode shuffleMode = activity.getPlayOrder();

			Playlist newPlaylist = (Playlist)intent.getParcelableExtra("net.mivorio.dev285528.app313612.PlaylistManager.extra.PLAYLIST");
			if (newPlaylist != null)
			{
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(shuffleMode);
	        	activity.syncPlaylist(activity.playlist);
				activity.refreshListAdapter(activity.getListView());

				// Only the loaded path saves here; the expanded path relies on
				// SAVE_AFTER_EXPANDING, which expandPlaylist puts in its request.
				activity.savePlaylist();
				
				if (wasPlayingThisPlaylist)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.applyPlaylist();
				}
				// The options menu is rebuilt so that items depending on the playlist, such as "go
				// to current track", match the new one.
				activity.invalidateOptionsMenu();
			}
        }
        else if ("net.mivorio.dev285528.app313612.Podcast7896.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
        	// A missing or too-old cache falls back to expanding from resources, and that result
        	// comes back as PLAYLIST_EXPANDED.
        	activity.expandPlaylist();
        }
        else if ("net.mivorio.dev285528.app313612.Podcast7896.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
        	boolean wasPlayingThisPlaylist = (activity.audioService != null) &&
        		((activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
        	RepeatMode repeatMode = (activity.playlist != null) ? activity.playlist.getRepeatMode() : RepeatMode.OFF;
        	ShuffleMode shuffleMode = activity.getPlayOrder();
        	
			Playlist newPlaylist = (Playlist)intent.getParcelableExtra("net.mivorio.dev285528.app313612.PlaylistManager.extra.PLAYLIST");
			if (newPlaylist != null)
			{
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(shuffleMode);
	        	activity.syncPlaylist(activity.playlist);
				activity.refreshListAdapter(activity.getListView());

				if (wasPlayingThisPlaylist)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.applyPlaylist();
				}
				activity.invalidateOptionsMenu();
			}
			
			// Progress is hidden even when the broadcast carried no playlist, so the spinner
			// cannot stay up after an expansion ends.
			activity.hideExpandProgress();
        }
        else if ("net.mivorio.dev285528.app313612.Podcast7896.PlaylistManager.broadcast.ERROR".equals(action))
        {
		    String errorName = intent.getStringExtra("net.mivorio.dev285528.app313612.PlaylistManager.extra.STATUS");
        	if (errorName != null)
			{
        		// valueOf throws IllegalArgumentException for a name that is not an ErrorType
        		// constant; only ERROR_EXPANDING needs handling, and every other status is
        		// ignored.
        		ErrorType status = ErrorType.valueOf(errorName);
        		switch (status)
        		{
	        		case ERROR_EXPANDING:
                		activity.hideExpandProgress();
	        			break;

	        		default:
	        			break;
        		}
			}
        }
    }
}
