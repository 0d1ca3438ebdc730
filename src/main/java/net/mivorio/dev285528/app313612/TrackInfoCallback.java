/*
 * Turns loaded station metadata into track-info fields on Podcast7899 or Podcast7896, then shows
 * dialog 2. It removes dialog 3 and clears the pending task first. The title and description come
 * from the item, while artist, album and year come from the metadata when it is present. The
 * stream text is always blanked.
 */
package net.mivorio.dev285528.app313612;

final class TrackInfoCallback implements InfoCallbackListener {
	final Podcast7896 podcast;
	final Podcast7899 activity;
	final AudioItem item;
	
	/**
	 * Exactly one of podcast and activity is non-null; onMetadataLoaded checks activity first.
	 */
	TrackInfoCallback(Podcast7896 podcast, AudioItem item) {
		this.podcast = podcast;
		this.activity = null;
		this.item = item;
	}

	TrackInfoCallback(final Podcast7899 activity, final AudioItem item) {
		this.podcast = null;
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onMetadataLoaded(StationInfo info) {
		if (activity != null) {
			activity.removeDialog(3);
			activity.trackInfoTask = null;
			activity.trackInfoTitle = this.item.getTitle();
			// Null info leaves artist, album and year as empty strings, never null.
			if (info != null) {
				activity.trackInfoArtist = info.getArtist();
				activity.trackInfoAlbum = info.getAlbum();
				activity.trackInfoYear = info.getYear();
			}
			else {
				activity.trackInfoArtist = "";
				activity.trackInfoAlbum = "";
				activity.trackInfoYear = "";
			}
			// The stream text is always blank here, unlike MetadataCallback, which fills it from
			// listener stats.
			activity.trackInfoShoutcast = "";
			activity.trackInfoDescription = this.item.getDescription();
			// A new dialog opens at the top.
			activity.trackInfoScrollY = 0;
			activity.showingTrackInfo = true;
			activity.trackInfoItem = null;
			activity.showDialog(2);
			return;
		}
		// The Podcast7896 path, reached only when activity is null, performs the same field
		// updates as the branch above.
		podcast.removeDialog(3);
		podcast.trackInfoTask = null;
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
		podcast.trackInfoScrollY = 0;
		podcast.showingTrackInfo = true;
		podcast.trackInfoItem = null;
		podcast.showDialog(2);
	}
}
