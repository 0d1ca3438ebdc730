/*
 * Makes one pager page per cursor row. getCount follows the cursor's row count, or 0 without a
 * cursor, and getItem moves the shared cursor to the page's row before handing it to
 * createFragment.
 */
package net.mivorio.dev285528.app313612;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/** A pager page per row of a Cursor. */
abstract class CursorFragmentAdapter extends FragmentStatePagerAdapter {
    private final Cursor cursor;

    CursorFragmentAdapter(Context context, FragmentManager fm, Cursor cursor) {
        super(fm);
        this.cursor = cursor;
    }

    /** The page for the row the cursor stands on. */
    public abstract Fragment createFragment(Cursor cursor);

    @Override
    public Fragment getItem(int position) {
        // The cursor is moved again for every page, so createFragment must read its values at once
        // and not keep the cursor.
        cursor.moveToPosition(position);
        return createFragment(cursor);
    }

    @Override
    public int getCount() {
        return cursor == null ? 0 : cursor.getCount();
    }
}
