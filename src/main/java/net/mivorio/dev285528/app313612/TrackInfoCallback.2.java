package net.mivorio.dev285528.app313612;

final class TrackInfoCallback implements InfoCallbackListener {
    final Podcast7899 activity;
    final AudioItem item;
    
    TrackInfoCallback(final Podcast7899 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void onMetadataLoaded(final StationInfo trackInfoDescription) {
        activity.removeDialog(3);
        Podcast7899.cancelInfoLoad(activity);
        activity.trackInfoTitle = this.item.getTitle();
        // With no details, artist, album and year are blanked so values from an earlier track are
        // not shown.
        if (trackInfoDescription != null) {
            activity.trackInfoArtist = trackInfoDescription.getArtist();
            activity.trackInfoAlbum = trackInfoDescription.getAlbum();
            activity.trackInfoYear = trackInfoDescription.getYear();
        }
        else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = this.item.getDescription();
        // Saved before the dialog is shown, so the stored fields already match what the dialog
        // displays.
        Podcast7899.saveTrackInfo(activity);
        activity.showingTrackInfo = true;
        Podcast7899.invalidateActionBar(activity);
        activity.showDialog(2);
    }
}
