/*
 * Runs each episode screen under Robolectric against a local HTTP server that serves the stub feed
 * files, and checks the shown text, playback and its blinking time, download progress, both menus
 * and the up button. setUp starts the server, builds a playlist whose feed URL points at it and
 * creates AppHost. start() then opens the screen and waits until the cache service has loaded that
 * screen's cache file. Tests read views and the services held by host, and open the gate when a
 * held download may finish. tearDown always opens the gate before stopping the server, so no
 * handler thread is left waiting.
 */
package net.mivorio.dev285528.app313612;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Adapter;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The episode screens, each started as its list screen starts it (TRACK_INDEX + PLAYLIST) with the
 * services run by AppHost as the start runner runs them. The feed and its episodes are served on a free port;
 * an episode's body is held back after its first half until the test opens the gate.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class EpisodeScreenTest {

    /**
     * Package prefix with its trailing dot; a screen name is appended to it to form class names,
     * e.g. P + "Podcast7896" + "_Episode".
     */
    static final String P = "net.mivorio.dev285528.app313612.";

    /**
     * "{0}" names each run after its screen string, so every test runs once per screen listed
     * below.
     */
    @Parameters(name = "{0}")
    public static List<Object[]> screens() {
        return Arrays.asList(new Object[][] {{"Podcast7896"}, {"Podcast7897"}, {"Podcast7899"}});
    }

    final String screen;
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Volatile because server handler threads read it while a test may swap in a fresh latch. A
     * latch that has been counted down stays open, so a second held download needs a new one.
     */
    volatile CountDownLatch gate = new CountDownLatch(1);
    HttpServer server;
    AppHost host;
    Playlist playlist;
    ActivityController<? extends Activity> controller;
    Activity activity;

    public EpisodeScreenTest(String screen) {
        this.screen = screen;
    }

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Every source reports 60000 ms, which is why time_total reads "1:00" in the tests.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Port 0 lets the system pick a free port, and a backlog of 0 takes the system default;
        // base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Without a pool, handlers run on the server's dispatch thread, and a handler waiting on
        // the gate would stall every other request, including the feed fetch.
        server.setExecutor(Executors.newCachedThreadPool());
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", x -> {
            String path = x.getRequestURI().getPath();
            // The request path maps straight onto stubs/feeds, e.g. "/podcast7896.xml" reads
            // "stubs/feeds/podcast7896.xml". A missing file throws out of the handler before any
            // header is sent.
            byte[] body = Files.readAllBytes(Paths.get("stubs/feeds" + path));
            if (path.endsWith(".xml")) {
                // Feeds name their media at localhost:8089; rewriting that to base sends those
                // fetches to this server, so they are held at the gate. The length is taken after
                // the rewrite because the URL length changes.
                body = new String(body, "UTF-8").replace("http://localhost:8089", base).getBytes("UTF-8");
            }
            // The declared length is the full body, so the client sees the transfer as unfinished
            // until the second write, and the download bar has a known total.
            x.sendResponseHeaders(200, body.length);
            try (OutputStream out = x.getResponseBody()) {
                // Integer halving: a 1001-byte body sends 500 bytes here and the remaining 501
                // after the gate.
                out.write(body, 0, body.length / 2);
                // Flushing makes the first half reach the client before the handler blocks.
                out.flush();
                // Only media is held; feeds go out whole so the playlist can expand. The 10 s
                // timeout lets the rest go out even if a test never opens the gate.
                if (!path.endsWith(".xml")) {
                    gate.await(10, TimeUnit.SECONDS);
                }
                // Length minus the halved length covers odd sizes, so the whole body is always
                // sent.
                out.write(body, body.length / 2, body.length - body.length / 2);
            } catch (Exception ignored) {
            }
        });
        server.start();
        // "Podcast" is 7 characters, so "Podcast7896" yields "7896", which picks the feed file and
        // the playlist resource name.
        String n = screen.substring(7);
        // The playlist as the list screen's playlist manager expands it from its feed track, with a live
        // stream after it as Podcast7899's track arrays list one.
        playlist = new PlaylistExpander(screen + "/podcast_playlist_313612_285528_" + n, screen)
                .setActivityClassName(P + screen + "_Episode")
                .addTracks(new String[] {base + "/podcast" + n + ".xml", base + "/audio/7899_live.wav"},
                        new String[] {"", "Live"}, new String[] {"", ""},
                        new String[] {PlaylistExpander.TYPE_FEED, PlaylistExpander.TYPE_STREAM}).build();
        // Created in setUp because start() and every wait go through host.
        host = new AppHost();
    }

    @After
    public void tearDown() {
        // Opening the gate first lets any handler still holding a body finish instead of waiting
        // out its 10 s; stop(0) then closes without delay.
        gate.countDown();
        server.stop(0);
    }

    /** Starts the screen on the track as the list screen's row click does. */
    void start(int index) throws Exception {
        // CLEAR_TOP and the two extras match what the list screen's row click sends. An index of
        // -1 opens the screen with no track.
        Intent intent = new Intent(app, Class.forName(P + screen + "_Episode")).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra("TRACK_INDEX", index).putExtra("PLAYLIST", playlist);
        controller = Robolectric.buildActivity(Class.forName(P + screen + "_Episode").asSubclass(Activity.class), intent);
        // setup() drives the activity through create, start and resume before the test reads its
        // views.
        activity = controller.setup().get();
        // Waits until the cache service has loaded this screen's file, e.g.
        // "Podcast7896_cache.dat", so that later checks on cached state and positions do not race
        // the load.
        assertTrue(host.waitFor(() -> (screen + "_cache.dat").equals(cache().loadedName), 8000));
    }

    String text(int id) {
        TextView view = activity.findViewById(id);
        // A hidden view reads as "", so the blinking time and an absent status both compare equal
        // to the empty string.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    boolean await(int id, String text) {
        // Polls through host for up to 8 s until the view shows exactly that text.
        return host.waitFor(() -> text.equals(text(id)), 8000);
    }

    /** Picks an options menu item as the action bar does; returns the menu. */
    Menu option(int id) {
        // A fresh menu is created and then prepared, so item visibility reflects the screen's
        // current state. An id of 0 only builds the menu and selects nothing.
        Menu menu = new MenuBuilder(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        if (id != 0) {
            assertTrue(menu.findItem(id).isVisible());
            activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(id));
            // The condition never holds, so this just lets 200 ms pass for the work the item
            // started; the result is ignored.
            host.waitFor(() -> false, 200);
        }
        return menu;
    }

    /** Long-presses the play area and picks the context item with that title. */
    void longPress(int title) {
        // The long click must be handled (returns true), or no menu dialog appears.
        assertTrue(activity.findViewById(R.id.buttons).performLongClick());
        // The context menu appears as an AlertDialog whose adapter items are MenuItems, so entries
        // are matched by their title string rather than by id.
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        Adapter items = shadowOf(menu).getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (((MenuItem) items.getItem(i)).getTitle().toString().equals(app.getString(title))) {
                shadowOf(menu).clickOnItem(i);
                host.waitFor(() -> false, 200);
                return;
            }
        }
        // Reached only when no entry has that title, i.e. the menu did not offer it in this state.
        fail("no item " + app.getString(title));
    }

    String label(CacheState state) {
        return state.getLabel(app);
    }

    SoundboardService player() {
        return host.get(SoundboardService.class);
    }

    AudioCacheService cache() {
        return host.get(AudioCacheService.class);
    }

    /** Waits for the download bar to show the part of the episode that came (the first half). */
    boolean downloading() {
        ProgressBar bar = activity.findViewById(R.id.download_progress);
        // Exact values rather than any nonzero progress, so the wait only succeeds while the
        // server is still holding back the second half.
        return host.waitFor(() -> bar.getVisibility() == View.VISIBLE && bar.getMax() == 7 && bar.getProgress() == 3, 8000);
    }

    @Test
    public void showsTheEpisodeItsListScreenOpened() throws Exception {
        // Index 1 is the second track, so the one-based label reads "2 of N".
        start(1);
        AudioItem item = playlist.getItem(1);
        assertEquals(item.getTitle(), text(R.id.title_text));
        assertEquals("2 of " + playlist.size(), text(R.id.track_text));
        assertTrue(text(R.id.date_text).length() > 0);
        assertEquals(item.getDescription(), text(R.id.description_text));
        // The expected title is found by the list screen's class name (P + screen), not the
        // episode screen's.
        assertEquals(app.getString(ActionBarHelper.TITLES[ActionBarHelper.findActivityIndex(app, P + screen)]),
                activity.getActionBar().getTitle().toString());
        assertEquals("", text(R.id.status_text));
    }

    @Test
    public void playStreamsTheTimeFollowsPauseBlinksItAndDraggingTheBarSeeks() throws Exception {
        start(1);
        // In the default play mode, play streams the track instead of caching it first.
        activity.findViewById(R.id.play).performClick();
        assertTrue(host.waitFor(() -> shown(R.id.pause) && !shown(R.id.play), 8000));
        assertEquals(1, player().getCurrentIndex());
        assertTrue(player().isStreaming());
        // 2.5 s of looper time shows as "0:02", so partial seconds are dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals("0:02", text(R.id.time_current));
        assertEquals("1:00", text(R.id.time_total));

        // A plain click on the play area toggles pause; a long click opens the menu instead.
        activity.findViewById(R.id.buttons).performClick();
        assertTrue(host.waitFor(() -> shown(R.id.play) && player().isPaused(), 8000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // After 600 ms the paused time has blinked off.
        assertFalse(shown(R.id.time_current));

        SeekBar bar = activity.findViewById(R.id.seekbar);
        bar.setProgress(400);
        // setProgress reports fromUser as false; calling the listener with true is what makes the
        // screen treat it as a drag and seek.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 400, true);
        // Lets the seek reach the player and the cache before the positions are read.
        host.idle();
        assertEquals(400, player().getPosition());
        // The cache service also keeps the position, keyed by the episode URI.
        assertEquals(400, cache().getPosition(playlist.getItem(1).getUri()));
    }

    @Test
    public void thePausedTimeRestsWhileTheScreenIsStoppedAndBlinksAgainOnItsReturn() throws Exception {
        start(1);
        activity.findViewById(R.id.play).performClick();
        assertTrue(host.waitFor(() -> shown(R.id.pause), 8000));
        activity.findViewById(R.id.buttons).performClick();
        assertTrue(host.waitFor(() -> shown(R.id.play) && player().isPaused(), 8000));
        controller.pause().stop();
        // While the screen is stopped, the time must stay visible at 0, 300, 600 and 900 ms, i.e.
        // the blink does not run.
        for (int i = 0; i < 4; i++) {
            assertTrue(shown(R.id.time_current));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
        controller.restart().resume();
        // Back in the foreground the blink resumes, so 600 ms later the time is hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertFalse(shown(R.id.time_current));
    }

    @Test
    public void inDownloadModePlayDownloadsWithProgressThenPlaysTheDownloadedCopy() throws Exception {
        // commit() writes synchronously, so the mode is in place before the screen reads it at
        // start.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("DEFAULT_PLAY_MODE", "DOWNLOAD_AND_PLAY").commit();
        start(1);
        activity.findViewById(R.id.play).performClick();
        // The gate is still closed here, so the bar must sit at the first-half values.
        assertTrue(downloading());
        // Releases the second half, so the download finishes and playback switches to the cached
        // copy.
        gate.countDown();
        assertTrue(host.waitFor(() -> shown(R.id.pause) && !shown(R.id.download_progress), 8000));
        assertTrue(cache().isCached(playlist.getItem(1).getUri()));
        assertTrue(player().isPlayingFromCache());
        longPress(R.string.audio_context_menu_delete);
        assertFalse(cache().isCached(playlist.getItem(1).getUri()));
    }

    @Test
    public void downloadItemsOfTheMenuAndTheLongPress() throws Exception {
        start(1);
        String url = playlist.getItem(1).getUri();
        // Opened before anything is fetched, so this download completes at once.
        gate.countDown();
        longPress(R.string.audio_context_menu_download_and_play);
        assertTrue(host.waitFor(() -> shown(R.id.pause) && cache().isCached(url), 8000));
        longPress(R.string.audio_context_menu_stop);
        assertTrue(host.waitFor(() -> shown(R.id.play), 8000));
        option(R.id.delete);
        assertTrue(await(R.id.status_text, app.getString(R.string.status_deleted)));
        assertFalse(cache().isCached(url));

        // The previous latch is already open; a new one holds the next download, and the volatile
        // field lets the handler thread see it.
        gate = new CountDownLatch(1);
        option(R.id.download);
        assertTrue(downloading());
        // Cancelling while the body is held shows the CANCELLED label and hides the bar.
        longPress(R.string.audio_context_menu_cancel_download);
        assertTrue(await(R.id.status_text, label(CacheState.CANCELLED)));
        assertFalse(shown(R.id.download_progress));
    }

    @Test
    public void playbackAndNavigationItemsOfTheMenu() throws Exception {
        start(1);
        longPress(R.string.audio_context_menu_stream);
        assertTrue(host.waitFor(() -> shown(R.id.pause), 8000));
        // 1.5 s of playback gives a nonzero position in both the bar and the cache, so the rewind
        // below has something to reset.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        SeekBar bar = activity.findViewById(R.id.seekbar);
        assertTrue(bar.getProgress() > 0 && cache().getPosition(playlist.getItem(1).getUri()) > 0);
        option(R.id.rewind);
        assertEquals(0, bar.getProgress());
        assertEquals(0, player().getPosition());
        assertEquals(0, cache().getPosition(playlist.getItem(1).getUri()));

        // A new intent for track 0 switches the shown track without a new activity;
        // goto_current_track then returns to the playing track 1.
        controller.newIntent(new Intent(activity.getIntent()).putExtra("TRACK_INDEX", 0));
        assertEquals("1 of " + playlist.size(), text(R.id.track_text));
        option(R.id.goto_current_track);
        assertEquals("2 of " + playlist.size(), text(R.id.track_text));
        option(R.id.stop);
        assertTrue(host.waitFor(() -> shown(R.id.play) && !player().isPlaying(), 8000));

        // The options menu of this screen has no share item at all.
        assertNull(option(0).findItem(R.id.share));
        option(R.id.preferences);
        assertEquals(PodcastPreferences.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        option(R.id.about);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void playStartsALiveStream() throws Exception {
        // The last index is the live stream appended after the feed's episodes in setUp.
        start(playlist.size() - 1);
        activity.findViewById(R.id.play).performClick();
        assertTrue(host.waitFor(() -> shown(R.id.pause) && player().isPlaying(), 8000));
        assertEquals(playlist.size() - 1, player().getCurrentIndex());
    }

    @Test
    public void withoutATrackIndexTheMenusStillBuild() throws Exception {
        // With no track index, download is hidden but the long press is still handled.
        start(-1);
        assertFalse(option(0).findItem(R.id.download).isVisible());
        assertTrue(activity.findViewById(R.id.buttons).performLongClick());
    }

    @Test
    public void upReturnsToTheList() throws Exception {
        start(1);
        assertTrue((activity.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // Selecting android.R.id.home, as the action bar's up button does, must finish the screen.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }
}
