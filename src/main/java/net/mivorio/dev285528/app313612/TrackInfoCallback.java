package net.mivorio.dev285528.app313612;

final class TrackInfoCallback implements InfoCallbackListener {
	final Podcast7896 podcast;
	final AudioItem item;
	
	TrackInfoCallback(Podcast7896 podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}

	/**
	 * Replaces dialog 3 with dialog 2. Null info sets artist, album and year to empty strings
	 * rather than leaving earlier values.
	 */
	@Override
	public final void onMetadataLoaded(StationInfo info) {
		podcast.removeDialog(3);
		podcast.cleanupInfoTask();
		podcast.trackInfoTitle = item.getTitle();
		if (info != null) {
			podcast.trackInfoArtist = info.getArtist();
			podcast.trackInfoAlbum = info.getAlbum();
			podcast.trackInfoYear = info.getYear();
		} else {
			podcast.trackInfoArtist = "";
			podcast.trackInfoAlbum = "";
			podcast.trackInfoYear = "";
		}
		podcast.trackInfoShoutcast = "";
		podcast.trackInfoDescription = item.getDescription();
		podcast.truncateDescription();
		podcast.showingTrackInfo = true;
		podcast.tryMarkInfoRead();
		podcast.showDialog(2);
	}
}
