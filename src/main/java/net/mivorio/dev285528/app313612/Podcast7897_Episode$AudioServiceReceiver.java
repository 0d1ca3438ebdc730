/*
 * Turns playback service broadcasts into updates of the episode screen. A state change is applied
 * only when it comes from player type 2 and describes the track this screen shows. Any other state
 * change resets the screen to an idle look, with play showing, progress at zero and the blink
 * timer stopped. Position changes move the seek bar and are written to the cache service. Track
 * changes switch the shown track, and errors set the status when the service is bound.
 */
package net.mivorio.dev285528.app313612;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast7897_Episode$AudioServiceReceiver extends BroadcastReceiver {
    final Podcast7897_Episode episode;
    public Podcast7897_Episode$AudioServiceReceiver(Podcast7897_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("net.mivorio.dev285528.app313612.broadcast.STATE_CHANGED".equals(action)) {
            String stateString = intent.getStringExtra("net.mivorio.dev285528.app313612.extra.STATE");
            int playerType = intent.getIntExtra("net.mivorio.dev285528.app313612.extra.PLAYER_TYPE", 0);
            AudioItem currentItem = intent.getParcelableExtra("net.mivorio.dev285528.app313612.extra.CURRENT_ITEM");

            boolean hasCurrentItem = currentItem != null;

            // All five conditions must hold: player type 2, a playlist on the screen, an item in
            // the broadcast, the playlist's current index equal to the shown track, and the
            // broadcast item being the same track as the playlist's current item.
            boolean forThisTrack = (playerType == 2) && (episode.playlist != null) && hasCurrentItem && (episode.playlist.getCurrentIndex() == episode.trackIndex) && currentItem.isSameTrack(episode.playlist.getCurrentItem());

            if (forThisTrack) {
                // The STATE extra must name a PlaybackState constant, or Enum.valueOf throws.
                PlaybackState state = PlaybackState.valueOf(stateString);
                episode.setPlayPauseVisible(state == PlaybackState.Playing);

                if (state == PlaybackState.Playing) {
                    episode.updateSeekBar();

                    episode.stopTimer();

                    // Through getCacheState, Playing shows the state the cache knows for this
                    // file, for example STREAMING. It falls back to PLAYING when the cache reports
                    // NONE or is not bound.
                    episode.setStatus(episode.getCacheState(episode.getCurrentFileUri(), CacheState.PLAYING));
                }
                else if (state == PlaybackState.Paused) {
                    // Only Paused starts the blink timer on the elapsed time. Playing, Stopped and
                    // Preparing stop it.
                    episode.startTimer();

                    episode.setStatus(CacheState.PAUSED);
                }
                else if (state == PlaybackState.Stopped) {
                    episode.resetProgress();

                    episode.stopTimer();

                    episode.setStatus(episode.getCacheState(episode.getCurrentFileUri(), CacheState.STOPPED));
                }
                else if (state == PlaybackState.Preparing) {
                    episode.stopTimer();

                    if (episode.playlist != null) {
                        AudioItem audioItem = episode.playlist.getItem(episode.trackIndex);
                        // Buffering is shown only for a remote item that is not yet cached, or
                        // when no cache service is bound to check.
                        if (audioItem != null && audioItem.isRemote()) {
                            if (episode.cacheService == null || !episode.cacheService.isCached(audioItem.getUri())) {
                                episode.setStatusText(episode.getString(R.string.buffering));
                            }
                        }
                    }
                }

                if (PlaybackState.valueOf(stateString) == PlaybackState.Playing) {
                    episode.updateGoToMenu();
                }
            }
            else {
                // Broadcasts about another track, playlist or player type clear this screen, so it
                // never shows play state for a track it is not displaying.
                episode.resetProgress();

                episode.setPlayPauseVisible(false);

                episode.stopTimer();
            }
        }
        else if ("net.mivorio.dev285528.app313612.broadcast.POSITION_CHANGED".equals(action)) {
            String fileUri = intent.getStringExtra("net.mivorio.dev285528.app313612.extra.FILE");

            if (episode.isCurrentFile(fileUri)) {
                int position = intent.getIntExtra("net.mivorio.dev285528.app313612.extra.SEEK_POSITION", 0);

                if (episode.getSeekBar() != null) {
                    // getSeekBar filled the seekBar field on the line above, so the field is
                    // non-null here.
                    episode.seekBar.setProgress(position);
                    episode.setTimeCurrent(TimeFormat.formatMillis(position));
                }

                if (episode.cacheService != null) {
                    // Storing the position in the cache service lets updateProgress and
                    // updateSeekBar read it back when this track is shown again.
                    episode.cacheService.setPosition(fileUri, position);
                }
            }
        }
        else if ("net.mivorio.dev285528.app313612.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            // Ignore
        }
        else if ("net.mivorio.dev285528.app313612.broadcast.TRACK_CHANGED".equals(action)) {
            // A missing extra yields -1.
            int trackIndex = intent.getIntExtra("net.mivorio.dev285528.app313612.extra.TRACK_INDEX", -1);

            if (trackIndex != episode.trackIndex) {
                // showTrack changes the screen only if the playlist has an item at that index.
                episode.showTrack(trackIndex);
            }
        }
        else if ("net.mivorio.dev285528.app313612.broadcast.ERROR".equals(action)) {
            if (episode.audioService != null) {
                // An error is shown only while the audio service is bound.
                episode.setStatus(CacheState.ERROR);
            }
        }
    }
}
