/*
 * Passes a parcel to SlidingPanel.SavedState's parcel constructor and makes typed arrays of that
 * class, as Parcelable.Creator requires for reading the saved state back.
 */
package net.mivorio.dev285528.app313612;

import android.os.Parcel;
import android.os.Parcelable;

/** Rebuilds SlidingPanel.SavedState from a parcel. */
final class SavedStateCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(final Parcel in) {
        return new SlidingPanel.SavedState(in, (byte) 0);
    }

    @Override
    public final Object[] newArray(final int size) {
        return new SlidingPanel.SavedState[size];
    }
}
