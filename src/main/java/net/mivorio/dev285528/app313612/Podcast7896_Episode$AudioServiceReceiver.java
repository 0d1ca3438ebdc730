/*
 * Mirrors the sound service's playback broadcasts on the episode screen: the play and pause
 * buttons, the seek bar, the time labels, the status line and the blink timer. A STATE_CHANGED
 * broadcast is applied only for player type 2 when the reported item is the playlist's current
 * track and that track is the one displayed. Any other state change resets the progress and shows
 * the play button. POSITION_CHANGED moves the seek bar and stores the position in the cache
 * service, and TRACK_CHANGED loads the new track into the screen. The per-state handling is the
 * same as the handling loadTrack applies when a track is loaded while the service is bound.
 */
package net.mivorio.dev285528.app313612;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast7896_Episode$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The owning screen, whose package-private fields and helpers every branch uses directly.
     */
    final Podcast7896_Episode activity;

    public Podcast7896_Episode$AudioServiceReceiver(Podcast7896_Episode activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        if ("net.mivorio.dev285528.app313612.broadcast.STATE_CHANGED".equals(action)) {
            final String state = intent.getStringExtra("net.mivorio.dev285528.app313612.extra.STATE");
            // A broadcast without PLAYER_TYPE reads as 0, so it never passes the player type 2
            // test below and lands in the reset branch.
            final int playerType = intent.getIntExtra("net.mivorio.dev285528.app313612.extra.PLAYER_TYPE", 0);
            final AudioItem currentItem = intent.getParcelableExtra("net.mivorio.dev285528.app313612.extra.CURRENT_ITEM");

            // All four conditions must hold. For example, if the playlist's current index is 4
            // while trackIndex is 2, the broadcast concerns another episode, so the screen is
            // reset instead of showing that episode's state.
            if (playerType == 2 &&
                activity.playlist != null && currentItem != null &&
                activity.playlist.getCurrentIndex() == activity.trackIndex &&
                currentItem.isSameTrack(activity.playlist.getCurrentItem())) {
                // The STATE string must be the exact name of a PlaybackState constant. valueOf
                // throws for any other value, and nothing here catches it.
                final PlaybackState ps = PlaybackState.valueOf(state);
                activity.updatePlayPauseButtons(ps == PlaybackState.Playing);

                if (ps == PlaybackState.Playing) {
                    activity.syncProgressBar();
                    // A paused track starts the blink timer on the current time. Every other state
                    // stops it, and stopTimer also makes the time label visible again.
                    activity.stopTimer();
                    // resolveState prefers the cache's own state for this URL, such as DOWNLOADED
                    // or STREAMING. It falls back to PLAYING only when the cache reports NONE or
                    // is unbound.
                    activity.showStatus(activity.resolveState(activity.getCurrentUrl(), CacheState.PLAYING));
                } else if (ps == PlaybackState.Paused) {
                    activity.startTimer();
                    activity.showStatus(CacheState.PAUSED);
                } else if (ps == PlaybackState.Stopped) {
                    activity.resetProgress();
                    activity.stopTimer();
                    activity.showStatus(activity.resolveState(activity.getCurrentUrl(), CacheState.STOPPED));
                } else if (ps == PlaybackState.Preparing) {
                    activity.stopTimer();
                    if (activity.playlist != null) {
                        AudioItem item = activity.playlist.getItem(activity.trackIndex);
                        if (item != null && item.isRemote()) {
                            // Buffering is shown only for a remote item that the cache does not
                            // already hold. Without a bound cache service, any remote item counts
                            // as uncached.
                            if (activity.cacheService == null || !activity.cacheService.isCached(item.getUri())) {
                                activity.showStatusMessage(activity.getString(R.string.buffering));
                            }
                        }
                    }
                }

                // On start playing, update the 'Goto Current Track' menu item so it is active for the current track.
                if (PlaybackState.valueOf(state) == PlaybackState.Playing) activity.updateGotoItem();
            } else {
                // Broadcasts for another player type or another track leave the screen idle: the
                // bar goes to 0, the play button shows and the blink stops.
                activity.resetProgress();
                activity.updatePlayPauseButtons(false);
                activity.stopTimer();
            }
        } else if ("net.mivorio.dev285528.app313612.broadcast.POSITION_CHANGED".equals(action)) {
            final String file = intent.getStringExtra("net.mivorio.dev285528.app313612.extra.FILE");
            // matchesCurrentUrl rejects null or empty names, so position updates without a FILE
            // extra are ignored.
            if (activity.matchesCurrentUrl(file)) {
                final int pos = intent.getIntExtra("net.mivorio.dev285528.app313612.extra.SEEK_POSITION", 0);

                if (activity.getSeekBar() != null) {
                    // getSeekBar has just assigned the field, so using seekBar directly is safe
                    // here. The position is in milliseconds, matching the seek bar's max.
                    activity.seekBar.setProgress(pos);
                    activity.setCurrentTime(TimeFormat.formatMillis(pos));
                }

                if (activity.cacheService != null) {
                    // Storing each position per URL lets restoreProgress and syncProgressBar put
                    // the bar back when the user returns to this track.
                    activity.cacheService.setPosition(file, pos);
                }
            }
        } else if ("net.mivorio.dev285528.app313612.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            // Now-playing text changes are ignored.
        } else if ("net.mivorio.dev285528.app313612.broadcast.TRACK_CHANGED".equals(action)) {
            // A change to the displayed index is ignored, so repeated broadcasts do not rebuild
            // the views. The default -1 differs from any loaded track, so loadTrack is called and
            // applies its own checks.
            final int i = intent.getIntExtra("net.mivorio.dev285528.app313612.extra.TRACK_INDEX", -1);
            if (i != activity.trackIndex) activity.loadTrack(i);
        } else if ("net.mivorio.dev285528.app313612.broadcast.ERROR".equals(action)) {
            // The error label is shown only while the sound service is bound. The broadcast
            // carries no URL, so it is not tied to the displayed track.
            if (activity.audioService != null) {
                activity.showStatus(CacheState.ERROR);
            }
        }
    }
}
