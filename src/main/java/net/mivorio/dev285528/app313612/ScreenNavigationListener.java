/*
 * Maps a list position to a class name in ActionBarHelper.SCREENS, loads that class by name and
 * starts it with an intent from ActionBarHelper.createIntent.
 */
package net.mivorio.dev285528.app313612;

import android.content.Context;

import com.actionbarsherlock.app.ActionBar;

/**
 * Starts the top-level screen picked in the action bar's list navigation. Picking the screen the bar belongs
 * to (which the bar also reports when it selects that screen itself) does nothing.
 */
final class ScreenNavigationListener implements ActionBar.OnNavigationListener {
    final Context context;
    final int current;

    ScreenNavigationListener(final Context context, final int current) {
        this.context = context;
        this.current = current;
    }

    @Override
    public final boolean onNavigationItemSelected(final int position, final long id) {
        if (position == current) {
            // Returning false reports the selection as not handled.
            return false;
        }
        try {
            context.startActivity(ActionBarHelper.createIntent(context, Class.forName(ActionBarHelper.SCREENS[position])));
        } catch (ClassNotFoundException e) {
            // A name that isn't a loadable class leaves the user on the current screen.
            return false;
        }
        return true;
    }
}
