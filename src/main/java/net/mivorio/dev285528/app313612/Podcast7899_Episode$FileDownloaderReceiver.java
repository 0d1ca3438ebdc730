/*
 * Turns the downloader's progress, cancel and error broadcasts into updates of the episode screen.
 * Each branch first checks that FROM_URI equals the episode's current url. It then sets the status
 * line, the download progress bar and the menu items through the episode's methods. Broadcasts for
 * any other track therefore leave the screen alone.
 */
package net.mivorio.dev285528.app313612;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast7899_Episode$FileDownloaderReceiver extends BroadcastReceiver
{
  final Podcast7899_Episode episode;

  public Podcast7899_Episode$FileDownloaderReceiver(Podcast7899_Episode episode)
  {
    super();
    this.episode = episode;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if ("net.mivorio.dev285528.app313612.FileDownloader.broadcast.PROGRESS".equals(action)) {
      String uri = intent.getStringExtra("net.mivorio.dev285528.app313612.extra.FROM_URI");
      if (uri != null && uri.length() > 0 && 
        uri.equals(this.episode.getCurrentUrl())) {
        long progressBytes = intent.getLongExtra("net.mivorio.dev285528.app313612.extra.PROGRESS_BYTES", 0L);
        long totalBytes = intent.getLongExtra("net.mivorio.dev285528.app313612.extra.TOTAL_BYTES", 0L);
        // With a known total, the message names both sizes and the bar is set. A total of 0,
        // including a missing extra, shows only the received size and leaves the bar as it was.
        if (totalBytes > 0L) {
          String format = context.getString(R.string.downloading_x_of_y_bytesize);
          this.episode.setStatusMessage(TimeFormat.formatProgress(context, progressBytes, totalBytes, format));
          // Both byte counts pass through toKilobytes before they reach the int-based bar.
          // setDownloadProgress hides the bar once progress reaches max; for example 4096 of 4096
          // hides it, and 100 of 4096 shows it.
          this.episode.setDownloadProgress(TimeFormat.toKilobytes(progressBytes), TimeFormat.toKilobytes(totalBytes));
        }
        else {
          String format = context.getString(R.string.downloading_x_bytesize);
          this.episode.setStatusMessage(TimeFormat.formatProgress(context, progressBytes, format));
        }

        // The menu is refreshed on every progress event, so Cancel appears as soon as the cache
        // reports DOWNLOADING.
        this.episode.updateDownloadItems();
      }
    }
    else if ("net.mivorio.dev285528.app313612.FileDownloader.broadcast.CANCELLED".equals(action)) {
      String uri = intent.getStringExtra("net.mivorio.dev285528.app313612.extra.FROM_URI");
      if (uri != null && uri.length() > 0 && 
        uri.equals(this.episode.getCurrentUrl())) {
        this.episode.setStatusText(CacheState.CANCELLED);
        // A cancel or an error hides the bar. A progress event hides it only once progress reaches
        // the total.
        this.episode.hideDownloadProgress();
        this.episode.updateDownloadItems();
      }
    }
    else if ("net.mivorio.dev285528.app313612.FileDownloader.broadcast.ERROR".equals(action)) {
      String uri = intent.getStringExtra("net.mivorio.dev285528.app313612.extra.FROM_URI");
      if (uri != null && uri.length() > 0 && 
        uri.equals(this.episode.getCurrentUrl())) {
        String errorMessage = intent.getStringExtra("net.mivorio.dev285528.app313612.extra.ERROR_MESSAGE");
        // A non-empty message from the downloader is formatted into error_message. Otherwise the
        // generic ERROR label shows.
        if (errorMessage != null && errorMessage.length() > 0) {
          this.episode.setStatusMessage(context.getString(R.string.error_message, new Object[] { errorMessage }));
        } else {
          this.episode.setStatusText(CacheState.ERROR);
        }

        this.episode.hideDownloadProgress();

        this.episode.updateDownloadItems();
      }
    }
  }
}
