package net.mivorio.dev285528.app313612;

import android.app.Activity;

/** Stand-in for the ad service's setting whether a banner slides away after 20 s (AnimatedBanner): off. */
final class BannerAutoHideCheck {

    static boolean isAutoHideEnabled(Activity activity) {
        return false;
    }
}
