package net.mivorio.dev285528.app313612;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ExtendedWebView extends WebView {

    public ExtendedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtendedWebView(Context context) {
        super(context);
    }

    /**
     * @param direction horizontal scroll direction (positive => scroll view right; negative => scroll view left)
     * @return true if webview can be scrolled in specified direction
     */
	public final boolean hasHorizontalScrollInDirection(int direction) {
		int scrollOffset = computeHorizontalScrollOffset();
		int scrollRange = computeHorizontalScrollRange() - computeHorizontalScrollExtent();
		// No overflow means the content fits the view, so neither direction can scroll.
		if (scrollRange == 0) return false;
        // The right edge counts as reached one pixel early: range 1000 and extent 400 give 600, so
        // rightward scrolling needs an offset below 599.
        return direction < 0 ? (scrollOffset > 0) : (scrollOffset < (scrollRange - 1));
	}
}
