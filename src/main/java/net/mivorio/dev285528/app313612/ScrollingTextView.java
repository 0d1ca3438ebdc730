/*
 * A TextView that always reports itself as focused and ignores any loss of focus, so text effects
 * that need focus, such as a marquee, keep running.
 */
package net.mivorio.dev285528.app313612;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

/*
 *  Custom view to make text scroll regardless of focus
 */
public class ScrollingTextView extends TextView {

    public ScrollingTextView(Context context) {
        super(context);
    }

    public ScrollingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isFocused() {
        // Always true, whatever the real focus state.
        return true;
    }

    @Override
    public void onWindowFocusChanged(final boolean focused) {
        // Only gains of window focus are passed on; losses are dropped, so the view acts as if
        // still focused.
        if (focused) {
            super.onWindowFocusChanged(focused);
        }
    }

    @Override
    protected void onFocusChanged(final boolean focused,
                                  final int direction,
                                  final Rect previouslyFocusedRect) {
        // Same rule for view focus: a loss never reaches TextView.
        if (focused) {
            super.onFocusChanged(focused, direction, previouslyFocusedRect);
        }
    }

    public ScrollingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
