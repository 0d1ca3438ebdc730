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

    private static String text(String s) {
        return s != null ? s : "";
    }

    public final StationInfoBuilder setTitle(String s) {
        title = text(s);
        return this;
    }

    public final StationInfoBuilder setArtist(String s) {
        artist = text(s);
        return this;
    }

    public final StationInfoBuilder setAlbum(String s) {
        album = text(s);
        return this;
    }

    public final StationInfoBuilder setYear(String s) {
        year = text(s);
        return this;
    }

    public final StationInfoBuilder setDuration(String s) {
        duration = text(s);
        return this;
    }

    public final StationInfoBuilder setGenre(String s) {
        genre = text(s);
        return this;
    }

    public final StationInfo build() {
        return new StationInfo(this);
    }
}
