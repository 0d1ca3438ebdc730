/*
 * Mutable builder for AudioItem. The no-argument constructor starts from empty strings, zero
 * duration and a URI source, and the copy constructor copies every field of an existing item.
 * build passes the builder itself to AudioItem's constructor.
 */
package net.mivorio.dev285528.app313612;

public final class AudioItemBuilder {

    String id;
    String url;
    String title;
    SourceType source;
    String album;
    String artist;
    String artwork;
    int duration;
    String description;
    String date;

    public AudioItemBuilder() {
        id = "";
        url = "";
        title = "";
        source = SourceType.URI;
        album = "";
        artist = "";
        artwork = "";
        duration = 0;
        description = "";
        date = "";
    }

    /**
     * item must be non-null; reading a field of a null item throws NullPointerException.
     */
    public AudioItemBuilder(AudioItem item) {
        id = item.id;
        url = item.url;
        title = item.title;
        source = item.source;
        album = item.album;
        artist = item.artist;
        artwork = item.artwork;
        duration = item.duration;
        description = item.description;
        date = item.date;
    }

    public final AudioItem build() {
        return new AudioItem(this);
    }
}
