/*
 * Reacts to the cache service's broadcasts by updating the episode screen it was built with.
 * onReceive branches on the intent action. LOADED is matched on the cache file name. Every other
 * branch first checks that the broadcast's uri equals the episode's current url, so events for
 * other tracks change nothing. The episode's own methods then set the status line, the download
 * bar and the menu items, and a finished download flagged for autoplay starts playback of the
 * episode's current track.
 */
package net.mivorio.dev285528.app313612;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class Podcast7899_Episode$AudioCacheServiceReceiver extends BroadcastReceiver
{
  /**
   * The activity that every branch reads and updates, set once by the constructor.
   */
  final Podcast7899_Episode episode;

  public Podcast7899_Episode$AudioCacheServiceReceiver(Podcast7899_Episode episode) { super();
    this.episode = episode;
  } 
  @Override
  public void onReceive(Context context, Intent intent) { String action = intent.getAction();
    // LOADED carries a file name rather than a track uri. Only the name the episode's onStop saves
    // refreshes the download items; any other name, or a missing extra, is ignored.
    if ("net.mivorio.dev285528.app313612.AudioCache.broadcast.LOADED".equals(action)) {
      String fileName = intent.getStringExtra("net.mivorio.dev285528.app313612.extra.FILENAME");
      if (fileName != null) {
        if (fileName.equals("Podcast7899_cache.dat"))
          this.episode.updateDownloadItems();
      } 
    }
    else if ("net.mivorio.dev285528.app313612.AudioCache.broadcast.DOWNLOADING".equals(action)) {
      String uri = intent.getStringExtra("net.mivorio.dev285528.app313612.extra.FROM_URI");
      // A DOWNLOADING event for the shown track only refreshes the menu items, so Cancel can
      // appear. The progress text and bar come from the downloader receiver's PROGRESS branch.
      if (uri != null && uri.length() > 0 && 
        uri.equals(this.episode.getCurrentUrl())) {
        this.episode.updateDownloadItems();
      }
    }
    else if ("net.mivorio.dev285528.app313612.AudioCache.broadcast.DOWNLOADED".equals(action) || "net.mivorio.dev285528.app313612.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
      // A fresh download and a file already in the cache end the same way: the bar is hidden and
      // the menu is refreshed so it can switch from Download to Delete.
      String uri = intent.getStringExtra("net.mivorio.dev285528.app313612.extra.FROM_URI");
      if (uri != null && uri.length() > 0 && 
        uri.equals(this.episode.getCurrentUrl())) {
        this.episode.hideDownloadProgress();
        this.episode.updateDownloadItems();
        // AUTOPLAY defaults to false, so a broadcast without the extra only marks the track as
        // downloaded.
        if (intent.getBooleanExtra("net.mivorio.dev285528.app313612.extra.AUTOPLAY", false)) {
          // The play request carries the episode's currentTrack and player type 2, the same values
          // play() sends. It goes through startPlaybackService, so the activity binds to the
          // player if it is not bound yet.
          Intent playIntent = new Intent("net.mivorio.dev285528.app313612.audio.action.PLAY", null, this.episode, SoundboardService.class);
          this.episode.setStatusText(CacheState.PLAYING);
          // updateCacheStatus writes the same state into the cache, together with the player
          // position when the service is connected, so the stored state matches the label just
          // shown.
          this.episode.updateCacheStatus(uri, CacheState.PLAYING);
          playIntent.putExtra("net.mivorio.dev285528.app313612.extra.TRACK_INDEX", this.episode.currentTrack);
          playIntent.putExtra("net.mivorio.dev285528.app313612.extra.PLAYER_TYPE", 2);
          this.episode.startPlaybackService(playIntent);
        }
        else {
          this.episode.setStatusText(CacheState.DOWNLOADED);
          this.episode.updateCacheStatus(uri, CacheState.DOWNLOADED);
        }
      }
    } else {
      // One uri variable serves all the remaining branches, and each branch reads its own extra
      // into it.
      String uri; if ("net.mivorio.dev285528.app313612.AudioCache.broadcast.DELETED".equals(action)) {
        uri = intent.getStringExtra("net.mivorio.dev285528.app313612.extra.FROM_URI");
        if (uri != null) {
          if ((uri.length() > 0) && 
            (uri.equals(this.episode.getCurrentUrl()))) {
            // The deleted message shows at once. CacheStateRunnable is posted to run 4500 ms
            // later, and the toast shows as well.
            this.episode.setStatusMessage(context.getString(R.string.status_deleted));
            if (this.episode.handler != null) {
              (this.episode.handler).postDelayed(new CacheStateRunnable(this), 4500L);
            }

            Toast.makeText(this.episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
          }
        }
      }
      else if ("net.mivorio.dev285528.app313612.AudioCache.broadcast.CANCELLED".equals(action)) {
        uri = intent.getStringExtra("net.mivorio.dev285528.app313612.extra.FROM_URI");
        if (uri != null && uri.length() > 0 && 
          uri.equals(this.episode.getCurrentUrl())) {
          this.episode.setStatusText(CacheState.CANCELLED);
          this.episode.updateDownloadItems();
        }
      }
      else if ("net.mivorio.dev285528.app313612.AudioCache.broadcast.ERROR".equals(action)) {
        uri = intent.getStringExtra("net.mivorio.dev285528.app313612.extra.FROM_URI");
        if (uri != null && uri.length() > 0 && 
          uri.equals(this.episode.getCurrentUrl())) {
          String errorMessage = intent.getStringExtra("net.mivorio.dev285528.app313612.extra.ERROR_MESSAGE");
          // A non-empty message from the service is formatted into error_message. A missing or
          // empty one falls back to the plain ERROR label.
          if (errorMessage != null && errorMessage.length() > 0) {
            this.episode.setStatusMessage(context.getString(R.string.error_message, new Object[] { errorMessage }));
          } else {
            this.episode.setStatusText(CacheState.ERROR);
          }

          this.episode.updateDownloadItems();
        }
      }
      else if ("net.mivorio.dev285528.app313612.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
        // STATUS_CHANGE carries the track uri in the FILE extra, not in FROM_URI as the other
        // branches do.
        uri = intent.getStringExtra("net.mivorio.dev285528.app313612.extra.FILE");
        if (uri != null && uri.length() > 0 && 
          uri.equals(this.episode.getCurrentUrl())) {
          String statusName = intent.getStringExtra("net.mivorio.dev285528.app313612.extra.STATUS");
          if (statusName != null) {
            // valueOf throws IllegalArgumentException when the name matches no CacheState
            // constant, so senders must spell the state exactly as the enum does. A null STATUS is
            // skipped before this point.
            CacheState status = CacheState.valueOf(statusName);
            this.episode.setStatusText(status);
            this.episode.updateDownloadItems();
          }
        }
      }
    }
  }
}
