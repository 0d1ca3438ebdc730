/*
 * When the attached dialog is cancelled while a track-info task exists, it cancels that task with
 * true, clears the pending item and task, and removes dialog 3; with no task it does nothing.
 */
package net.mivorio.dev285528.app313612;

import android.content.DialogInterface;

final class CancelFetchListener implements DialogInterface.OnCancelListener {
	final Podcast7896 podcast;
	
	CancelFetchListener(Podcast7896 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (podcast.trackInfoTask != null) {
			podcast.trackInfoTask.cancel(true);
			podcast.trackInfoItem = null;
			podcast.trackInfoTask = null;
			podcast.removeDialog(3);
		}
	}
}
