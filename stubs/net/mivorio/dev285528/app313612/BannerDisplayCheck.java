package net.mivorio.dev285528.app313612;

import android.app.Activity;

/** Stand-in for the ad service's check whether a banner may show (AnimatedBanner); the app shows none. */
final class BannerDisplayCheck {

    static boolean canShow(Activity activity) {
        return false;
    }
}
