package net.mivorio.dev285528.app313612;

final class StreamInfoCallback implements MetadataListener {
    private final Podcast7899 podcast;
    private final AudioItem item;

    StreamInfoCallback(Podcast7899 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onStreamInfo(ListenerStats stats) {
        podcast.removeDialog(3);
        podcast.clearTrackInfo();
        // Null or empty stats give the plain item title and no status block.
        if (stats == null || stats == ListenerStats.empty()) {
            podcast.trackInfoTitle = item.getTitle();
            podcast.trackInfoShoutcast = "";
        } else {
            // The platform line separator, used between every line of the info text.
            final String nl = System.getProperty("line.separator");
            // The stream title follows a blank line only when it is non-empty. For example, "Show"
            // and "Song" become "Show", empty line, "Song".
            if (stats.getSongTitle().length() > 0) {
                podcast.trackInfoTitle = item.getTitle() + nl + nl
                        + stats.getSongTitle();
            } else {
                podcast.trackInfoTitle = item.getTitle();
            }
            // A non-zero status reads online and 0 reads offline. Then come current/total
            // listeners, peak, max and bitrate, one per line.
            podcast.trackInfoShoutcast = (stats.getStatus() != 0 ? podcast
                    .getString(R.string.metadata_status_online) : podcast
                    .getString(R.string.metadata_status_offline))
                    + nl
                    + podcast.getString(
                    R.string.metadata_current_listeners,
                    stats.getCurrentListeners(),
                    stats.getUniqueListeners())
                    + nl
                    + podcast.getString(R.string.metadata_peak_listeners,
                    stats.getPeakListeners())
                    + nl
                    + podcast.getString(R.string.metadata_max_listeners,
                    stats.getMaxListeners())
                    + nl
                    + podcast.getString(R.string.metadata_bitrate,
                    stats.getBitrate());
        }
        // For streams, artist, album and year are always cleared.
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoDescription = item.getDescription();
        podcast.loadTrackThumb();
        podcast.showingTrackInfo = true;
        podcast.prepareTrackInfo();
        podcast.showDialog(2);
    }
}
