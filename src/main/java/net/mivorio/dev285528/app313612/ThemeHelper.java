/*
 * Answers every feature query with false, whatever the context or key, so callers always take
 * their switched-off path.
 */
package net.mivorio.dev285528.app313612;

import android.content.Context;

/** The app's feature switches, read by name. */
public class ThemeHelper {

    /**
     * Whether the named option is on. The only key is "gallery", a home gallery of screens that top-level
     * screens would show "up" to; this app has none, so every option is off.
     */
    public boolean resolve(Context context, String key) {
        return false;
    }
}
