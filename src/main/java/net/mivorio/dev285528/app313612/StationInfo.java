/*
 * Holds a track's artist, album and year, copied from a StationInfoBuilder when it is made; there
 * are no setters.
 */
package net.mivorio.dev285528.app313612;

/**
 * Tags of a track. Fields are never null; the builder's title, duration and genre are not kept.
 */
public final class StationInfo {

    /**
     * Built from a fresh builder, so all three fields hold the builder's starting values; empty()
     * returns this single instance, which is why callers can test it with ==.
     */
    private static final StationInfo EMPTY = new StationInfoBuilder().build();

    final String artist;
    final String album;
    final String year;

    StationInfo(StationInfoBuilder builder) {
        artist = builder.artist;
        album = builder.album;
        year = builder.year;
    }

    /**
     * The shared result for "no tags", compared by identity.
     */
    public static StationInfo empty() {
        return EMPTY;
    }

    public final String getArtist() {
        return artist;
    }

    public final String getAlbum() {
        return album;
    }

    public final String getYear() {
        return year;
    }
}
