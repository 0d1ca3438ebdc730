/*
 * Implements pull-to-refresh on a vertical layout. Touch interception decides when a downward drag
 * belongs to the header, onTouchEvent tracks the drag, and SmoothScrollRunnable animates the
 * header open or shut. The header is shown by changing its top padding through setHeaderScroll,
 * and state (PULL, RELEASE, REFRESHING) drives its text and spinner. The header is inflated
 * without a parent, so subclasses add it to their content and supply isReadyForPull.
 */
package net.mivorio.dev285528.app313612;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A view that shows a header when pulled down from its top: released past the header's height it
 * refreshes (the listener is told), and the header stays with a spinner until onRefreshComplete.
 */
public abstract class PullToRefreshBase extends LinearLayout {
    private static final int PULL = 0, RELEASE = 1, REFRESHING = 2;

    final View header;
    private final int headerHeight;
    private final int touchSlop;
    private final Handler handler = new Handler();
    private RefreshCallback listener;
    private SmoothScrollRunnable scroller;
    private int state = PULL;
    /**
     * How many header pixels are shown, from 0 (hidden) up; this is where any new animation starts
     * from.
     */
    private int headerScroll;
    private float downY;
    /**
     * True once the current gesture has been taken over as a pull; reset on every ACTION_DOWN.
     */
    private boolean pulling;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        header = LayoutInflater.from(context).inflate(R.layout.rss_pull_header, null);
        // 60 dp in pixels; for example, density 2.5 gives 150.
        headerHeight = (int) (60 * getResources().getDisplayMetrics().density);
        // Starts with the header fully hidden.
        setHeaderScroll(0);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Whether the content is scrolled to its top, so a downward drag pulls the header. */
    protected abstract boolean isReadyForPull();

    /** Shows y pixels of the header (its content is headerHeight tall; the rest is pulled up out of sight). */
    final void setHeaderScroll(int y) {
        headerScroll = y;
        // For example, with headerHeight 150, y = 0 gives padding -150 (hidden), y = 150 gives 0
        // (fully shown), and y = 200 adds 50 px of space above it.
        header.setPadding(0, y - headerHeight, 0, 0);
    }

    public final void setOnRefreshListener(RefreshCallback l) {
        listener = l;
    }

    /** Shows the header refreshing, without telling the listener. */
    public final void setRefreshing() {
        if (state != REFRESHING) {
            setState(REFRESHING);
            smoothScrollTo(headerHeight);
        }
    }

    public final void onRefreshComplete() {
        setState(PULL);
        smoothScrollTo(0);
    }

    private void setState(int newState) {
        state = newState;
        header.findViewById(R.id.pull_progress).setVisibility(newState == REFRESHING ? VISIBLE : GONE);
        ((TextView) header.findViewById(R.id.pull_text)).setText(newState == REFRESHING ? R.string.rss_pull_refreshing
                : newState == RELEASE ? R.string.rss_pull_release : R.string.rss_pull_to_refresh);
    }

    private void smoothScrollTo(int y) {
        if (scroller != null) {
            // Only one animation runs at a time; the old one is stopped so that two don't both set
            // the padding.
            scroller.stop();
        }
        // Starts from the current headerScroll, so an interrupted animation continues from where
        // the header is.
        scroller = new SmoothScrollRunnable(this, handler, headerScroll, y);
        handler.post(scroller);
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            downY = e.getY();
            pulling = false;
        } else if (e.getAction() == MotionEvent.ACTION_MOVE && state != REFRESHING && isReadyForPull()
                && e.getY() - downY > touchSlop) {
            pulling = true;
        }
        // Returning true routes the rest of the gesture to onTouchEvent.
        return pulling;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent e) {
        if (!pulling) {
            // Events that are not part of a pull are left to the children.
            return false;
        }
        if (e.getAction() == MotionEvent.ACTION_MOVE) {
            // The header follows half the drag distance, so a 300 px drag shows 150 px; upward
            // drags clamp to 0.
            setHeaderScroll(Math.max(0, (int) (e.getY() - downY) / 2));
            setState(headerScroll >= headerHeight ? RELEASE : PULL);
        } else if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
            pulling = false;
            if (state == RELEASE) {
                // Released past the threshold: the header animates to full height and stays there
                // until onRefreshComplete.
                setRefreshing();
                listener.onRefresh();
            } else {
                // Released short of the threshold: the header slides back out of sight.
                smoothScrollTo(0);
            }
        }
        return true;
    }
}
