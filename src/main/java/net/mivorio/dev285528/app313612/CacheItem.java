/*
 * Holds one immutable cache entry that can cross processes as a Parcelable. The builder or a
 * Parcel fills the four final fields once, and writeToParcel writes them back in the same order. A
 * round trip therefore yields an equal entry, a null state included.
 */
package net.mivorio.dev285528.app313612;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One cache entry: its state, whether its downloaded file is ready, the file's path and the saved
 * playback position in ms. Entries are changed by building a new one with CacheItemBuilder.
 */
public final class CacheItem implements Parcelable {

    public static final Parcelable.Creator CREATOR = new CacheItemCreator();

    final CacheState state;
    final boolean ready;
    final String path;
    final int position;

    CacheItem(CacheItemBuilder builder) {
        state = builder.state;
        ready = builder.ready;
        path = builder.path;
        position = builder.position;
    }

    /**
     * Reads in exactly the order writeToParcel writes: state name, ready flag as an int, path,
     * then position. A null name stays null, and a name no constant has makes valueOf throw.
     */
    CacheItem(Parcel parcel) {
        String name = parcel.readString();
        state = name != null ? CacheState.valueOf(name) : null;
        ready = parcel.readInt() != 0;
        path = parcel.readString();
        position = parcel.readInt();
    }

    static CacheItem empty() {
        return new CacheItemBuilder().build();
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * The builder leaves the state null; it reads as NONE.
     */
    public CacheState getState() {
        return state != null ? state : CacheState.NONE;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(state != null ? state.name() : null);
        parcel.writeInt(ready ? 1 : 0);
        parcel.writeString(path);
        parcel.writeInt(position);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
