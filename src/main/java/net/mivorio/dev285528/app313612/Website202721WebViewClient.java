package net.mivorio.dev285528.app313612;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the progress spinner on the refresh item while a page loads, and hands phone, mail, map and store
 * links to the system; every other link stays in the WebView.
 */
final class Website202721WebViewClient extends WebViewClient {
    final Website202721 activity;

    private Website202721WebViewClient(final Website202721 activity) {
        this.activity = activity;
    }

    /**
     * The byte argument is ignored; it only selects this constructor.
     */
    Website202721WebViewClient(final Website202721 activity, final byte marker) {
        this(activity);
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        activity.showProgressOnMenu = true;
        activity.showProgressIndicator();
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        activity.showProgressOnMenu = false;
        activity.hideProgressIndicator();
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        Intent intent;
        if (url.startsWith("tel:")) {
            intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
        } else if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("market:")) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        } else {
            return false;
        }
        // With no app to take the link, the WebView gets it.
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            return false;
        }
        return true;
    }
}
