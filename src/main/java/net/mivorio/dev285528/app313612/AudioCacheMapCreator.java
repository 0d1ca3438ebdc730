/*
 * Parcelable creator that rebuilds AudioCacheMap objects from a Parcel and allocates typed
 * AudioCacheMap arrays for unmarshalling.
 */
package net.mivorio.dev285528.app313612;

import android.os.Parcel;
import android.os.Parcelable;

final class AudioCacheMapCreator implements Parcelable.Creator {

    AudioCacheMapCreator() {
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new AudioCacheMap(parcel);
    }

    @Override
    public final Object[] newArray(int size) {
        return new AudioCacheMap[size];
    }
}
