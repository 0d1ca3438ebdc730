/*
 * Builds one RSSContentFragment per cursor row. createFragment reads the title, link, content and
 * publication date from the current row and turns the date into a relative string measured against
 * the current time. It passes all of these, with the activity's content options, to the fragment
 * factory.
 */
package net.mivorio.dev285528.app313612;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.Date;

public final class RssContentPagerAdapter extends CursorFragmentAdapter {
    final RSSClassicContentActivity activity;

    public RssContentPagerAdapter(RSSClassicContentActivity rssClassicContentActivity, Context context, FragmentManager fm, Cursor cursor) {
        super(context, fm, cursor);
        activity = rssClassicContentActivity;
    }

    @Override
    public final Fragment createFragment(Cursor cursor) {
        String title = cursor.getString(
                cursor.getColumnIndexOrThrow("title"));
        String link = cursor.getString(
                cursor.getColumnIndexOrThrow("link"));

        String description = RSSClassicContentActivity.getContent(cursor);

        String pubDate = "";
        String origDate = cursor.getString(
                // Get Original Date string
                cursor.getColumnIndexOrThrow("pubdate"));
        // A null or empty pubdate, or one DateParser cannot parse, leaves pubDate as the empty
        // string.
        if (origDate != null && !origDate.equals("")) {
            Date aDate;
            Date now = new Date();
            aDate = DateParser.parse(origDate);
            if (aDate != null) {
                pubDate = DateParser.formatRelative(aDate, now);
            }
        }
        return RSSContentFragment.newInstance(title, link, description, pubDate, activity.contentOptions);
    }
}
