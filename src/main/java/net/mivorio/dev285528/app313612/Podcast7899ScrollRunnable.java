/*
 * Scrolls the view back to the activity's trackInfoScrollY, keeping x at 0. When posted, it
 * applies the value the field holds at run time, not at construction.
 */
package net.mivorio.dev285528.app313612;

import android.widget.ScrollView;

final class Podcast7899ScrollRunnable implements Runnable {
    final Podcast7899 activity;
    final ScrollView scrollView;
    
    Podcast7899ScrollRunnable(final Podcast7899 activity, final ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }
    
    @Override
    public final void run() {
        this.scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
