/*
 * Turns the file downloader's broadcasts for the displayed track into download feedback: a status
 * line with the byte counts, the download progress bar and the download menu items. PROGRESS fills
 * the bar only when the total size is known, and otherwise shows just the bytes received so far.
 * CANCELLED and ERROR hide the bar, show the matching status and refresh the menu. The activity's
 * filter also registers DOWNLOADED, which matches no branch here and so changes nothing.
 */
package net.mivorio.dev285528.app313612;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast7896_Episode$FileDownloaderReceiver extends BroadcastReceiver {
    /**
     * The owning screen. Its cached progress bar field is filled here the first time it is needed.
     */
    final Podcast7896_Episode activity;

    public Podcast7896_Episode$FileDownloaderReceiver(Podcast7896_Episode activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        if ("net.mivorio.dev285528.app313612.FileDownloader.broadcast.PROGRESS".equals(action)) {
            final String url = intent.getStringExtra("net.mivorio.dev285528.app313612.extra.FROM_URI");
            // Only broadcasts whose FROM_URI equals the displayed track's URL are handled.
            // Downloads of other episodes update nothing on this screen.
            if (url != null && url.length() > 0 && url.equals(activity.getCurrentUrl())) {
                final long progress = intent.getLongExtra("net.mivorio.dev285528.app313612.extra.PROGRESS_BYTES", 0);
                final long total = intent.getLongExtra("net.mivorio.dev285528.app313612.extra.TOTAL_BYTES", 0);

                // Both byte counts default to 0. A total of 0 or less means the size is unknown,
                // so only the bytes so far are shown and the bar is left untouched.
                if (total > 0) {
                    activity.showStatusMessage(TimeFormat.formatProgress(context, progress, total, context.getString(R.string.downloading_x_of_y_bytesize)));

                    // Both counts go through toKilobytes because ProgressBar takes int max and
                    // progress values, while the byte counts are longs.
                    final int downloaded = TimeFormat.toKilobytes(progress);
                    final int size = TimeFormat.toKilobytes(total);

                    if (activity.downloadProgress == null)
                        activity.downloadProgress = (ProgressBar) activity.findViewById(R.id.download_progress);

                    if (activity.downloadProgress != null) {
                        activity.downloadProgress.setMax(size);
                        activity.downloadProgress.setProgress(downloaded);
                        // The bar hides itself once downloaded reaches size. For example, 2048 of
                        // 2048 KB hides it, while 1500 of 2048 KB keeps it visible.
                        activity.downloadProgress.setVisibility(downloaded < size ? View.VISIBLE : View.GONE);
                    }
                } else {
                    activity.showStatusMessage(TimeFormat.formatProgress(context, progress, context.getString(R.string.downloading_x_bytesize)));
                }

                // The menu is refreshed on every progress event, so items such as cancel follow
                // the cache's changing state.
                activity.updateDownloadMenu();
            }
        } else if ("net.mivorio.dev285528.app313612.FileDownloader.broadcast.CANCELLED".equals(action)) {
            final String url = intent.getStringExtra("net.mivorio.dev285528.app313612.extra.FROM_URI");
            if (url != null && url.length() > 0 && url.equals(activity.getCurrentUrl())) {
                activity.showStatus(CacheState.CANCELLED);
                if (activity.downloadProgress == null)
                    activity.downloadProgress = (ProgressBar) activity.findViewById(R.id.download_progress);

                if (activity.downloadProgress != null) {
                    activity.downloadProgress.setVisibility(View.GONE);
                }
                activity.updateDownloadMenu();
            }
        } else if ("net.mivorio.dev285528.app313612.FileDownloader.broadcast.ERROR".equals(action)) {
            final String url = intent.getStringExtra("net.mivorio.dev285528.app313612.extra.FROM_URI");
            if (url != null && url.length() > 0 && url.equals(activity.getCurrentUrl())) {
                String message = intent.getStringExtra("net.mivorio.dev285528.app313612.extra.ERROR_MESSAGE");
                if (message != null && message.length() > 0) {
                    // A non-empty error text is shown through the error_message format string.
                    // Otherwise the generic ERROR label is used.
                    activity.showStatusMessage(context.getString(R.string.error_message, message));
                } else {
                    activity.showStatus(CacheState.ERROR);
                }

                if (activity.downloadProgress == null)
                    activity.downloadProgress = (ProgressBar) activity.findViewById(R.id.download_progress);

                if (activity.downloadProgress != null) {
                    activity.downloadProgress.setVisibility(View.GONE);
                }
                activity.updateDownloadMenu();
            }
        }
    }
}
