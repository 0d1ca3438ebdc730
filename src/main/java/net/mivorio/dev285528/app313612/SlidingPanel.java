package net.mivorio.dev285528.app313612;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

/**
 * Sliding panel.
 */
public class SlidingPanel extends LinearLayout {
    private int animationDuration = 300;
    /**
     * The panel starts closed.
     */
    private boolean isOpen = false;
    private Animation fadeAnimation = null;
    /**
     * Initialises a new instance.
     *
     * @param context   the Android context.
     * @param attrs     the XML attributes.
     */

    public SlidingPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Read the XML attributes
        TypedArray attrsArray = context.obtainStyledAttributes(attrs, R.styleable.SlidingPanel, 0, 0);
        // The value falls back to 300 ms when the attribute is absent.
        animationDuration = attrsArray.getInt(R.styleable.SlidingPanel_animationDuration, 300);
        // The array must not be read after recycle, so every value is read first.
        attrsArray.recycle();
        fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.fade);
    }

    // ------------------------ SlidingPanel Listener Implementations ------------------------

    /**
     * The animation listener for the panel.
     */
    Animation.AnimationListener animationListener = new PanelAnimationListener(this);

    static class SavedState extends View.BaseSavedState {
        // The state of the panel
        int panelState;

        /**
         * Initialises a new state from the given parcel.
         *
         * @param in    the parcel
         */
        private SavedState(Parcel in) {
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
        SavedState(Parcel in, byte unused) {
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
}
