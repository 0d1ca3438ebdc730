/*
 * Mirrors the playback service's broadcasts onto the list screen, but only while the service holds
 * this screen's playlist; other broadcasts are dropped before the action is checked. State changes
 * redraw the rows, reattach the seek bar and switch the time display between blinking (paused) and
 * steady. Position updates move the seek bar and the time text.
 */
package net.mivorio.dev285528.app313612;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Podcast7899$AudioServiceReceiver extends BroadcastReceiver {
	final Podcast7899 activity;

	public Podcast7899$AudioServiceReceiver(final Podcast7899 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// This is checked on every broadcast, so once the service switches to a different
		// playlist, updates here stop at once.
		boolean thisActivityInControl = this.activity.isPlaylistPlaying();
		if (thisActivityInControl) {
			if ("net.mivorio.dev285528.app313612.broadcast.STATE_CHANGED".equals(action)) {
				String newStateName = intent.getStringExtra("net.mivorio.dev285528.app313612.extra.STATE");
				int playerType = intent.getIntExtra("net.mivorio.dev285528.app313612.extra.PLAYER_TYPE", 0);
				BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				// the seek bar takes the new track's length and follows it again
				this.activity.syncProgressBar();
				this.activity.blinkCurrentTime(PlaybackState.Paused.name().equals(newStateName));
			} else if ("net.mivorio.dev285528.app313612.broadcast.POSITION_CHANGED".equals(action)) {
				if (this.activity.progressBar != null) {
					// The position is read as milliseconds, as the formatMillis call below shows.
					// A missing extra gives 0.
					int position = intent.getIntExtra("net.mivorio.dev285528.app313612.extra.SEEK_POSITION", 0);
					this.activity.progressBar.setProgress(position);
					// The time view is looked up once and then cached on the screen. With no such
					// view in the layout, only the seek bar moves.
					if (this.activity.timeCurrentView == null) {
						this.activity.timeCurrentView = (TextView) this.activity.findViewById(R.id.time_current);
					}
					if (this.activity.timeCurrentView != null) {
						this.activity.timeCurrentView.setText(TimeFormat.formatMillis(position));
					}
				}
			} else if ("net.mivorio.dev285528.app313612.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// NOP
			} else if ("net.mivorio.dev285528.app313612.broadcast.TRACK_CHANGED".equals(action)) {
				// NOP
			} else if ("net.mivorio.dev285528.app313612.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("net.mivorio.dev285528.app313612.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					// Service errors replace the track title text rather than showing a toast.
					this.activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
