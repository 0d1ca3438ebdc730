/*
 * Clears the screen's showingTrackInfo flag when a dialog is cancelled, so track info is no longer
 * recorded as shown.
 */
package net.mivorio.dev285528.app313612;

import android.content.DialogInterface;

final class CancelDismissListener implements DialogInterface.OnCancelListener {
    private final Podcast7897 podcast;

    CancelDismissListener(Podcast7897 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        podcast.showingTrackInfo = false;
    }
}
