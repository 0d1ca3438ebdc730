/*
 * Keeps feeds in a SQLite database behind a content provider, taking the table from the URI's last
 * segment, so CHANNELS and ITEMS map to the channels and items tables. getChannelId turns a feed
 * address into the id that item rows carry in channel_id, and queryItems reads those rows back by
 * position.
 */
package net.mivorio.dev285528.app313612;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Stores the feeds that RssService downloads: a row per feed address (channels) and a row per entry
 * (items, in feed order by position).
 */
public class FeedProvider extends ContentProvider {
    static final String AUTHORITY = "net.mivorio.dev285528.app313612.feeds";
    static final Uri CHANNELS = Uri.parse("content://" + AUTHORITY + "/channels");
    static final Uri ITEMS = Uri.parse("content://" + AUTHORITY + "/items");

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // The helper opens the database file lazily, on the first get...Database call, not here.
        helper = new SQLiteOpenHelper(getContext(), "feeds.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // url is UNIQUE, so a second insert of the same address fails rather than adding a
                // duplicate channel.
                db.execSQL("CREATE TABLE channels (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT UNIQUE)");
                db.execSQL("CREATE TABLE items (_id INTEGER PRIMARY KEY AUTOINCREMENT, channel_id INTEGER,"
                        + " position INTEGER, title TEXT, link TEXT, description TEXT, author TEXT, pubdate TEXT,"
                        + " image_url TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** The id of the channel row for a feed address, added on first use. */
    static long getChannelId(Context context, String url) {
        Cursor c = context.getContentResolver().query(CHANNELS, new String[] {"_id"}, "url = ?",
                new String[] {url}, null);
        try {
            // An existing row wins; only when none is found does the method fall through to
            // insert.
            if (c.moveToFirst()) {
                return c.getLong(0);
            }
        } finally {
            c.close();
        }
        ContentValues values = new ContentValues();
        values.put("url", url);
        return Long.parseLong(context.getContentResolver().insert(CHANNELS, values).getLastPathSegment());
    }

    /** The channel's entries in feed order, as the list and the pager show them. */
    static Cursor queryItems(Context context, long channelId) {
        // A null projection returns every column, which FeedListAdapter reads by name; sorting by
        // position restores feed order.
        return context.getContentResolver().query(ITEMS, null, "channel_id = ?",
                new String[] {String.valueOf(channelId)}, "position");
    }

    private static String table(Uri uri) {
        return uri.getLastPathSegment();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return helper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null,
                sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLiteDatabase.insert returns the new row id, or -1 on failure, and that number becomes
        // the URI's last segment.
        return Uri.withAppendedPath(uri, String.valueOf(helper.getWritableDatabase().insert(table(uri), null, values)));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
