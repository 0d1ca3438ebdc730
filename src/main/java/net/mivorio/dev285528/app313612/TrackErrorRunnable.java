/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package net.mivorio.dev285528.app313612;

import android.widget.Toast;

final class TrackErrorRunnable implements Runnable {
    private final Podcast7897 podcast;

    TrackErrorRunnable(Podcast7897 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        podcast.removeDialog(3);
        Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
