/*
 * Collects tag strings through chained setters that each return the builder. build hands the
 * builder to StationInfo, which copies only artist, album and year. The same builder can be built
 * again, and each later build sees its current values.
 */
package net.mivorio.dev285528.app313612;

public final class StationInfoBuilder {

    String title;
    String artist;
    String album;
    String year;
    String duration;
    String genre;

    /**
     * Fields start empty rather than null, and a null value passed to a setter leaves them empty.
     */
    public StationInfoBuilder() {
        title = "";
        artist = "";
        album = "";
        year = "";
        duration = "";
        genre = "";
    }

    /**
     * Maps null to an empty string; any other value, including blank text, is kept as given.
     */
    private static String text(String s) {
        return s != null ? s : "";
    }

    public final StationInfoBuilder setTitle(String value) {
        title = text(value);
        return this;
    }

    public final StationInfoBuilder setArtist(String value) {
        artist = text(value);
        return this;
    }

    public final StationInfoBuilder setAlbum(String value) {
        album = text(value);
        return this;
    }

    public final StationInfoBuilder setYear(String value) {
        year = text(value);
        return this;
    }

    public final StationInfoBuilder setDuration(String value) {
        duration = text(value);
        return this;
    }

    public final StationInfoBuilder setGenre(String value) {
        genre = text(value);
        return this;
    }

    public final StationInfo build() {
        // Each call makes a new StationInfo, never the shared empty() one, so a build with every
        // field empty is still not == to empty().
        return new StationInfo(this);
    }
}
