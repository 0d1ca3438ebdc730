/*
 * Lets a Website202723 screen's WebView pass file links out of the app: each download the page
 * starts becomes a view intent launched from the screen.
 */
package net.mivorio.dev285528.app313612;

import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

/** Hands a file the page links to the system (browser or download manager), which fetches it. */
final class Website202723DownloadListener implements DownloadListener {
    final Website202723 activity;

    Website202723DownloadListener(final Website202723 activity) {
        this.activity = activity;
    }

    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
            long contentLength) {
        // Only the url is used; user agent, disposition, MIME type and length are all dropped.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
