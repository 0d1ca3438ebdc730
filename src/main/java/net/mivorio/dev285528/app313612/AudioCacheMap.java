/*
 * Store of download and playback records for episodes, one CacheItem per URL. Every change goes
 * through edit: the current item, or an empty one, is copied into a CacheItemBuilder, changed,
 * rebuilt and put back, so a setter on an unknown URL creates the entry. State changes are
 * reported to a single listener, called while the map's lock is held. The map travels between
 * services and reaches disk as a Parcel: directory path, count, then key and item pairs.
 */
package net.mivorio.dev285528.app313612;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The cache entries of one cache file, keyed by episode URL, with the directory downloads go to.
 * Setters create a missing entry; setState and putItem tell the listener. Check tasks use it from
 * worker threads while the screens read it, hence synchronized.
 */
public final class AudioCacheMap implements CacheStore, Parcelable {

    /**
     * A shared instance; anything written to it is visible to every holder of it.
     */
    static final AudioCacheMap EMPTY = new AudioCacheMap();
    public static final Parcelable.Creator CREATOR = new AudioCacheMapCreator();

    /**
     * Keys are episode URLs exactly as given, so two spellings of one URL are separate entries.
     */
    private final HashMap<String, CacheItem> items = new HashMap<String, CacheItem>();
    private String name = "";
    /**
     * Only one listener is held; addListener replaces the previous one.
     */
    private CacheListener listener;

    public AudioCacheMap() {
    }

    AudioCacheMap(Parcel parcel) {
        name = parcel.readString();
        // The count comes first so the loop knows how many key and item pairs follow.
        for (int count = parcel.readInt(); count > 0; count--) {
            items.put(parcel.readString(), new CacheItem(parcel));
        }
    }

    /**
     * The map has no Context, so its owner hands it the app's download directory.
     */
    synchronized void setDirectory(File directory) {
        name = directory != null ? directory.getPath() : "";
    }

    @Override
    public synchronized String getDirectory() {
        return name;
    }

    @Override
    public synchronized CacheItem getItem(String key) {
        // Missing keys give CacheItem.empty() rather than null, so the getters below need no null
        // checks.
        CacheItem item = items.get(key);
        return item != null ? item : CacheItem.empty();
    }

    private CacheItemBuilder edit(String key) {
        // Called only from synchronized methods, so the read here and the later put happen under
        // one hold of the lock.
        return new CacheItemBuilder(getItem(key));
    }

    @Override
    public synchronized void setPosition(String key, int position) {
        CacheItemBuilder builder = edit(key);
        builder.position = position;
        // On an unknown key, setPosition("u", 5000) stores a new item with position 5000 and every
        // other field as in the empty item.
        items.put(key, builder.build());
    }

    @Override
    public synchronized void putItem(String key, int position, CacheState state) {
        CacheItemBuilder builder = edit(key);
        builder.position = position;
        builder.state = state;
        items.put(key, builder.build());
        // The listener runs on the calling thread with the lock held, after the new item is
        // stored.
        changed(key, state);
    }

    @Override
    public synchronized void setPath(String key, String path) {
        CacheItemBuilder builder = edit(key);
        builder.path = path;
        items.put(key, builder.build());
    }

    @Override
    public synchronized void setState(String key, CacheState state) {
        CacheItemBuilder builder = edit(key);
        builder.state = state;
        items.put(key, builder.build());
        changed(key, state);
    }

    private void changed(String key, CacheState state) {
        if (listener != null) {
            listener.onCacheChanged(key, state);
        }
    }

    @Override
    public synchronized void setReady(String key, boolean ready) {
        CacheItemBuilder builder = edit(key);
        builder.ready = ready;
        items.put(key, builder.build());
    }

    @Override
    public synchronized void addListener(CacheListener cacheListener) {
        listener = cacheListener;
    }

    /**
     * A downloaded file is recorded for the key.
     */
    @Override
    public synchronized boolean isCached(String key) {
        CacheItem item = items.get(key);
        // Uses the raw map, so an unknown key is false rather than the empty item's ready flag.
        return item != null && item.ready;
    }

    /**
     * The key has an entry, whatever its state.
     */
    @Override
    public synchronized boolean hasEntry(String key) {
        return items.containsKey(key);
    }

    /**
     * The saved playback position in ms.
     */
    @Override
    public synchronized int getPosition(String key) {
        return getItem(key).position;
    }

    @Override
    public synchronized CacheState getState(String key) {
        return getItem(key).getState();
    }

    /**
     * The stored path of the entry's file, "" if none.
     */
    @Override
    public synchronized String getPath(String key) {
        return getItem(key).path;
    }

    @Override
    public String getArtist(String key) {
        return "";
    }

    /**
     * The file a download of the key goes to: the same URL always gives the same name.
     */
    @Override
    public synchronized String getDownloadPath(String key) {
        // nameUUIDFromBytes gives a name-based MD5 UUID, so the file name is stable and holds no
        // URL characters: directory D gives D/ followed by the UUID.
        return new File(name, UUID.nameUUIDFromBytes(key.getBytes()).toString()).getPath();
    }

    @Override
    public synchronized void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(name);
        parcel.writeInt(items.size());
        // HashMap order is arbitrary; the reader only relies on the count and the pairing of key
        // and item.
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            parcel.writeString(entry.getKey());
            entry.getValue().writeToParcel(parcel, flags);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
