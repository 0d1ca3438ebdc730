/*
 * onHandleIntent reads the item, its folder and the type, builds a media store row (title, MIME
 * type and the flag for that type), opens the source through open and copies it in 8 KB chunks.
 * From Android Q, the media store makes the file under a relative path and returns a stream to it.
 * Earlier versions write the file directly in the public folder and store its path in DATA. An
 * IOException or SecurityException leaves the result as ERROR. A broadcast is sent on every path,
 * so listeners always hear back.
 */
package net.mivorio.dev285528.app313612;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * An {@link android.app.IntentService} that sets a playlist item (an asset of the playlist's folder, a file, or
 * a web address) as the default ringtone, notification or alarm sound: it adds a media store entry in the public
 * folder of that type, copies the audio into it, makes it the default, and broadcasts RINGTONE_SET or ERROR.
 */
public class SetRingtoneService extends IntentService {

    private static final String PREFIX = "net.mivorio.dev285528.app313612.SetRingtoneService.";
    public static final String EXTRA_AUDIO_ITEM = PREFIX + "AUDIO_ITEM";
    public static final String EXTRA_AUDIO_FOLDER = PREFIX + "AUDIO_FOLDER";
    public static final String EXTRA_RINGTONE_TYPE = PREFIX + "RINGTONE_TYPE";
    public static final String BROADCAST_RINGTONE_SET = PREFIX + "RINGTONE_SET";
    public static final String BROADCAST_ERROR = PREFIX + "ERROR";

    public SetRingtoneService() {
        super(SetRingtoneService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Starts as the error result; only a finished copy followed by the default change switches
        // it to RINGTONE_SET.
        String result = BROADCAST_ERROR;
        AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
        String folder = intent.getStringExtra(EXTRA_AUDIO_FOLDER);
        // A missing type means ringtone.
        int type = intent.getIntExtra(EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
        // No item or no URI skips straight to the error broadcast.
        if (item != null && item.getUri() != null) {
            try {
                // Any type other than notification or alarm uses the ringtones folder.
                String directory = (type == RingtoneManager.TYPE_NOTIFICATION) ? Environment.DIRECTORY_NOTIFICATIONS
                        : (type == RingtoneManager.TYPE_ALARM) ? Environment.DIRECTORY_ALARMS : Environment.DIRECTORY_RINGTONES;
                // The last URI segment names the copy; for example, .../sounds/bell.mp3 gives
                // bell.mp3.
                String name = Uri.parse(item.getUri()).getLastPathSegment();
                String mimeType = URLConnection.guessContentTypeFromName(name);
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
                values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType != null ? mimeType : "audio/*");
                // At most one of the three flags is true, and it matches the chosen type.
                values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
                values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
                values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
                values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);

                // add a media store entry in the public folder of that type, and copy the audio into it
                InputStream in = open(item, folder);
                Uri rowUri;
                OutputStream out;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // shared storage is the media store's: it makes the file
                    values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
                    values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
                    rowUri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                    // A failed insert gives no row and so no stream, which the null check below
                    // turns into an IOException.
                    out = (rowUri != null) ? getContentResolver().openOutputStream(rowUri) : null;
                } else {
                    File toDir = Environment.getExternalStoragePublicDirectory(directory);
                    // If the folder can't be made, the FileOutputStream below throws and the
                    // result stays ERROR.
                    toDir.mkdirs();
                    File toFile = new File(toDir, name);
                    values.put(MediaStore.MediaColumns.DATA, toFile.getAbsolutePath());
                    // Before Q, the row points at the file through its DATA path and is inserted
                    // before the bytes are written.
                    rowUri = getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(toFile.getAbsolutePath()), values);
                    out = new FileOutputStream(toFile);
                }
                try {
                    if (out == null) {
                        throw new IOException("No media store entry for " + name);
                    }
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                } finally {
                    in.close();
                    if (out != null) {
                        out.close();
                    }
                }

                // make it the default of its type
                RingtoneManager.setActualDefaultRingtoneUri(this, type, rowUri);
                result = BROADCAST_RINGTONE_SET;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }

        Intent broadcast = new Intent(result);
        // A receiver's filter must include the default category to match this broadcast.
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(broadcast);
    }

    /** The item's audio: a file of the playlist's assets folder, a web address, or a file path. */
    private InputStream open(AudioItem item, String folder) throws IOException {
        String uri = item.getUri();
        if (item.isAsset()) {
            // Asset paths are relative to the playlist folder when one is given: for example,
            // folder sounds and URI bell.mp3 give sounds/bell.mp3. A null or empty folder uses the
            // URI as it is.
            return getAssets().open((folder == null || folder.length() == 0) ? uri : folder + "/" + uri);
        }
        if (uri.startsWith("http://") || uri.startsWith("https://")) {
            // Web addresses are read straight from the network during the copy.
            return new URL(uri).openStream();
        }
        // file: URIs are reduced to their path; anything else is taken as a plain file path.
        return new FileInputStream(uri.startsWith("file:") ? Uri.parse(uri).getPath() : uri);
    }
}
