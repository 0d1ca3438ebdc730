/*
 * A holder with a private constructor and one static hook whose body is empty, so calling it has
 * no effect.
 */
package net.mivorio.dev285528.app313612;

import android.app.Activity;

/** App-wide touches applied at the end of a top-level screen's onCreate. */
final class UiHelper {

    private UiHelper() {
    }

    /** Nothing in the app asks for more than the screen's own setup, so this changes nothing. */
    static void initialize(Activity activity) {
    }
}
