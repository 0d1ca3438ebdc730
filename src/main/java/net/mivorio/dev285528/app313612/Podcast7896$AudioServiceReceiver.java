/*
 * Copies the audio service's playback broadcasts onto the activity's list, seek bar, current-time
 * label and status line. Each broadcast is dropped unless isPlayingPlaylist() reports that the
 * service is playing this activity's playlist, so events from another playlist leave this screen
 * unchanged.
 */
package net.mivorio.dev285528.app313612;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Podcast7896$AudioServiceReceiver extends BroadcastReceiver
{
	final Podcast7896 activity;

    public Podcast7896$AudioServiceReceiver(Podcast7896 activity)
    {
		this.activity = activity;
	}

	@Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
    	if (activity.isPlayingPlaylist())
    	{
			if ("net.mivorio.dev285528.app313612.broadcast.STATE_CHANGED".equals(action))
	        {
				String playbackState = intent.getStringExtra("net.mivorio.dev285528.app313612.extra.STATE");
				int playerType = intent.getIntExtra("net.mivorio.dev285528.app313612.extra.PLAYER_TYPE", 0);
				
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
				// the seek bar takes the new track's length and follows it again
				activity.syncProgressBar();
				// The time label blinks only when the reported state is exactly Paused; any other
				// or missing state stops the blinking.
				activity.blinkCurrentTime(PlaybackState.Paused.name().equals(playbackState));
	        }
			else if ("net.mivorio.dev285528.app313612.broadcast.POSITION_CHANGED".equals(action))
	        {
				// seekBar is null until syncProgressBar has found it and again after onStop clears
				// it, so position updates that arrive first are dropped.
				if (activity.seekBar != null)
				{
					int position = intent.getIntExtra("net.mivorio.dev285528.app313612.extra.SEEK_POSITION", 0);
					// The same millisecond value drives both the bar's progress and the formatted
					// time label, so the bar's max must also be in milliseconds.
					activity.seekBar.setProgress(position);
					activity.setCurrentTime(TimeFormat.formatMillis(position));
				}
	        }
			else if ("net.mivorio.dev285528.app313612.broadcast.ERROR".equals(action))
	        {
				String message = intent.getStringExtra("net.mivorio.dev285528.app313612.extra.ERROR_MESSAGE");
				if (message != null) 
				{
					activity.setStatusText(message);
				}
	        }
    	}
    }
}
