/*
 * Lists the entries of one feed, whose address comes from a string resource, in a pull-to-refresh
 * list, and supplies the hooks that RSSActivityBase calls: the adapter, the row layout, the
 * refresh indicator, the content activity and the navigation intent. onCreate builds the layout
 * and wires the refresh, click and long-press listeners before calling super.onCreate, so the list
 * already exists when the base class starts. Tap positions are shifted by itemOffset before they
 * reach onEntrySelected or onEntryLongPressed. The list's scroll state is saved in
 * onSaveInstanceState, read back in onRestoreInstanceState and applied in onResume.
 */
package net.mivorio.dev285528.app313612;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;

/**
 * RSS reader activity that shows the feed entries in a pull-to-refresh list.
 */
public class Rss52444 extends RSSActivityBase implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Static, so one helper is shared by every instance of this activity; isGalleryEnabled asks it
     * about the "gallery" key.
     */
    private static ThemeHelper galleryHelper = new ThemeHelper();
    private PullToRefreshListView refreshableList;
    /**
     * Together with layoutStyle these flags choose one of four row layouts in getRowLayout.
     */
    private boolean showThumbnails = true, showMediaEntries =
            false;
    ContentAction contentState = ContentAction.SHOW_RSS_CONTENT;
    /**
     * Filled by onRestoreInstanceState or onSaveInstanceState and cleared again in onResume once
     * applied.
     */
    private Parcelable savedListState = null;  // Used to allow app to return to current activity state
    /**
     * Starts at 0 and becomes -1 in onCreate, so list position 1 maps to entry 0.
     */
    private int itemOffset = 0;
    //0=use default style, 1=use card style
    private int layoutStyle = 0;

    @Override
    protected final ContentAction getContentState() {
        return contentState;
    }

    @Override
    protected final void setAdapter(final FeedListAdapter adapter) {
        // Before onCreate, or if the layout has no pull_refresh_list, the adapter is dropped
        // without error.
        if (refreshableList != null) {
            final ListView list =
                    refreshableList.getRefreshableView();
            if (list != null) {
                list.setAdapter(adapter);
            }
        }
    }

    @Override
    protected final String getFeedUrl() {
        return getString(R.string.Rss52444_rss_feed_url);
    }

    @Override
    protected final boolean isShowThumbnails() {
        return showThumbnails;
    }

    @Override
    protected final boolean isShowMediaEntries() {
        return showMediaEntries;
    }

    @Override
    protected final int getRowLayout() {
        // The plain rows are used only when both flags are false. For example, thumbnails true,
        // media false and layoutStyle 0 give rss_media_entry_row.
        return ((showThumbnails == false && showMediaEntries == false) ? ((layoutStyle == 1) ? R.layout.rss_entry_row_card : R.layout.rss_entry_row) : ( (layoutStyle == 1) ? R.layout.rss_media_entry_row_card : R.layout.rss_media_entry_row));
    }

    @Override
    protected final ListView getListView() {
        // Returns null when the pull-to-refresh view was not found.
        return(refreshableList != null ? refreshableList.getRefreshableView() : null);

    }

    @Override
    protected final void startRefreshing() {
        if (refreshableList != null) {
            refreshableList.setRefreshing();
        }
    }

    @Override
    protected final void stopRefreshing() {
        if (refreshableList != null) {
            refreshableList.onRefreshComplete();
        }
    }

    @Override
    protected final Class getContentActivityClass() {
        return RSSClassicContentActivity.class;
    }

    @Override
    protected final boolean isGalleryEnabled() {
        return galleryHelper.resolve(this, "gallery");
    }


    @Override
    protected final Intent getNavigationIntent() {
        return ActionBarHelper.createIntent(this, Rss52444.class);
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.rss_list_rss52444);
        refreshableList =
                (PullToRefreshListView) findViewById(R.id.pull_refresh_list);

        // Runs once per instance, taking the offset from 0 to -1.
        itemOffset -= 1; // list positions are shifted by one
        if (refreshableList != null) {

            refreshableList.setOnRefreshListener(new FeedRefreshListener(this));
            // Style the divider for the chosen layout
            ListView lv = refreshableList.getRefreshableView();
            if (lv != null) {
                // Style 0 gets a 2-pixel coloured divider and style 1 gets no divider; any other
                // value keeps the ListView defaults.
                if (layoutStyle == 0) {
                    lv.setDivider(new ColorDrawable(getResources().getColor(R.color.list_divider_color)));
                    lv.setDividerHeight(2);
                } else if (layoutStyle == 1) {
                    lv.setDivider(null);
                    lv.setDividerHeight(0);
                }
                lv.setOnItemLongClickListener(this);
                lv.setOnItemClickListener(this);
            }
        }
        // Called last, after the list and its listeners are set up.
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        int menuType = R.menu.rss_list_options_menu;

        MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(menuType, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // With itemOffset at -1, tapping position 3 selects entry 2.
        onEntrySelected(itemOffset + position);
    }

    @Override
    public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        onEntryLongPressed(itemOffset + position);
        // Returning true marks the long press as consumed, so the click listener is not also fired
        // for it.
        return true;
    }
    
    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        // The "listState" key must match the one written in onSaveInstanceState.
        savedListState = savedInstanceState.getParcelable("listState");
        super.onRestoreInstanceState(savedInstanceState);
    }
    
    @Override
    protected void onResume() {
        // Restore the saved list position, if any
        if (savedListState != null) {

            if (refreshableList != null) {
                refreshableList.getRefreshableView().onRestoreInstanceState(savedListState);
            }
            // Cleared so that a later resume does not jump back to this stale position.
            savedListState = null;
        }
        super.onResume();
    }
    
    @Override
    public void onSaveInstanceState(final Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Save the list state
        if (refreshableList != null) {
            // If the list is missing, the previous savedListState (possibly null) is written
            // instead.
            savedListState = refreshableList.getRefreshableView().onSaveInstanceState();
        }

        savedInstanceState.putParcelable("listState", savedListState);
    }
}
