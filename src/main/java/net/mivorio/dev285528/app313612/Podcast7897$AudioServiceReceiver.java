/*
 * Keeps the playback controls of a Podcast7897 activity in step with broadcasts from the audio
 * service. A state change redraws the list, resizes the seek bar and starts or stops the blinking
 * time. A position change moves the seek bar and updates the time label, and an error message goes
 * to the status line. Every broadcast is ignored unless the activity's playlist is the one the
 * service is playing, so a service that is busy with another playlist does not drive this screen.
 */
package net.mivorio.dev285528.app313612;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Podcast7897$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The activity registers one instance in onStart and drops it in onStop; the receiver writes
     * straight into that activity's seekBar and timeCurrentView fields.
     */
    public Podcast7897$AudioServiceReceiver(Podcast7897 activity) {
        this.activity = activity;
    }

    private final Podcast7897 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // isPlayingPlaylist needs a bound service, a non-null playlist and the same playlist on
        // both sides. Before the bind completes, every broadcast falls through here with no
        // effect.
        if (this.activity.isPlayingPlaylist()) {
            if ("net.mivorio.dev285528.app313612.broadcast.STATE_CHANGED"
                .equals(action)) {
                String extraState = intent
                    .getStringExtra("net.mivorio.dev285528.app313612.extra.STATE");
                int playerType = intent
                    .getIntExtra("net.mivorio.dev285528.app313612.extra.PLAYER_TYPE", 0);

                BaseAdapter adapter = (BaseAdapter) this.activity
                    .getListAdapter();

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

                // the seek bar takes the new track's length and follows it again
                this.activity.syncProgressBar();
                // The state is compared with an enum constant name, so the STATE extra is expected
                // to carry a PlaybackState name. Any other value, null included, counts as not
                // paused, which stops the blink and shows the time steadily.
                this.activity.blinkCurrentTime(PlaybackState.Paused.name().equals(extraState));
            } else if ("net.mivorio.dev285528.app313612.broadcast.POSITION_CHANGED"
                .equals(action)) {
                // Position updates are dropped while seekBar is null. onStop clears it, and only
                // syncProgressBar sets it again, which runs on the next STATE_CHANGED.
                if (this.activity.seekBar != null) {
                    int position = intent
                        .getIntExtra("net.mivorio.dev285528.app313612.extra.SEEK_POSITION",
                                     0);

                    this.activity.seekBar.setProgress(position);

                    // The same millisecond value that sets the seek bar is formatted for the
                    // label, so the bar and the text always show one position.
                    String time = TimeFormat.formatMillis(position);

                    // The label is looked up once and cached on the activity, where setCurrentTime
                    // and blinkCurrentTime share it.
                    if (this.activity.timeCurrentView == null) {
                        this.activity.timeCurrentView = (TextView) this.activity
                            .findViewById(R.id.time_current);
                    }

                    if (this.activity.timeCurrentView != null) {
                        this.activity.timeCurrentView
                            .setText(time);
                    }
                }
            } else if ("net.mivorio.dev285528.app313612.broadcast.NOW_PLAYING_TEXT_CHANGED"
                .equals(action)) {
                // Nothing to do for this broadcast.
            } else if ("net.mivorio.dev285528.app313612.broadcast.TRACK_CHANGED"
                .equals(action)) {
                // Nothing to do for this broadcast.
            } else if ("net.mivorio.dev285528.app313612.broadcast.ERROR"
                .equals(action)) {
                String message = intent
                    .getStringExtra("net.mivorio.dev285528.app313612.extra.ERROR_MESSAGE");

                // A null message leaves the status line as it is, while an empty string clears it.
                if (message != null) {
                    this.activity.setStatusText(message);
                }
            }
        }
    }
}
