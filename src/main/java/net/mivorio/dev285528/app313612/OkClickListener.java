/*
 * Any button click on the attached dialog clears Podcast7896's showingTrackInfo flag, whichever
 * button it was.
 */
package net.mivorio.dev285528.app313612;

import android.content.DialogInterface;

final class OkClickListener implements DialogInterface.OnClickListener {
	final Podcast7896 podcast;
	
	OkClickListener(Podcast7896 podcast) {
		this.podcast = podcast;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		podcast.showingTrackInfo = false;
	}
}
