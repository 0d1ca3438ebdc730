package net.mivorio.dev285528.app313612;

import android.content.DialogInterface;

final class CancelLoadListener implements DialogInterface.OnCancelListener {
    final Podcast7899 activity;
    
    CancelLoadListener(final Podcast7899 activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        if (activity.trackInfoTask != null) {
            // Cancelled with interruption allowed, before the action bar is refreshed and dialog 3
            // is removed.
            activity.trackInfoTask.cancel(true);
            Podcast7899.invalidateActionBar(activity);
            Podcast7899.cancelInfoLoad(activity);
            activity.removeDialog(3);
        }
    }
}
