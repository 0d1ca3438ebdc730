/*
 * Fills Podcast7896's track-info fields from the item's title and description alone, blanking
 * artist, album, year and stream text. It clears the pending task and item, resets scrolling to
 * the top, and replaces dialog 3 with dialog 2.
 */
package net.mivorio.dev285528.app313612;

final class ShowInfoRunnable implements Runnable {
	final Podcast7896 podcast;
	final AudioItem item;
	
	ShowInfoRunnable(Podcast7896 podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}

	@Override
	public final void run() {
		podcast.removeDialog(3);
		podcast.trackInfoTask = null;
		podcast.trackInfoItem = null;
		podcast.trackInfoTitle = item.getTitle();
		podcast.trackInfoArtist = "";
		podcast.trackInfoAlbum = "";
		podcast.trackInfoYear = "";
		podcast.trackInfoShoutcast = "";
		podcast.trackInfoDescription = item.getDescription();
		podcast.trackInfoScrollY = 0;
		podcast.showingTrackInfo = true;
		podcast.showDialog(2);
	}
}
