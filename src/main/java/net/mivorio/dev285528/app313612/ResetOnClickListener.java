/*
 * Clears the activity's showingTrackInfo flag on any button click in its dialog, without checking
 * which button was pressed.
 */
package net.mivorio.dev285528.app313612;

import android.content.DialogInterface;

final class ResetOnClickListener implements DialogInterface.OnClickListener {
    final Podcast7899 activity;
    
    ResetOnClickListener(final Podcast7899 activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        activity.showingTrackInfo = false;
    }
}
