/*
 * Handles cancelling the loading dialog by stopping the pending track-info fetch and clearing the
 * activity's fetch state.
 */
package net.mivorio.dev285528.app313612;

import android.content.DialogInterface;

final class CancelLoadListener implements DialogInterface.OnCancelListener {
    final Podcast7899 activity;
    
    CancelLoadListener(final Podcast7899 activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        // With no pending fetch the cancel does nothing, so dialog 3 is not removed here either.
        if (activity.trackInfoTask != null) {
            // Cancelled with interruption allowed, before the fetch is forgotten and dialog 3 is
            // removed.
            activity.trackInfoTask.cancel(true);
            activity.trackInfoItem = null;
            activity.trackInfoTask = null;
            activity.removeDialog(3);
        }
    }
}
