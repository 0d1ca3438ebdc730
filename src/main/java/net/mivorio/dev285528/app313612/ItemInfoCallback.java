package net.mivorio.dev285528.app313612;

final class ItemInfoCallback implements InfoCallbackListener {
    private final Podcast7897 podcast;
    private final AudioItem item;

    ItemInfoCallback(Podcast7897 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(StationInfo stationInfo) {
        // Closes dialog 3, fills the track info from the item and the optional station info, then
        // shows dialog 2.
        podcast.removeDialog(3);
        podcast.clearTrackInfo();
        podcast.trackInfoTitle = item.getTitle();
        // Null station info sets artist, album and year to empty strings, so earlier values are
        // not carried over.
        if (stationInfo != null) {
            podcast.trackInfoArtist = stationInfo.getArtist();
            podcast.trackInfoAlbum = stationInfo.getAlbum();
            podcast.trackInfoYear = stationInfo.getYear();
        } else {
            podcast.trackInfoArtist = "";
            podcast.trackInfoAlbum = "";
            podcast.trackInfoYear = "";
        }
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();
        podcast.loadTrackThumb();
        // The flag is set before dialog 2 is shown.
        podcast.showingTrackInfo = true;
        podcast.prepareTrackInfo();
        podcast.showDialog(2);
    }
}
