/*
 * Parcelable creator that rebuilds AudioItem objects from a Parcel and allocates typed AudioItem
 * arrays for unmarshalling.
 */
package net.mivorio.dev285528.app313612;

import android.os.Parcel;
import android.os.Parcelable;

final class AudioItemCreator implements Parcelable.Creator {

    AudioItemCreator() {
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new AudioItem(parcel);
    }

    @Override
    public final Object[] newArray(int size) {
        return new AudioItem[size];
    }

}
