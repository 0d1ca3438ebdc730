package net.mivorio.dev285528.app313612;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

class SlidingPanel$SavedState extends View.BaseSavedState {
    // The state of the panel
    int panelState;

    /**
     * Initialises a new state from the given parcel.
     *
     * @param in    the parcel
     */
    private SlidingPanel$SavedState(Parcel in) {
        super(in);
        // The read order must match writeToParcel: superclass state first, then this int.
        panelState = in.readInt();
    }

    /**
     * Package-private access to the parcel constructor.
     *
     * @param in     the parcel
     * @param unused not used
     */
    SlidingPanel$SavedState(Parcel in, byte unused) {
        // The byte parameter only makes a separate signature that the package-level creator can
        // call.
        this(in);
    }

    /* (non-Javadoc)
     * @see android.view.AbsSavedState#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(panelState);
    }

    /**
     * Parcelable requires this static CREATOR to rebuild the state from a parcel.
     */
    public static final Parcelable.Creator CREATOR = new SavedStateCreator();
}
