/*
 * Clears showingTrackInfo when any dialog button is clicked; the button index is ignored, so every
 * button has the same effect.
 */
package net.mivorio.dev285528.app313612;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {
    private final Podcast7897 podcast;

    DialogClickListener(Podcast7897 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        podcast.showingTrackInfo = false;
    }
}
