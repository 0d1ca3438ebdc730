/*
 * Shows download progress from the file downloader on the episode screen. Only broadcasts whose
 * FROM_URI equals the shown track's URI are handled, and a missing or empty URI never matches.
 * PROGRESS updates the status text and the episode's download progress bar. CANCELLED and ERROR
 * set the status and hide that bar. Every handled broadcast ends by refreshing the download menu
 * items, which changes the menu only when an item's visibility changes.
 */
package net.mivorio.dev285528.app313612;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast7897_Episode$FileDownloaderReceiver extends BroadcastReceiver {
    final Podcast7897_Episode episode;
    public Podcast7897_Episode$FileDownloaderReceiver(Podcast7897_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("net.mivorio.dev285528.app313612.FileDownloader.broadcast.PROGRESS".equals(action)) {
            String fromUri = intent.getStringExtra("net.mivorio.dev285528.app313612.extra.FROM_URI");

            if ((fromUri != null) && (fromUri.length() > 0) && fromUri.equals(episode.getCurrentFileUri())) {
                long completedBytes = intent.getLongExtra("net.mivorio.dev285528.app313612.extra.PROGRESS_BYTES", 0);
                long totalBytes = intent.getLongExtra("net.mivorio.dev285528.app313612.extra.TOTAL_BYTES", 0);
                // A total of 0 or less, including a missing extra, means the size is unknown. Then
                // only the bytes received so far are shown, and the bar is left as it was.
                if (totalBytes > 0) {
                    episode.setStatusText(TimeFormat.formatProgress(context, completedBytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize)));

                    // The byte counts are longs. Converting both through TimeFormat.toKilobytes
                    // gives the int values ProgressBar takes, with max and progress on the same
                    // scale.
                    int progress = TimeFormat.toKilobytes(completedBytes);
                    int max = TimeFormat.toKilobytes(totalBytes);
                    if (episode.downloadProgress == null) {
                        episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
                    }

                    if (episode.downloadProgress != null) {
                        episode.downloadProgress.setMax(max);
                        episode.downloadProgress.setProgress(progress);
                        // For example, a finished download has equal completed and total bytes, so
                        // both kilobyte values are equal and the bar hides. Any smaller progress
                        // keeps it visible.
                        episode.downloadProgress.setVisibility(progress < max ? View.VISIBLE : View.GONE);
                    }
                }
                else {
                    // With an unknown total, only the bytes received so far are formatted into the
                    // status text.
                    episode.setStatusText(TimeFormat.formatProgress(context, completedBytes, context.getString(R.string.downloading_x_bytesize)));
                }
                episode.updateDownloadMenu();
            }
        }
        else if ("net.mivorio.dev285528.app313612.FileDownloader.broadcast.CANCELLED".equals(action)) {
            String fromUri = intent.getStringExtra("net.mivorio.dev285528.app313612.extra.FROM_URI");

            if ((fromUri != null) && (fromUri.length() > 0) && fromUri.equals(episode.getCurrentFileUri())) {
                // A cancelled download shows the CANCELLED label, and the bar is hidden below.
                episode.setStatus(CacheState.CANCELLED);
                if (episode.downloadProgress == null) {
                    episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
                }
                if (episode.downloadProgress != null) {
                    episode.downloadProgress.setVisibility(View.GONE);
                }

                episode.updateDownloadMenu();
            }
        }
        else if ("net.mivorio.dev285528.app313612.FileDownloader.broadcast.ERROR".equals(action)) {
            String fromUri = intent.getStringExtra("net.mivorio.dev285528.app313612.extra.FROM_URI");

            if ((fromUri != null) && (fromUri.length() > 0) && fromUri.equals(episode.getCurrentFileUri())) {
                String errorMessage = intent.getStringExtra("net.mivorio.dev285528.app313612.extra.ERROR_MESSAGE");

                // A non-empty message from the downloader is shown inside the error_message
                // format. Otherwise setStatus shows the generic ERROR label.
                if (errorMessage != null && errorMessage.length() > 0) {
                    episode.setStatusText(context.getString(R.string.error_message, errorMessage));
                }
                else {
                    episode.setStatus(CacheState.ERROR);
                }

                // The bar is looked up lazily and kept in the episode's field. It stays null if
                // the layout lacks it, in which case hiding is skipped.
                if (episode.downloadProgress == null) {
                    episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
                }

                if (episode.downloadProgress != null) {
                    episode.downloadProgress.setVisibility(View.GONE);
                }

                episode.updateDownloadMenu();
            }
        }
    }
}
