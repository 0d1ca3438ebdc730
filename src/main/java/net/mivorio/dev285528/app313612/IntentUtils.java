package net.mivorio.dev285528.app313612;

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
}
