package net.mivorio.dev285528.app313612;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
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
}
