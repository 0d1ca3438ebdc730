/*
 * Runs a task every 500 ms on the handler of the thread that created the timer. RepeatingTimerTask
 * reposts itself after each run while running is set. start does nothing while the timer is
 * already running, and stop removes the pending run.
 */
package net.mivorio.dev285528.app313612;

import android.os.Handler;

public final class RepeatingTimer {

    Runnable task;
    int delayMillis;
    Handler handler;
    Runnable repeater;
    boolean running;

    public RepeatingTimer(Runnable task) {
        delayMillis = 500;
        // With a null task the repeater stays null.
        if (null != task) {
            this.task = task;
            repeater = new RepeatingTimerTask(this);
        }
        handler = new Handler();
    }

    public final void start() {
        if (!running) {
            handler.postDelayed(repeater, delayMillis);
            running = true;
        }
    }

    public final void stop() {
        handler.removeCallbacks(repeater);
        running = false;
    }
}
