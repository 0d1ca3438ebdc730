/*
 * Builds playlists directly with PlaylistExpander, without the manager service: from each screen's
 * four track arrays, from a single feed track that cannot be read, and by hand, then checks a
 * playlist with items through a parcel round trip. fromResources resolves a screen's arrays by
 * name and builds the playlist the way the screens do.
 */
package net.mivorio.dev285528.app313612;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;

/** A podcast screen's playlist from its track arrays, a feed that fails, and a playlist in a parcel. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private Playlist fromResources(String screen) {
        // For "Podcast7896", substring(7) drops "Podcast" and gives
        // "Podcast7896/podcast_playlist_313612_285528_7896".
        String folder = screen + "/podcast_playlist_313612_285528_" + screen.substring(7);
        int[] ids = new int[4];
        String[] names = {"files", "titles", "descriptions", "types"};
        for (int i = 0; i < 4; i++) {
            // ids holds files, titles, descriptions, types in that order, the order addTracks
            // takes them; getIdentifier gives 0 for a missing array.
            ids[i] = app.getResources().getIdentifier(screen + "_track_" + names[i], "array", app.getPackageName());
        }
        // The screen's types and files arrays must pass isExpandable before the build is
        // attempted.
        assertTrue(Playlist.isExpandable(app, ids[3], ids[0]));
        return new PlaylistExpander(app).setFolder(folder).addTracks(app, ids[0], ids[1], ids[2], ids[3])
                .setMode(PlaylistMode.MANUAL).setActivityClassName(screen + "_Episode").build();
    }

    @Test
    public void eachScreenBuildsItsPlaylistFromItsTrackArrays() throws Exception {
        // Feed tracks are fetched during build, so the feed host must be running.
        FeedHost.start();
        Playlist p6 = fromResources("Podcast7896");
        assertEquals(4, p6.size());
        assertEquals("Coffee and Clouds", p6.getItem(0).getTitle());
        // The fourth track of this screen is remote but neither live nor an asset.
        assertTrue(p6.getItem(3).isRemote() && !p6.getItem(3).isLive() && !p6.getItem(3).isAsset());

        Playlist p7 = fromResources("Podcast7897");
        AudioItem asset = p7.getItem(3);
        assertTrue(asset.isAsset() && !asset.isRemote());
        // An asset's uri is relative to the playlist folder inside the app's assets; reading one
        // byte shows the file is there.
        try (InputStream in = app.getAssets().open(p7.getFolder() + "/" + asset.getUri())) {
            assertTrue(in.read() >= 0);
        }

        Playlist p9 = fromResources("Podcast7899");
        assertTrue(p9.getItem(3).isLive());
        // With the activity class name "Podcast7899_Episode" the owner tag comes out as the screen
        // name.
        assertEquals("Podcast7899", p9.getOwnerTag());
    }

    @Test
    public void aFeedThatCannotBeReadFailsTheBuild() throws Exception {
        FeedHost.start();
        // One entry for the title and description arrays, matching the single feed track.
        String[] one = {""};
        // One address serves audio rather than a feed and the other is not served at all; either
        // makes build return null.
        for (String feed : new String[] {"http://localhost:8089/audio/7896_bonus.wav", "http://localhost:8089/missing.xml"}) {
            PlaylistExpander expander = new PlaylistExpander("Podcast7896/x", "x")
                    .addTracks(new String[] {feed}, one, one, new String[] {PlaylistExpander.TYPE_FEED});
            assertNull(feed, expander.build());
        }
    }

    @Test
    public void aPlaylistWithItemsSurvivesAParcel() {
        // The builder is reused: the second build keeps every field but url and source.
        AudioItemBuilder builder = new AudioItemBuilder();
        builder.url = "http://localhost:8089/audio/7896_episode1.wav";
        builder.title = "Coffee and Clouds";
        builder.description = "Why mornings feel slower in winter.";
        builder.date = "Mon, 01 Dec 2025 07:00:00 +0000";
        builder.duration = 61;
        builder.album = "Ana Ribeiro";
        AudioItem episode = builder.build();
        builder.url = "http://localhost:8089/audio/7899_live.wav";
        // A stream source makes the item live, as the last assertion checks on the current item.
        builder.source = SourceType.STREAM;
        Playlist list = new PlaylistExpander("Podcast7896/list", "Morning Notes").setAuthor("Ana Ribeiro")
                .setActivityClassName("Podcast7896_Episode").setRepeatMode(RepeatMode.ALL_TRACKS).build();
        // Items are added to the built playlist's list directly, after build.
        list.items.add(episode);
        list.items.add(builder.build());
        list.setCurrentIndex(1);
        list.setState(PlaybackState.Paused);

        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(list, 0);
        // Rewinds the parcel so reading starts where writing began.
        parcel.setDataPosition(0);
        // Playlist's class loader lets the parcel resolve the Playlist class it wrote.
        Playlist back = parcel.readParcelable(Playlist.class.getClassLoader());
        parcel.recycle();

        assertTrue(back.isSamePlaylist(list));
        assertEquals("Morning Notes", back.getTitle());
        assertEquals("Ana Ribeiro", back.getAuthor());
        assertEquals("Podcast7896_Episode", back.getOwnerClass());
        assertEquals(RepeatMode.ALL_TRACKS, back.getRepeatMode());
        assertEquals(PlaybackState.Paused, back.getState());
        assertEquals(1, back.getCurrentIndex());
        AudioItem item = back.getItem(0);
        assertTrue(item.isSameTrack(episode));
        assertEquals(episode.getTitle(), item.getTitle());
        assertEquals(episode.getDescription(), item.getDescription());
        assertEquals(episode.getDate(), item.getDate());
        assertEquals(61, item.getDuration());
        assertEquals("Ana Ribeiro", item.getAlbum());
        assertTrue(back.getCurrentItem().isLive());
    }
}
