/*
 * Static helpers for the screens' action bars, built around two parallel tables: a screen's fully
 * qualified class name gives an index, and that index picks its title and its row in the bar's
 * drop-down list. A screen looks up its index, sets up the bar and list with it, reselects it on
 * coming back to the front, and routes menu clicks through handleMenuItem. SCREENS and TITLES must
 * stay the same length and order, since every lookup uses one index into both.
 */
package net.mivorio.dev285528.app313612;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ArrayAdapter;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

/**
 * The action bar every screen shares. The top-level screens are listed in a table; a screen's index in it
 * picks its title, and the bar's list navigation over the table switches between the screens.
 */
final class ActionBarHelper {

    /** The top-level screens, by class name, in list-navigation order. */
    static final String[] SCREENS = {
            "net.mivorio.dev285528.app313612.Podcast7896",
            "net.mivorio.dev285528.app313612.Podcast7897",
            "net.mivorio.dev285528.app313612.Podcast7899",
            "net.mivorio.dev285528.app313612.Rss52444",
            "net.mivorio.dev285528.app313612.Website202721",
            "net.mivorio.dev285528.app313612.Website202722",
            "net.mivorio.dev285528.app313612.Website202723",
            "net.mivorio.dev285528.app313612.Website202724"};

    /** The title of each screen in SCREENS. */
    static final int[] TITLES = {
            R.string.Podcast7896_title,
            R.string.Podcast7897_title,
            R.string.Podcast7899_title,
            R.string.Rss52444_title,
            R.string.Website202721_title,
            R.string.Website202722_title,
            R.string.Website202723_title,
            R.string.Website202724_title};

    private ActionBarHelper() {
    }

    /** The calling screen's index in the table, -1 if it is not listed. */
    static int getScreenIndex(Activity activity) {
        // Matches on getClass().getName(), so a subclass of a listed screen gets -1 and with it
        // the app-name title.
        return findActivityIndex(activity, activity.getClass().getName());
    }

    /** The index of the named screen in the table, -1 if it is not listed. */
    static int findActivityIndex(Context context, String className) {
        // Linear scan with exact string equality; for the full name of Rss52444 the result is 3.
        for (int i = 0; i < SCREENS.length; i++) {
            if (SCREENS[i].equals(className)) {
                return i;
            }
        }
        return -1;
    }

    /** The title of the screen at index; the app name for an index that is not listed. */
    static String getScreenTitle(Context context, int index) {
        // Guards both ends, so the -1 of a failed lookup falls back to the app name instead of
        // throwing.
        if (index < 0 || index >= TITLES.length) {
            return context.getString(R.string.app_name);
        }
        return context.getString(TITLES[index]);
    }

    /** Sub-screens (and all screens, when a home gallery is on) show home as up. */
    static void setupActionBar(ActionBar bar, boolean subScreen, boolean galleryOn) {
        // Otherwise the bar keeps its default home settings.
        if (subScreen || galleryOn) {
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setHomeButtonEnabled(true);
        }
    }

    /** Shows the list navigation over the table with the screen at index selected; does nothing if it is not listed. */
    static void showScreenList(ActionBar bar, int index) {
        if (index < 0) {
            return;
        }
        // The themed context gives the spinner rows the bar's own styling.
        Context context = bar.getThemedContext();
        // Built from TITLES in table order, so row i matches SCREENS[i].
        String[] titles = new String[TITLES.length];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = getScreenTitle(context, i);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.sherlock_spinner_item, titles);
        adapter.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
        // The selected row already shows the screen name, so the plain title is hidden.
        bar.setDisplayShowTitleEnabled(false);
        bar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        // The listener is handed the index of the screen this bar belongs to.
        bar.setListNavigationCallbacks(adapter, new ScreenNavigationListener(context, index));
        // Selects the caller's own row so the spinner does not show the first screen.
        bar.setSelectedNavigationItem(index);
    }

    /** Marks the screen at index as selected again when it comes back to the front. */
    static void updateActionBar(ActionBar bar, int index) {
        // Bars never switched to list mode, such as those of unlisted screens, are left alone.
        if (index >= 0 && bar.getNavigationMode() == ActionBar.NAVIGATION_MODE_LIST) {
            bar.setSelectedNavigationItem(index);
        }
    }

    static void setTitle(ActionBar bar, String title) {
        bar.setTitle(title);
    }

    /** Adds the items every options menu has: About. */
    static void addMenuItems(MenuInflater inflater, Menu menu, boolean flag) {
        inflater.inflate(R.menu.app_options_menu, menu);
    }

    /** About opens the about dialog (id 0), home (up) finishes the screen; returns false for other items. */
    static boolean handleMenuItem(Activity activity, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.about:
                // The activity's onCreateDialog receives id 0 the first time this runs.
                activity.showDialog(0);
                return true;
            case android.R.id.home:
                // Up behaves like back: the screen closes and the one below it in the task shows.
                activity.finish();
                return true;
            default:
                // False lets the caller go on to handle its own menu items.
                return false;
        }
    }

    /** An intent that opens the screen, bringing an instance already in the task back to the top. */
    static Intent createIntent(Context context, Class<?> type) {
        // If the screen is already in the task, the screens stacked above it are closed.
        return new Intent(context, type).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }
}
