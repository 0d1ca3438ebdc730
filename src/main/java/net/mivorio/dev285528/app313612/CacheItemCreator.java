/*
 * Parcelable creator that rebuilds CacheItem objects from a Parcel and allocates typed CacheItem
 * arrays for unmarshalling.
 */
package net.mivorio.dev285528.app313612;

import android.os.Parcel;
import android.os.Parcelable;

final class CacheItemCreator implements Parcelable.Creator {

    CacheItemCreator() {
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new CacheItem(parcel);
    }

    @Override
    public final Object[] newArray(int size) {
        return new CacheItem[size];
    }
}
