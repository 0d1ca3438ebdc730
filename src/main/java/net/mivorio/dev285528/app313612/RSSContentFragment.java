/*
 * Builds one pager page from the arguments set in newInstance. The title and date go into text
 * views, and the web view shows either the linked page or the description HTML, with an
 * RssWebViewClient that holds this fragment. onPageLoadStarted and onPageLoadFinished show or hide
 * the progress view set in onCreateView, so they only work once the view exists.
 */
package net.mivorio.dev285528.app313612;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

/** One feed entry in the pager: title, date and the entry's content (or its linked page) in a web view. */
public class RSSContentFragment extends Fragment {
    boolean pageLoading;
    private View progress;

    /**
     * The framework recreates fragments through this empty constructor; all state travels in the
     * arguments bundle, which it restores.
     */
    public RSSContentFragment() {
    }

    static RSSContentFragment newInstance(String title, String link, String description, String pubDate,
            ContentAction options) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("link", link);
        args.putString("description", description);
        args.putString("pubDate", pubDate);
        args.putSerializable("options", options);
        RSSContentFragment fragment = new RSSContentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = inflater.inflate(R.layout.rss_content_page, container, false);
        ((TextView) view.findViewById(R.id.title)).setText(args.getString("title"));
        ((TextView) view.findViewById(R.id.date)).setText(args.getString("pubDate"));
        progress = view.findViewById(R.id.progress);
        WebView webView = (WebView) view.findViewById(R.id.content);
        webView.setWebViewClient(new RssWebViewClient(this));
        // Only OPEN_LINK_IN_APP loads the link itself; any other option, or none, shows the
        // description.
        if (args.getSerializable("options") == ContentAction.OPEN_LINK_IN_APP) {
            webView.loadUrl(args.getString("link"));
        } else {
            // The link is the base URL, so relative links and images in the description resolve
            // against the entry's page.
            webView.loadDataWithBaseURL(args.getString("link"), args.getString("description"), "text/html", "utf-8", null);
        }
        return view;
    }

    void onPageLoadStarted() {
        progress.setVisibility(View.VISIBLE);
    }

    void onPageLoadFinished() {
        progress.setVisibility(View.GONE);
    }
}
