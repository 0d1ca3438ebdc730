/*
 * Drives AudioCacheService the way the app's screens do. A local HttpServer on a free port serves
 * one stalling download and the stub episode files, and a receiver records every cache and
 * progress broadcast into a shared list. AppHost supplies the service instance and delivers
 * startService intents. Each test binds, waits for the cache file to load, then downloads,
 * cancels, deletes or stores items, checking both broadcasts and service state. All waiting goes
 * through host.waitFor, so services, the main looper and the server threads each make progress.
 */
package net.mivorio.dev285528.app313612;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Environment;
import android.os.IBinder;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** The audio cache and downloads, through AudioCacheService bound and started as the screens do. */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {

    /**
     * The package prefix of every action and extra name used here.
     */
    static final String P = "net.mivorio.dev285528.app313612.";
    /**
     * The file name passed to requestCache; the restart test reads the file back from the app's
     * files directory.
     */
    static final String LIST_CACHE = "Podcast7896_cache.dat";

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Copy-on-write, so iterating it in a wait condition never fails while broadcasts are appended
     * or the test clears it.
     */
    final List<Intent> seen = new CopyOnWriteArrayList<>();
    /**
     * Holds /slow.mp3 after its first 20000 bytes until counted down, so a download stays in
     * progress for as long as a test needs.
     */
    final CountDownLatch release = new CountDownLatch(1);
    /**
     * Only its length, 100000 bytes, is ever compared with the downloaded file.
     */
    final byte[] audio = new byte[100000];
    HttpServer server;
    String base;
    AppHost host;

    @Before
    public void setUp() throws Exception {
        // Storage must read as mounted for downloads to be queued; the last test switches it off.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Port 0 picks a free port, and base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A thread pool rather than a single thread, so the stalled slow handler does not block
        // requests for other files.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/slow.mp3", x -> {
            x.getResponseHeaders().add("Content-Type", "audio/mpeg");
            // The full length is announced up front, so the client expects 100000 bytes while only
            // 20000 have arrived.
            x.sendResponseHeaders(200, audio.length);
            try (OutputStream out = x.getResponseBody()) {
                out.write(audio, 0, 20000);
                out.flush();
                // Waits at most 10 seconds, so the handler finishes even in a test that never
                // releases it.
                release.await(10, TimeUnit.SECONDS);
                out.write(audio, 20000, audio.length - 20000);
            } catch (Exception ignored) {
            }
        });
        server.createContext("/audio/", x -> { // the stubs/feeds episodes, as FeedHost serves them, on a free port
            File file = new File("stubs/feeds" + x.getRequestURI().getPath());
            // A missing stub gets a 404 with no body (-1); the error test depends on this.
            if (!file.isFile()) {
                x.sendResponseHeaders(404, -1);
            } else {
                x.getResponseHeaders().add("Content-Type", "audio/wav");
                // The content length comes from the file, so the downloaded copy can be compared
                // with it by size.
                x.sendResponseHeaders(200, file.length());
                try (OutputStream out = x.getResponseBody()) {
                    java.nio.file.Files.copy(file.toPath(), out);
                }
            }
            // Closes the exchange on both branches, including the 404 branch, which never opens a
            // body stream.
            x.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        IntentFilter filter = new IntentFilter();
        for (String a : new String[]{"DOWNLOADED", "ALREADY_IN_CACHE", "DELETED", "STATUS_CHANGE", "LOADED", "SAVED", "ERROR"}) {
            filter.addAction(P + "AudioCache.broadcast." + a);
        }
        filter.addAction(P + "FileDownloader.broadcast.PROGRESS");
        // A filter with no category rejects every intent that carries one, so adding the default
        // category lets such broadcasts through.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Registered before AppHost exists, so broadcasts sent while the services are created are
        // already recorded.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                seen.add(intent);
            }
        }, filter, Context.RECEIVER_NOT_EXPORTED);
        host = new AppHost();
    }

    @After
    public void tearDown() {
        // Releases a handler that is still stalled, so stopping the server does not hang on it for
        // up to 10 seconds.
        release.countDown();
        server.stop(0);
    }

    /** Binds as a screen's connection does, which then asks for its cache file. */
    AudioCacheService bind(String cacheFile) {
        // A one-slot array lets the anonymous connection hand the instance back.
        AudioCacheService[] bound = new AudioCacheService[1];
        Intent intent = new Intent(P + "AudioCache.action.START", null, app, AudioCacheService.class);
        // AppHost hands its binders to Robolectric as one default for every bind; this bind gets the cache's own
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
                host.get(AudioCacheService.class).onBind(intent));
        app.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                bound[0] = ((ServiceBinder<AudioCacheService>) binder).getService();
                // Asks for the cache file as soon as the connection arrives; bindLoaded then waits
                // for the LOADED answer.
                bound[0].requestCache(cacheFile);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // The connection callback runs on the main looper, so the idling inside waitFor is what
        // delivers it.
        assertTrue(host.waitFor(() -> bound[0] != null, 2000));
        return bound[0];
    }

    AudioCacheService bindLoaded() {
        AudioCacheService service = bind(LIST_CACHE);
        // The load is awaited so that later state checks see the file's contents rather than an
        // empty cache.
        assertNotNull(await("LOADED", null));
        return service;
    }

    void start(String action, String uri, boolean autoplay) {
        // The service reads the uri and the autoplay flag from these extras; the intent is
        // delivered only when a waitFor runs the started services.
        app.startService(new Intent(P + "AudioCache.action." + action, null, app, AudioCacheService.class)
                .putExtra(P + "extra.FROM_URI", uri).putExtra(P + "extra.AUTOPLAY", autoplay));
    }

    /** Waits for a broadcast of the action (for the URI, if given) and returns it. */
    Intent await(String action, String uri) {
        Intent[] found = new Intent[1];
        host.waitFor(() -> {
            for (Intent i : seen) {
                // The dot keeps suffixes apart, so ".LOADED" does not match
                // "AudioCache.broadcast.DOWNLOADED".
                if (i.getAction().endsWith("." + action) && (uri == null || uri.equals(i.getStringExtra(P + "extra.FROM_URI")))) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        }, 8000);
        // Null after 8 seconds without a match. The first match in arrival order wins, which is
        // why tests clear seen between stages.
        return found[0];
    }

    @Test
    public void downloadFetchesTheEpisodeWithProgressAndKeepsItThroughAnEpisodeScreenConnecting() {
        AudioCacheService service = bindLoaded();
        String url = base + "/slow.mp3";
        // Sent as a started intent with autoplay on, so the DOWNLOADED broadcast should carry
        // autoplay back.
        start("DOWNLOAD", url, true);
        // This state can be observed only because the slow handler stalls after 20000 bytes.
        assertTrue(host.waitFor(() -> service.getState(url) == CacheState.DOWNLOADING, 5000));
        bind(LIST_CACHE); // the episode screen connects while the download runs
        // Lets the remaining 80000 bytes flow.
        release.countDown();
        Intent done = await("DOWNLOADED", url);
        assertNotNull(done);
        assertTrue(done.getBooleanExtra(P + "extra.AUTOPLAY", false));
        String path = done.getStringExtra(P + "extra.TO_PATH");
        assertEquals(path, service.getPath(url));
        // All 100000 bytes arrived, even though a second connection joined mid-download.
        assertEquals(audio.length, new File(path).length());
        assertEquals(CacheState.DOWNLOADED, service.getState(url));
        assertTrue(service.isCached(url));
        // Searched after completion, since seen keeps every broadcast: at least one progress
        // report was sent.
        assertNotNull(await("PROGRESS", url));
    }

    @Test
    public void aCachedFileIsReusedUnlessOverwriteIsAsked() throws Exception {
        AudioCacheService service = bindLoaded();
        String url = base + "/audio/7896_episode1.wav";
        // The two flags after the url control forced re-fetching and autoplay, as the calls below
        // show.
        service.download(url, false, false);
        String path = await("DOWNLOADED", url).getStringExtra(P + "extra.TO_PATH");
        seen.clear();
        // The copy is already cached, so the call returns true and the autoplay flag comes back on
        // ALREADY_IN_CACHE.
        assertTrue(service.download(url, false, true));
        Intent again = await("ALREADY_IN_CACHE", url);
        assertTrue(again.getBooleanExtra(P + "extra.AUTOPLAY", false));
        assertEquals(path, again.getStringExtra(P + "extra.TO_PATH"));
        // No downloader start is sent for a file that is already cached.
        assertNull(shadowOf(app).getNextStartedService());
        seen.clear();
        java.nio.file.Files.write(new File(path).toPath(), new byte[1]); // a damaged copy is fetched again
        // With the second argument true, the cache is bypassed and the item is QUEUED at once.
        assertTrue(service.download(url, true, false));
        assertEquals(CacheState.QUEUED, service.getState(url));
        assertNotNull(await("DOWNLOADED", url));
        assertEquals(new File("stubs/feeds/audio/7896_episode1.wav").length(), new File(path).length());
        // The forced fetch never reported the old copy as cached.
        assertTrue(seen.stream().noneMatch(i -> i.getAction().endsWith(".ALREADY_IN_CACHE")));
        new File(path).delete(); // a recorded file that is gone is fetched again
        seen.clear();
        // Even without forcing, the missing file is noticed and the episode is fetched again.
        service.download(url, false, false);
        assertNotNull(await("DOWNLOADED", url));
        assertEquals(new File("stubs/feeds/audio/7896_episode1.wav").length(), new File(path).length());
    }

    @Test
    public void cancelStopsTheRunningDownloadButNotAQueuedOne() throws Exception {
        AudioCacheService service = bindLoaded();
        String slow = base + "/slow.mp3", queued = base + "/audio/7896_episode1.wav";
        service.download(slow, false, false);
        // The slow download is held mid-transfer, so the next one must wait behind it.
        assertTrue(host.waitFor(() -> service.getState(slow) == CacheState.DOWNLOADING, 5000));
        service.download(queued, false, false);
        // Delivers the second start so that the item is queued inside the service.
        host.runStartedServices();
        service.cancelDownload(queued);
        // Cancelling a queued item sends no start intent and leaves the item QUEUED.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(CacheState.QUEUED, service.getState(queued));

        service.cancelDownload(slow);
        // The running transfer is cancelled while the server is still stalled.
        assertTrue(host.waitFor(() -> service.getState(slow) == CacheState.CANCELLED, 5000));
        release.countDown();
        // A fixed 1.5 second wait, since the condition is never true, lets the released server
        // finish so that any late write or error would show.
        host.waitFor(() -> false, 1500);
        assertEquals(CacheState.CANCELLED, service.getState(slow));
        assertFalse(service.isCached(slow));
        // The cancel removed the partial file and was not reported as an error.
        assertFalse(new File(service.getPath(slow)).exists());
        assertTrue(seen.stream().noneMatch(i -> i.getAction().endsWith(".ERROR")));
        service.download(queued, false, false); // the cancel ended the downloader; the next start gets a new one
        assertNotNull(await("DOWNLOADED", queued));
    }

    @Test
    public void deleteRemovesTheDownloadedFile() {
        AudioCacheService service = bindLoaded();
        String url = base + "/audio/7896_episode1.wav";
        service.download(url, false, false);
        String path = await("DOWNLOADED", url).getStringExtra(P + "extra.TO_PATH");
        // Deletion is requested through a started DELETE intent, as screens ask for it.
        start("DELETE", url, false);
        assertNotNull(await("DELETED", url));
        assertFalse(new File(path).exists());
        assertFalse(service.isCached(url));
    }

    @Test
    public void positionsAndStatesSurviveARestartThroughTheCacheFile() {
        AudioCacheService service = bindLoaded();
        String a = base + "/a.mp3", b = base + "/b.mp3";
        service.setPosition(a, 90000);
        // State is stored in two ways: a bare position, and an item with position, state, ready
        // flag and path.
        service.putItem(b, 5000, CacheState.PAUSED);
        service.setReady(b, true);
        service.setPath(b, "/x/b");
        service.onDestroy(); // the service's end saves the loaded file
        File file = app.getFileStreamPath(LIST_CACHE);
        // Saving may finish after onDestroy returns, hence the wait for a non-empty file.
        assertTrue(host.waitFor(() -> file.length() > 0, 5000));

        seen.clear();
        // A fresh AppHost holds no instances, so this bind builds a new service that has to read
        // the file.
        host = new AppHost();
        AudioCacheService restarted = bindLoaded();
        assertNotSame(service, restarted);
        assertEquals(90000, restarted.getPosition(a));
        assertEquals(CacheState.PAUSED, restarted.getState(b));
        assertEquals(5000, restarted.getPosition(b));
        // The ready flag set before the restart reads back through isCached.
        assertTrue(restarted.isCached(b));
        assertEquals("/x/b", restarted.getPath(b));
        // A url never stored reads as position 0.
        assertEquals(0, restarted.getPosition(base + "/other.mp3"));
    }

    @Test
    public void aFailedDownloadReportsItsMessageForTheEpisode() {
        AudioCacheService service = bindLoaded();
        String url = base + "/audio/missing.wav";
        // No stub exists for this path, so the server answers 404.
        service.download(url, false, false);
        Intent error = await("ERROR", url);
        assertNotNull(error);
        assertTrue(error.getStringExtra(P + "extra.ERROR_MESSAGE").contains("404"));
        assertEquals(CacheState.ERROR, service.getState(url));
        // A failed download leaves no file behind.
        assertFalse(new File(service.getPath(url)).exists());
    }

    @Test
    public void withoutStorageNothingIsQueuedOrDeleted() {
        AudioCacheService service = bindLoaded();
        // Storage disappears only after the cache has loaded.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        String url = base + "/audio/7896_episode1.wav";
        assertFalse(service.download(url, false, false));
        // A refused download sends no start intent and records no state.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(CacheState.NONE, service.getState(url));
        service.setReady(url, true);
        // Delete is refused too, even for an item marked ready.
        assertFalse(service.delete(url));
    }
}
