/*
 * Shows one episode from a playlist passed in the launching intent and controls its playback and
 * offline copy. onStart binds to the player service and the audio cache service and registers
 * three broadcast receivers. onStop saves the cache file, unbinds, clears the service references
 * and unregisters, so every use checks those references for null. Buttons and menus go through
 * play(), download, cancel and delete requests, or start and stop intents, and the receivers feed
 * back state, position and download progress. playlist and currentTrack are the shared state that
 * many methods read, through getCurrentUrl, to find the shown item.
 */
package net.mivorio.dev285528.app313612;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.util.Date;

public class Podcast7899_Episode extends SherlockActivity {
    /**
     * Controls the download entries. When it is false, onPrepareOptionsMenu hides Download, Cancel
     * and Delete, and onCreateContextMenu adds no download entries.
     */
    private static boolean cacheEnabled = true;
    /**
     * Cleared in onStop. While it is null, download and delete requests are sent as intents to
     * AudioCacheService instead of direct calls, and cancel does nothing.
     */
    AudioCacheService audioCache;
    /**
     * Set on the play button in onCreate. updatePlayPauseButtons gives buttonsView either this
     * listener or pauseClickListener, depending on the playing state.
     */
    private PlayButtonListener playClickListener = new PlayButtonListener(this, (byte) 0);
    private PauseButtonListener pauseClickListener = new PauseButtonListener(this, (byte) 0);
    /**
     * -1 means no track has been shown yet. showTrack sets a real index, only for an index the
     * playlist resolves to an item, and onCreate restores the saved one.
     */
    int currentTrack = -1;
    private Podcast7899_Episode$AudioServiceReceiver audioServiceReceiver;
    private Podcast7899_Episode$FileDownloaderReceiver fileDownloaderReceiver;
    private Podcast7899_Episode$AudioCacheServiceReceiver cacheReceiver;
    private MenuItem gotoTrackItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;
    /**
     * onStart binds the player only when serviceBound and serviceBinding are both false.
     * serviceBinding is set before bindService so a repeated onStart does not bind twice, and
     * onStop clears both flags.
     */
    boolean serviceBound;
    private boolean serviceBinding;
    AudioService audioService;
    boolean cacheBound;
    private boolean cacheBinding;
    private ServiceConnection playbackConnection = new Podcast7899EpisodePlaybackConnection(this);
    private ServiceConnection cacheConnection = new Podcast7899EpisodeCacheConnection(this);
    SeekBar seekBar;
    TextView currentTimeText;
    private TextView totalTimeText;
    private TextView statusText;
    ProgressBar downloadProgress;
    private ImageView frostingView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private View buttonsView;
    /**
     * Play mode used by context item 15. onStart replaces it with the preference value each time,
     * so this initial STREAM lasts only until the first start.
     */
    PlayMode streamMode = PlayMode.STREAM;
    /**
     * startTimer runs it while playback is paused, and stopTimer ends it.
     */
    private RepeatingTimer blinkTimer = new RepeatingTimer(new ToggleVisibilityRunnable(this));
    
    /**
     * Finds the bar lazily and keeps it in seekBar. onStop clears the field, so the next call
     * looks it up again. Callers test getSeekBar() != null and then use the field directly.
     */
    final SeekBar getSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        return seekBar;
    }

    // The cached status of the uri, or the fallback when the cache knows nothing about it.
    final CacheState getDisplayStatus(String uri, CacheState fallback) {
        CacheState status;
        if (audioCache != null) {
            status = audioCache.getState(uri);
        } else {
            status = CacheState.NONE;
        }
        // For example, a track the cache lists as DOWNLOADED shows DOWNLOADED even while it plays.
        // A NONE state shows the fallback, and so does a disconnected cache.
        return status == CacheState.NONE ? fallback : status;
    }
    
    /**
     * True when the player service holds this screen's playlist, on any track.
     */
    private boolean isServicePlayingPlaylist() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }
    
    /**
     * Returns false while the cache is disconnected, and for a uri that is queued, downloading,
     * downloaded or playing. Every other state, including NONE, PAUSED and ERROR, allows a new
     * download.
     */
    private boolean canDownload(String uri) {
        if (audioCache != null) {
            CacheState status = audioCache.getState(uri);
            if (status != CacheState.QUEUED && status != CacheState.DOWNLOADING && status != CacheState.DOWNLOADED && status != CacheState.PLAYING) {
                return true;
            }
        }
        return false;
    }

    private boolean isQueuedOrDownloading(String uri) {
        if (audioCache != null) {
            CacheState status = audioCache.getState(uri);
            if ((status == CacheState.QUEUED) || (status == CacheState.DOWNLOADING)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Stricter than isServicePlayingPlaylist, because the service's track index must also equal
     * currentTrack.
     */
    private boolean isCurrentTrackActive() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getCurrentIndex() == currentTrack;
    }
    
    final boolean isCurrentTrack(String uri) {
        return uri != null && uri.length() > 0 && uri.equals(getCurrentUrl());
    }
    
    /**
     * Does nothing unless the service holds this playlist at currentTrack. Otherwise it marks the
     * shown track PAUSED in the cache before the pause request is sent.
     */
    final void pausePlayback() {
        if (audioService == null || playlist == null || !isCurrentTrackActive()) {
            return;
        }
        if (audioCache != null) {
            String currentUri = getCurrentUrl();
            audioCache.setState(currentUri, CacheState.PAUSED);
        }
        // The pause is sent as a startService intent to SoundboardService, not as a direct call on
        // the bound service.
        startService(new Intent("net.mivorio.dev285528.app313612.audio.action.PAUSE", null, this, SoundboardService.class));
    }
    
    private boolean showShareMenu = false;
    
    /**
     * Shows free text, unlike setStatusText which shows a state label. The view is found lazily
     * because onStop clears statusText.
     */
    final void setStatusMessage(String str) {
        if (this.statusText == null) {
            this.statusText = (TextView) findViewById(R.id.status_text);
        }
        if (this.statusText != null) {
            this.statusText.setText(str);
        }
    }
    
    /**
     * With the cache disconnected, the previous label stays.
     */
    final void updateStatusFor(String uri) {
        if (audioCache != null) {
            CacheState status = audioCache.getState(uri);
            setStatusText(status);
        }
    }

    /**
     * The bar's progress becomes the start position that play() sends as SEEK_TO and stores in the
     * cache. It is 0 when there is no bar.
     */
    private int getSeekPosition() {
        int startAt = 0;
        if (getSeekBar() != null) {
            startAt = seekBar.getProgress();
        }
        return startAt;
    }

    /**
     * This returns "" when no playlist is loaded or it has no item at currentTrack. Callers that
     * compare urls treat "" as no match.
     */
    final String getCurrentUrl() {
        String uri = "";
        if (playlist != null) {
            AudioItem currentItem = playlist.getItem(currentTrack);
            if (currentItem != null) uri = currentItem.getUri();
        }
        return uri;
    }
    
    /**
     * Only a stored position above 0 moves the bar and the elapsed time. A position of 0, or a
     * disconnected cache, leaves both as they were.
     */
    final void updateProgressFor(String uri) {
        int cachePosition;
        if (audioCache != null && (cachePosition = audioCache.getPosition(uri)) > 0 && getSeekBar() != null) {
            this.seekBar.setProgress(cachePosition);
            setCurrentTime(TimeFormat.formatMillis(cachePosition));
        }
    }

    /**
     * The go-to item shows only while the service plays this playlist and the playlist's current
     * index differs from the shown track. invalidateOptionsMenu runs only when the visibility
     * actually changes, so repeated broadcasts do not rebuild the menu.
     */
    final void updateGotoTrackItem() {
        if (gotoTrackItem != null) {
            boolean showGoTo = false;
            boolean wasVisible = gotoTrackItem.isVisible();
            if (audioService != null && this.currentTrack != -1 && isServicePlayingPlaylist() && playlist != null && playlist.getCurrentIndex() != this.currentTrack) {
                showGoTo = true;
            }

            if (wasVisible != showGoTo) {
                gotoTrackItem.setVisible(showGoTo);
                invalidateOptionsMenu();
            }
        }
    }
    
    /**
     * Updates the three download items one by one, and invalidates the menu only when at least one
     * visibility changed. Without a cache connection or a playlist, all three are hidden.
     */
    final void updateDownloadItems() {
        boolean menuChanged = false;
        if (audioCache != null && playlist != null) {
            String currentUrl = getCurrentUrl();
            boolean isDownloadable = false;
            AudioItem item = playlist.getItem(this.currentTrack);
            // Downloadable means a remote item with no cached file. Local items never get
            // Download, Cancel or Delete, because each rule requires isRemote.
            if (item != null && item.isRemote() && !audioCache.isCached(currentUrl)) {
                isDownloadable = true;
            }

            if (downloadItem != null) {
                boolean wasVisible = downloadItem.isVisible();
                // For example, a remote uncached episode in state NONE shows Download. Once the
                // cache reports QUEUED, canDownload is false and Download hides.
                boolean showDownload = isDownloadable && canDownload(currentUrl);
                if (wasVisible != showDownload) {
                    menuChanged = true;
                    downloadItem.setVisible(showDownload);
                }
            }
            if (cancelDownloadItem != null) {
                boolean wasVisible = cancelDownloadItem.isVisible();
                boolean showCancel = isDownloadable && audioCache.getState(currentUrl) == CacheState.DOWNLOADING;
                if (wasVisible != showCancel) {
                    menuChanged = true;
                    cancelDownloadItem.setVisible(showCancel);
                }
            }
            if (deleteItem != null) {
                boolean wasVisible = deleteItem.isVisible();
                boolean showDelete = item != null && item.isRemote() && audioCache.isCached(currentUrl);
                if (wasVisible != showDelete) {
                    menuChanged = true;
                    deleteItem.setVisible(showDelete);
                }
            }
        } else {
            if (downloadItem != null && downloadItem.isVisible()) {
                menuChanged = true;
                downloadItem.setVisible(false);
            }
            if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
                menuChanged = true;
                cancelDownloadItem.setVisible(false);
            }
            if (deleteItem != null && deleteItem.isVisible()) {
                menuChanged = true;
                deleteItem.setVisible(false);
            }
        }
        if (menuChanged) {
            invalidateOptionsMenu();
        }
    }
    
    final void setCurrentTime(String str) {
        if (currentTimeText == null) {
            currentTimeText = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeText != null) {
            currentTimeText.setText(str);
        }
    }
    
    /**
     * Used by the cache receiver to post its delayed runnable after a delete.
     */
    final Handler handler = new Handler();
    
    /**
     * updateProgress posts it on the seek bar after 1000 ms while playing. onStop removes it from
     * the bar's queue.
     */
    final Runnable progressTask = new Podcast7899EpisodeProgressRunnable(this);
    
    /**
     * Sets the bar and the elapsed time back to zero. Through setCurrentTime it also finds
     * currentTimeText, which stopTimer needs before it does anything.
     */
    final void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }
    
    /**
     * Always finds the seek bar again, then chooses a source. A prepared service on this exact
     * track gives live duration and position. Otherwise the position stored in the cache for the
     * shown item is used. Nothing happens until the player service is connected.
     */
    final void updateProgress() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null && audioService != null) {
            // Same test as isCurrentTrackActive, computed inline.
            boolean isCurrentTrack = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getCurrentIndex() == currentTrack;
            if (audioService.isPrepared() && isCurrentTrack) {
                // The service's duration is in milliseconds and replaces the seconds-times-1000
                // max that showTrack set.
                seekBar.setMax(audioService.getDuration());
                int playPos = audioService.getPosition();
                if (playPos > 0) {
                    seekBar.setProgress(playPos);
                    setCurrentTime(TimeFormat.formatMillis(playPos));
                } else {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
                int duration = audioService.getDuration();
                if (duration > 0) {
                    setTotalTime(TimeFormat.formatMillis(duration));
                } else {
                    setTotalTime("0:00");
                }
                if (audioService.isPlaying()) {
                    // Posted once per call and only while playing, so a paused or stopped player
                    // gets no further bar updates from here.
                    seekBar.postDelayed(progressTask, 1000L);
                }
            } else {
                AudioItem item;
                if (playlist != null) {
                    item = playlist.getItem(currentTrack);
                } else {
                    item = null;
                }
                if (audioCache != null && item != null) {
                    int cachePosition = audioCache.getPosition(item.getUri());
                    if (cachePosition > 0) {
                        seekBar.setProgress(cachePosition);
                        setCurrentTime(TimeFormat.formatMillis(cachePosition));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                } else {
                    // With no cache or no item, the bar goes to 0 but the elapsed time text is
                    // left as it was.
                    seekBar.setProgress(0);
                }
            }
            // A new seek listener replaces the old one on every call.
            seekBar.setOnSeekBarChangeListener(new EpisodeSeekListener(this));
            // The pause button shows only when the service is playing this playlist at
            // currentTrack.
            updatePlayPauseButtons(audioService.isPlaying() && isCurrentTrack);
        }
    }
    
    final void startTimer() {
        if (blinkTimer != null) {
            blinkTimer.start();
        }
    }
    
    /**
     * The blinking stops and the time shows only after currentTimeText has been found. That happens once setCurrentTime
     * or resetProgress has run.
     */
    final void stopTimer() {
        if (blinkTimer != null && currentTimeText != null) {
            blinkTimer.stop();
            currentTimeText.setVisibility(View.VISIBLE);
        }
    }
    
    private void setTotalTime(String str) {
        if (totalTimeText == null) {
            totalTimeText = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeText != null) {
            totalTimeText.setText(str);
        }
    }
    
    /**
     * Exactly one of play and pause is visible. A tap on the surrounding button area does what the
     * visible button does: pause while playing, play otherwise.
     */
    final void updatePlayPauseButtons(boolean isPlaying) {
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (buttonsView == null) {
            buttonsView = findViewById(R.id.buttons);
        }
        if (buttonsView != null) {
            View.OnClickListener listener = isPlaying ? pauseClickListener : playClickListener;
            buttonsView.setOnClickListener(listener);
        }
        if (playButton != null) {
            playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
        }
    }
    
    /**
     * STOPPED and READY blank the line, and every other state shows its label.
     */
    final void setStatusText(CacheState status) {
        if (statusText == null) {
            statusText = (TextView) findViewById(R.id.status_text);
        }
        if (statusText != null) {
            if (status == CacheState.STOPPED || status == CacheState.READY) {
                statusText.setText("");
            } else {
                statusText.setText(status.getLabel(this));
            }
        }
    }
    
    /**
     * Order of checks: local, asset and live items always play directly. A cached remote item
     * plays its file. STREAM mode streams. Any other mode starts a download that plays when done.
     * An index the playlist cannot play returns before the service is touched.
     */
    void play(PlayMode mode) {
        if (playlist == null || !playlist.isValidIndex(this.currentTrack)) {
            return;
        }
        // The service takes this playlist before any later check. Even a later return, such as a
        // remote item with no cache connection, leaves the service switched to this playlist.
        if (audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.applyPlaylist();
            audioService.setActive(true);
        }
        AudioItem item = playlist.getItem(this.currentTrack);
        if (item == null) {
            return;
        }

        if (item.isLocal() || item.isAsset() || item.isLive()) {
            Intent intent = new Intent("net.mivorio.dev285528.app313612.audio.action.PLAY", null, this, SoundboardService.class);
            intent.putExtra("net.mivorio.dev285528.app313612.extra.TRACK_INDEX", this.currentTrack);
            intent.putExtra("net.mivorio.dev285528.app313612.extra.PLAYER_TYPE", 2);
            int startAt = getSeekPosition();
            intent.putExtra("net.mivorio.dev285528.app313612.extra.SEEK_TO", startAt);
            if (audioCache != null) {
                audioCache.setPosition(item.getUri(), startAt);
            }
            setStatusText(CacheState.PLAYING);
            startPlaybackService(intent);
            return;
        }
        // Live and non-remote items have played above.
        if (item.isLive() || !item.isRemote()) {
            return;
        }
        // A remote item needs the cache to tell cached from uncached. Without a connection the
        // user gets a toast and nothing starts.
        if (audioCache == null) {
            Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
            return;
        }
        if (audioCache.isCached(item.getUri())) {
            Intent intent = new Intent("net.mivorio.dev285528.app313612.audio.action.PLAY", null, this, SoundboardService.class);
            intent.putExtra("net.mivorio.dev285528.app313612.extra.TRACK_INDEX", this.currentTrack);
            intent.putExtra("net.mivorio.dev285528.app313612.extra.PLAYER_TYPE", 2);
            int startAt = this.getSeekPosition();
            intent.putExtra("net.mivorio.dev285528.app313612.extra.SEEK_TO", startAt);
            audioCache.setPosition(item.getUri(), startAt);
            // A cached file can still show STREAMING when the service reports that it is streaming
            // this track already.
            if (audioService != null && isCurrentTrack(audioService.getCurrentItem().getUri()) && audioService.isStreaming()) {
                setStatusText(CacheState.STREAMING);
            } else {
                setStatusText(CacheState.PLAYING);
            }
            startPlaybackService(intent);
            return;
        }
        // STREAM plays the remote uri without downloading first. The label reads PLAYING only if
        // the service already plays this track from the cache.
        if (mode == PlayMode.STREAM) {
            Intent intent = new Intent("net.mivorio.dev285528.app313612.audio.action.PLAY", null, this, SoundboardService.class);
            intent.putExtra("net.mivorio.dev285528.app313612.extra.TRACK_INDEX", this.currentTrack);
            intent.putExtra("net.mivorio.dev285528.app313612.extra.PLAYER_TYPE", 2);
            int startAt = getSeekPosition();
            intent.putExtra("net.mivorio.dev285528.app313612.extra.SEEK_TO", startAt);
            audioCache.setPosition(item.getUri(), startAt);
            if (audioService != null && isCurrentTrack(audioService.getCurrentItem().getUri()) && audioService.isPlayingFromCache()) {
                setStatusText(CacheState.PLAYING);
            } else {
                setStatusText(CacheState.STREAMING);
            }
            startPlaybackService(intent);
            return;
        }
        // Any other mode downloads with the same arguments as context item 11, whose intent
        // fallback sets AUTOPLAY true. When canDownload is false, for example because the track is
        // already QUEUED, nothing happens and no message shows.
        if (this.canDownload(item.getUri())) {
            String uri = item.getUri();
            if (uri == null || uri.length() <= 0) {
                return;
            }
            if (StorageUtils.isExternalStorageAvailable()) {
                int startAt = getSeekPosition();
                audioCache.setPosition(item.getUri(), startAt);
                if (!audioCache.download(uri, false, true)) {
                    Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                return;
            }
        }
    }
    
    /**
     * Starts the service before binding, so it keeps running after a later unbind. When already
     * bound it only refreshes progress. Otherwise it binds with the same intent and sets
     * serviceBinding, which stops onStart from binding a second time.
     */
    void startPlaybackService(Intent i) {
        startService(i);
        if (serviceBound) {
            updateProgress();
        } else {
            serviceBinding = true;
            bindService(i, playbackConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * For example, progress 100 with max 400 shows the bar, while 400 of 400, or any progress
     * above max, hides it.
     */
    void setDownloadProgress(int progress, int max) {
        if (downloadProgress == null) {
            downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
        }
        if (downloadProgress != null) {
            downloadProgress.setMax(max);
            downloadProgress.setProgress(progress);
            downloadProgress.setVisibility(progress < max ? View.VISIBLE : View.GONE);
        }
    }

    void hideDownloadProgress() {
        if (downloadProgress == null) {
            downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
        }
        if (downloadProgress != null) {
            downloadProgress.setVisibility(View.GONE);
        }
    }

    // Stores the status in the cache, together with the playback position when the service knows it.
    void updateCacheStatus(String uri, CacheState status) {
        if (uri != null && audioCache != null && playlist != null) {
            int position;
            if (audioService != null) {
                position = audioService.getPosition();
            } else {
                position = -1;
            }
            if (position != -1) {
                audioCache.putItem(uri, position, status);
            } else {
                audioCache.setState(uri, status);
            }
        }
    }

    /**
     * Stopped resets the bar and ends the blink. Preparing shows the buffering message
     * only for remote episodes with no cached file, because local ones need no network. showTrack
     * repeats the same mapping for the service's current state.
     */
    void onPlaybackStateChanged(PlaybackState state) {
        updatePlayPauseButtons(state == PlaybackState.Playing);
        if (state == PlaybackState.Playing) {
            updateProgress();
            stopTimer();
            setStatusText(getDisplayStatus(getCurrentUrl(), CacheState.PLAYING));
        } else if (state == PlaybackState.Paused) {
            // Paused starts the blink of the elapsed time. Playing, Stopped and Preparing each
            // stop it.
            startTimer();
            setStatusText(CacheState.PAUSED);
        } else if (state == PlaybackState.Stopped) {
            resetProgress();
            stopTimer();
            setStatusText(getDisplayStatus(getCurrentUrl(), CacheState.STOPPED));
        } else if (state == PlaybackState.Preparing) {
            stopTimer();
            if (playlist != null) {
                AudioItem currentItem = playlist.getItem(currentTrack);
                if (currentItem != null && currentItem.isRemote()
                        && (audioCache == null || !audioCache.isCached(currentItem.getUri()))) {
                    setStatusMessage(getString(R.string.buffering));
                }
            }
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.podcast_episode_podcast7899);
        // The layout must be set before any findViewById below. parseColor throws
        // IllegalArgumentException on a bad string; the empty catch then keeps the view's default
        // color.
        TextView statusTextView = (TextView) findViewById(R.id.status_text);
        if (statusTextView != null) {
            try {
                statusTextView.setTextColor(Color.parseColor("#bebebe"));
            } catch (IllegalArgumentException e) {
            }
        }
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(playClickListener);
            // A long press on play, pause or the button area opens the menu built in
            // onCreateContextMenu.
            registerForContextMenu(playButton);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(pauseClickListener);
            registerForContextMenu(pauseButton);
        }
        if (buttonsView == null) {
            buttonsView = findViewById(R.id.buttons);
        }
        if (buttonsView != null) {
            registerForContextMenu(buttonsView);
        }
        // A negative index from the lookup makes the title fall back to the app name below.
        if (this.screenIndex == -1) {
            this.screenIndex = ActionBarHelper.findActivityIndex(this, "net.mivorio.dev285528.app313612.Podcast7899");
        }


        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, true, themeHelper.resolve(this, "gallery"));
            if (this.screenIndex >= 0) {
                String themeTitle = ActionBarHelper.getScreenTitle(this, this.screenIndex);
                ActionBarHelper.setTitle(actionBar, themeTitle);
            } else {
                String appName = getString(R.string.app_name);
                ActionBarHelper.setTitle(actionBar, appName);
            }
        }
        int alpha = 127;
        int color = Color.argb(alpha, 51, 51, 51);
        View backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) {
            backgroundFrosting.setBackgroundColor(color);
        }

        // The track saved under "Track" by onSaveInstanceState comes back here. showTrack runs
        // only when a playlist is already set and the saved value is not -1.
        if (savedInstanceState != null) {
            this.currentTrack = savedInstanceState.getInt("Track");
            if (playlist != null && currentTrack != -1) {
                this.showTrack(currentTrack);
            }
        }
        
        // Reached only with a playlist set and no track chosen. The intent then supplies both, and
        // its playlist replaces the current one before showTrack.
        if (playlist != null && currentTrack == -1) {
            Intent intent = getIntent();
            if (intent != null) {
                int position = intent.getIntExtra("TRACK_INDEX", -1);
                playlist = intent.getParcelableExtra("PLAYLIST");
                this.showTrack(position);
            }
        }
        LifecycleHelper.attachToLayout(this, null, Placement.NONE, false);
        // Hardware volume keys adjust the music stream while this screen is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }
    
    /**
     * Makes the item at trackIndex the current one and fills every text view from it. It then
     * updates status, position, duration and menus, and if the player is connected, the buttons,
     * timers and status from its state. An index with no item changes nothing.
     */
    void showTrack(int trackIndex) {
        if (playlist == null) {
            return;
        }
        final AudioItem item = playlist.getItem(trackIndex);
        if (item != null) {
            this.currentTrack = trackIndex;
            String title = item.getTitle();
            String description = item.getDescription();
            String date = "";
            if (item.getDate() != null && item.getDate().length() > 0) {
                Date dt = DateParser.parse(item.getDate());
                Date now = new Date();
                if (dt != null) {
                    // A date DateParser can read is shown relative to now, abbreviated, with
                    // minute resolution. A date it cannot read is shown as written.
                    date = DateUtils.getRelativeTimeSpanString(dt.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
                } else {
                    date = item.getDate();
                }
            }
            TextView txtTitle = (TextView) findViewById(R.id.title_text);
            if (txtTitle != null) {
                txtTitle.setText(title);
            }
            TextView txtTrack = (TextView) findViewById(R.id.track_text);
            if (this.currentTrack != -1 && playlist != null) {
                int ntracks = playlist.size();
                // The index is shown 1-based, so currentTrack 0 in a 12-item playlist is passed to
                // x_of_y as 1 and 12.
                String indexText = getString(R.string.x_of_y, (this.currentTrack + 1), ntracks);
                if (txtTrack != null) {
                    txtTrack.setText(indexText);
                    txtTrack.setVisibility(View.VISIBLE);
                }
            } else {
                if (txtTrack != null) {
                    txtTrack.setVisibility(View.GONE);
                }
            }
            TextView txtDate = (TextView) findViewById(R.id.date_text);
            if (date == null || date.length() <= 0) {
                if (txtDate != null) {
                    txtDate.setVisibility(View.GONE);
                }
            } else {
                if (txtDate != null) {
                    txtDate.setText(date);
                    txtDate.setVisibility(View.VISIBLE);
                }
            }
            TextView txtDescription = (TextView) findViewById(R.id.description_text);
            if (txtDescription != null) {
                if (description != null) {
                    txtDescription.setText(description);
                } else {
                    txtDescription.setText(getString(R.string.no_description));
                }
            }
            String artist = item.getArtist();
            TextView txtArtistLabel = (TextView) findViewById(R.id.artist_heading);
            View artistLine = findViewById(R.id.artist_line);
            TextView txtArtist = (TextView) findViewById(R.id.artist_text);
            // getArtist must not return null here, because length() is called on it directly.
            if (artist.length() > 0) {
                if (txtArtistLabel != null) {
                    txtArtistLabel.setVisibility(View.VISIBLE);
                }
                if (artistLine != null) {
                    artistLine.setVisibility(View.VISIBLE);
                }
                if (txtArtist != null) {
                    txtArtist.setText(artist);
                    txtArtist.setVisibility(View.VISIBLE);
                }
            } else {
                if (txtArtistLabel != null) {
                    txtArtistLabel.setVisibility(View.GONE);
                }
                if (artistLine != null) {
                    artistLine.setVisibility(View.GONE);
                }
                if (txtArtist != null) {
                    txtArtist.setVisibility(View.GONE);
                }
            }
            updateStatusFor(item.getUri());
            updateProgressFor(item.getUri());
            // The item's duration is in seconds. For example, 90 sets a bar max of 90000, matching
            // the millisecond positions from the service and the cache.
            if (item.getDuration() > 0) {
                setTotalTime(TimeFormat.formatSeconds(item.getDuration()));
                if (getSeekBar() != null) {
                    int duration = item.getDuration();
                    seekBar.setMax(duration * 1000);
                }
            }
            updateGotoTrackItem();
            updateDownloadItems();

            if (audioService != null) {
                boolean isPlaying = audioService.isPlaying();
                updatePlayPauseButtons(isPlaying);
                PlaybackState state = audioService.getPlaybackState();
                if (state == PlaybackState.Playing) {
                    updateProgress();
                    stopTimer();
                    CacheState status = getDisplayStatus(getCurrentUrl(), CacheState.PLAYING);
                    setStatusText(status);
                } else if (state == PlaybackState.Paused) {
                    startTimer();
                    setStatusText(CacheState.PAUSED);
                } else if (state == PlaybackState.Stopped) {
                    resetProgress();
                    stopTimer();
                    CacheState status = getDisplayStatus(getCurrentUrl(), CacheState.STOPPED);
                    setStatusText(status);
                } else if (state == PlaybackState.Preparing) {
                    stopTimer();
                    if (playlist != null) {
                        AudioItem currentItem = playlist.getItem(this.currentTrack);
                        if (currentItem != null && currentItem.isRemote()
                                && (audioCache == null || !audioCache.isCached(currentItem.getUri()))) {
                            setStatusMessage(getString(R.string.buffering));
                        }
                    }
                }
            }
            String subtitle = "Podcast (" + ActionBarHelper.getScreenTitle(this, screenIndex) + ")";
        }
    }
    
    // Item ids are the ones added in onCreateContextMenu.
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            // Id 15 plays in the mode loaded in onStart, and id 14 always streams.
            case 15:
                play(streamMode);
                break;
            case 14:
                play(PlayMode.STREAM);
                break;
            case 16:
                if (!isCurrentTrackActive()) {
                    break;
                }
                pausePlayback();
                break;
            case 17:
                if (isServicePlayingPlaylist()) {
                    Intent stopIntent = new Intent("net.mivorio.dev285528.app313612.audio.action.STOP", null, this, SoundboardService.class);
                    startService(stopIntent);
                }
                break;
            // Ids 11 and 12 differ only in autoplay: the last argument of download, or the
            // AUTOPLAY extra of the intent sent when the cache is not connected.
            case 11:
                if (audioCache != null) {
                    audioCache.download(getCurrentUrl(), false, true);
                } else {
                    Intent intent = new Intent("net.mivorio.dev285528.app313612.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
                    intent.putExtra("net.mivorio.dev285528.app313612.extra.FROM_URI", getCurrentUrl());
                    intent.putExtra("net.mivorio.dev285528.app313612.extra.AUTOPLAY", true);
                    startService(intent);
                }
                break;
            case 12:
                if (audioCache != null) {
                    audioCache.download(getCurrentUrl(), false, false);
                } else {
                    Intent intent = new Intent("net.mivorio.dev285528.app313612.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
                    intent.putExtra("net.mivorio.dev285528.app313612.extra.FROM_URI", getCurrentUrl());
                    intent.putExtra("net.mivorio.dev285528.app313612.extra.AUTOPLAY", false);
                    startService(intent);
                }
                break;
            case 13:
                if (audioCache != null) {
                    // Cancel needs the cache connection; without it nothing is sent.
                    audioCache.cancelDownload(getCurrentUrl());
                }
                break;
            case 18:
                if (isServicePlayingPlaylist()) {
                    // Rewind acts on the service's position. It stores 0 for the playlist's
                    // current item, and resets the bar only when that item is the shown track.
                    audioService.seekTo(0);
                    if (audioCache != null && playlist != null) {
                        AudioItem currentItem = playlist.getCurrentItem();
                        if (currentItem != null) {
                            audioCache.setPosition(currentItem.getUri(), 0);
                        }
                    }
                    if (getSeekBar() != null && isCurrentTrackActive()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                break;
            case 19:
                if (audioCache != null) {
                    audioCache.delete(getCurrentUrl());
                } else {
                    Intent intent = new Intent("net.mivorio.dev285528.app313612.AudioCache.action.DELETE", null, this, AudioCacheService.class);
                    intent.putExtra("net.mivorio.dev285528.app313612.extra.FROM_URI", getCurrentUrl());
                    startService(intent);
                }
                break;
            default:
                handled = super.onContextItemSelected(item);
                break;
        }
        return handled;
    }
    
    private static ThemeHelper themeHelper = new ThemeHelper();
    
    /**
     * Dialog id 0 is the about dialog from AboutDialogHelper; any other id goes to the default
     * handling.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 0: {
                return AboutDialogHelper.create(this);
            }
        }
        return super.onCreateDialog(id);
    }
    
    @Override
    protected void onPrepareDialog(int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
    }
    
    @Override
    public void onBackPressed() {
        LifecycleHelper.onBackPressed(this);
        this.finish();
    }
    
    boolean blinkVisible;
    /**
     * Read from the PLAYLIST extra of the launching or new intent. It stays null until onStart or
     * onNewIntent supplies one, and most methods do nothing while it is null.
     */
    Playlist playlist;
    /**
     * Index of this screen that ActionBarHelper uses for titles. It is -1 until onCreate looks it
     * up.
     */
    int screenIndex = -1;
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            // Shows the track the playlist reports as current. An index of -1 means there is none,
            // and a toast explains that.
            case R.id.goto_current_track:
                if (this.playlist != null) {
                    int trackIndex = this.playlist.getCurrentIndex();
                    if (trackIndex != -1) {
                        this.showTrack(trackIndex);
                    } else {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                break;
            // The options-menu download never autoplays, like context item 12.
            case R.id.download:
                if (audioCache != null) {
                    audioCache.download(getCurrentUrl(), false, false);
                } else {
                    Intent intent = new Intent("net.mivorio.dev285528.app313612.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
                    intent.putExtra("net.mivorio.dev285528.app313612.extra.FROM_URI", getCurrentUrl());
                    intent.putExtra("net.mivorio.dev285528.app313612.extra.AUTOPLAY", false);
                    startService(intent);
                }
                break;
            case R.id.cancel_download:
                if (audioCache != null) {
                    audioCache.cancelDownload(getCurrentUrl());
                }
                break;
            case R.id.rewind:
                if (isServicePlayingPlaylist()) {
                    audioService.seekTo(0);
                    if (audioCache != null && playlist != null) {
                        AudioItem currentItem = playlist.getCurrentItem();
                        if (currentItem != null) {
                            audioCache.setPosition(currentItem.getUri(), 0);
                        }
                    }
                    if (getSeekBar() != null && isCurrentTrackActive()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                break;
            case R.id.delete:
                if (audioCache != null) {
                    audioCache.delete(getCurrentUrl());
                } else {
                    Intent intent = new Intent("net.mivorio.dev285528.app313612.AudioCache.action.DELETE", null, this, AudioCacheService.class);
                    intent.putExtra("net.mivorio.dev285528.app313612.extra.FROM_URI", getCurrentUrl());
                    startService(intent);
                }
                break;
            case R.id.stop:
                if (isServicePlayingPlaylist()) {
                    Intent stopIntent = new Intent("net.mivorio.dev285528.app313612.audio.action.STOP", null, this, SoundboardService.class);
                    startService(stopIntent);
                }
                break;

            case R.id.preferences:
                Intent preferencesIntent = new Intent();
                preferencesIntent.setClass(this, PodcastPreferences.class);
                startActivity(preferencesIntent);
                break;

            default:
                // Items not handled here go to ActionBarHelper first, then to the superclass.
                handled = ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }
    
    /**
     * Skips an id already in the menu, so adding the same id twice leaves a single entry.
     */
    private static void addMenuItem(ContextMenu menu, int id, int stringId) {
        if (menu.findItem(id) == null) {
            menu.add(0, id, 0, stringId);
        }
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (menu == null) {
            return;
        }
        menu.setHeaderTitle(R.string.audio_context_menu_title);
        // Without both a cache connection and a playlist, the menu has only its header.
        if (audioCache != null && playlist != null) {
            AudioItem currentItem = playlist.getItem(currentTrack);
            // Cached, local or missing items get the playback entries. Remote uncached items get
            // the download, cancel and stream entries instead.
            if (currentItem == null || !currentItem.isRemote() || audioCache.isCached(getCurrentUrl())) {
                if (audioService != null) {
                    if (!isCurrentTrackActive() || !audioService.isPlaying()) {
                        addMenuItem(menu, 15, R.string.audio_context_menu_play);
                    }
                    if (isCurrentTrackActive() && audioService.isPlaying()) {
                        addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                    }
                    if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
                        addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                    }
                } else {
                    if (!isCurrentTrackActive() || !audioService.isPlaying()) {
                        addMenuItem(menu, 15, R.string.audio_context_menu_play);
                    }
                }
            } else {
                if (cacheEnabled && canDownload(getCurrentUrl())) {
                    addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
                    addMenuItem(menu, 12, R.string.audio_context_menu_download);
                }
                if (isQueuedOrDownloading(getCurrentUrl())) {
                    addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
                }
                boolean canStream = false;
                String uri = getCurrentUrl();
                if (audioCache != null) {
                    CacheState status = audioCache.getState(uri);
                    // Streaming is offered unless the track is already streaming, downloading,
                    // downloaded, playing or paused. A QUEUED or NONE track still offers it.
                    if (status != CacheState.STREAMING && status != CacheState.DOWNLOADING && status != CacheState.DOWNLOADED && status != CacheState.PLAYING && status != CacheState.PAUSED) {
                        canStream = true;
                    }
                }
                if (canStream) {
                    addMenuItem(menu, 14, R.string.audio_context_menu_stream);
                }
                if (isCurrentTrackActive() && audioService.isPlaying()) {
                    addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                }
                if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
                    addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                }
            }
            // Uses the seekBar field, which onStop clears. onStart's updateProgress finds the bar
            // again, so rewind can appear after a restart.
            if (seekBar != null && seekBar.getProgress() > 0) {
                addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
            }
            if (audioCache.isCached(this.getCurrentUrl())) {
                addMenuItem(menu, 19, R.string.audio_context_menu_delete);
            }
        }
    }
    
    /**
     * Keeps the items that updateGotoTrackItem, updateDownloadItems and onPrepareOptionsMenu
     * change. They stay null until the menu is first created, and those methods skip null items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);
        this.gotoTrackItem = menu.findItem(R.id.goto_current_track);
        this.downloadItem = menu.findItem(R.id.download);
        this.cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);
        if (showShareMenu) {
            final MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider actionProvider = (ShareActionProvider) shareItem.getActionProvider();
                actionProvider.setShareHistoryFileName("share_history.xml");
                String preamble = "";
                String appName = getTitle().toString();
                if (playlist != null) {
                    AudioItem item = playlist.getItem(currentTrack);
                    if (item != null) {
                        String title = item.getTitle();
                        String artist = item.getArtist();
                        String album = item.getAlbum();
                        String published = item.getDate();
                        boolean hasArtist = (artist != null && artist.length() > 0);
                        boolean hasAlbum = (album != null && album.length() > 0);
                        boolean hasDate = (published != null && published.length() > 0);
                        // For example, title T with artist A, album B and a readable date gives "T
                        // (A, B, <date>)". With only album B it gives "T (B)". With none of the
                        // three the title stays as it is. The item's uri follows after a space.
                        if (hasArtist || hasAlbum || hasDate) {
                            String details = title + " (";
                            if (hasArtist) {
                                details += artist;
                                if (hasAlbum) {
                                    details += ", " + album;
                                }
                                if (hasDate) {
                                    final Date date = DateParser.parse(published);
                                    if (date != null) {
                                        details += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                            } else if (hasAlbum) {
                                details += album;
                                if (hasDate) {
                                    final Date date = DateParser.parse(published);
                                    if (date != null) {
                                        details += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                            } else if (hasDate) {
                                final Date date = DateParser.parse(published);
                                if (date != null) {
                                    details += DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                }
                            }
                            title = details + ")";
                        }
                        preamble = title + " " + item.getUri();
                    }
                } else {
                    // Without a playlist, the share text names the activity title instead.
                    preamble = appName;
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, this.getString(R.string.listening_to, preamble));
                actionProvider.setShareIntent(shareIntent);
            }
        } else {
            menu.removeItem(R.id.share);
        }
        ActionBarHelper.addMenuItems(inflater, menu, true);
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();
        if (this.frostingView != null) {
            this.frostingView.setImageDrawable(null);
            this.frostingView.setBackgroundDrawable(null);
            this.frostingView = null;
        }
    }
    
    /**
     * Handles a new launch of the running activity. A PLAYLIST extra replaces the playlist, and a
     * missing one keeps the old playlist. A TRACK_INDEX other than -1 is shown at once.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        if (intent != null) {
            // setIntent makes later getIntent calls, such as the ones in onStart, read this
            // intent.
            setIntent(intent);
            Playlist newPlaylist = intent.getParcelableExtra("PLAYLIST");
            if (newPlaylist != null) {
                playlist = newPlaylist;
            }
            int position = intent.getIntExtra("TRACK_INDEX", -1);
            if (position != -1) {
                this.showTrack(position);
            }
        }
    }

    @Override
    protected void onPause() {
        LifecycleHelper.beforePause();
        LifecycleHelper.onPause(this);
        super.onPause();
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Sets every visibility again each time the menu is prepared. Here Cancel covers QUEUED as
        // well as DOWNLOADING, and the go-to item also needs a current index other than -1.
        if (this.gotoTrackItem != null) {
            if (playlist != null && audioService != null) {
                boolean inCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                int nowPlayingTrack = playlist.getCurrentIndex();
                // For example, the service on this playlist at index 3 while track 1 is shown
                // makes canGoTo true. An index of -1 or 1 hides the item.
                boolean canGoTo = inCurrentPlaylist && nowPlayingTrack != -1 && nowPlayingTrack != this.currentTrack;
                this.gotoTrackItem.setVisible(canGoTo);
            } else {
                this.gotoTrackItem.setVisible(false);
            }
        }
        if (cacheEnabled && audioCache != null && playlist != null) {
            final String currentUrl = this.getCurrentUrl();
            boolean isDownloadable = false;
            final AudioItem item = playlist.getItem(this.currentTrack);
            if (item != null && item.isRemote() && !audioCache.isCached(currentUrl)) {
                isDownloadable = true;
            }
            if (this.downloadItem != null) {
                this.downloadItem.setVisible(isDownloadable && this.canDownload(currentUrl));
            }
            if (this.cancelDownloadItem != null) {
                this.cancelDownloadItem.setVisible(isDownloadable && this.isQueuedOrDownloading(currentUrl));
            }
            if (this.deleteItem != null) {
                this.deleteItem.setVisible(item != null && item.isRemote() && audioCache.isCached(currentUrl));
            }
        } else {
            if (this.downloadItem != null) {
                this.downloadItem.setVisible(false);
            }
            if (this.cancelDownloadItem != null) {
                this.cancelDownloadItem.setVisible(false);
            }
            if (this.deleteItem != null) {
                this.deleteItem.setVisible(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        LifecycleHelper.onResume(this);
    }
    
    @Override
    public Object onRetainNonConfigurationInstance() {
        return super.onRetainNonConfigurationInstance();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreate reads this back when the activity is recreated.
        outState.putInt("Track", currentTrack);
    }

    @Override
    protected void onStart() {
        // The playlist and track are shown before the services are bound. showTrack therefore runs
        // here without a player connection, and updateProgress at the end acts only once the
        // player is connected.
        super.onStart();
        LifecycleHelper.onStart(this);
        if (playlist == null) {
            // An existing playlist is kept, so the extra is read only when none is set yet.
            playlist = getIntent().getParcelableExtra("PLAYLIST");
        }
        if (playlist != null) {
            if (this.currentTrack != -1) {
                showTrack(currentTrack);
            } else {
                Intent intent = getIntent();
                if (intent != null) {
                    int position = intent.getIntExtra("TRACK_INDEX", -1);
                    if (position != -1) {
                        showTrack(position);
                    }
                }
            }
        }

        streamMode = PodcastPreferences.getDefaultPlayMode(this);
        
        // serviceBinding marks a bind in progress, so a later onStart does not bind again before
        // the connection arrives.
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            final Intent intent = new Intent("net.mivorio.dev285528.app313612.audio.action.START", null, this, SoundboardService.class);
            intent.putExtra("net.mivorio.dev285528.app313612.extra.PLAYER_TYPE", 2);
            this.bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheBound && !cacheBinding) {
            cacheBinding = true;
            final Intent intent = new Intent("net.mivorio.dev285528.app313612.AudioCache.action.START", null, this, AudioCacheService.class);
            this.bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE);
        }
        // Each receiver is created only when its field is null. onStop unregisters and clears
        // them, so one start never registers a receiver twice.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("net.mivorio.dev285528.app313612.broadcast.STATE_CHANGED");
            filter.addAction("net.mivorio.dev285528.app313612.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("net.mivorio.dev285528.app313612.broadcast.POSITION_CHANGED");
            filter.addAction("net.mivorio.dev285528.app313612.broadcast.TRACK_CHANGED");
            filter.addAction("net.mivorio.dev285528.app313612.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            audioServiceReceiver = new Podcast7899_Episode$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (fileDownloaderReceiver == null) {
            IntentFilter filter = new IntentFilter("net.mivorio.dev285528.app313612.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("net.mivorio.dev285528.app313612.FileDownloader.broadcast.PROGRESS");
            filter.addAction("net.mivorio.dev285528.app313612.FileDownloader.broadcast.CANCELLED");
            filter.addAction("net.mivorio.dev285528.app313612.FileDownloader.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            fileDownloaderReceiver = new Podcast7899_Episode$FileDownloaderReceiver(this);
            if (fileDownloaderReceiver != null) {
                registerReceiver(fileDownloaderReceiver, filter);
            }
        }
        if (cacheReceiver == null) {
            IntentFilter filter = new IntentFilter("net.mivorio.dev285528.app313612.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("net.mivorio.dev285528.app313612.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("net.mivorio.dev285528.app313612.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("net.mivorio.dev285528.app313612.AudioCache.broadcast.DELETED");
            filter.addAction("net.mivorio.dev285528.app313612.AudioCache.broadcast.CANCELLED");
            filter.addAction("net.mivorio.dev285528.app313612.AudioCache.broadcast.ERROR");
            filter.addAction("net.mivorio.dev285528.app313612.AudioCache.broadcast.LOADED");
            filter.addAction("net.mivorio.dev285528.app313612.AudioCache.broadcast.DOWNLOADING");
            filter.addCategory("android.intent.category.DEFAULT");
            cacheReceiver = new Podcast7899_Episode$AudioCacheServiceReceiver(this);
            if (cacheReceiver != null) {
                registerReceiver(cacheReceiver, filter);
            }
        }
        updateProgress();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        if (audioCache != null) {
            // The cache is saved under the same file name that the cache receiver's LOADED branch
            // checks. Without a connection, the save is requested by intent.
            audioCache.saveCache("Podcast7899_cache.dat");
        } else {
            Intent intent = new Intent("net.mivorio.dev285528.app313612.AudioCache.action.SAVE_CACHE", null, this, AudioCacheService.class);
            intent.putExtra("net.mivorio.dev285528.app313612.extra.FILENAME", "Podcast7899_cache.dat");
            startService(intent);
        }
        // The references are cleared together with the flags so no code uses a service after
        // unbinding. onStart then binds again. A bind still pending is unbound too, so it does not
        // connect while stopped.
        if (serviceBound || serviceBinding) {
            this.unbindService(playbackConnection);
            serviceBound = false;
            serviceBinding = false;
            audioService = null;
        }
        if (cacheBound || cacheBinding) {
            this.unbindService(cacheConnection);
            cacheBound = false;
            cacheBinding = false;
            audioCache = null;
        }
        if (audioServiceReceiver != null) {
            this.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (fileDownloaderReceiver != null) {
            this.unregisterReceiver(fileDownloaderReceiver);
            fileDownloaderReceiver = null;
        }
        if (cacheReceiver != null) {
            this.unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }
        // The paused time's blink and the seek bar updates rest while stopped (stopTimer ends the
        // blink). The player connection starts both again on the next start.
        stopTimer();
        if (seekBar != null) {
            seekBar.removeCallbacks(progressTask);
        }
        // The cached views are dropped here, and the lazy lookups find them again after the next
        // start.
        statusText = null;
        seekBar = null;
        LifecycleHelper.afterStop();
    }
}
