/*
 * Holds a playlist's metadata, items, play position and state. next and previous move the position
 * according to the shuffle and repeat modes, and the whole object round-trips through a Parcel.
 * The Parcel constructor and writeToParcel must list the fields in the same order, and enum fields
 * travel by name. An index of -1 means no current track, and getItem turns any out-of-range index
 * into null instead of throwing.
 */
package net.mivorio.dev285528.app313612;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * An ordered list of AudioItems with the index and state of the track being played. The screens
 * and the audio service share one instance, so index and state changes show in the lists. The id
 * is the folder given to PlaylistExpander.setFolder, e.g. "Podcast7896/podcast_playlist_...".
 */
public final class Playlist implements Parcelable {

    /**
     * Required by Parcelable so that a Playlist can be read back from a Parcel through the private
     * constructor.
     */
    public static final Parcelable.Creator<Playlist> CREATOR = new Parcelable.Creator<Playlist>() {
        @Override
        public Playlist createFromParcel(Parcel in) {
            return new Playlist(in);
        }

        @Override
        public Playlist[] newArray(int size) {
            return new Playlist[size];
        }
    };

    /**
     * One generator is shared by all playlists for shuffle picks, and a shuffle step may land on
     * the track that is already current.
     */
    private static final Random random = new Random();

    String id = "";
    String title = "";
    String folder = "";
    String description = "";
    String author = "";
    String imageUrl = "";
    String category = "";
    String link = "";
    String ownerClass = "";
    PlaylistMode mode = PlaylistMode.MANUAL;
    ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
    RepeatMode repeatMode = RepeatMode.OFF;
    final List<AudioItem> items = new ArrayList<AudioItem>();
    /**
     * -1 means no track is selected; in sequential mode next moves from -1 to 0 because 0 < size.
     */
    int currentIndex = -1;
    PlaybackState state = PlaybackState.Stopped;

    Playlist() {
    }

    /** Reads the fields in the order writeToParcel writes them. */
    private Playlist(Parcel in) {
        id = in.readString();
        title = in.readString();
        folder = in.readString();
        description = in.readString();
        author = in.readString();
        imageUrl = in.readString();
        category = in.readString();
        link = in.readString();
        ownerClass = in.readString();
        // valueOf throws IllegalArgumentException if the written name is not a constant of the
        // enum.
        mode = PlaylistMode.valueOf(in.readString());
        shuffleMode = ShuffleMode.valueOf(in.readString());
        repeatMode = RepeatMode.valueOf(in.readString());
        // The count written before the items tells how many AudioItems to build from the Parcel,
        // one after another.
        for (int n = in.readInt(); n > 0; n--) {
            items.add(new AudioItem(in));
        }
        currentIndex = in.readInt();
        state = PlaybackState.valueOf(in.readString());
    }

    /** True if any track type in the resources is a podcast feed, whose items are fetched. */
    static boolean isExpandable(Context context, int typesResId, int filesResId) {
        String[] types = context.getResources().getStringArray(typesResId);
        String[] files = context.getResources().getStringArray(filesResId);
        // Only indexes present in both arrays are checked, so a type entry without a matching file
        // entry is not counted.
        for (int i = 0; i < types.length && i < files.length; i++) {
            if (PlaylistExpander.TYPE_FEED.equals(types[i])) {
                return true;
            }
        }
        return false;
    }

    int size() {
        return items.size();
    }

    /** The item at the index, or null when the index is out of range. */
    AudioItem getItem(int index) {
        // For example, getItem(-1) and getItem(size()) both return null.
        return isValidIndex(index) ? items.get(index) : null;
    }

    int getCurrentIndex() {
        return currentIndex;
    }

    void setCurrentIndex(int index) {
        // The index is not checked against the list, so any int can be stored; getCurrentItem then
        // returns null for an invalid one.
        currentIndex = index;
    }

    AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    boolean isCurrentIndex(int index) {
        return index == currentIndex;
    }

    String getUri(int index) {
        AudioItem item = getItem(index);
        return item != null ? item.getUri() : null;
    }

    int indexOf(AudioItem item) {
        // This relies on AudioItem.equals, so the result depends on how items compare.
        return items.indexOf(item);
    }

    int indexOfUri(String uri) {
        for (int i = 0; i < items.size(); i++) {
            // Only exact URI strings match, and the first match wins, so duplicates resolve to the
            // lowest index.
            if (items.get(i).getUri().equals(uri)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Moves to the next track. A track that ends (AUTOMATIC) is repeated under ONE_TRACK; past the
     * last track the index wraps under ALL_TRACKS, ends (-1) after an automatic advance, and stays
     * on the last track when the user asked. SHUFFLE picks any track.
     */
    void next(TrackAdvance advance) {
        // An empty list always ends at -1, whatever the modes are.
        if (items.isEmpty()) {
            currentIndex = -1;
        } else if (advance == TrackAdvance.AUTOMATIC && repeatMode == RepeatMode.ONE_TRACK && isValidIndex(currentIndex)) {
            // play the same track again
        } else if (shuffleMode == ShuffleMode.SHUFFLE) {
            // Shuffle ignores the end of the list and the repeat setting, so on a non-empty list
            // it never gives -1.
            currentIndex = random.nextInt(items.size());
        } else if (currentIndex + 1 < items.size()) {
            // ONE_TRACK applies only to automatic advances; an advance that is not automatic steps
            // forward here as it would with repeat OFF.
            currentIndex++;
        } else if (repeatMode == RepeatMode.ALL_TRACKS) {
            // For example, with three items at index 2 under ALL_TRACKS, either kind of advance
            // moves to 0.
            currentIndex = 0;
        } else if (advance == TrackAdvance.AUTOMATIC) {
            // With three items at index 2 and repeat OFF, an automatic advance gives -1; any other
            // advance matches no branch, so the index stays at 2.
            currentIndex = -1;
        }
    }

    /** Moves to the previous track; before the first it wraps under ALL_TRACKS, else stays. */
    void previous() {
        // Unlike next, previous has no automatic case, so on a non-empty list it never ends at -1.
        if (items.isEmpty()) {
            currentIndex = -1;
        } else if (shuffleMode == ShuffleMode.SHUFFLE) {
            currentIndex = random.nextInt(items.size());
        } else if (currentIndex > 0) {
            currentIndex--;
        } else if (repeatMode == RepeatMode.ALL_TRACKS) {
            // For example, with three items at index 0 (or at -1), this moves to index 2.
            currentIndex = items.size() - 1;
        } else {
            // Without ALL_TRACKS, both index 0 and index -1 end up on the first track.
            currentIndex = 0;
        }
    }

    PlaybackState getState() {
        return state;
    }

    void setState(PlaybackState state) {
        this.state = state;
    }

    ShuffleMode getShuffleMode() {
        return shuffleMode;
    }

    void setShuffleMode(ShuffleMode shuffleMode) {
        this.shuffleMode = shuffleMode;
    }

    RepeatMode getRepeatMode() {
        return repeatMode;
    }

    void setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
    }

    /** Same id: a refreshed feed keeps its id, so the items may differ. */
    boolean isSamePlaylist(Playlist other) {
        // Ids are compared with exact string equality, and a null other gives false.
        return other != null && id.equals(other.id);
    }

    String getId() {
        return id;
    }

    String getTitle() {
        return title;
    }

    /** The assets sub-folder of the playlist's asset tracks. */
    String getFolder() {
        return folder;
    }

    String getDescription() {
        return description;
    }

    String getAuthor() {
        return author;
    }

    String getImageUrl() {
        return imageUrl;
    }

    String getCategory() {
        return category;
    }

    String getLink() {
        return link;
    }

    /** The class name of the episode screen that shows this playlist's items. */
    String getOwnerClass() {
        return ownerClass;
    }

    /** The id up to its first "/", e.g. "Podcast7896", which the owner's class name contains. */
    String getOwnerTag() {
        int slash = id.indexOf('/');
        // slash > 0 excludes a leading slash, so "/x" and an id with no slash are both returned
        // whole.
        return slash > 0 ? id.substring(0, slash) : id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This order must match the Parcel constructor exactly, so a new field must be added at
        // the same place in both.
        out.writeString(id);
        out.writeString(title);
        out.writeString(folder);
        out.writeString(description);
        out.writeString(author);
        out.writeString(imageUrl);
        out.writeString(category);
        out.writeString(link);
        out.writeString(ownerClass);
        out.writeString(mode.name());
        out.writeString(shuffleMode.name());
        out.writeString(repeatMode.name());
        // The item count comes first so that the reader knows how many items follow.
        out.writeInt(items.size());
        for (AudioItem item : items) {
            item.writeToParcel(out, flags);
        }
        // Position and state are written after the items, which matches the read order.
        out.writeInt(currentIndex);
        out.writeString(state.name());
    }
}
