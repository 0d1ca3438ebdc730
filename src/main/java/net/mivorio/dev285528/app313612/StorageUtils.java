/*
 * Both checks read Environment.getExternalStorageState each time they are called, so their results
 * follow storage as it is mounted or removed.
 */
package net.mivorio.dev285528.app313612;

import android.os.Environment;

/**
 * Storage tests for the download cache.
 */
final class StorageUtils {

    private StorageUtils() {
    }

    /**
     * External storage can be read: downloaded files can be played.
     */
    static boolean isExternalStorageAvailable() {
        String state = Environment.getExternalStorageState();
        // Read-only media still counts, so playing works even when downloading does not.
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    /**
     * External storage can be written: files can be downloaded or deleted.
     */
    static boolean isDownloadAllowed() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
