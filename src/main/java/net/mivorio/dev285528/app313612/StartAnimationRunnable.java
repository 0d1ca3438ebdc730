/*
 * Defers view.startAnimation so it can be posted to a handler or view queue and run later, with
 * the view and animation fixed when the runnable is made.
 */
package net.mivorio.dev285528.app313612;

import android.view.View;
import android.view.animation.Animation;

/** Starts the animation on the view when run. */
final class StartAnimationRunnable implements Runnable {
    final View view;
    final Animation animation;

    StartAnimationRunnable(final View view, final Animation animation) {
        this.view = view;
        this.animation = animation;
    }

    @Override
    public final void run() {
        view.startAnimation(animation);
    }
}
