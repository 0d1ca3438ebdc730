/*
 * Connects a Website202724 screen's WebView prompts to that screen. The location prompt reads the
 * screen's geolocationEnabled field each time it fires, so a change to that field applies to the
 * next request.
 */
package net.mivorio.dev285528.app313612;

import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;

/** Answers the pages' location requests with the screen's geolocation setting, without remembering it. */
final class Website202724ChromeClient extends WebChromeClient {
    final Website202724 activity;

    /**
     * Reachable only through the two-argument constructor below.
     */
    private Website202724ChromeClient(final Website202724 activity) {
        this.activity = activity;
    }

    /**
     * The byte argument is ignored; it only selects this constructor.
     */
    Website202724ChromeClient(final Website202724 activity, final byte marker) {
        this(activity);
    }

    @Override
    public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        // The final false tells WebView not to retain the answer, so the origin's next request
        // prompts again.
        callback.invoke(origin, activity.geolocationEnabled, false);
    }
}
