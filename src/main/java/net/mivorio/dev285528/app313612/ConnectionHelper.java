/*
 * Answers, from the system's active network, whether the device is on a connected Wi-Fi network.
 */
package net.mivorio.dev285528.app313612;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

final class ConnectionHelper {

    private ConnectionHelper() {
    }

    /**
     * True when the active network is a connected Wi-Fi network.
     */
    static boolean isWifiConnected(Context context) {
        // getActiveNetworkInfo returns null when there is no network at all, and the null check
        // turns that into false; mobile data also gives false.
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
