/*
 * Turns broadcasts from the audio cache service into updates on the list activity that owns this
 * receiver. Status changes and a loaded cache redraw the rows. A finished or already-cached
 * download can start playback when the download asked for autoplay. Deletions and errors are shown
 * as toasts. The receiver keeps the activity passed to its constructor and reads and writes its
 * package-visible fields (playlist, audioService, cacheLoadTask) directly, so it must only receive
 * broadcasts while that activity is alive. The activity registers it in onStart and unregisters it
 * in onStop.
 */
package net.mivorio.dev285528.app313612;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast7896$AudioCacheServiceReceiver extends BroadcastReceiver
{
	final Podcast7896 activity;

    public Podcast7896$AudioCacheServiceReceiver(Podcast7896 activity)
    {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        // A status change carries no extras used here, so the list is just redrawn and each row
        // can show the item's new cache state.
        if ("net.mivorio.dev285528.app313612.AudioCache.broadcast.STATUS_CHANGE".equals(action))
        {
		    BaseAdapter listAdapter = (BaseAdapter)activity.getListAdapter();
		    if (listAdapter != null)
		    {
		    	listAdapter.notifyDataSetChanged();
		    }
        }
        else if ("net.mivorio.dev285528.app313612.AudioCache.broadcast.DOWNLOADED".equals(action) || "net.mivorio.dev285528.app313612.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
        {
	        String uriString = intent.getStringExtra("net.mivorio.dev285528.app313612.extra.FROM_URI");
	        if ((uriString != null) && (uriString.length() > 0))
	        {
				// Only URIs that belong to this activity's playlist count; the index is also -1
				// while no playlist has been loaded yet, so such broadcasts are ignored.
				int index = activity.playlist != null ? activity.playlist.indexOfUri(uriString) : -1;
				if (index != -1)
				{
					// ALREADY_IN_CACHE takes the same path as DOWNLOADED, so a "download and play"
					// request for a file that is already cached still starts playback.
					boolean autoPlay = intent.getBooleanExtra("net.mivorio.dev285528.app313612.extra.AUTOPLAY", false);

					if (autoPlay)
					{
						// Invoke AudioService
				        if (activity.audioService != null)
				        {
							// The service's playlist is replaced before the PLAY intent is sent,
							// so TRACK_INDEX is read against this activity's playlist order; if
							// the service is not bound yet, the intent is still sent and binding
							// follows below.
							activity.audioService.setPlaylist(activity.playlist);
				        	activity.audioService.applyPlaylist();
				        	activity.audioService.setActive(true);
				        }
				        
			        	// Play item
			        	Intent playIntent = new Intent("net.mivorio.dev285528.app313612.audio.action.PLAY", null, activity, SoundboardService.class);
						playIntent.putExtra("net.mivorio.dev285528.app313612.extra.TRACK_INDEX", index);
						// Player type 2 is the same value that bindAudioService and the activity's
						// play button send.
						playIntent.putExtra("net.mivorio.dev285528.app313612.extra.PLAYER_TYPE", 2);
						activity.startService(playIntent);
			
						// Listen to service broadcasts
						activity.bindAudioService();
					}
				}
	        }
        }
        else if ("net.mivorio.dev285528.app313612.AudioCache.broadcast.DELETED".equals(action))
        {
	        String uriString = intent.getStringExtra("net.mivorio.dev285528.app313612.extra.FROM_URI");
	        if ((uriString != null) && (uriString.length() > 0))
	        {
				if (activity.playlist != null)
				{
					int index = activity.playlist.indexOfUri(uriString);
					if (index != -1)
					{
						Toast.makeText(activity, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
					}
				}
	        }
        }
        else if ("net.mivorio.dev285528.app313612.AudioCache.broadcast.LOADED".equals(action))
        {
			String filename = intent.getStringExtra("net.mivorio.dev285528.app313612.extra.FILENAME");
	        // Only the LOADED broadcast for this screen's cache file starts a check; the task is
	        // kept in the activity so cancelCacheCheck in onStop can cancel it.
	        if ((filename != null) && filename.equals("Podcast7896_cache.dat"))
	        {
				activity.cacheLoadTask = new CheckCacheTask(activity);
				if (activity.cacheLoadTask != null)
				{
					activity.cacheLoadTask.execute();
				}

			    BaseAdapter listAdapter = (BaseAdapter)activity.getListAdapter();
			    if (listAdapter != null)
			    {
			    	listAdapter.notifyDataSetChanged();
			    }
	        }
        }
        else if ("net.mivorio.dev285528.app313612.AudioCache.broadcast.ERROR".equals(action))
        {
	        String message = intent.getStringExtra("net.mivorio.dev285528.app313612.extra.ERROR_MESSAGE");
	        // A missing or empty message produces no toast.
	        if ((message != null) && (message.length() > 0))
	        {
	            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
	        }
        }
    }
}
