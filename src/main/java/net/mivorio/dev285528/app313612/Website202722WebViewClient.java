/*
 * Connects a Website202722 screen to its WebView's page events. A page start sets the screen's
 * showProgressOnMenu flag and shows its indicator, and a page finish clears the flag and hides the
 * indicator. Every link the page follows is first offered to IntentUtils.openInSystem.
 */
package net.mivorio.dev285528.app313612;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the progress spinner on the refresh item while a page loads, and hands phone, mail, map and store
 * links to the system; every other link stays in the WebView.
 */
final class Website202722WebViewClient extends WebViewClient {
    final Website202722 activity;

    /**
     * Reachable only through the two-argument constructor below.
     */
    private Website202722WebViewClient(final Website202722 activity) {
        this.activity = activity;
    }

    /**
     * The byte argument is ignored; it only selects this constructor.
     */
    Website202722WebViewClient(final Website202722 activity, final byte marker) {
        this(activity);
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Each page start sets the flag again, and it stays true until onPageFinished clears it.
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
        // Returning true stops the WebView from loading the url, so openInSystem's answer decides
        // whether the link leaves the app or loads here.
        return IntentUtils.openInSystem(activity, url);
    }
}
