package net.mivorio.dev285528.app313612;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad-banner and analytics hooks the screens call at each step of their life. It shows no
 * banner and sends nothing: every member does nothing, and none of them finishes or consumes anything (the
 * callers call super or finish() themselves).
 */
public final class LifecycleHelper {

    private LifecycleHelper() {
    }

    /** Would place an ad banner into the screen's content layout; Placement.NONE is all the app passes. */
    public static void attachToLayout(Activity activity, LinearLayout layout, Placement placement, boolean flag) {
    }

    public static void onBackPressed(Activity activity) {
    }

    /** Would start an analytics session. */
    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    /** Called just before onPause. */
    public static void beforePause() {
    }

    public static void onPause(Activity activity) {
    }

    /** Would end the analytics session. */
    public static void afterStop() {
    }

    public static void onRestart() {
    }

    public static void onDestroy(Activity activity) {
    }
}
