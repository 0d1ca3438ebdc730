/*
 * Collects playlist settings through chained setters into one private Playlist. addTracks then
 * turns each track row into AudioItems, fetching and parsing RSS for feed rows, and build hands
 * the Playlist out. A volatile CancelState moves from PENDING to RUNNING on the first addTracks,
 * to FINISHED on a successful build, or to CANCELLED through cancel; the track loop and the feed
 * parser both check it between steps. A feed error sets failed, which skips the remaining tracks
 * and makes build return null.
 */
package net.mivorio.dev285528.app313612;

import android.content.Context;
import android.content.res.Resources;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Builds a Playlist from the track arrays (files, titles, descriptions, types). A track of type
 * TYPE_FEED is a podcast feed: it is fetched on the calling thread and gives one item per enclosure.
 * cancel() may be called from another thread; build() then returns null, as it does after a failed
 * feed.
 */
final class PlaylistExpander {

    /** Track types, as the track_types arrays spell them. */
    static final String TYPE_FEED = "podcast";
    /**
     * Types are compared with equals and are case-sensitive.
     */
    static final String TYPE_URL = "url";
    static final String TYPE_ASSET = "asset";
    static final String TYPE_STREAM = "stream";

    private final Playlist playlist = new Playlist();
    /**
     * Declared volatile so that a cancel made on another thread is seen by the loops here.
     */
    private volatile CancelState state = CancelState.PENDING;
    /**
     * Set when a feed fails; nothing here ever clears it, so the expander stays failed.
     */
    private boolean failed;

    PlaylistExpander(Context context) {
    }

    PlaylistExpander(String id, String title) {
        setFolder(id);
        playlist.title = title;
    }

    /** The id and assets folder, e.g. "Podcast7896/podcast_playlist_313612_285528_7896". */
    PlaylistExpander setFolder(String folder) {
        // The same string serves as the id and as the assets folder, and Playlist.isSamePlaylist
        // compares this id.
        playlist.id = folder;
        playlist.folder = folder;
        return this;
    }

    PlaylistExpander setMode(PlaylistMode mode) {
        playlist.mode = mode;
        return this;
    }

    PlaylistExpander setShuffleMode(ShuffleMode shuffleMode) {
        playlist.shuffleMode = shuffleMode;
        return this;
    }

    PlaylistExpander setRepeatMode(RepeatMode repeatMode) {
        playlist.repeatMode = repeatMode;
        return this;
    }

    /** The episode screen that shows the items. */
    PlaylistExpander setActivityClassName(String className) {
        playlist.ownerClass = className;
        return this;
    }

    PlaylistExpander setDescription(String description) {
        playlist.description = description;
        return this;
    }

    PlaylistExpander setAuthor(String author) {
        playlist.author = author;
        return this;
    }

    PlaylistExpander setImageUrl(String imageUrl) {
        playlist.imageUrl = imageUrl;
        return this;
    }

    PlaylistExpander setCategory(String category) {
        playlist.category = category;
        return this;
    }

    PlaylistExpander setLink(String link) {
        playlist.link = link;
        return this;
    }

    PlaylistExpander addTracks(Context context, int filesResId, int titlesResId, int descriptionsResId, int typesResId) {
        Resources res = context.getResources();
        return addTracks(res.getStringArray(filesResId), res.getStringArray(titlesResId),
                res.getStringArray(descriptionsResId), res.getStringArray(typesResId));
    }

    /** One item per track, or one per enclosure of a feed track. */
    PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
        // Only the first call moves PENDING to RUNNING; a cancelled or finished state is left as
        // it is.
        if (state == CancelState.PENDING) {
            state = CancelState.RUNNING;
        }
        // Rows are indexed by files, so the other arrays need at least as many entries or an
        // ArrayIndexOutOfBoundsException follows. After a feed failure or a cancel, the remaining
        // rows are skipped.
        for (int i = 0; i < files.length && !failed && !isCancelled(); i++) {
            if (TYPE_FEED.equals(types[i])) {
                try {
                    addFeed(files[i]);
                } catch (IOException | XmlPullParserException e) {
                    e.printStackTrace();
                    failed = true;
                }
            } else {
                AudioItemBuilder builder = new AudioItemBuilder();
                builder.id = files[i];
                builder.url = files[i];
                builder.title = titles[i];
                builder.description = descriptions[i];
                // Items copy the playlist author at this point, so setAuthor must be called before
                // addTracks.
                builder.album = playlist.author;
                // TYPE_URL and any unknown type leave builder.source at the builder's own default.
                if (TYPE_STREAM.equals(types[i])) {
                    builder.source = SourceType.STREAM;
                } else if (TYPE_ASSET.equals(types[i])) {
                    builder.source = SourceType.ASSET;
                }
                playlist.items.add(builder.build());
            }
        }
        return this;
    }

    /** Reads an RSS feed: title, description, pubDate, itunes:duration, author and enclosure of each item. */
    private void addFeed(String feedUrl) throws IOException, XmlPullParserException {
        // The connection runs on the calling thread with no timeout set here.
        HttpURLConnection connection = (HttpURLConnection) new URL(feedUrl).openConnection();
        try {
            // Any status other than 200 becomes an IOException, which addTracks records as a
            // failed feed.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException(feedUrl + ": HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            XmlPullParser parser = Xml.newPullParser();
            // With namespaces off, getName returns prefixed names such as "itunes:duration" and
            // "itunes:author", and the name checks below depend on that.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // A null encoding lets the parser take the encoding from the XML declaration or detect
            // it.
            parser.setInput(in, null);
            // Starts from the playlist's author; an author tag outside any item replaces it for
            // the items that follow.
            String channelAuthor = playlist.author;
            AudioItemBuilder item = null;
            boolean hasEnclosure = false;
            // A cancel stops parsing between events, and the items completed so far stay in the
            // playlist.
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT && !isCancelled(); event = parser.next()) {
                // The closing item tag is handled before the START_TAG filter so that it is not
                // skipped. An item with no enclosure url is dropped.
                if (event == XmlPullParser.END_TAG && "item".equals(parser.getName())) {
                    if (hasEnclosure) {
                        playlist.items.add(item.build());
                    }
                    item = null;
                }
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                if ("item".equals(name)) {
                    item = new AudioItemBuilder();
                    item.album = channelAuthor;
                    hasEnclosure = false;
                } else if ("enclosure".equals(name) && item != null) {
                    item.url = parser.getAttributeValue(null, "url");
                    if (item.id.length() == 0) {
                        // An id already set from an earlier guid is kept, and a guid that comes
                        // later replaces this url-based id.
                        item.id = item.url;
                    }
                    hasEnclosure = item.url != null;
                } else if (name.endsWith("author")) {
                    String author = parser.nextText().trim();
                    if (item != null) {
                        item.album = author;
                    } else {
                        channelAuthor = author;
                    }
                } else if (item != null) {
                    if ("title".equals(name)) {
                        item.title = parser.nextText().trim();
                    } else if ("description".equals(name)) {
                        item.description = parser.nextText().trim();
                    } else if ("pubDate".equals(name)) {
                        item.date = parser.nextText().trim();
                    } else if ("guid".equals(name)) {
                        item.id = parser.nextText().trim();
                    } else if ("itunes:duration".equals(name)) {
                        item.duration = parseDuration(parser.nextText().trim());
                    }
                }
            }
        } finally {
            // Runs on success, on an exception and after a cancel alike.
            connection.disconnect();
        }
    }

    /** "h:mm:ss", "m:ss" or plain seconds; 0 when unreadable. */
    private static int parseDuration(String text) {
        int seconds = 0;
        // Each part multiplies the running total by 60 before it is added: "1:02:03" gives
        // (1*60+2)*60+3 = 3723, "4:05" gives 245, and "90" gives 90.
        for (String part : text.split(":")) {
            try {
                seconds = seconds * 60 + Integer.parseInt(part.trim());
            } catch (NumberFormatException e) {
                // Any non-numeric part makes the whole value 0, for example "1:xx", or blank text,
                // which splits into one empty part.
                return 0;
            }
        }
        return seconds;
    }

    /** The playlist, or null when a feed failed or the build was cancelled. */
    Playlist build() {
        // The check happens at build time, so a cancel that arrives after addTracks still yields
        // null.
        if (failed || isCancelled()) {
            return null;
        }
        state = CancelState.FINISHED;
        return playlist;
    }

    void cancel() {
        // This only sets the state; running loops see it at their next check, and a network read
        // already in progress continues.
        state = CancelState.CANCELLED;
    }

    boolean isCancelled() {
        return state == CancelState.CANCELLED;
    }

    boolean isPending() {
        return state == CancelState.PENDING;
    }

    boolean isRunning() {
        return state == CancelState.RUNNING;
    }
}
