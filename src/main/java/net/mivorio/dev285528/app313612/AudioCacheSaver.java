/*
 * Background service that writes an AudioCacheMap received in its start intent to a private file
 * and reports the outcome by broadcast, echoing FILENAME. It pairs with AudioCacheLoader, which
 * reads the same bytes back.
 */
package net.mivorio.dev285528.app313612;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the AUDIO_CACHE map to the private file named by FILENAME and broadcasts SAVED or ERROR.
 * The map parcels only strings and ints, so its marshalled parcel is the file's format.
 */
public class AudioCacheSaver extends IntentService {

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("net.mivorio.dev285528.app313612.extra.FILENAME");
        AudioCacheMap map = intent.getParcelableExtra("net.mivorio.dev285528.app313612.extra.AUDIO_CACHE");
        Intent result = new Intent();
        result.addCategory(Intent.CATEGORY_DEFAULT);
        result.putExtra("net.mivorio.dev285528.app313612.extra.FILENAME", filename);
        // Obtained outside the try so the finally recycles it on success and on error alike.
        Parcel parcel = Parcel.obtain();
        try {
            map.writeToParcel(parcel, 0);
            // MODE_PRIVATE replaces any earlier contents of the file.
            FileOutputStream out = openFileOutput(filename, MODE_PRIVATE);
            try {
                out.write(parcel.marshall());
            } finally {
                out.close();
            }
            // SAVED is set only after the stream closed without an exception.
            result.setAction("net.mivorio.dev285528.app313612.AudioCacheSaver.broadcast.SAVED");
        } catch (IOException e) {
            e.printStackTrace();
            result.setAction("net.mivorio.dev285528.app313612.AudioCacheSaver.broadcast.ERROR");
        } finally {
            parcel.recycle();
        }
        sendBroadcast(result);
    }
}
