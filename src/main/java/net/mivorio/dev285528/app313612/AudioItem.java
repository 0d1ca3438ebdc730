/*
 * Immutable track description passed between the playback service and the screens as a Parcelable.
 * Values come from AudioItemBuilder or a Parcel; the parcel form writes every field in a fixed
 * order, with the source type as its enum name. Identity for playback is the URL alone, and the
 * query methods also read the URL to tell where a track is played from.
 */
package net.mivorio.dev285528.app313612;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist. The URI is an http(s) URL, a file path, or (for an ASSET source) a file
 * name inside the playlist's assets folder. Durations are in seconds; zero or less
 * means unknown.
 */
public final class AudioItem implements Parcelable {

    public static final Parcelable.Creator CREATOR = new AudioItemCreator();

    /**
     * Built once from AudioItemBuilder's defaults and shared by every caller of empty().
     */
    private static final AudioItem EMPTY = new AudioItemBuilder().build();

    final String id;
    final String url;
    final String title;
    final SourceType source;
    final String album;
    final String artist;
    final String artwork;
    final int duration;
    final String description;
    final String date;

    AudioItem(AudioItemBuilder builder) {
        id = builder.id;
        url = builder.url;
        title = builder.title;
        source = builder.source;
        album = builder.album;
        artist = builder.artist;
        artwork = builder.artwork;
        duration = builder.duration;
        description = builder.description;
        date = builder.date;
    }

    /** Reads the fields in the order writeToParcel writes them. */
    AudioItem(Parcel in) {
        id = in.readString();
        url = in.readString();
        title = in.readString();
        // valueOf throws IllegalArgumentException for a name that is not a SourceType constant, so
        // a renamed constant cannot be read from data parcelled under the old name.
        source = SourceType.valueOf(in.readString());
        album = in.readString();
        artist = in.readString();
        artwork = in.readString();
        duration = in.readInt();
        description = in.readString();
        date = in.readString();
    }

    /** A shared item that matches no list item. */
    static AudioItem empty() {
        return EMPTY;
    }

    /** Null-safe isSameTrack. */
    static boolean areEqual(AudioItem a, AudioItem b) {
        // Two nulls are equal; otherwise URLs decide, so items with the same URL and different
        // titles match.
        return a == null ? b == null : a.isSameTrack(b);
    }

    String getUri() {
        return url;
    }

    String getTitle() {
        return title;
    }

    String getDescription() {
        return description;
    }

    String getArtist() {
        return artist;
    }

    String getAlbum() {
        return album;
    }

    /** The date as the feed wrote it. */
    String getDate() {
        return date;
    }

    int getDuration() {
        return duration;
    }

    SourceType getSourceType() {
        return source;
    }

    boolean isLive() {
        return source.isLive();
    }

    /** A network URI: a file on the web or a live stream. */
    boolean isRemote() {
        // Anything neither ASSET nor a device path counts as remote, including a bare relative
        // name from a non-ASSET source.
        return !isAsset() && !isLocal();
    }

    /** A file path on the device. */
    boolean isLocal() {
        // "/music/a.mp3" and a "file:" URI are local; a URL starting with "http:" is not.
        return url.startsWith("/") || url.startsWith("file:");
    }

    boolean isAsset() {
        return source == SourceType.ASSET;
    }

    boolean isSameTrack(AudioItem other) {
        // Only the URL is compared; id, title and the other fields are ignored.
        return other != null && url.equals(other.url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The order must match the Parcel constructor field for field.
        out.writeString(id);
        out.writeString(url);
        out.writeString(title);
        out.writeString(source.name());
        out.writeString(album);
        out.writeString(artist);
        out.writeString(artwork);
        out.writeInt(duration);
        out.writeString(description);
        out.writeString(date);
    }
}
