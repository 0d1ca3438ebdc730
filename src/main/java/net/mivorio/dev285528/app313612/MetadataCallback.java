/*
 * Turns stream listener stats into track-info text on one of two screens, Podcast7896 or
 * Podcast7897, and then opens dialog 2. For each screen it removes dialog 3 and clears the pending
 * task. It builds a title from the item plus any song title, and a multi-line stream text from the
 * status and listener counts. Artist, album and year are blanked, the item's description is
 * copied, and the scroll offset is reset. Finally it sets showingTrackInfo and clears
 * trackInfoItem before showing the dialog.
 */
package net.mivorio.dev285528.app313612;

final class MetadataCallback implements MetadataListener {
	final Podcast7897 podcast;
	final Podcast7896 activity;
	final AudioItem item;
	
	/**
	 * Exactly one of podcast and activity is non-null; which one is set decides the branch that
	 * onStreamInfo takes.
	 */
	MetadataCallback(Podcast7897 podcast, AudioItem item) {
		this.podcast = podcast;
		this.activity = null;
		this.item = item;
	}

	MetadataCallback(Podcast7896 activity, AudioItem item) {
		this.podcast = null;
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void onStreamInfo(ListenerStats stats) {
		// The Podcast7896 branch returns at its end, so the code below runs only for the
		// Podcast7897 constructor.
		if (activity != null) {
			activity.removeDialog(3);
			activity.trackInfoTask = null;

			// Null stats or the shared empty instance mean there is no stream data: the title is
			// just the item's title and the stream text is empty.
			if (stats == null || stats == ListenerStats.empty()) {
				activity.trackInfoTitle = item.getTitle();
				activity.trackInfoShoutcast = "";
			} else {
				final String lineSeparator = System.getProperty("line.separator");
				// A non-empty song title is appended after a blank line; for example, "Show" and
				// "Song" become Show, an empty line, then Song.
				if (stats.getSongTitle().length() > 0) {
					activity.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + stats.getSongTitle();
				} else {
					activity.trackInfoTitle = item.getTitle();
				}
				// A non-zero status selects the online string and zero selects the offline one.
				// The four stat lines follow it, each joined with the platform line separator.
				activity.trackInfoShoutcast = (stats.getStatus() != 0) ?
						activity.getString(R.string.metadata_status_online) :
						activity.getString(R.string.metadata_status_offline);
				activity.trackInfoShoutcast += lineSeparator +
						activity.getString(R.string.metadata_current_listeners, stats.getCurrentListeners(), stats.getUniqueListeners()) + lineSeparator +
						activity.getString(R.string.metadata_peak_listeners, stats.getPeakListeners()) + lineSeparator +
						activity.getString(R.string.metadata_max_listeners, stats.getMaxListeners()) + lineSeparator +
						activity.getString(R.string.metadata_bitrate, stats.getBitrate());
			}
			// Artist, album and year are always blanked on this path. The scroll offset is reset
			// to the top before dialog 2 is shown.
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
			activity.trackInfoDescription = item.getDescription();
			activity.trackInfoScrollY = 0;
			activity.showingTrackInfo = true;
			activity.trackInfoItem = null;
			activity.showDialog(2);
			return;
		}
		podcast.removeDialog(3);
		podcast.trackInfoTask = null;

		// This mirrors the branch above for Podcast7897 and writes the same fields in the same
		// order.
		if (stats == null || stats == ListenerStats.empty()) {
			podcast.trackInfoTitle = item.getTitle();
			podcast.trackInfoShoutcast = "";
		} else {
			final String lineSeparator = System.getProperty("line.separator");
			if (stats.getSongTitle().length() > 0) {
				podcast.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + stats.getSongTitle();
			} else {
				podcast.trackInfoTitle = item.getTitle();
			}
			podcast.trackInfoShoutcast = (stats.getStatus() != 0) ?
					podcast.getString(R.string.metadata_status_online) :
					podcast.getString(R.string.metadata_status_offline);
			podcast.trackInfoShoutcast += lineSeparator +
					podcast.getString(R.string.metadata_current_listeners, stats.getCurrentListeners(), stats.getUniqueListeners()) + lineSeparator +
					podcast.getString(R.string.metadata_peak_listeners, stats.getPeakListeners()) + lineSeparator +
					podcast.getString(R.string.metadata_max_listeners, stats.getMaxListeners()) + lineSeparator +
					podcast.getString(R.string.metadata_bitrate, stats.getBitrate());
		}
		podcast.trackInfoArtist = "";
		podcast.trackInfoAlbum = "";
		podcast.trackInfoYear = "";
		podcast.trackInfoDescription = item.getDescription();
		podcast.trackInfoScrollY = 0;
		podcast.showingTrackInfo = true;
		podcast.trackInfoItem = null;
		podcast.showDialog(2);
	}
}
