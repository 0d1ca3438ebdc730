/*
 * Drives a feed list screen. onCreate resolves the channel id for getFeedUrl, fills a
 * FeedListAdapter with the stored items, registers feedReceiver and starts RssService through
 * refreshFeed. The receiver listens for FEED_STARTING and FEED_PROCESSED broadcasts: it turns the
 * subclass's refreshing indicator on or off and swaps in a fresh cursor. Subclasses provide the
 * list, row layout, feed options and content activity. Lifecycle callbacks are passed on to
 * LifecycleHelper, and the action bar is handled by ActionBarHelper.
 */
package net.mivorio.dev285528.app313612;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

/**
 * An RSS reader screen: shows the stored entries of the screen's feed at once, has RssService download the
 * feed on open and on refresh, and shows the new entries when the download is processed. A tapped entry
 * opens in getContentActivityClass(); a long-pressed one opens its link.
 */
public abstract class RSSActivityBase extends SherlockActivity {
    private static final String FEED_STARTING = "net.mivorio.dev285528.app313612.intent.action.FEED_STARTING";
    private static final String FEED_PROCESSED = "net.mivorio.dev285528.app313612.intent.action.FEED_PROCESSED";

    private long channelId;
    private FeedListAdapter adapter;
    /**
     * -1 until onCreate reads it from ActionBarHelper.
     */
    private int screenIndex = -1;

    private final BroadcastReceiver feedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra, not the action, tells the two phases apart: any broadcast without
            // STARTING set to true is handled as processed.
            if (intent.getBooleanExtra("STARTING", false)) {
                startRefreshing();
            } else {
                stopRefreshing();
                // Re-queries this channel's items, so entries stored by the download appear in the
                // list.
                adapter.changeCursor(FeedProvider.queryItems(RSSActivityBase.this, channelId));
            }
        }
    };

    protected abstract ContentAction getContentState();

    protected abstract void setAdapter(FeedListAdapter adapter);

    protected abstract String getFeedUrl();

    protected abstract boolean isShowThumbnails();

    protected abstract boolean isShowMediaEntries();

    protected abstract int getRowLayout();

    protected abstract ListView getListView();

    protected abstract void startRefreshing();

    protected abstract void stopRefreshing();

    /** The activity that shows a tapped entry. */
    protected abstract Class getContentActivityClass();

    protected abstract boolean isGalleryEnabled();

    protected abstract Intent getNavigationIntent();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the bar is set up, because both showScreenList here and updateActionBar in
        // onStart use it.
        screenIndex = ActionBarHelper.getScreenIndex(this);
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            ActionBarHelper.setupActionBar(bar, false, isGalleryEnabled());
            ActionBarHelper.showScreenList(bar, screenIndex);
        }

        channelId = FeedProvider.getChannelId(this, getFeedUrl());
        // Stored items show at once, before any download finishes.
        adapter = new FeedListAdapter(this, getRowLayout(), FeedProvider.queryItems(this, channelId), isShowThumbnails());
        setAdapter(adapter);

        IntentFilter filter = new IntentFilter(FEED_STARTING);
        filter.addAction(FEED_PROCESSED);
        // An intent's categories must all be in the filter, so this lets broadcasts that carry
        // CATEGORY_DEFAULT match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Registered for the activity's whole lifetime and unregistered in onDestroy, so updates
        // also arrive while the screen is stopped.
        registerReceiver(feedReceiver, filter);

        LifecycleHelper.attachToLayout(this, (LinearLayout) findViewById(R.id.contentLayout), Placement.NONE, false);
        // Every creation, including a recreation, starts a download.
        refreshFeed();
    }

    /** Has RssService download the feed into this screen's channel. */
    void refreshFeed() {
        Intent intent = new Intent(this, RssService.class);
        // The service gets both the channel row to store into and the address to download from;
        // MEDIA_SUPPORT passes the subclass's media setting.
        intent.putExtra("CHANNEL_ID", channelId);
        intent.putExtra("URL", getFeedUrl());
        intent.putExtra("MEDIA_SUPPORT", isShowMediaEntries());
        startService(intent);
    }

    /** Opens the entry at the cursor row index. */
    protected void onEntrySelected(int index) {
        Intent intent = new Intent(this, getContentActivityClass());
        intent.putExtra("CHANNEL_ID", channelId);
        // The content activity receives a row position, not an item id, so it has to query the
        // same channel in the same order to find the entry.
        intent.putExtra("INDEX", index);
        intent.putExtra("CONTENT_ACTION", getContentState());
        startActivity(intent);
    }

    /** Opens the link of the entry at the cursor row index in the browser. */
    protected void onEntryLongPressed(int index) {
        Cursor cursor = adapter.getCursor();
        // An index past the cursor's last row does nothing.
        if (cursor.moveToPosition(index)) {
            IntentUtils.openUrl(this, cursor.getString(cursor.getColumnIndexOrThrow("link")));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        ActionBarHelper.addMenuItems(getSupportMenuInflater(), menu, false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.refresh) {
            refreshFeed();
            return true;
        }
        // Refresh is handled here; other items go to ActionBarHelper first, then to the
        // superclass.
        return ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialog id 0 is the about dialog.
        return id == 0 ? AboutDialogHelper.create(this) : super.onCreateDialog(id);
    }

    @Override
    public void onBackPressed() {
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();
        LifecycleHelper.onStart(this);
        ActionBarHelper.updateActionBar(getSupportActionBar(), screenIndex);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LifecycleHelper.onResume(this);
    }

    @Override
    protected void onPause() {
        LifecycleHelper.beforePause();
        LifecycleHelper.onPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        LifecycleHelper.afterStop();
    }

    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        unregisterReceiver(feedReceiver);
        // Done after unregistering, so no later broadcast can put a new cursor into the adapter.
        adapter.changeCursor(null);
        super.onDestroy();
    }
}
