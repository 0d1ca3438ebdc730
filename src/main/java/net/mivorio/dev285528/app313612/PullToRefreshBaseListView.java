package net.mivorio.dev285528.app313612;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView whose setEmptyView is owned by the wrapping PullToRefreshListView.
 */
final class PullToRefreshBaseListView extends ListView implements EmptyViewHost {
	final PullToRefreshListView pullToRefreshListView;

	public PullToRefreshBaseListView (PullToRefreshListView pullToRefreshListView, Context context, AttributeSet attrs) {
		super(context, attrs);
		this.pullToRefreshListView = pullToRefreshListView;
	}

	@Override
	public final void applyEmptyView(View emptyView) {
		super.setEmptyView(emptyView);		// this actually sets the empty view
	}

	@Override
	public final ContextMenu.ContextMenuInfo getContextMenuInfo() {
		// Doesn't do much; just returns the default ContextMenuInfo
		return super.getContextMenuInfo();
	}

	// Route any setEmptyView() call to the owning PullToRefreshListView
	@Override
	public final void setEmptyView(View v) {
		// applyEmptyView is the only path in this class to ListView's own setEmptyView.
		pullToRefreshListView.setEmptyView(v);
	}
}
