/*
 * Writes one Playlist as a JSON object to a private app file and rebuilds it on load, item by item
 * through AudioItemBuilder. The keys written by save must match those read by load, and enums are
 * stored by name and read back with valueOf. state goes from PENDING to RUNNING and then to
 * FINISHED unless a cancel arrives. A load that fails to parse keeps the previous playlist and
 * sets the error flag.
 */
package net.mivorio.dev285528.app313612;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Saves a playlist, with the time of saving, to a JSON file in the app's files folder, and loads it
 * back. A missing file makes load throw FileNotFoundException; unreadable JSON sets hasError().
 * state may be set to CANCELLED from another thread to stop a load.
 */
final class PlaylistStore {

    /**
     * Declared volatile so that a cancel set from another thread is seen by the read loops.
     */
    volatile CancelState state = CancelState.PENDING;
    /**
     * Milliseconds since the epoch; it is set by save and read back from the file by load.
     */
    long timestamp;
    /**
     * A store made with the no-argument constructor has no playlist until a load succeeds, and
     * save requires one.
     */
    private Playlist playlist;
    /**
     * Set by a parse failure; this class never resets it.
     */
    private boolean error;

    PlaylistStore() {
    }

    PlaylistStore(Playlist playlist) {
        this.playlist = playlist;
    }

    void load(Context context, String name) throws IOException {
        // Any earlier CANCELLED is overwritten, so a cancel only takes effect if it is requested
        // after load has started.
        state = CancelState.RUNNING;
        // openFileInput throws FileNotFoundException for a missing file, and state then stays
        // RUNNING.
        InputStream in = context.openFileInput(name);
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[8192];
            // Reads in 8 KB chunks; a cancel stops the copy early and leaves shortened text for
            // the parse below.
            for (int n; (n = in.read(buffer)) != -1 && !isCancelled(); ) {
                text.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        try {
            // The bytes are decoded only after the whole file is read, so a multi-byte UTF-8
            // character that spans two reads stays intact.
            JSONObject json = new JSONObject(text.toString("UTF-8"));
            // getLong, getString and getInt throw JSONException when a key is missing, which leads
            // to the error branch; optString gives an empty string for a missing optional field.
            timestamp = json.getLong("timestamp");
            Playlist list = new Playlist();
            list.id = json.getString("id");
            list.title = json.optString("title");
            list.folder = json.optString("folder");
            list.description = json.optString("description");
            list.author = json.optString("author");
            list.imageUrl = json.optString("imageUrl");
            list.category = json.optString("category");
            list.link = json.optString("link");
            list.ownerClass = json.optString("ownerClass");
            // valueOf throws IllegalArgumentException for an unknown name, and the catch below
            // treats that as unreadable data too.
            list.mode = PlaylistMode.valueOf(json.getString("mode"));
            list.shuffleMode = ShuffleMode.valueOf(json.getString("shuffleMode"));
            list.repeatMode = RepeatMode.valueOf(json.getString("repeatMode"));
            list.currentIndex = json.getInt("currentIndex");
            list.state = PlaybackState.valueOf(json.getString("state"));
            JSONArray items = json.getJSONArray("items");
            // A cancel stops adding items, but the shorter list is still assigned to playlist
            // below.
            for (int i = 0; i < items.length() && !isCancelled(); i++) {
                JSONObject o = items.getJSONObject(i);
                AudioItemBuilder builder = new AudioItemBuilder();
                builder.id = o.optString("id");
                // Each item requires a url, so one item without it makes the whole file count as
                // unreadable.
                builder.url = o.getString("url");
                builder.title = o.optString("title");
                builder.source = SourceType.valueOf(o.getString("source"));
                builder.album = o.optString("album");
                builder.artist = o.optString("artist");
                builder.artwork = o.optString("artwork");
                builder.duration = o.optInt("duration");
                builder.description = o.optString("description");
                builder.date = o.optString("date");
                list.items.add(builder.build());
            }
            // This runs only after every required field has parsed, so a failed parse keeps the
            // earlier playlist.
            playlist = list;
        } catch (JSONException | IllegalArgumentException e) {
            e.printStackTrace();
            error = true;
        }
        // A cancelled load stays CANCELLED; any other load ends FINISHED, even after a parse
        // error.
        if (!isCancelled()) {
            state = CancelState.FINISHED;
        }
    }

    /** Writes the playlist and the current time. */
    void save(Context context, String name) throws IOException {
        state = CancelState.RUNNING;
        // The time is taken before serializing, so the stored timestamp marks the start of the
        // save.
        timestamp = System.currentTimeMillis();
        String text;
        try {
            JSONArray items = new JSONArray();
            for (AudioItem item : playlist.items) {
                // Each item's keys mirror the ones load reads, and duration is stored as a number.
                items.put(new JSONObject().put("id", item.id).put("url", item.url).put("title", item.title)
                        .put("source", item.source.name()).put("album", item.album).put("artist", item.artist)
                        .put("artwork", item.artwork).put("duration", item.duration)
                        .put("description", item.description).put("date", item.date));
            }
            text = new JSONObject().put("timestamp", timestamp).put("id", playlist.id).put("title", playlist.title)
                    .put("folder", playlist.folder).put("description", playlist.description)
                    .put("author", playlist.author).put("imageUrl", playlist.imageUrl)
                    .put("category", playlist.category).put("link", playlist.link)
                    .put("ownerClass", playlist.ownerClass).put("mode", playlist.mode.name())
                    .put("shuffleMode", playlist.shuffleMode.name()).put("repeatMode", playlist.repeatMode.name())
                    .put("currentIndex", playlist.currentIndex).put("state", playlist.state.name())
                    .put("items", items).toString();
        } catch (JSONException e) {
            // JSON errors are wrapped so that callers handle a single exception type.
            throw new IOException(e);
        }
        // MODE_PRIVATE replaces any existing file with this name, so every save overwrites the
        // previous one entirely.
        OutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE);
        try {
            out.write(text.getBytes("UTF-8"));
        } finally {
            out.close();
        }
        // Reached only when the write and the close succeed; after an exception, state stays
        // RUNNING.
        state = CancelState.FINISHED;
    }

    Playlist getPlaylist(Context context) {
        return playlist;
    }

    boolean hasError() {
        return error;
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
