package net.mivorio.dev285528.app313612;

final class MetadataCallback implements MetadataListener {
	final Podcast7897 podcast;
	final AudioItem item;
	
	MetadataCallback(Podcast7897 podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}

	@Override
	public void onStreamInfo(ListenerStats stats) {
		podcast.removeDialog(3);
		podcast.cleanupInfoTask();

		// Null or empty stats fall back to the item title with no listener lines.
		if (stats == null || stats == ListenerStats.empty()) {
			podcast.trackInfoTitle = item.getTitle();
			podcast.trackInfoShoutcast = "";
		} else {
			final String n = System.getProperty("line.separator");
			// The song title follows after a blank line, and only when it is non-empty.
			if (stats.getSongTitle().length() > 0) {
				podcast.trackInfoTitle = item.getTitle() + n + n + stats.getSongTitle();
			} else {
				podcast.trackInfoTitle = item.getTitle();
			}
			// Any nonzero status counts as online. The listener lines follow, joined with the
			// platform line separator.
			podcast.trackInfoShoutcast = (stats.getStatus() != 0) ?
					podcast.getString(R.string.metadata_status_online) :
					podcast.getString(R.string.metadata_status_offline);
			podcast.trackInfoShoutcast += n +
					podcast.getString(R.string.metadata_current_listeners, stats.getCurrentListeners(), stats.getUniqueListeners()) + n +
					podcast.getString(R.string.metadata_peak_listeners, stats.getPeakListeners()) + n +
					podcast.getString(R.string.metadata_max_listeners, stats.getMaxListeners()) + n +
					podcast.getString(R.string.metadata_bitrate, stats.getBitrate());
		}
		podcast.trackInfoArtist = "";
		podcast.trackInfoAlbum = "";
		podcast.trackInfoYear = "";
		podcast.trackInfoDescription = item.getDescription();
		podcast.truncateDescription();
		podcast.showingTrackInfo = true;
		podcast.tryMarkInfoRead();
		podcast.showDialog(2);
	}
}
