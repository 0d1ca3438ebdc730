/*
 * Routes links out of the app to system activities. openUrl always launches a view intent, while
 * openInSystem chooses dial or view from the link's scheme prefix and reports whether it handed
 * the link off.
 */
package net.mivorio.dev285528.app313612;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

final class IntentUtils {

    private IntentUtils() {
    }

    /** Opens the address in the app that shows it (the browser); throws ActivityNotFoundException if none. */
    static void openUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Hands phone (dial), mail, map and store links to the system; returns false for any other link, or when
     * no app takes it, so that the WebView keeps it.
     */
    static boolean openInSystem(Context context, String url) {
        Intent intent;
        // The prefix checks are case-sensitive, so a link such as "TEL:123" falls through to the
        // final branch and returns false.
        if (url.startsWith("tel:")) {
            intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
        } else if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("market:")) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        } else {
            return false;
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            return false;
        }
        return true;
    }
}
