/*
 * Holds the SlidingPanel it was built for and implements the three animation callbacks.
 */
package net.mivorio.dev285528.app313612;

import android.view.animation.Animation;

/** The panel's animation listener; the panel starts no animation, so nothing follows from it. */
final class PanelAnimationListener implements Animation.AnimationListener {
    final SlidingPanel panel;

    PanelAnimationListener(final SlidingPanel panel) {
        this.panel = panel;
    }

    /**
     * The bodies are empty, so an animation ending, repeating or starting changes no panel state.
     */
    @Override
    public final void onAnimationEnd(final Animation animation) {
    }

    @Override
    public final void onAnimationRepeat(final Animation animation) {
    }

    @Override
    public final void onAnimationStart(final Animation animation) {
    }
}
