package net.mivorio.dev285528.app313612;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class RssWebViewClient extends WebViewClient {
	final RSSContentFragment fragment;

	@Override
    public final void onPageFinished(WebView view, String url) {
		// The flag is set before the callback, so onPageLoadFinished already sees the updated
		// state.
		fragment.pageLoading = false;
		fragment.onPageLoadFinished();
    }

	@Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		fragment.pageLoading = true;
		fragment.onPageLoadStarted();
    }

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		// tel: links open the dialer with the number filled in rather than placing a call; if
		// starting it throws, the WebView loads the URL instead.
		if (url.startsWith("tel:")) {
            try {
                final Intent intent = new Intent(Intent.ACTION_DIAL, Uri
                        .parse(url));
                fragment.startActivity(intent);
            } catch (Exception e) {
				view.loadUrl(url);
            }
		} else if (url.startsWith("mailto:") || url.startsWith("geo:")
				|| url.startsWith("market://")) {
            try {
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                        .parse(url));
                fragment.startActivity(intent);
            } catch (Exception e) {
				view.loadUrl(url);
            }
		} else {
            WebView.HitTestResult result = view.getHitTestResult();
            // A known hit target is treated as a tapped link and opened outside, and anything else
            // stays in the WebView.
            boolean isUserTriggered = result != null && result.getType() != WebView.HitTestResult.UNKNOWN_TYPE;
            if (isUserTriggered) {
                try {
                    if (URLUtil.isAssetUrl(url)) {
						view.loadUrl(url);
                    } else {
                        try {
                            IntentUtils.openUrl(view.getContext(), url);
                        }
                        catch (ActivityNotFoundException nfe) {
								view.loadUrl(url);
                        }
                    }
                } catch (final Exception e) {
					view.loadUrl(url);
                }
            } else {
    			view.loadUrl(url);
            }
		}
        // Returning true in every branch tells the WebView the client handled the URL, so loading
        // happens only through the explicit loadUrl calls above.
        return true;
	}

    RssWebViewClient(RSSContentFragment rssContentFragment) {
        super();
        fragment = rssContentFragment;
    }
}
