/*
 * Base of the playback services: it owns one MediaPlayer-based PlayerController, loads playlist
 * items into it, and follows the player's callbacks and audio-focus changes, reporting each change
 * of state, track, position and error to the screens by broadcast. A track goes from loadTrack
 * (reset, data source, prepareAsync) through preparation to startPlayer, then on to onCompletion
 * or onError. Bound to AudioCacheService from onCreate, it plays downloaded copies when they
 * exist. Live streams are polled through tasks and delayed runnables on the handler, all cancelled
 * together by clearStreamInfo whenever a track loads or stops.
 */
package net.mivorio.dev285528.app313612;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;

import java.io.IOException;

/**
 * Plays the items of the playlist it shares with the screens, one at a time, and tells the screens
 * about it through broadcasts. A live stream's current song is polled from its stream server.
 * Subclasses name the actions they answer and fill in the player hooks.
 */
public abstract class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, AudioFocusCallback {

    // How often a live stream's song is asked for (ms), and how many title queries may fail in a row.
    static final long statsIntervalWifi = 15000L;
    /**
     * The mobile values are twice the wifi intervals and half the wifi failure limit.
     */
    static final long statsIntervalMobile = 30000L;
    static final long titleIntervalWifi = 15000L;
    static final long titleIntervalMobile = 30000L;
    static final long titleRetryIntervalWifi = 30000L;
    static final long titleRetryIntervalMobile = 60000L;
    static final int maxTitleFailuresWifi = 10;
    static final int maxTitleFailuresMobile = 5;

    /**
     * Starts Stopped; this class changes it only through setState, so the playlist and the screens
     * hear of every change.
     */
    PlaybackState playbackState = PlaybackState.Stopped;
    /**
     * Starts as if focus were lost without ducking, the one lost state from which onFocusGained
     * resumes a paused track.
     */
    AudioFocusState audioFocusState = AudioFocusState.NoFocusNoDuck;
    AudioFocusHelper audioFocusHelper;
    PlayerController player;
    /**
     * Set by the screens through setPlaylist; null until then, and the methods here check it
     * before use.
     */
    Playlist playlist;
    /**
     * The loaded track; null before the first load and kept by stop.
     */
    AudioItem currentItem;
    // The live item whose song is being polled; null until it plays.
    AudioItem stream;
    Handler handler;
    /**
     * A delayed restart posted on handler; stop removes it so a stopped track is not reloaded.
     */
    Runnable restartRunnable;
    /**
     * False for every load a play, skip or track end starts, true for the reload runPendingStart
     * makes.
     */
    boolean retried;
    int titleFailureCount;
    AudioCacheService cacheService;
    /**
     * Checked in onDestroy so unbindService is called only when the bind is recorded as made.
     */
    boolean cacheServiceBound;

    private AudioCacheServiceConnection cacheConnection;
    private RepeatingTimer positionTimer;
    private RepeatMode repeatMode = RepeatMode.OFF;
    /**
     * -1 before any load and for a URL played outside the playlist.
     */
    private int currentIndex = -1;
    /**
     * Only when true does onCompletion move on to the next item.
     */
    private boolean active;
    // The downloaded copy of an item plays from the service's first start; the screens may turn it off.
    private boolean cacheEnabled = true;
    private boolean playingFromCache;
    /**
     * A start position in ms waiting for the player to be prepared; startPlayer applies it and
     * clears it.
     */
    private int seekTo;
    private InfoTask statsTask;
    private StreamTitleTask titleTask;
    /**
     * The tag reading of the loaded track, whichever task type does it.
     */
    private AsyncTask<?, ?, ?> metadataTask;
    private Runnable statsRunnable;
    private Runnable titleRunnable;

    abstract int getServiceType();

    abstract int getNotificationId();

    abstract void requestAudioFocus();

    protected abstract void onPlayerStarted();

    protected abstract void onPlayerPaused();

    protected abstract void onPlayerStopped();

    protected abstract void onPlayerReleased();

    protected abstract void onTrackLoaded(String uri, long seekTo);

    protected abstract void onTrackChanged(String uri);

    public abstract String getPlayAction();

    public abstract String getPauseAction();

    public abstract String getStopAction();

    public abstract String getSkipAction();

    public abstract String getRewindAction();

    @Override
    public void onCreate() {
        super.onCreate();
        // Created in onCreate, so the stream polling runnables run on the service's main thread.
        handler = new Handler();
        restartRunnable = new PendingStartRunnable(this);
        audioFocusHelper = new AudioFocusHelper(getApplicationContext(), this);
        positionTimer = new RepeatingTimer(new PositionRunnable(this));
        cacheConnection = new AudioCacheServiceConnection(this);
        // Until the connection delivers the cache service, loadTrack plays every item from its
        // URI.
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        // stop first resets the player and drops foreground and focus; release then frees the
        // player for good.
        stop();
        if (player != null) {
            player.release();
            player = null;
            onPlayerReleased();
        }
        if (cacheServiceBound) {
            unbindService(cacheConnection);
        }
        super.onDestroy();
    }

    /**
     * Plays the playlist item at TRACK_INDEX (default: the current one) from SEEK_TO ms. The track
     * already loaded goes on where it is, or from SEEK_TO.
     */
    void play(Intent i) {
        // With no TRACK_INDEX the current index is used, so a bare play intent resumes or reloads
        // the current track.
        int index = i.getIntExtra("net.mivorio.dev285528.app313612.extra.TRACK_INDEX", currentIndex);
        if (playlist == null || !playlist.isValidIndex(index)) {
            return;
        }
        AudioItem item = playlist.getItem(index);
        // Same prepared slot and same URL: the player is reused, so paused at 40 s with SEEK_TO
        // 10000 it seeks to 10 s and resumes.
        if (isPrepared() && index == currentIndex && item.isSameTrack(currentItem)) {
            if (i.hasExtra("net.mivorio.dev285528.app313612.extra.SEEK_TO")) {
                seekTo(i.getIntExtra("net.mivorio.dev285528.app313612.extra.SEEK_TO", 0));
            }
            if (playbackState == PlaybackState.Paused) {
                // The state is set before the notification is built so the notification reads as
                // playing.
                setState(PlaybackState.Playing);
                updateNotification(buildNotification());
                startPlayer();
            }
            return;
        }
        // An absent SEEK_TO gives 0, so a new track starts at the beginning.
        seekTo = i.getIntExtra("net.mivorio.dev285528.app313612.extra.SEEK_TO", 0);
        // Clears the one-restart mark so this load may be restarted once again.
        retried = false;
        loadTrack(item, index);
    }

    /**
     * Plays the address in the intent's data on its own, outside the playlist.
     */
    void playUrl(Intent i) {
        AudioItemBuilder builder = new AudioItemBuilder();
        // The address serves as id, URL and title, so the notification shows it as the title.
        builder.id = builder.url = builder.title = i.getDataString();
        seekTo = 0;
        retried = false;
        // Index -1 leaves the playlist's position alone and makes onCompletion stop at the end.
        loadTrack(builder.build(), -1);
    }

    /**
     * Loads an item into the player and prepares it; onPrepared starts it. The item plays from its
     * cached copy when cache use is on and there is one, else from its URI: a web address, a local
     * file, or a file in the playlist's assets folder.
     */
    private void loadTrack(AudioItem item, int index) {
        // Polling and tag reading of the previous track are cancelled before its fields are
        // replaced.
        clearStreamInfo();
        // A reload of the same URL, as on a restart, does not count as a track change.
        if (!item.isSameTrack(currentItem)) {
            onTrackChanged(item.getUri());
        }
        currentItem = item;
        currentIndex = index;
        // Items played by URL with index -1 leave the playlist untouched.
        if (playlist != null && index >= 0) {
            playlist.setCurrentIndex(index);
        }
        // The player is made once and reused; reset returns a used MediaPlayer to the idle state
        // that setDataSource needs.
        if (player == null) {
            player = new PlayerController();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setOnPreparedListener(this);
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
        } else {
            player.reset();
        }
        String uri = item.getUri();
        // Cache use needs the switch on and a connected cache service; the cached path replaces
        // the URI only for items that are not assets.
        playingFromCache = cacheEnabled && cacheService != null && cacheService.isCached(uri);
        String path = playingFromCache ? cacheService.getPath(uri) : uri;
        try {
            AssetFileDescriptor afd = null;
            if (item.isAsset()) {
                String folder = playlist != null ? playlist.getFolder() : "";
                // Assets resolve inside the playlist's folder: folder "music" with "a.mp3" opens
                // "music/a.mp3", an empty folder opens "a.mp3".
                afd = getAssets().openFd(folder.isEmpty() ? uri : folder + "/" + uri);
                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            } else {
                player.setDataSource(path);
            }
            // Screens learn of Preparing and the new index before preparation starts.
            onTrackLoaded(uri, seekTo);
            setState(PlaybackState.Preparing);
            Intent intent = new Intent("net.mivorio.dev285528.app313612.broadcast.TRACK_CHANGED");
            intent.putExtra("net.mivorio.dev285528.app313612.extra.TRACK_INDEX", currentIndex);
            sendBroadcast(intent);
            player.prepareAsync();
            // The tags of a bundled or local file name its artist in the notification
            if (afd != null) {
                // The same descriptor feeds both the player and the tag reader.
                metadataTask = new MetadataLoadTask(new MetadataResultListener(this)).execute(afd);
            } else if (playingFromCache || item.isLocal()) {
                metadataTask = new UrlLoadTask(new MetadataResultListener(this)).execute(path);
            }
        } catch (IOException | IllegalArgumentException | IllegalStateException | SecurityException e) {
            e.printStackTrace();
            // A failed load takes the path of a player error: a live item is checked with its
            // server, anything else is reported and stopped.
            onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    /**
     * Starts the prepared player, from the pending SEEK_TO position, and begins polling a live
     * stream's song.
     */
    void startPlayer() {
        // Focus is asked for on every start, including resumes.
        requestAudioFocus();
        if (seekTo > 0) {
            seekTo(seekTo);
            // Cleared so later resumes do not jump back to this position.
            seekTo = 0;
        }
        player.start();
        positionTimer.start();
        onPlayerStarted();
        // stream marks that polling has begun; loadTrack clears it, so polling starts once per
        // load of a live item.
        if (stream == null && currentItem.isLive()) {
            stream = currentItem;
            titleFailureCount = 0;
            queryStreamStats(stream.getUri());
        }
    }

    /**
     * Pauses playback. A pause the user asks for also gives up audio focus, so that regaining it
     * does not resume.
     */
    void pause(boolean abandonFocus) {
        // In any other state a pause changes nothing, though it may still give up focus.
        if (playbackState == PlaybackState.Playing) {
            player.pause();
            positionTimer.stop();
            setState(PlaybackState.Paused);
            updateNotification(buildNotification());
            onPlayerPaused();
        }
        if (abandonFocus) {
            audioFocusHelper.abandonFocus();
            audioFocusState = AudioFocusState.NoFocusNoDuck;
        }
    }

    void stop() {
        clearStreamInfo();
        handler.removeCallbacks(restartRunnable);
        if (player != null) {
            player.reset();
        }
        stopped();
        audioFocusHelper.abandonFocus();
        audioFocusState = AudioFocusState.NoFocusNoDuck;
        // After stop, getNowPlayingText gives the no-track text, so screens are told to refresh
        // it.
        publishMetadata();
    }

    private void stopped() {
        positionTimer.stop();
        setState(PlaybackState.Stopped);
        // Leaves the foreground and removes the ongoing notification.
        stopForeground(true);
        onPlayerStopped();
    }

    /**
     * Next track, as the playlist's shuffle and repeat modes choose it; played unless stopped.
     */
    void skip() {
        if (playlist != null) {
            // MANUAL marks a move the user asked for; onCompletion passes AUTOMATIC.
            playlist.next(TrackAdvance.MANUAL);
            changeTrack();
        }
    }

    /**
     * Previous track; played unless stopped.
     */
    void rewind() {
        if (playlist != null) {
            playlist.previous();
            changeTrack();
        }
    }

    private void changeTrack() {
        int index = playlist.getCurrentIndex();
        // When stopped, or when the playlist stayed on the same index, only the playlist's
        // position moves and nothing loads.
        if (playbackState != PlaybackState.Stopped && index != currentIndex && playlist.isValidIndex(index)) {
            seekTo = 0;
            retried = false;
            loadTrack(playlist.getItem(index), index);
        }
    }

    /**
     * At the end of a track the playlist that drives playback moves on by its repeat mode: the same
     * track again, the next one, or the first after the last; else playback stops.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // A URL played by playUrl (index -1), or a screen that has not made itself active, ends in
        // stop.
        if (active && playlist != null && currentIndex >= 0) {
            playlist.next(TrackAdvance.AUTOMATIC);
            if (playlist.isValidIndex(playlist.getCurrentIndex())) {
                seekTo = 0;
                retried = false;
                loadTrack(playlist.getCurrentItem(), playlist.getCurrentIndex());
                return;
            }
        }
        stop();
    }

    /**
     * A live stream's server tells an offline stream from a failure worth one restart; any other
     * source reports the error.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (currentItem != null && currentItem.isLive()) {
            clearStreamInfo();
            // Stream info is cleared first so that only this check runs.
            statsTask = new InfoTask(new StreamErrorListener(this));
            statsTask.execute(currentItem.getUri());
        } else {
            showError(this, getString(R.string.error_accessing_audio_file));
        }
        // Returning true marks the error handled, so MediaPlayer does not also call onCompletion.
        return true;
    }

    @Override
    public void onFocusGained() {
        // The earlier state decides whether to resume: after a ducked loss only the volume comes
        // back.
        AudioFocusState lost = audioFocusState;
        audioFocusState = AudioFocusState.Focused;
        if (player != null) {
            player.setVolume(1.0f, 1.0f);
        }
        if (lost == AudioFocusState.NoFocusNoDuck && playbackState == PlaybackState.Paused) {
            setState(PlaybackState.Playing);
            updateNotification(buildNotification());
            startPlayer();
        }
    }

    @Override
    public void onFocusLost(boolean canDuck) {
        if (canDuck) {
            audioFocusState = AudioFocusState.NoFocusCanDuck;
            if (player != null) {
                // Ducking keeps playing at a tenth of full volume.
                player.setVolume(0.1f, 0.1f);
            }
        } else {
            audioFocusState = AudioFocusState.NoFocusNoDuck;
            // false keeps the focus request, so a later gain can resume the track.
            pause(false);
        }
    }

    /**
     * Sets the state, shows it in the playlist's rows and broadcasts it.
     */
    void setState(PlaybackState state) {
        playbackState = state;
        if (playlist != null) {
            playlist.setState(state);
        }
        Intent intent = new Intent("net.mivorio.dev285528.app313612.broadcast.STATE_CHANGED");
        intent.putExtra("net.mivorio.dev285528.app313612.extra.STATE", state.name());
        intent.putExtra("net.mivorio.dev285528.app313612.extra.PLAYER_TYPE", getServiceType());
        // The item rides along, so a receiver knows what is playing without asking the service.
        intent.putExtra("net.mivorio.dev285528.app313612.extra.CURRENT_ITEM", currentItem);
        sendBroadcast(intent);
    }

    void publishPosition() {
        Intent intent = new Intent("net.mivorio.dev285528.app313612.broadcast.POSITION_CHANGED");
        intent.putExtra("net.mivorio.dev285528.app313612.extra.SEEK_POSITION", getPosition());
        // Reads currentItem without a null check, so it must run only once a track is loaded.
        intent.putExtra("net.mivorio.dev285528.app313612.extra.FILE", currentItem.getUri());
        sendBroadcast(intent);
    }

    void publishMetadata() {
        sendBroadcast(new Intent("net.mivorio.dev285528.app313612.broadcast.NOW_PLAYING_TEXT_CHANGED"));
    }

    /**
     * Shows the text in the ongoing notification that keeps the service in the foreground.
     */
    void updateNotification(String text) {
        Notification notification = new Notification.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher_icon)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(text)
                .setOngoing(true)
                .build();
        // The same id every time, so each call replaces the notification and keeps the service in
        // the foreground.
        startForeground(getNotificationId(), notification);
    }

    /**
     * The item's title, then its artist (a stream's current song) when there is one.
     */
    String getNotificationTitle() {
        String artist = currentItem.getArtist();
        // Title "Radio" with artist "Song" gives "Radio - Song"; a null or empty artist gives just
        // "Radio".
        return artist == null || artist.isEmpty() ? currentItem.getTitle() : currentItem.getTitle() + " - " + artist;
    }

    String buildNotification() {
        // Appends the paused or playing label in parentheses, giving "Radio - Song (label)".
        return getNotificationTitle() + " (" + getString(playbackState == PlaybackState.Paused
                ? R.string.cache_state_paused : R.string.audio_notification_playing) + ")";
    }

    public String getNowPlayingText() {
        // Stopped shows the no-track text even though currentItem is kept.
        return currentItem == null || playbackState == PlaybackState.Stopped ? getString(R.string.no_track) : getNotificationTitle();
    }

    void scheduleStreamStats(String uri, long delayMillis) {
        // Kept in a field so clearStatsTask can remove it before it runs.
        statsRunnable = new StreamStatsRunnable(this, uri);
        handler.postDelayed(statsRunnable, delayMillis);
    }

    void queryStreamStats(String uri) {
        // The scheduled runnable has fired or is superseded, so it is forgotten.
        statsRunnable = null;
        statsTask = new InfoTask(new StreamInfoListener(this));
        statsTask.execute(uri);
    }

    void clearStatsTask() {
        statsTask = null;
        handler.removeCallbacks(statsRunnable);
        statsRunnable = null;
    }

    void scheduleStreamTitle(String uri, long delayMillis) {
        titleRunnable = new StreamTitleRunnable(this, uri);
        handler.postDelayed(titleRunnable, delayMillis);
    }

    void queryStreamTitle(String uri) {
        titleRunnable = null;
        titleTask = new StreamTitleTask(new StreamRetryListener(this));
        titleTask.execute(uri);
    }

    void clearTitleTask() {
        handler.removeCallbacks(titleRunnable);
        titleRunnable = null;
    }

    /**
     * Cancels the stream polling and the tag reading of the track that is left.
     */
    private void clearStreamInfo() {
        // cancel(true) also interrupts a task that is already running.
        for (AsyncTask<?, ?, ?> task : new AsyncTask<?, ?, ?>[] {statsTask, titleTask, metadataTask}) {
            if (task != null) {
                task.cancel(true);
            }
        }
        statsTask = null;
        titleTask = null;
        metadataTask = null;
        clearStatsTask();
        clearTitleTask();
        // Clearing stream lets startPlayer begin polling again for the next live item.
        stream = null;
    }

    /**
     * The restart of a failed live stream: once only, until the user plays again.
     */
    void runPendingStart() {
        // Set before reloading, so this reload keeps the mark that a fresh play would reset.
        retried = true;
        if (currentItem != null) {
            loadTrack(currentItem, currentIndex);
        }
    }

    /**
     * Reports the error to the screens, then stops.
     */
    static void showError(AudioService service, String message) {
        Intent intent = new Intent("net.mivorio.dev285528.app313612.broadcast.ERROR");
        intent.putExtra("net.mivorio.dev285528.app313612.extra.ERROR_MESSAGE", message);
        service.sendBroadcast(intent);
        // stop also abandons focus and drops the foreground notification.
        service.stop();
    }

    /**
     * Tells the screens the player was reset, keeping the pending restart.
     */
    static void notifyStopped(AudioService service) {
        // Only the state, timer, foreground and hook change; the player is not reset, and the
        // pending restart and audio focus stay.
        service.stopped();
    }

    /**
     * A title came through, so the failure count starts again.
     */
    static void resetTitleFailures(AudioService service) {
        service.titleFailureCount = 0;
    }

    /**
     * The title query is over.
     */
    static void finishTitleQuery(AudioService service) {
        service.titleTask = null;
    }

    /**
     * The tag reading is over.
     */
    static void finishMetadata(AudioService service) {
        service.metadataTask = null;
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    /**
     * Takes up the playlist just set: while a track is loaded, its place in the new list becomes
     * the current index and the list's rows show the service's state.
     */
    public void applyPlaylist() {
        if (playlist != null && currentItem != null && playbackState != PlaybackState.Stopped) {
            // Matched by URL: a loaded track at position 3 in the new list makes currentIndex 3; a
            // track not in the list keeps the old index.
            int index = playlist.indexOfUri(currentItem.getUri());
            if (index >= 0) {
                currentIndex = index;
                playlist.setCurrentIndex(index);
                playlist.setState(playbackState);
            }
        }
    }

    /**
     * The calling screen's playlist drives playback: at the end of a track it moves on.
     */
    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Plays the cached local copy of an item when there is one.
     */
    public void setCacheEnabled(boolean enabled) {
        cacheEnabled = enabled;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public AudioItem getCurrentItem() {
        // The episode screens compare it before anything has played.
        return currentItem != null ? currentItem : AudioItem.empty();
    }

    public int getPosition() {
        // 0 while stopped or preparing, when the player holds no position to report.
        return isPrepared() ? player.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return isPrepared() ? player.getDuration() : 0;
    }

    public void seekTo(int millis) {
        // A request before preparation is dropped; play keeps such a position in the seekTo field
        // instead.
        if (isPrepared() && player.supports(PlayerCapability.SEEK_TO)) {
            player.seekTo(millis);
        }
    }

    public PlaybackState getPlaybackState() {
        return playbackState;
    }

    public boolean isPlaying() {
        return playbackState == PlaybackState.Playing;
    }

    public boolean isPaused() {
        return playbackState == PlaybackState.Paused;
    }

    public boolean isPrepared() {
        return playbackState == PlaybackState.Playing || playbackState == PlaybackState.Paused;
    }

    public boolean isInUse() {
        return playbackState != PlaybackState.Stopped;
    }

    public boolean isStreaming() {
        // A remote item played from its downloaded copy is not streaming; an asset is neither
        // streaming nor playing from cache.
        return currentItem != null && currentItem.isRemote() && !playingFromCache;
    }

    public boolean isPlayingFromCache() {
        return currentItem != null && (playingFromCache || currentItem.isLocal());
    }

    public RepeatMode getRepeatMode() {
        return repeatMode;
    }

    /**
     * Also the mode of the playlist, which applies it when a track ends.
     */
    public void setRepeatMode(RepeatMode mode) {
        // Kept in the service as well, so getRepeatMode answers while no playlist is set.
        repeatMode = mode;
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
    }

    public ShuffleMode getShuffleMode() {
        return playlist != null ? playlist.getShuffleMode() : ShuffleMode.SEQUENTIAL;
    }
}
