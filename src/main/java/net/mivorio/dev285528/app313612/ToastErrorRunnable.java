/*
 * Ends a failed track-info lookup by removing dialog 3 and showing a long toast with the
 * unable-to-get-track-info message.
 */
package net.mivorio.dev285528.app313612;

import android.widget.Toast;

final class ToastErrorRunnable implements Runnable {
    final Podcast7899 activity;
    
    ToastErrorRunnable(final Podcast7899 activity) {
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
