/*
 * Sets the view GONE when the animation it listens to ends; repeats and starts are ignored.
 */
package net.mivorio.dev285528.app313612;

import android.view.View;
import android.view.animation.Animation;

/** Hides the view once its slide-out animation ends. */
final class HideOnAnimationEndListener implements Animation.AnimationListener {
    final View view;

    HideOnAnimationEndListener(final View view) {
        this.view = view;
    }

    @Override
    public final void onAnimationEnd(final Animation animation) {
        // GONE rather than INVISIBLE, so the view no longer takes layout space once it has slid
        // out.
        view.setVisibility(View.GONE);
    }

    @Override
    public final void onAnimationRepeat(final Animation animation) {
    }

    @Override
    public final void onAnimationStart(final Animation animation) {
    }
}
