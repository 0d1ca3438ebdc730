/*
 * Background service that turns a saved cache file back into an AudioCacheMap and hands it on by
 * broadcast. The reply always echoes FILENAME so a receiver can tell which file it answers, and
 * carries the map only with LOADED.
 */
package net.mivorio.dev285528.app313612;

import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;
import android.os.Parcel;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads the cache file named by FILENAME (written by AudioCacheSaver) and broadcasts LOADED with
 * the map, or ERROR. A file not written yet loads as an empty map.
 */
public class AudioCacheLoader extends IntentService {

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("net.mivorio.dev285528.app313612.extra.FILENAME");
        Intent result = new Intent();
        result.addCategory(Intent.CATEGORY_DEFAULT);
        result.putExtra("net.mivorio.dev285528.app313612.extra.FILENAME", filename);
        try {
            AudioCacheMap map = new AudioCacheMap();
            File file = getFileStreamPath(filename);
            if (file.exists()) {
                // Sized from the file length; readFully fills the whole array or throws
                // EOFException, which is an IOException.
                byte[] data = new byte[(int) file.length()];
                DataInputStream in = new DataInputStream(new FileInputStream(file));
                try {
                    in.readFully(data);
                } finally {
                    in.close();
                }
                Parcel parcel = Parcel.obtain();
                parcel.unmarshall(data, 0, data.length);
                // Unmarshalling leaves the position at the end, so it is rewound before the map is
                // read.
                parcel.setDataPosition(0);
                map = (AudioCacheMap) AudioCacheMap.CREATOR.createFromParcel(parcel);
                parcel.recycle();
            }
            // Set after loading, so the path stored in the file is replaced by the current
            // podcasts folder; a null folder leaves the path empty.
            map.setDirectory(getExternalFilesDir(Environment.DIRECTORY_PODCASTS));
            result.setAction("net.mivorio.dev285528.app313612.AudioCacheLoader.broadcast.LOADED");
            result.putExtra("net.mivorio.dev285528.app313612.extra.AUDIO_CACHE", map);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            result.setAction("net.mivorio.dev285528.app313612.AudioCacheLoader.broadcast.ERROR");
        }
        sendBroadcast(result);
    }
}
