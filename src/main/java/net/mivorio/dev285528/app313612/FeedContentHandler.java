/*
 * Turns parsed feed entries into rows of the items table. The parser calls startEntry, fills the
 * fields of current, then calls endEntry, which writes the row. Positions count from 0 per
 * handler, so each handler serves one download of one channel.
 */
package net.mivorio.dev285528.app313612;

import android.content.ContentResolver;
import android.content.ContentValues;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The target that the feed bindings fill: one FeedItemHolder per entry, stored in the channel's items
 * as each entry ends. The channel's old entries are dropped only when the first new one arrives, so a
 * failed download keeps them.
 */
final class FeedContentHandler {
    private static final Pattern IMG_SRC = Pattern.compile("<img[^>]+src\\s*=\\s*[\"']([^\"']+)", Pattern.CASE_INSENSITIVE);

    private final ContentResolver resolver;
    private final long channelId;
    /** Media RSS (and YouTube) thumbnails are read. */
    final boolean media;
    private final boolean pinterest;
    FeedItemHolder current;
    private int count;

    FeedContentHandler(ContentResolver resolver, long channelId, boolean media, boolean pinterest) {
        this.resolver = resolver;
        this.channelId = channelId;
        this.media = media;
        this.pinterest = pinterest;
    }

    void startEntry() {
        current = new FeedItemHolder(this);
        // count++ numbers entries in arrival order, and queryItems sorts by this position.
        current.position = count++;
    }

    void endEntry() {
        FeedItemHolder item = current;
        // Runs once per download, at position 0. If parsing stops after that, the channel keeps
        // only the entries already written.
        if (item.position == 0) {
            resolver.delete(FeedProvider.ITEMS, "channel_id = ?", new String[] {String.valueOf(channelId)});
        }
        // Example: with no image and a description holding <img class="x" src='a.jpg'>, the first
        // quoted src value, a.jpg, becomes the image.
        if (pinterest && item.imageUrl.equals("")) {
            Matcher m = IMG_SRC.matcher(item.description);
            if (m.find()) {
                item.imageUrl = m.group(1);
            }
        }
        ContentValues values = new ContentValues();
        values.put("channel_id", channelId);
        values.put("position", item.position);
        values.put("title", item.title);
        values.put("link", item.link);
        values.put("description", item.description);
        values.put("author", item.author);
        values.put("pubdate", item.pubDate);
        values.put("image_url", item.imageUrl);
        resolver.insert(FeedProvider.ITEMS, values);
    }
}
