/*
 * Shows item info without looked-up metadata: it removes dialog 3, clears the pending task and
 * item, takes title and description from the item, blanks artist, album, year and stream status,
 * resets scrolling and shows dialog 2.
 */
package net.mivorio.dev285528.app313612;

final class ItemInfoRunnable implements Runnable {
    private final Podcast7897 podcast;
    private final AudioItem item;

    ItemInfoRunnable(Podcast7897 podcast, AudioItem item) {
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
