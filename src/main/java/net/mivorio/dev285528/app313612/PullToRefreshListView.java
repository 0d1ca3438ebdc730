/*
 * Puts a ListView inside the pull-to-refresh layout and adds the pull header as its non-selectable
 * first header row, so the header scrolls with the list. A pull may start only when the list shows
 * its first row without scrolling it above the top edge.
 */
package net.mivorio.dev285528.app313612;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/** A ListView that refreshes when pulled down; the pull header is the list's first (header) row. */
public class PullToRefreshListView extends PullToRefreshBase {
    private final PullToRefreshBaseListView list;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        list = new PullToRefreshBaseListView(this, context, attrs);
        // Gives the list the standard list id, so lookups by android.R.id.list find it.
        list.setId(android.R.id.list);
        list.addHeaderView(header, null, false);
        list.setHeaderDividersEnabled(false);
        addView(list, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public final ListView getRefreshableView() {
        return list;
    }

    public void setEmptyView(View v) {
        list.applyEmptyView(v);
    }

    @Override
    protected boolean isReadyForPull() {
        // An empty list counts as ready. A first row partly scrolled off (top below 0) does not.
        return list.getFirstVisiblePosition() == 0 && (list.getChildCount() == 0 || list.getChildAt(0).getTop() >= 0);
    }
}
