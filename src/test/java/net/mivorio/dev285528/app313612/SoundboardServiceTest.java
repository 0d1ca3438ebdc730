/*
 * Binds the playback service once per test, with player type 2 as the screens send it, and
 * collects every broadcast of its five actions in order. Each test loads a playlist through
 * playlist() and drives the service with start intents from send() or play(). advance() moves the
 * main-looper clock so ShadowMediaPlayer's playback can progress and tracks can end. Results are
 * read from the bound AudioService's getters, its foreground notification and the collected
 * broadcasts. Live-stream tests start a local HTTP server whose status page the service requests,
 * while the stream source itself is made to fail.
 */
package net.mivorio.dev285528.app313612;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.os.IBinder;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** The playback service, started with the intents the screens send and bound as they bind it. */
@RunWith(RobolectricTestRunner.class)
public class SoundboardServiceTest {

    /**
     * Package prefix: actions are P plus audio.action.*, extras P plus extra.*, broadcasts P plus
     * broadcast.*.
     */
    private static final String P = "net.mivorio.dev285528.app313612.";
    /**
     * ShadowMediaPlayer never fetches these URLs; it only records them as data sources and plays
     * them for the provider's duration.
     */
    private static final String A = "http://example.com/a.mp3";
    private static final String B = "http://example.com/b.mp3";
    private static final String C = "http://example.com/c.mp3";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the receiver registered in bind(), in delivery order, and never cleared within a
     * test.
     */
    private final List<Intent> broadcasts = new ArrayList<>();
    private AppHost host;
    private AudioService service;
    private HttpServer server;
    /**
     * Counts only requests for the status page /7.html, not for the stream path.
     */
    private final AtomicInteger statusRequests = new AtomicInteger();

    @Before
    public void bind() {
        host = new AppHost();
        IntentFilter filter = new IntentFilter();
        for (String action : new String[] {"STATE_CHANGED", "POSITION_CHANGED", "TRACK_CHANGED", "NOW_PLAYING_TEXT_CHANGED", "ERROR"}) {
            filter.addAction(P + "broadcast." + action);
        }
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
        Intent intent = new Intent(P + "audio.action.START", null, app, SoundboardService.class);
        // STATE_CHANGED is later expected to echo this player type, 2.
        intent.putExtra(P + "extra.PLAYER_TYPE", 2);
        app.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // Unchecked cast; service stays null until this callback has run.
                service = ((ServiceBinder<AudioService>) binder).getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // Lets the bind complete so service is set before any test uses it.
        host.idle();
        // The device plays every source for 10 s, unless a test says otherwise
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(10000, 0));
    }

    @After
    public void stopServer() {
        // Only the stream tests start a server; the others leave it null.
        if (server != null) {
            server.stop(0);
        }
    }

    /** Hands the service a playlist as the list screens do before they send PLAY. */
    private Playlist playlist(String type, String... uris) {
        // Titles are Track 0, Track 1, and so on, passed twice to addTracks; the now-playing texts
        // checked below come from them.
        String[] titles = new String[uris.length];
        for (int i = 0; i < uris.length; i++) {
            titles[i] = "Track " + i;
        }
        String[] types = new String[uris.length];
        // Every track gets the same type, such as url or stream.
        java.util.Arrays.fill(types, type);
        Playlist playlist = new PlaylistExpander("Podcast7896/test", "Test").addTracks(uris, titles, titles, types).build();
        // Same order as the list screens use: set, apply, then mark active.
        service.setPlaylist(playlist);
        service.applyPlaylist();
        service.setActive(true);
        return playlist;
    }

    private void send(String action, int index, int seekTo) {
        Intent intent = new Intent(action, null, app, SoundboardService.class);
        // A negative argument leaves the extra out, so index -1 sends neither TRACK_INDEX nor
        // PLAYER_TYPE and pause, skip and the like act on the current track.
        if (index >= 0) {
            intent.putExtra(P + "extra.TRACK_INDEX", index);
            intent.putExtra(P + "extra.PLAYER_TYPE", 2);
        }
        if (seekTo >= 0) {
            intent.putExtra(P + "extra.SEEK_TO", seekTo);
        }
        app.startService(intent);
        // Runs the start command now, so checks right after send() see its effect without
        // advancing the clock.
        host.runStartedServices();
    }

    private void play(int index) {
        // Uses the action string the service reports, which the first test pins to P plus
        // audio.action.PLAY.
        send(service.getPlayAction(), index, -1);
    }

    private void advance(long millis) {
        // Moves the main looper's clock and runs every task due in that span; playback position
        // and track ends advance only this way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private Intent last(String action) {
        Intent found = null;
        // Scans all collected broadcasts and keeps the last match; null when the action was never
        // sent.
        for (Intent intent : broadcasts) {
            if ((P + "broadcast." + action).equals(intent.getAction())) {
                found = intent;
            }
        }
        return found;
    }

    private String notificationText() {
        Notification n = shadowOf(service).getLastForegroundNotification();
        // Gives an empty string while there is no foreground notification, so contains() polls can
        // simply keep waiting.
        return n == null ? "" : n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private String uriPlaying() {
        return service.getCurrentItem().getUri();
    }

    /** A stream server answering its status page with the given body, and failing the stream itself. */
    private String stream(String body) throws IOException {
        // Port 0 lets the system choose a free port, which is read back for the returned URL.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            // Only /7.html gets a page; every other path, /live included, gets 404, and length -1
            // tells HttpServer there is no body.
            byte[] page = exchange.getRequestURI().getPath().equals("/7.html")
                    ? ("<html><body>" + body + "</body></html>").getBytes("UTF-8") : new byte[0];
            if (page.length > 0) {
                statusRequests.incrementAndGet();
            }
            exchange.sendResponseHeaders(page.length > 0 ? 200 : 404, page.length > 0 ? page.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(page);
            }
        });
        server.start();
        return "http://localhost:" + server.getAddress().getPort() + "/live";
    }

    @Test
    public void playsTheItemAtTrackIndexFromSeekToAndRestartsOnPlay() {
        assertEquals(P + "audio.action.PLAY", service.getPlayAction());
        playlist("url", A, B, C);
        send(P + "audio.action.PLAY", 1, 4000);
        // Worked case: playback starts at SEEK_TO 4000, and one more second of clock puts the
        // position at 5000 or beyond.
        advance(1000);
        assertTrue(service.isPlaying());
        assertEquals(B, uriPlaying());
        assertEquals(DataSource.toDataSource(B), shadowOf(service.player).getDataSource());
        assertTrue(service.getPosition() >= 5000);

        // PLAY for the same index restarts from the beginning instead of resuming, so the position
        // drops below 1000.
        play(1);
        assertTrue(service.getPosition() < 1000);

        AudioCacheService cache = service.cacheService;
        cache.requestCache("Podcast7896_cache.dat");
        // The cache may still be loading after requestCache, so the entry is written again on
        // every poll until isCached reports it.
        assertTrue(host.waitFor(() -> {
            cache.putItem(A, 0, CacheState.PAUSED);
            cache.setReady(A, true);
            cache.setPath(A, "/sdcard/a.mp3");
            return cache.isCached(A);
        }, 5000));
        service.setCacheEnabled(true);
        play(0);
        // With caching on and A cached, the player gets the cached file path instead of the remote
        // URL.
        assertEquals(DataSource.toDataSource("/sdcard/a.mp3"), shadowOf(service.player).getDataSource());
        assertTrue(service.isPlayingFromCache());

        // An asset playlist: the item's uri is the bare file name, welcome.wav.
        service.setPlaylist(new PlaylistExpander("Podcast7897/podcast_playlist_313612_285528_7897", "Assets")
                .addTracks(new String[] {"welcome.wav"}, new String[] {"Welcome"}, new String[] {""}, new String[] {"asset"}).build());
        service.applyPlaylist();
        play(0);
        assertTrue(service.isPlaying());
        assertEquals("welcome.wav", uriPlaying());
    }

    @Test
    public void pauseStopSkipAndRewindActOnIt() {
        playlist("url", A, B, C);
        play(0);
        send(service.getPauseAction(), -1, -1);
        assertEquals(PlaybackState.Paused, service.getPlaybackState());
        play(0);
        assertEquals(PlaybackState.Playing, service.getPlaybackState());
        // With A, B, C, skip moves from A to B and rewind returns to A, still playing.
        send(service.getSkipAction(), -1, -1);
        assertEquals(B, uriPlaying());
        send(service.getRewindAction(), -1, -1);
        assertEquals(A, uriPlaying());
        assertTrue(service.isPlaying());
        send(service.getStopAction(), -1, -1);
        assertEquals(PlaybackState.Stopped, service.getPlaybackState());
    }

    @Test
    public void broadcastsWhatTheReceiversReadAndKeepsANotification() {
        // Before any playlist, the now-playing text is the no_track string.
        assertEquals(app.getString(R.string.no_track), service.getNowPlayingText());
        playlist("url", A, B);
        play(1);
        advance(1000);
        Intent state = last("STATE_CHANGED");
        assertEquals("Playing", state.getStringExtra(P + "extra.STATE"));
        assertEquals(2, state.getIntExtra(P + "extra.PLAYER_TYPE", 0));
        assertEquals(B, ((AudioItem) state.getParcelableExtra(P + "extra.CURRENT_ITEM")).getUri());
        assertEquals(1, last("TRACK_CHANGED").getIntExtra(P + "extra.TRACK_INDEX", -1));
        assertEquals(B, last("POSITION_CHANGED").getStringExtra(P + "extra.FILE"));
        // After one second of playback the reported seek position is above zero.
        assertTrue(last("POSITION_CHANGED").getIntExtra(P + "extra.SEEK_POSITION", 0) > 0);
        assertEquals("Track 1", service.getNowPlayingText());
        assertTrue(notificationText().startsWith("Track 1"));
        send(service.getPauseAction(), -1, -1);
        // While paused, the notification shows the title and then the paused string in
        // parentheses; after PLAY it shows the playing string instead.
        assertEquals("Track 1 (" + app.getString(R.string.cache_state_paused) + ")", notificationText());
        play(1);
        assertEquals("Track 1 (" + app.getString(R.string.audio_notification_playing) + ")", notificationText());

        send(service.getStopAction(), -1, -1);
        assertEquals("Stopped", last("STATE_CHANGED").getStringExtra(P + "extra.STATE"));
        assertNotNull(last("NOW_PLAYING_TEXT_CHANGED"));
        // Stopping resets the now-playing text to no_track and announces the change.
        assertEquals(app.getString(R.string.no_track), service.getNowPlayingText());
    }

    @Test
    public void pausesOrDucksOnFocusLossAndResumesOnGain() {
        playlist("url", A);
        play(0);
        ShadowAudioManager.AudioFocusRequest request = shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE))
                .getLastAudioFocusRequest();
        // The service asks for full, not transient, focus when it plays.
        assertEquals(AudioManager.AUDIOFOCUS_GAIN, request.durationHint);
        AudioManager.OnAudioFocusChangeListener focus = request.listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertTrue(service.isPlaying());
        // Ducking keeps playback going and only lowers the volume below 1.0.
        assertTrue(shadowOf(service.player).getLeftVolume() < 1.0f);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertTrue(service.isPaused());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(service.isPlaying());
        // Regaining focus after a transient loss resumes playback and restores full volume
        // exactly.
        assertEquals(1.0f, shadowOf(service.player).getLeftVolume(), 0f);
    }

    @Test
    public void aLiveStreamShowsTheServersCurrentSong() throws IOException {
        String live = stream("3,1,5,100,4,128,Some Band - Some Song, live");
        playlist("stream", live);
        play(0);
        assertTrue(host.waitFor(() -> notificationText().contains("Some Band - Some Song, live"), 5000));
        // The track title and the server's song are joined with a spaced dash; the song's own
        // comma comes through whole.
        assertEquals("Track 0 - Some Band - Some Song, live", service.getNowPlayingText());
        assertEquals(live, uriPlaying());
        assertNotNull(last("NOW_PLAYING_TEXT_CHANGED"));
    }

    @Test
    public void theTagsOfALocalFileReachTheNotification() {
        String file = "/sdcard/Podcasts/episode.mp3";
        // Gives the metadata shadow an artist tag for this path so the service can read it.
        ShadowMediaMetadataRetriever.addMetadata(file, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Tag Artist");
        playlist("url", file);
        play(0);
        // A local path counts as playing from cache even though caching was never turned on.
        assertTrue(service.isPlayingFromCache());
        assertTrue(host.waitFor(() -> notificationText().contains("Track 0 - Tag Artist"), 5000));
    }

    @Test
    public void atTheEndOfTheListTheRepeatModeDecides() {
        playlist("url", A, B);
        service.setRepeatMode(RepeatMode.OFF);
        play(1);
        // Worked case: B lasts 10000 ms, so 11000 ms passes its end; with repeat off and B the
        // last track, playback stops.
        advance(11000);
        assertEquals(PlaybackState.Stopped, service.getPlaybackState());

        service.setRepeatMode(RepeatMode.ONE_TRACK);
        play(1);
        // With ONE_TRACK, B restarts at its end, so after 11000 ms B is playing again, 1000 ms in.
        advance(11000);
        assertTrue(service.isPlaying());
        assertEquals(B, uriPlaying());

        service.setRepeatMode(RepeatMode.ALL_TRACKS);
        // From 1000 ms into B, another 10000 ms passes B's end, and ALL_TRACKS wraps from the last
        // track to A.
        advance(10000);
        assertTrue(service.isPlaying());
        assertEquals(A, uriPlaying());
    }

    @Test
    public void nextAndPreviousAtTheEnds() {
        playlist("url", A, B);
        play(1);
        // With no repeat mode set here, skip on the last track and rewind on the first both stay
        // where they are.
        send(service.getSkipAction(), -1, -1);
        assertEquals(B, uriPlaying());
        play(0);
        send(service.getRewindAction(), -1, -1);
        assertEquals(A, uriPlaying());

        service.setRepeatMode(RepeatMode.ALL_TRACKS);
        // With ALL_TRACKS both ends wrap: rewind from A goes to B, and skip from B goes to A.
        send(service.getRewindAction(), -1, -1);
        assertEquals(B, uriPlaying());
        send(service.getSkipAction(), -1, -1);
        assertEquals(A, uriPlaying());
        assertTrue(service.isPlaying());
    }

    @Test
    public void anUnplayableSourceGivesError() {
        String bad = "http://example.com/missing.mp3";
        // ShadowMediaPlayer throws this IOException when this source is set as data source.
        ShadowMediaPlayer.addException(DataSource.toDataSource(bad), new IOException("not found"));
        playlist("url", bad);
        play(0);
        assertEquals(app.getString(R.string.error_accessing_audio_file), last("ERROR").getStringExtra(P + "extra.ERROR_MESSAGE"));
        assertEquals(PlaybackState.Stopped, service.getPlaybackState());
    }

    @Test
    public void aStreamThatIsOfflineSaysSo() throws IOException {
        // With this status body the service is expected to report the stream as offline instead of
        // giving the generic error.
        String live = stream("0,0,5,100,0,128,");
        ShadowMediaPlayer.addException(DataSource.toDataSource(live), new IOException("refused"));
        playlist("stream", live);
        play(0);
        assertTrue(host.waitFor(() -> last("ERROR") != null, 5000));
        assertEquals(app.getString(R.string.shoutcast_stream_offline), last("ERROR").getStringExtra(P + "extra.ERROR_MESSAGE"));
    }

    @Test
    public void aFailingStreamThatIsOnlineIsRestartedOnce() throws IOException {
        String live = stream("1,1,5,100,1,128,Song");
        ShadowMediaPlayer.addException(DataSource.toDataSource(live), new IOException("dropped"));
        playlist("stream", live);
        play(0);
        assertTrue(host.waitFor(() -> {
            // Each poll moves the clock 100 ms so the work the service posts for the restart can
            // run.
            advance(100);
            return last("ERROR") != null;
        }, 5000));
        assertEquals(app.getString(R.string.error_accessing_audio_file), last("ERROR").getStringExtra(P + "extra.ERROR_MESSAGE"));
        // Exactly two status-page requests show the stream was retried once and not again.
        assertEquals(2, statusRequests.get());
        assertEquals(PlaybackState.Stopped, service.getPlaybackState());
    }
}
