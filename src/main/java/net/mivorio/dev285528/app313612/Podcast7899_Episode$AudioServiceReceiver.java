/*
 * Keeps the episode screen in step with the player service's broadcasts. onReceive branches on the
 * action. STATE_CHANGED switches the play and pause buttons, the timers and the status line.
 * POSITION_CHANGED moves the seek bar and stores the position in the cache. TRACK_CHANGED shows
 * the new track, and ERROR sets the error label. NOW_PLAYING_TEXT_CHANGED arrives through the same
 * filter and is ignored.
 */
package net.mivorio.dev285528.app313612;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast7899_Episode$AudioServiceReceiver extends BroadcastReceiver
{
  final Podcast7899_Episode episode;

  public Podcast7899_Episode$AudioServiceReceiver(Podcast7899_Episode episode) { super();
    this.episode = episode;
  } 
  @Override
  public void onReceive(Context context, Intent intent) { String action = intent.getAction();
    if ("net.mivorio.dev285528.app313612.broadcast.STATE_CHANGED".equals(action)) {
      String state = intent.getStringExtra("net.mivorio.dev285528.app313612.extra.STATE");
      int playerType = intent.getIntExtra("net.mivorio.dev285528.app313612.extra.PLAYER_TYPE", 0);
      AudioItem currentItem = intent.getParcelableExtra("net.mivorio.dev285528.app313612.extra.CURRENT_ITEM");
      // The state is applied only when all of these hold: player type 2, a playlist whose current
      // index equals the shown track, and a broadcast item that is the same track as that playlist
      // item. Any mismatch, including a null item, resets the bar, shows the play button and stops
      // the blink.
      if ((playerType == 2) && (episode.playlist != null) && (currentItem != null)
          && (episode.playlist.getCurrentIndex() == episode.currentTrack)
          && currentItem.isSameTrack(episode.playlist.getCurrentItem())) {
        // valueOf needs STATE to name a PlaybackState constant exactly.
        episode.onPlaybackStateChanged(PlaybackState.valueOf(state));
        // The go-to-track item is checked again here. It stays hidden because the playlist index
        // equals currentTrack on this path.
        if (PlaybackState.valueOf(state) == PlaybackState.Playing)
          episode.updateGotoTrackItem();
      } else {
        episode.resetProgress();
        episode.updatePlayPauseButtons(false);
        episode.stopTimer();
      }
    }
    else
    {
      if ("net.mivorio.dev285528.app313612.broadcast.POSITION_CHANGED".equals(action)) {
        String file = intent.getStringExtra("net.mivorio.dev285528.app313612.extra.FILE");
        // isCurrentTrack rejects null and empty names, so positions for other tracks are neither
        // shown nor stored.
        if (episode.isCurrentTrack(file)) {
          int position = intent.getIntExtra("net.mivorio.dev285528.app313612.extra.SEEK_POSITION", 0);
          if (episode.getSeekBar() != null) {
            // SEEK_POSITION defaults to 0. The same value is used as the bar progress and as the
            // millisecond time, so the bar max must be in milliseconds too.
            episode.seekBar.setProgress(position);
            episode.setCurrentTime(TimeFormat.formatMillis(position));
          }
          if (episode.audioCache != null) {
            (episode.audioCache).setPosition(file, position);
          }
        }
      }
      else if (!"net.mivorio.dev285528.app313612.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        // Reached for TRACK_CHANGED and ERROR; NOW_PLAYING_TEXT_CHANGED skips this block.
        int trackIndex;
        if ("net.mivorio.dev285528.app313612.broadcast.TRACK_CHANGED".equals(action)) {
          // A missing extra gives -1. showTrack leaves currentTrack unchanged when the playlist
          // has no item for the index.
          trackIndex = intent.getIntExtra("net.mivorio.dev285528.app313612.extra.TRACK_INDEX", -1);
          if (trackIndex != episode.currentTrack)
            episode.showTrack(trackIndex);
        }
        else if ("net.mivorio.dev285528.app313612.broadcast.ERROR".equals(action) && episode.audioService != null) {
          episode.setStatusText(CacheState.ERROR);
        }
      }
    }
  }
}
