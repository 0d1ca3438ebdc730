/*
 * Restores the track-info scroll position when run. It reads trackInfoScrollY from the Podcast7897
 * activity at run time, not when the runnable is created.
 */
package net.mivorio.dev285528.app313612;

import android.widget.ScrollView;

final class Podcast7897ScrollRunnable implements Runnable {
    private final Podcast7897 podcast;
    private final ScrollView view;

    Podcast7897ScrollRunnable(Podcast7897 podcast, ScrollView view) {
        this.podcast = podcast;
        this.view = view;
    }

    @Override
    public final void run() {
        // Restores the saved vertical offset. The horizontal offset is always 0.
        view.scrollTo(0, podcast.trackInfoScrollY);
    }
}
