/*
 * Runs the ringtone service end to end. A list screen loads its four-item playlist, and item 3 is
 * set as the notification sound through the screen's own method. The new default URI is then read
 * back through the content resolver to check the stored row and its bytes. A second request, sent
 * directly with an item whose url leads nowhere, must end in an error broadcast and leave the
 * alarm default unset. Progress is seen only through broadcasts whose action starts with P.
 */
package net.mivorio.dev285528.app313612;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;

/** Setting a list item as ringtone, notification or alarm sound, with the extras the list screens send. */
@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {

    /**
     * Prefix shared by the service's broadcast actions and its extra names; broadcasts() and
     * last() filter on it so that other broadcasts are ignored.
     */
    private static final String P = "net.mivorio.dev285528.app313612.SetRingtoneService.";
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void copiesTheItemAddsItToTheMediaStoreAndMakesItTheDefaultOrReportsAnError() throws Exception {
        FeedHost.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppHost host = new AppHost();
        Podcast7897 screen = Robolectric.buildActivity(Podcast7897.class).setup().get();
        // The playlist fills asynchronously, and index 3 below only exists once all four items
        // have arrived, so the size is checked and not just non-null.
        assertTrue(host.waitFor(() -> screen.playlist != null && screen.playlist.size() == 4, 10000));
        AudioItem asset = screen.playlist.getItem(3);

        // through the screen's own setAsRingtone (its menu entries are switched off)
        ReflectionHelpers.callInstanceMethod(screen, "setAsRingtone", ReflectionHelpers.ClassParameter.from(int.class, 3),
                ReflectionHelpers.ClassParameter.from(int.class, RingtoneManager.TYPE_NOTIFICATION));
        // The count covers every matching broadcast since the test began, so 1 here and 2 further
        // down mean one new broadcast per request.
        assertTrue(host.waitFor(() -> broadcasts() == 1, 5000));
        assertEquals(P + "RINGTONE_SET", last().getAction());
        Uri chosen = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION);
        try (Cursor row = app.getContentResolver().query(chosen, null, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(asset.getTitle(), row.getString(row.getColumnIndexOrThrow(MediaStore.MediaColumns.TITLE)));
            assertEquals(Environment.DIRECTORY_NOTIFICATIONS, row.getString(row.getColumnIndexOrThrow(MediaStore.MediaColumns.RELATIVE_PATH)));
            assertEquals(1, row.getInt(row.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.IS_NOTIFICATION)));
        }
        try (InputStream copy = app.getContentResolver().openInputStream(chosen);
             InputStream original = app.getAssets().open(screen.playlist.getFolder() + "/welcome.wav")) {
            assertArrayEquals(original.readAllBytes(), copy.readAllBytes());
        }

        AudioItemBuilder missing = new AudioItemBuilder(screen.playlist.getItem(0));
        // Keeps every other field of item 0 and points url at a file that does not exist, so the
        // copy has nothing to read.
        missing.url = "/no/such/episode.wav";
        setAs(screen, missing.build(), RingtoneManager.TYPE_ALARM);
        assertTrue(host.waitFor(() -> broadcasts() == 2, 5000));
        assertEquals(P + "ERROR", last().getAction());
        // No default alarm was set in this fresh environment, so null shows the failed request
        // changed nothing.
        assertEquals(null, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));
    }

    /** What setAsRingtone sends. */
    private void setAs(Podcast7897 screen, AudioItem item, int type) {
        Intent intent = new Intent(screen, SetRingtoneService.class);
        intent.putExtra(P + "AUDIO_ITEM", item);
        intent.putExtra(P + "AUDIO_FOLDER", screen.playlist.getFolder());
        intent.putExtra(P + "RINGTONE_TYPE", type);
        screen.startService(intent);
    }

    private long broadcasts() {
        return shadowOf(app).getBroadcastIntents().stream().filter(i -> i.getAction().startsWith(P)).count();
    }

    private Intent last() {
        return shadowOf(app).getBroadcastIntents().stream().filter(i -> i.getAction().startsWith(P))
                .reduce((a, b) -> b).get();
    }
}
