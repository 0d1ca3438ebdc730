/*
 * Builds the shell's screens under Robolectric and checks them through their callbacks and
 * shadows. The action bar's list navigation starts another screen, and the web screens turn a page
 * extra into a bundled asset URL. The options menu reaches the About dialog, and the play-mode
 * preference's summary follows its value. Every test builds its activity fresh, and Robolectric
 * gives each test a new application with empty shared preferences, which the play-mode default
 * test relies on.
 */
package net.mivorio.dev285528.app313612;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

/** The app shell: switching screens, the web screens' pages, About, and the play-mode setting. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    /**
     * Extra naming the page a web screen shows; its value is appended to that screen's own asset
     * folder.
     */
    private static final String PAGE = "net.mivorio.dev285528.app313612.NAVIGATION_PAGE";

    @Test
    public void pickingAListEntryStartsThatScreenAndTheScreenReselectsItselfOnStart() {
        ActivityController<Website202721> controller = Robolectric.buildActivity(Website202721.class).setup();
        Website202721 activity = controller.get();
        ActionBar bar = activity.getActionBar();
        assertEquals(ActionBar.NAVIGATION_MODE_LIST, bar.getNavigationMode());
        // Index 4 is this screen's own entry, selected when it starts.
        assertEquals(4, bar.getSelectedNavigationIndex());

        bar.setSelectedNavigationItem(5);
        // Lets queued main-looper work run before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Website202722.class.getName(), started.getComponent().getClassName());

        // Choosing entry 5 left the bar at 5; a full stop and restart must put this screen's own
        // index back.
        controller.pause().stop().restart().start().resume();
        assertEquals(4, bar.getSelectedNavigationIndex());
    }

    @Test
    public void navigationPageExtraLoadsTheBundledPage() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Website202722.class).putExtra(PAGE, "/links.html");
        Website202722 activity = Robolectric.buildActivity(Website202722.class, intent).setup().get();
        assertEquals("file:///android_asset/Website202722/links.html", loadedUrl(activity));
        // Opening the asset proves the loaded URL names a file that is really bundled, because
        // open throws IOException otherwise.
        activity.getAssets().open("Website202722/links.html").close();
    }

    @Test
    public void missingOrEmptyPageExtraLoadsTheConfiguredBundledPage() throws Exception {
        // An absent extra and an empty string must both fall back to index.html.
        Intent[] intents = {new Intent(RuntimeEnvironment.getApplication(), Website202724.class),
                new Intent(RuntimeEnvironment.getApplication(), Website202724.class).putExtra(PAGE, "")};
        for (Intent intent : intents) {
            Website202724 activity = Robolectric.buildActivity(Website202724.class, intent).setup().get();
            assertEquals("file:///android_asset/Website202724/index.html", loadedUrl(activity));
        }
        RuntimeEnvironment.getApplication().getAssets().open("Website202724/index.html").close();
    }

    @Test
    public void aboutFromTheMenuOpensTheAboutDialog() {
        Website202723 activity = Robolectric.buildActivity(Website202723.class).setup().get();
        Menu menu = new RoboMenu(activity);
        // The options menu is built into a RoboMenu by hand so its items can be found and selected
        // directly.
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.about));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Version 4.0.10", ((TextView) dialog.findViewById(R.id.app_version)).getText().toString());
        assertEquals("Build 4.0.10/311", ((TextView) dialog.findViewById(R.id.build_version)).getText().toString());
    }

    @Test
    public void chosenPlayModeShowsAsSummaryAndIsReadBack() {
        PodcastPreferences activity = Robolectric.buildActivity(PodcastPreferences.class).setup().get();
        @SuppressWarnings("deprecation")
        ListPreference mode = (ListPreference) activity.findPreference("DEFAULT_PLAY_MODE");
        // Nothing is stored yet, so the summary shows the default, Stream.
        assertEquals("Stream", mode.getSummary().toString());

        mode.setValue(PlayMode.DOWNLOAD_AND_PLAY.name());
        // Lets the preference's change handling run before the summary is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Download and play", mode.getSummary().toString());
        assertEquals(PlayMode.DOWNLOAD_AND_PLAY, PodcastPreferences.getDefaultPlayMode(activity));
    }

    @Test
    public void upInTheSettingsFinishesThem() {
        PodcastPreferences activity = Robolectric.buildActivity(PodcastPreferences.class).setup().get();
        // Goes two levels up from the home icon to the view that takes the up click.
        View up = (View) activity.findViewById(android.R.id.home).getParent().getParent();
        assertTrue(up.isEnabled());
        up.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void playModeIsStreamWhenNothingIsStoredAndAStoredNameThatIsNoPlayModeThrows() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(PlayMode.STREAM, PodcastPreferences.getDefaultPlayMode(context));
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("DEFAULT_PLAY_MODE", "SHUFFLE").commit();
        // SHUFFLE is no PlayMode name; the getter is expected to throw instead of falling back to
        // Stream.
        assertThrows(IllegalArgumentException.class, () -> PodcastPreferences.getDefaultPlayMode(context));
    }

    private static String loadedUrl(Activity activity) {
        // Reads the URL last handed to the screen's webView1 from its Robolectric shadow.
        return shadowOf((WebView) activity.findViewById(R.id.webView1)).getLastLoadedUrl();
    }
}
