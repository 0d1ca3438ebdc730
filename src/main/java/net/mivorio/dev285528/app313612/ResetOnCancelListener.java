/*
 * Clears the activity's showingTrackInfo flag when the dialog it listens to is cancelled, marking
 * track info as no longer shown.
 */
package net.mivorio.dev285528.app313612;

import android.content.DialogInterface;

final class ResetOnCancelListener implements DialogInterface.OnCancelListener {
    final Podcast7899 activity;
    
    ResetOnCancelListener(final Podcast7899 activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        activity.showingTrackInfo = false;
    }
}
