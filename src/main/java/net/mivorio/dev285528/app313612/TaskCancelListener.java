/*
 * On dialog cancel, calls cancel(true) on any running track-info task, clears the task and pending
 * item, and removes dialog 3; with no task, nothing happens.
 */
package net.mivorio.dev285528.app313612;

import android.content.DialogInterface;

final class TaskCancelListener implements DialogInterface.OnCancelListener {
    private final Podcast7897 podcast;

    TaskCancelListener(Podcast7897 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        if (podcast.trackInfoTask != null) {
            podcast.trackInfoTask.cancel(true);
            podcast.trackInfoItem = null;
            podcast.trackInfoTask = null;
            podcast.removeDialog(3);
        }
    }
}
