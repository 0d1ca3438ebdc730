/*
 * Runs every test on each of the three podcast list screens under Robolectric, with feeds served
 * by FeedHost and services run through AppHost. openScreen builds the screen and waits until its
 * four rows and cache service exist. Tests act through context-menu groups, options items and
 * clicks, then call host to run the services those started and poll for the results. Playlist,
 * cache service and manager status are read by reflection from the screen's fields and its manager
 * class. Context menus are rebuilt on each query, so their groups show the current playback and
 * cache state.
 */
package net.mivorio.dev285528.app313612;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.android.internal.view.menu.ContextMenuBuilder;
import com.android.internal.view.menu.MenuBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/**
 * What the podcast list screens do, each run on the three screens: the list from the feeds, refresh/save/reload,
 * opening episodes, the controls, the long-press menu, the options and track info. The services run as the
 * app's host runs them (AppHost), the feeds come from stubs/feeds (FeedHost).
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ListScreensTest {

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> screens() {
        // The same three screen names as the episode test; each becomes the class name under the
        // app package.
        return Arrays.asList(new Object[][] {{"Podcast7896"}, {"Podcast7897"}, {"Podcast7899"}});
    }

    private final String screen;
    private final Application app = RuntimeEnvironment.getApplication();
    private AppHost host;
    private ActivityController<? extends SherlockListActivity> controller;
    private SherlockListActivity activity;

    public ListScreensTest(String screen) {
        this.screen = screen;
    }

    @Before
    public void openScreen() throws Exception {
        // Safe to call in every setup because start() keeps an already running server; nothing in
        // this class stops it.
        FeedHost.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the device's player: every source plays for 60 s
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        host = new AppHost();
        // setup() drives the screen through create, start and resume.
        controller = Robolectric.buildActivity(
                Class.forName(app.getPackageName() + "." + screen).asSubclass(SherlockListActivity.class)).setup();
        activity = controller.get();
        // Four rows means the feed has expanded and the configured track follows it; the cache
        // must also be bound before any test reads cached state.
        assertTrue(host.waitFor(() -> list().getAdapter() != null && list().getAdapter().getCount() == 4
                && cache() != null, 10000));
    }

    @Test
    public void opensWithTheFeedEpisodesAndTheConfiguredTrackInRows() {
        String[] titles = app.getResources().getStringArray(
                app.getResources().getIdentifier(screen + "_track_titles", "array", app.getPackageName()));
        View first = row(0);
        // Row 0 comes from the feed, so its title is not the first entry of the screen's
        // track-title array, while row 3 carries the second entry.
        assertFalse(titles[0].equals(text(first, R.id.title)));
        assertTrue(text(first, R.id.date).length() > 0);
        assertTrue(text(first, R.id.description).startsWith("0:01 - "));
        assertEquals(titles[1], text(row(3), R.id.title));
        // Nothing plays yet, so the play marker is invisible.
        assertEquals(View.INVISIBLE, first.findViewById(R.id.play_marker).getVisibility());

        select(0, 12);  // download
        assertTrue(host.waitFor(() -> cache().getState(playlist().getUri(0)) == CacheState.DOWNLOADED, 10000));
        assertEquals("Downloaded", text(row(0), R.id.status));
        select(0, 15);  // play
        assertTrue(host.waitFor(() -> service().isPlaying(), 5000));
        ImageView marker = row(0).findViewById(R.id.play_marker);
        assertEquals(View.VISIBLE, marker.getVisibility());
        assertEquals(R.drawable.indicator_playing, shadowOf(marker.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void refreshReexpandsAndSavesLeavingSavesAndComingBackReloads() {
        File saved = app.getFileStreamPath(screen + "_playlist.json");
        // The file must exist after setup and be removed, so that its return proves the refresh
        // saved it.
        assertTrue(saved.delete());
        Menu menu = optionsMenu();
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.refresh));
        // During refresh the item carries an action view; it is cleared when the refresh ends.
        assertNotNull(menu.findItem(R.id.refresh).getActionView());
        assertTrue(host.waitFor(() -> saved.exists() && menu.findItem(R.id.refresh).getActionView() == null, 10000));

        // Kept by reference: a reload creates a new Playlist, so an identity change below shows it
        // happened.
        Playlist before = playlist();
        // the refresh left SAVED behind; cleared, so that the wait below is for the save that leaving makes
        app.getSharedPreferences(app.getPackageName() + "." + screen + ".PlaylistManager", 0).edit().clear().commit();
        controller.pause().stop();
        // peek leaves the SAVE intent queued, so host can still run it.
        assertTrue(shadowOf(app).peekNextStartedService().getAction().endsWith("PlaylistManager.action.SAVE"));
        // Reads the status through the screen's own manager class, e.g.
        // Podcast7897_PlaylistManager for Podcast7897.
        assertTrue(host.waitFor(() -> status() == ErrorType.SAVED, 5000));
        controller.restart().start().resume();
        assertTrue(shadowOf(app).peekNextStartedService().getAction().endsWith("PlaylistManager.action.LOAD"));
        assertTrue(host.waitFor(() -> playlist() != before, 5000));
        assertEquals(4, playlist().size());
        assertEquals(before.getItem(0).getTitle(), playlist().getItem(0).getTitle());
    }

    @Test
    public void aRowOpensItsEpisodeAndGotoCurrentTrackOpensThePlayingOne() {
        // A row click starts the episode screen with the row as TRACK_INDEX and the whole
        // four-item playlist.
        shadowOf(list()).performItemClick(1);
        Intent episode = shadowOf(activity).getNextStartedActivity();
        assertEquals(app.getPackageName() + "." + screen + "_Episode", episode.getComponent().getClassName());
        assertEquals(1, episode.getIntExtra("TRACK_INDEX", -1));
        assertEquals(4, ((Playlist) episode.getParcelableExtra("PLAYLIST")).size());

        select(2, 14);  // stream
        assertTrue(host.waitFor(() -> service().isPlaying(), 5000));
        Menu menu = optionsMenu();
        assertTrue(menu.findItem(R.id.goto_current_track).isVisible());
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.goto_current_track));
        // Track 2 was started by the stream entry above, so goto_current_track opens index 2.
        assertEquals(2, shadowOf(activity).getNextStartedActivity().getIntExtra("TRACK_INDEX", -1));
    }

    @Test
    public void theControlsDrivePlaybackAndTheTimeFollowsIt() {
        select(0, 14);  // stream
        assertTrue(host.waitFor(() -> service().isPlaying(), 5000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // 3 s of looper time must move the bar at least 2000 ms.
        assertTrue(((SeekBar) activity.findViewById(R.id.seekbar)).getProgress() >= 2000);
        String time = ((TextView) activity.findViewById(R.id.time_current)).getText().toString();
        // Any whole second from 0:01 to 0:09 passes.
        assertTrue(time, time.matches("0:0[1-9]"));

        // click() also runs the started services, so the pause has taken effect before the next
        // check.
        click(R.id.pause);
        assertTrue(service().isPaused());
        View current = activity.findViewById(R.id.time_current);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // After 600 ms the paused time has blinked off, and the row marker shows the paused
        // drawable.
        assertEquals(View.INVISIBLE, current.getVisibility());
        assertEquals(R.drawable.indicator_paused,
                shadowOf(((ImageView) row(0).findViewById(R.id.play_marker)).getDrawable()).getCreatedFromResId());
        click(R.id.play);
        assertTrue(host.waitFor(() -> service().isPlaying(), 5000));
        assertEquals(View.VISIBLE, current.getVisibility());
        click(R.id.next);
        assertTrue(host.waitFor(() -> service().getCurrentIndex() == 1 && service().isPlaying(), 5000));
        click(R.id.prev);
        assertTrue(host.waitFor(() -> service().getCurrentIndex() == 0 && service().isPlaying(), 5000));
        click(R.id.stop);
        assertFalse(service().isPlaying() || service().isPaused());
    }

    @Test
    public void theLongPressMenuOffersWhatTheStateAllowsAndEachEntryActs() {
        String uri = playlist().getUri(1);
        // Offered for a row that is neither cached nor playing: download and play, download,
        // stream and share, as group ids in menu order.
        assertEquals(Arrays.asList(11, 12, 14, 4), groups(1));
        select(1, 11);  // download and play
        assertTrue(host.waitFor(() -> cache().isCached(uri) && service().isPlaying(), 10000));
        assertTrue(service().isPlayingFromCache());
        assertEquals(1, service().getCurrentIndex());
        // Two seconds of playback put the row in its playing state before the menu is read again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // While it plays, the menu offers pause, stop, rewind, delete and share.
        assertEquals(Arrays.asList(16, 17, 18, 19, 4), groups(1));
        select(1, 16);  // pause
        assertTrue(service().isPaused());
        // Once paused, play (15) replaces pause (16).
        assertEquals(Arrays.asList(15, 17, 18, 19, 4), groups(1));
        select(1, 18);  // rewind
        assertEquals(0, service().getPosition());
        select(1, 17);  // stop
        assertFalse(service().isPaused());
        select(1, 19);  // delete
        assertTrue(host.waitFor(() -> !cache().isCached(uri), 5000));

        select(1, 4);  // share
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(playlist().getItem(1).getTitle()));

        // Forced to DOWNLOADING; the menu then offers only cancel download and share.
        cache().setState(uri, CacheState.DOWNLOADING);  // as while FileDownloader fetches it
        assertEquals(Arrays.asList(13, 4), groups(1));
        // Item 0 is the cancel entry, group 13, as the preceding assertion shows.
        activity.onContextItemSelected(contextMenu(1).getItem(0));  // cancel download
        Intent cancel = shadowOf(app).getNextStartedService();
        assertEquals(app.getPackageName() + ".FileDownloader.action.CANCEL", cancel.getAction());
        // Both the action and the extra key carry the package name, and the extra names the row's
        // URI.
        assertEquals(uri, cancel.getStringExtra(app.getPackageName() + ".extra.FROM_URI"));
    }

    @Test
    public void optionsStopPreferencesRepeatKeptAcrossReloadAndAbout() {
        select(0, 14);
        assertTrue(host.waitFor(() -> service().isPlaying(), 5000));
        Menu menu = optionsMenu();
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.stop));
        // The stop item starts a service intent; it must be run before playback is checked.
        host.runStartedServices();
        assertFalse(service().isPlaying());

        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.preferences));
        assertEquals(PodcastPreferences.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.repeat_mode_all));
        assertEquals(RepeatMode.ALL_TRACKS, service().getRepeatMode());
        // The mode is stored by its enum name in the preferences named below.
        assertEquals("ALL_TRACKS", app.getSharedPreferences("net.mivorio.dev285528.app313612.SoundBoardActivity",
                Context.MODE_PRIVATE).getString("REPEAT_MODE", null));
        Playlist before = playlist();
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.refresh));
        assertTrue(host.waitFor(() -> playlist() != before, 10000));
        // The playlist rebuilt by refresh keeps ALL_TRACKS.
        assertEquals(RepeatMode.ALL_TRACKS, playlist().getRepeatMode());

        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.about));
        // The about item shows dialog 0.
        assertEquals(Integer.valueOf(0), shadowOf(activity).getLastShownDialogId());
    }

    @Test
    public void theRepeatBoxCyclesOneAllOff() {
        // Each click advances one step: ONE_TRACK, then ALL_TRACKS, then OFF, checked alternately
        // on the service and the playlist.
        click(R.id.indicator_repeat_box);
        assertEquals(RepeatMode.ONE_TRACK, service().getRepeatMode());
        click(R.id.indicator_repeat_box);
        assertEquals(RepeatMode.ALL_TRACKS, playlist().getRepeatMode());
        click(R.id.indicator_repeat_box);
        assertEquals(RepeatMode.OFF, service().getRepeatMode());
    }

    @Test
    public void trackInfoShowsTheProgressDialogThenTheItemsInfo() {
        AudioItem item = playlist().getItem(3);  // 7896: a file on the web, 7897: an asset, 7899: a live stream
        // The entry is added by hand with group 6 and id 3; the screen still handles it, showing
        // dialog 3 first and then dialog 2 once the info has loaded.
        assertTrue(activity.onContextItemSelected(contextMenu(3).add(6, 3, 0, "")));  // an entry not offered here
        assertEquals(Integer.valueOf(3), shadowOf(activity).getLastShownDialogId());
        assertTrue(host.waitFor(() -> Integer.valueOf(2).equals(shadowOf(activity).getLastShownDialogId()), 10000));
        Dialog info = shadowOf(activity).getDialogById(2);
        assertEquals(item.getTitle(), ((TextView) info.findViewById(R.id.title_text)).getText().toString());
        assertEquals(item.getDescription(), ((TextView) info.findViewById(R.id.description_text)).getText().toString());
        // Both fields are cleared once the info dialog is shown.
        assertNull(ReflectionHelpers.getField(activity, "trackInfoTask"));
        assertNull(ReflectionHelpers.getField(activity, "trackInfoItem"));

        activity.onContextItemSelected(contextMenu(3).add(6, 3, 0, ""));
        // Recreating while the info loads gives a new activity; the info must still reach dialog 2
        // in it.
        activity = controller.recreate().get();  // turned while the info loads
        activity.showDialog(3);  // as the platform restores it, before the list has loaded again
        assertTrue(host.waitFor(() -> Integer.valueOf(2).equals(shadowOf(activity).getLastShownDialogId()), 10000));
    }

    private ListView list() {
        return activity.getListView();
    }

    private Playlist playlist() {
        return ReflectionHelpers.getField(activity, "playlist");
    }

    private ErrorType status() {
        // The class loader is taken from one screen's manager class, and the name picks the
        // manager of the screen under test.
        return ReflectionHelpers.callStaticMethod(Podcast7896_PlaylistManager.class.getClassLoader(),
                app.getPackageName() + "." + screen + "_PlaylistManager", "readStatus",
                ReflectionHelpers.ClassParameter.from(android.content.ContextWrapper.class, app));
    }

    private SoundboardService service() {
        return host.get(SoundboardService.class);
    }

    private AudioCacheService cache() {
        // The field name differs: Podcast7896 calls it cacheService, the other screens
        // audioCacheService.
        return ReflectionHelpers.getField(activity, screen.equals("Podcast7896") ? "cacheService" : "audioCacheService");
    }

    private View row(int position) {
        // A null convertView makes the adapter build a new row, so it reflects the current state.
        return list().getAdapter().getView(position, null, list());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        host.runStartedServices();
    }

    private Menu optionsMenu() {
        Menu menu = new MenuBuilder(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }

    private ContextMenuBuilder contextMenu(int position) {
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        // The row position serves as both position and id; the target view is null.
        activity.onCreateContextMenu(menu, list(), new AdapterView.AdapterContextMenuInfo(null, position, position));
        return menu;
    }

    private List<Integer> groups(int position) {
        ContextMenuBuilder menu = contextMenu(position);
        Integer[] groups = new Integer[menu.size()];
        for (int i = 0; i < groups.length; i++) {
            // Group ids in menu order, so the assertions also check the order of the entries.
            groups[i] = menu.getItem(i).getGroupId();
        }
        return Arrays.asList(groups);
    }

    private void select(int position, int group) {
        ContextMenuBuilder menu = contextMenu(position);
        MenuItem chosen = null;
        for (int i = 0; i < menu.size(); i++) {
            // If several entries share the group, the last one is chosen.
            if (menu.getItem(i).getGroupId() == group) {
                chosen = menu.getItem(i);
            }
        }
        assertNotNull("no entry " + group, chosen);
        // The screen must report the item as handled; the services it started are then run and
        // host idles so the tests can check the outcome directly.
        assertTrue(activity.onContextItemSelected(chosen));
        host.runStartedServices();
        host.idle();
    }
}
