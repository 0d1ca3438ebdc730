package net.mivorio.dev285528.app313612;

import android.os.Handler;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * Moves the header scroll between two values over 190 ms, one step per Handler post.
 */
final class SmoothScrollRunnable implements Runnable {
	private final Interpolator interpolator;
	private final int fromScroll;
	private final int toScroll;
	private final Handler handler;

    private boolean continueScrolling;
    private long startTime;
    private int currentScroll;
    final PullToRefreshBase pullToRefreshBase;

    public SmoothScrollRunnable(PullToRefreshBase refreshBase,
			Handler handler, int fromScroll, int toScroll) {
        pullToRefreshBase = refreshBase;
        continueScrolling = true;
        startTime = -1L;
        currentScroll = -1;
		this.handler = handler;
		this.fromScroll = fromScroll;
		this.toScroll = toScroll;
		interpolator = new AccelerateDecelerateInterpolator();
    }

	/**
	 * Clearing the flag alone would let an already queued run() execute; removeCallbacks also
	 * drops the pending post.
	 */
	public final void stop() {
        continueScrolling = false;
		handler.removeCallbacks(this);
    }

	@Override
	public final void run() {
        /**
         * Only set startTime if this is the first time we're starting,
         * else actually calculate the Y delta
         */
        if (startTime == -1) {
         	// The first run only records the start time, without scrolling, and currentScroll
         	// stays at -1, so another frame is posted.
         	startTime = System.currentTimeMillis();
        } else {

            /**
             * We do do all calculations in long to reduce software float
             * calculations. We use 1000 as it gives us good accuracy and
             * small rounding errors
             */
            long oneSecond = 1000;
            long normalAnimationDuration = 190;
            long normalizedTime = (System.currentTimeMillis() - startTime);
            normalizedTime *= oneSecond;
            // Converts elapsed time to thousandths of the animation. For example, 95 ms gives 95 *
            // 1000 / 190 = 500, which is halfway.
            normalizedTime /= normalAnimationDuration;
            // Clamped to 0..1000 so a late frame never overshoots and a clock step backwards never
            // goes negative.
            long position = Math.max(Math.min(normalizedTime, oneSecond), 0);

            long calculatedY = toScroll
                    + Math.round((fromScroll - toScroll)
                    * interpolator.getInterpolation(position / 1000f));
            // This equals fromScroll - round((fromScroll - toScroll) * f). It is
            // fromScroll at f = 0 and reaches toScroll at f = 1. With from 100 and to 0,
            // the values run 100, …, 0.
            currentScroll = (int) (toScroll + fromScroll - calculatedY);
            pullToRefreshBase.setHeaderScroll(currentScroll);
        }

        // If we're not at the target Y, keep going...
        if (continueScrolling && toScroll != currentScroll) {
            // Reposts about every 16 ms, roughly once per 60 Hz frame, until stop() is called or
            // currentScroll equals toScroll.
            handler.postDelayed(this, 16);
        }
    }
}
