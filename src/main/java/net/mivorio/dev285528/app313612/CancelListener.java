/*
 * Cancelling the attached dialog only clears Podcast7896's showingTrackInfo flag, the same effect
 * OkClickListener has on a click.
 */
package net.mivorio.dev285528.app313612;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnCancelListener {
	final Podcast7896 podcast;
	
	CancelListener(Podcast7896 podcast) {
		this.podcast = podcast;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		podcast.showingTrackInfo = false;
	}
}
