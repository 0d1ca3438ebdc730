/*
 * Drives each podcast screen's playlist manager service with intents built the way the screens
 * build them, then checks the broadcasts it answers with and the status that readStatus reports
 * afterwards. Before each test setUp starts FeedHost, so expansions can fetch their feeds. listen
 * registers a receiver that appends every matching broadcast to received. send starts the service
 * and polls through AppHost until a broadcast of the wanted name arrives after the ones already
 * collected, so a test must call listen before it calls send, or the wait times out.
 */
package net.mivorio.dev285528.app313612;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/** The playlist managers' LOAD, EXPAND, SAVE and CANCEL, sent as the podcast screens send them. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {

    /**
     * Prefix shared by the manager classes, their action and broadcast names, and the screens'
     * activity classes.
     */
    private static final String PACKAGE = "net.mivorio.dev285528.app313612.";
    /**
     * Prefix for every extra key the managers read and write.
     */
    private static final String EXTRA = PACKAGE + "PlaylistManager.extra.";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled on the main thread by the receivers that listen registers; tests only read it and
     * never clear it, so indexes stay stable for the whole test.
     */
    private final List<Intent> received = new ArrayList<>();
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        // The cancel test stops this host again to take over its port.
        FeedHost.start();
        host = new AppHost();
    }

    /** Listens as the screens do, for the broadcasts of the screen's manager. */
    private void listen(String screen) {
        IntentFilter filter = new IntentFilter();
        // One action per broadcast name, scoped to the screen, so one screen's receiver never sees
        // another manager's broadcasts.
        for (String name : new String[] {"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_SAVED", "PLAYLIST_EXPANDED", "ERROR"}) {
            filter.addAction(PACKAGE + screen + ".PlaylistManager.broadcast." + name);
        }
        // An intent matches a filter only if the filter lists every category the intent carries,
        // so broadcasts that carry the default category still get through.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Each call registers a new receiver that is never unregistered; listening twice for one
        // screen would record each broadcast twice.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter);
    }

    /**
     * Explicit intent: the action names the operation and the component is the screen's own
     * manager class, found by name, so an unknown screen throws ClassNotFoundException.
     */
    private Intent action(String screen, String action) throws Exception {
        return new Intent(PACKAGE + screen + ".PlaylistManager.action." + action, null, app,
                Class.forName(PACKAGE + screen + "_PlaylistManager"));
    }

    /** EXPAND as Podcast789x.expandPlaylist builds it. */
    private Intent expand(String screen) throws Exception {
        // "Podcast" is seven characters, so for "Podcast7899" substring(7) gives "7899" and the
        // folder becomes "Podcast7899/podcast_playlist_313612_285528_7899", the id checked later.
        Playlist base = new PlaylistExpander(app).setFolder(screen + "/podcast_playlist_313612_285528_" + screen.substring(7))
                .setMode(PlaylistMode.MANUAL).setShuffleMode(ShuffleMode.SEQUENTIAL).setRepeatMode(RepeatMode.OFF)
                .setActivityClassName(PACKAGE + screen + "_Episode").build();
        Intent intent = action(screen, "EXPAND").putExtra(EXTRA + "PLAYLIST", base);
        // Each pair maps an extra's stem to a resource-name suffix, e.g. TITLES_RES_ID gets the id
        // of "Podcast7899_track_titles"; getIdentifier returns 0 when no such array exists.
        for (String[] array : new String[][] {{"FILES", "files"}, {"TITLES", "titles"}, {"DESCRIPTIONS", "descriptions"}, {"TRACK_TYPES", "types"}}) {
            intent.putExtra(EXTRA + array[0] + "_RES_ID", app.getResources().getIdentifier(screen + "_track_" + array[1], "array", app.getPackageName()));
        }
        // SAVE_AFTER_EXPANDING makes the manager save the expanded playlist, which is why callers
        // of expand wait for PLAYLIST_SAVED rather than PLAYLIST_EXPANDED.
        return intent.putExtra(EXTRA + "FILENAME", screen + "_playlist.json").putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
    }

    private Intent send(Intent intent, String broadcast) {
        // Only broadcasts arriving after this snapshot can satisfy the wait, so an earlier
        // broadcast of the same name is never mistaken for this one's answer.
        int before = received.size();
        app.startService(intent);
        assertTrue(broadcast, host.waitFor(() -> last(before, broadcast) != null, 10000));
        return last(before, broadcast);
    }

    private Intent last(int from, String broadcast) {
        // Scans from the newest broadcast back to index from and returns the newest match; the
        // suffix test ignores the screen prefix.
        for (int i = received.size() - 1; i >= from; i--) {
            if (received.get(i).getAction().endsWith(".broadcast." + broadcast)) {
                return received.get(i);
            }
        }
        return null;
    }

    @Test
    public void expandFetchesTheFeedsThenSaves() throws Exception {
        listen("Podcast7899");
        // The save follows the expansion, so once SAVED has arrived EXPANDED is already in
        // received and last(0, ...) finds it without waiting.
        Intent saved = send(expand("Podcast7899"), "PLAYLIST_SAVED");
        Playlist list = last(0, "PLAYLIST_EXPANDED").getParcelableExtra(EXTRA + "PLAYLIST");
        assertEquals("Podcast7899/podcast_playlist_313612_285528_7899", list.getId());
        assertEquals(4, list.size());
        AudioItem first = list.getItem(0);
        assertEquals("The First Caller", first.getTitle());
        assertEquals("Who phones a radio show at 2 a.m.?", first.getDescription());
        assertEquals("http://localhost:8089/audio/7899_episode1.wav", first.getUri());
        assertEquals(1, first.getDuration());
        assertEquals("Mira Kovac", first.getAlbum());
        // Only checks that the stored date can be parsed, not its value.
        assertNotNull(DateParser.parse(first.getDate()));
        assertTrue(first.isRemote() && !first.isLive());
        // The fourth track is a live one, unlike the first.
        assertTrue(list.getItem(3).isLive());
        assertEquals("Podcast7899_playlist.json", saved.getStringExtra(EXTRA + "FILENAME"));
        assertTrue(new File(app.getFilesDir(), "Podcast7899_playlist.json").isFile());
        // The status persists beyond the broadcasts, so the screens can read the last outcome
        // later.
        assertEquals(ErrorType.SAVED, Podcast7899_PlaylistManager.readStatus(app));
    }

    @Test
    public void aSavedPlaylistLoadsBackWhileFresh() throws Exception {
        listen("Podcast7896");
        Playlist list = new PlaylistExpander(app).setFolder("Podcast7896/podcast_playlist_313612_285528_7896")
                .addTracks(app, R.array.Podcast7896_track_files, R.array.Podcast7896_track_titles,
                        R.array.Podcast7896_track_descriptions, R.array.Podcast7896_track_types)
                .setActivityClassName(PACKAGE + "Podcast7896_Episode").build();
        // A non-zero index, to show that the current position survives the save and the load.
        list.setCurrentIndex(2);
        send(action("Podcast7896", "SAVE").putExtra(EXTRA + "FILENAME", "Podcast7896_playlist.json")
                .putExtra(EXTRA + "PLAYLIST", list), "PLAYLIST_SAVED");

        // A maximum age of one day in milliseconds, so the file that was just written counts as
        // fresh.
        Intent loaded = send(action("Podcast7896", "LOAD").putExtra(EXTRA + "FILENAME", "Podcast7896_playlist.json")
                .putExtra(EXTRA + "MAX_AGE_MILLISECS", 86400000L), "PLAYLIST_LOADED");
        Playlist back = loaded.getParcelableExtra(EXTRA + "PLAYLIST");
        assertTrue(back.isSamePlaylist(list));
        assertEquals(list.size(), back.size());
        assertEquals(list.getUri(3), back.getUri(3));
        assertEquals(list.getItem(1).getDate(), back.getItem(1).getDate());
        assertEquals(2, back.getCurrentIndex());
        assertEquals(PACKAGE + "Podcast7896_Episode", back.getOwnerClass());
        assertEquals(ErrorType.FRESH, Podcast7896_PlaylistManager.readStatus(app));
        assertTrue(!Podcast7896_PlaylistManager.isLoadingOrExpanding(app) && !Podcast7896_PlaylistManager.isSavingOrExpanding(app));
    }

    @Test
    public void aStaleOrMissingPlaylistIsNotLoaded() throws Exception {
        listen("Podcast7897");
        // No file has been written for this screen yet in this test, so the load reports
        // NOT_FOUND.
        Intent missing = send(action("Podcast7897", "LOAD").putExtra(EXTRA + "FILENAME", "Podcast7897_playlist.json"),
                "PLAYLIST_NOT_LOADED");
        assertEquals("NOT_FOUND", missing.getStringExtra(EXTRA + "STATUS"));

        send(expand("Podcast7897"), "PLAYLIST_SAVED");
        // Waits past the 10 ms maximum age used below, so the saved file is already too old when
        // loaded.
        Thread.sleep(20);
        Intent stale = send(action("Podcast7897", "LOAD").putExtra(EXTRA + "FILENAME", "Podcast7897_playlist.json")
                .putExtra(EXTRA + "MAX_AGE_MILLISECS", 10L), "PLAYLIST_NOT_LOADED");
        assertEquals("STALE", stale.getStringExtra(EXTRA + "STATUS"));
        assertEquals(ErrorType.STALE, Podcast7897_PlaylistManager.readStatus(app));
    }

    @Test
    public void anUnreadableSavedPlaylistEndsTheLoadAsAnError() throws Exception {
        for (String screen : new String[] {"Podcast7896", "Podcast7899"}) {
            listen(screen);
            // A lone opening brace, which cannot be read back as a playlist, for both a screen
            // whose file was never saved and one that expands feeds.
            java.nio.file.Files.write(new File(app.getFilesDir(), screen + "_playlist.json").toPath(), "{".getBytes());
            Intent failed = send(action(screen, "LOAD").putExtra(EXTRA + "FILENAME", screen + "_playlist.json"), "PLAYLIST_NOT_LOADED");
            assertEquals("ERROR_LOADING", failed.getStringExtra(EXTRA + "STATUS"));
        }
        // A failed load must still clear the loading flag.
        assertTrue(!Podcast7896_PlaylistManager.isLoadingOrExpanding(app) && !Podcast7899_PlaylistManager.isLoadingOrExpanding(app));
    }

    @Test
    public void anExpandWithoutATrackArrayReportsAnError() throws Exception {
        for (String screen : new String[] {"Podcast7896", "Podcast7897", "Podcast7899"}) {
            listen(screen);
            Intent intent = expand(screen);
            // Without the titles array the track arrays no longer line up, so expansion ends with
            // an ERROR broadcast instead of EXPANDED or SAVED.
            intent.removeExtra(EXTRA + "TITLES_RES_ID");
            assertEquals("ERROR_EXPANDING", send(intent, "ERROR").getStringExtra(EXTRA + "STATUS"));
        }
    }

    @Test
    public void aCancelDuringExpansionDiscardsIt() throws Exception {
        listen("Podcast7896");
        // Frees the feed port so the silent socket below can bind it.
        FeedHost.stop();
        // A host that accepts the feed request and never answers keeps the expansion running.
        try (ServerSocket silent = new ServerSocket(FeedHost.PORT, 1, InetAddress.getByName("localhost"))) {
            // Makes accept give up after 10 s rather than hang the test if no request ever comes.
            silent.setSoTimeout(10000);
            app.startService(expand("Podcast7896"));
            host.runStartedServices();
            // accept returns once the manager connects to fetch a feed, which proves the expansion
            // is underway and blocked on the reply when CANCEL is sent.
            try (Socket request = silent.accept()) {
                assertTrue(Podcast7896_PlaylistManager.isExpanding(app));
                app.startService(action("Podcast7896", "CANCEL"));
                // Closing the socket at the end of this block ends the pending fetch only after
                // the cancel has been delivered.
                host.runStartedServices();
            }
        }
        assertTrue(host.waitFor(() -> last(0, "ERROR") != null, 10000));
        assertEquals("CANCELLED_EXPANDING", last(0, "ERROR").getStringExtra(EXTRA + "STATUS"));
        // A cancelled expansion must not also publish its playlist.
        assertEquals(null, last(0, "PLAYLIST_EXPANDED"));
        assertEquals(ErrorType.CANCELLED_EXPANDING, Podcast7896_PlaylistManager.readStatus(app));
    }
}
