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
        Podcast7899.cancelInfoLoad(activity);
        Podcast7899.invalidateActionBar(activity);
        activity.trackInfoTitle = this.item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = this.item.getDescription();
        // Saved before showing dialog 2, as with the full lookup.
        Podcast7899.saveTrackInfo(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
