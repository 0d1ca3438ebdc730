/*
 * Opens a pager over all stored items of the channel named by the CHANNEL_ID extra and moves to
 * the INDEX row; RssContentPagerAdapter makes the pages from the cursor. The cursor is opened here
 * and closed in onDestroy. The CONTENT_ACTION extra is kept in contentOptions for the pages.
 */
package net.mivorio.dev285528.app313612;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/** Shows a feed's entries one to a page, starting at the one picked in the list; swiping moves to its neighbours. */
public class RSSClassicContentActivity extends SherlockFragmentActivity {
    ContentAction contentOptions;
    private Cursor cursor;

    /** The entry's body (HTML). */
    static String getContent(Cursor c) {
        String content = c.getString(c.getColumnIndexOrThrow("description"));
        // A missing description becomes an empty string, so callers always get text.
        return content == null ? "" : content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rss_content_pager);
        contentOptions = (ContentAction) getIntent().getSerializableExtra("CONTENT_ACTION");
        cursor = FeedProvider.queryItems(this, getIntent().getLongExtra("CHANNEL_ID", -1));
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new RssContentPagerAdapter(this, this, getSupportFragmentManager(), cursor));
        // Only on a fresh start: after recreation the pager restores its own page, and forcing
        // INDEX would undo the user's swipes.
        if (savedInstanceState == null) {
            pager.setCurrentItem(getIntent().getIntExtra("INDEX", 0));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cursor.close();
    }
}
