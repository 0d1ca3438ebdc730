/*
 * Shows dialog 2 for an item using only its own title and description, after removing dialog 3 and
 * clearing the pending fetch.
 */
package net.mivorio.dev285528.app313612;

final class TrackLoadedRunnable implements Runnable {
    final Podcast7899 activity;
    final AudioItem item;
    
    TrackLoadedRunnable(final Podcast7899 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.trackInfoTask = null;
        activity.trackInfoItem = null;
        activity.trackInfoTitle = this.item.getTitle();
        // Fields the item does not supply are blanked so values from an earlier lookup do not
        // reappear in the dialog.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = this.item.getDescription();
        // A new dialog opens at the top, as with the full lookup.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
