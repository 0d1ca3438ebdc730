/*
 * Shows one episode of a playlist and controls its playback and offline caching. On start it takes
 * the playlist and track index from the launching intent, binds the playback service and the cache
 * service, and registers three receivers. On stop it saves the cache file, unbinds both services,
 * unregisters the receivers and drops view references, so every start must be matched by a stop.
 * Taps on play/pause and choices in the context or options menu either call a bound service
 * directly or, when that service is not bound, send an equivalent intent with startService. The
 * receivers and listeners share this class's package-private fields and call back into showTrack,
 * setStatus and updateDownloadMenu, which re-read that shared state.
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

public class Podcast7897_Episode extends SherlockActivity {

    /**
     * This field is static, so all instances share it. It is only read here. When false, the
     * options menu hides download, cancel and delete, and the context menu omits its two download
     * entries.
     */
    private static boolean downloadAllowed = true;

    /**
     * Shared by all instances. It resolves the action bar style in onCreate.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();

    /**
     * Holds -1 until onCreate finds this screen's index. A negative result makes the action bar
     * title fall back to the app name.
     */
    int screenIndex = -1;
    /**
     * Index of the shown item in playlist, or -1 before any track is shown. It is set by showTrack
     * and, when the activity is recreated, from the saved "Track" value.
     */
    int trackIndex = -1;
    Playlist playlist;
    /**
     * Bound to the looper of the thread that creates the activity. The cache receiver posts its
     * delayed status reset through it.
     */
    final Handler handler = new Handler();
    private TextView statusTextView;
    SeekBar seekBar;
    TextView timeCurrentView;
    private TextView timeTotalView;
    private ImageButton playButton, pauseButton;
    private ImageView frostingView;
    private View buttonsView;
    /**
     * Filled lazily by the receivers the first time they need the bar.
     */
    ProgressBar downloadProgress;

    /**
     * While false, onCreateOptionsMenu removes the share item instead of building a share intent.
     */
    private boolean showShareAction = false;

    // Menu items
    private MenuItem goToCurrentTrackItem;
    /**
     * These references are kept from onCreateOptionsMenu so updateDownloadMenu and
     * onPrepareOptionsMenu can toggle visibility. They are null until the menu exists, and every
     * use checks for null.
     */
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;

    /**
     * Replaced in onStart by the default from PodcastPreferences. The context menu's play entry
     * uses it.
     */
    PlayMode playMode = PlayMode.STREAM;

    // Audio playback
    boolean audioServiceBound;
    /**
     * Set when bindService is called, so onStart does not bind a second time before the connection
     * reports in. onStop clears it together with audioServiceBound.
     */
    private boolean bindRequested;
    AudioService audioService;
    private Podcast7897_Episode$AudioServiceReceiver audioServiceReceiver;
    private Podcast7897_Episode$FileDownloaderReceiver fileDownloaderReceiver;
    private Podcast7897_Episode$AudioCacheServiceReceiver cacheReceiver;
    private Podcast7897EpisodePlayClickListener playClickListener = new Podcast7897EpisodePlayClickListener(this, (byte) 0);
    private Podcast7897EpisodePauseClickListener pauseClickListener = new Podcast7897EpisodePauseClickListener(this, (byte) 0);
    private ServiceConnection audioConnection = new EpisodePlaybackConnection(this);
    /**
     * Runs the blink runnable repeatedly. startTimer starts it when playback is paused, and
     * stopTimer stops it.
     */
    private RepeatingTimer blinkTimer = new RepeatingTimer(new Podcast7897EpisodeBlinkRunnable(this));
    /**
     * updateSeekBar posts this on the seek bar one second after it finds the service playing this
     * track. onStop removes it.
     */
    Runnable progressRunnable = new Podcast7897EpisodeProgressRunnable(this);

    // Cache
    boolean cacheBound;
    /**
     * Same guard as bindRequested, but for the cache service binding.
     */
    private boolean cacheBindRequested;
    boolean blinkVisible;
    AudioCacheService cacheService;
    private ServiceConnection cacheConnection = new Podcast7897EpisodeCacheConnection(this);

    /**
     * Finds the seek bar lazily. onStop nulls the field, so after a restart the next call looks
     * the view up again.
     */
    final SeekBar getSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }

        return seekBar;
    }

    /**
     * A NONE answer from the cache, or no bound cache service, means the state is unknown, and
     * defaultState is returned. For example, a file the cache calls STREAMING returns STREAMING,
     * while an unknown file with default PLAYING returns PLAYING.
     */
    final CacheState getCacheState(String fileUri, CacheState defaultState) {
        CacheState result = (cacheService != null ? cacheService.getState(fileUri) : CacheState.NONE);
        if (result == CacheState.NONE) {
            result = defaultState;
        }

        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set up main layout
        setContentView(R.layout.podcast_episode_podcast7897);

        TextView statusTextView = (TextView)findViewById(R.id.status_text);
        if (statusTextView != null) {
            try {
                statusTextView.setTextColor(Color.parseColor("#bebebe"));
            } catch (IllegalArgumentException e) {
                // Fail silently if color can't be be parsed.
            }
        }

        // Register play and pause button click handlers
        playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null) {
            // Tapping play starts playback through playClickListener; the pause button uses
            // pauseClickListener, which pauses.
            playButton.setOnClickListener(playClickListener);
            // Long presses on the play button, the pause button and the buttons area all open the
            // same menu built in onCreateContextMenu.
            registerForContextMenu(playButton);
        }
        pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setOnClickListener(pauseClickListener);
            registerForContextMenu(pauseButton);
        }

        buttonsView = findViewById(R.id.buttons);
        if (buttonsView != null) {
            registerForContextMenu(buttonsView);
        }

        if (screenIndex == -1) {
            // The index is looked up by this screen's name. A -1 result leads to the app name as
            // the title below.
            screenIndex = ActionBarHelper.findActivityIndex(this, "net.mivorio.dev285528.app313612.Podcast7897");
        }
        // Set up the action bar.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, true, themeHelper.resolve(this, "gallery"));
            if (screenIndex >= 0) {
                ActionBarHelper.setTitle(actionBar, ActionBarHelper.getScreenTitle(this, screenIndex));
            }
            else {
                ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
            }
        }

        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7f333333);
        }

        // Restore Playlist and track
        if (savedInstanceState != null) {
            // The playlist is only read from the intent in onStart. So on a fresh instance this
            // block and the next skip showTrack, and onStart shows the restored index instead.
            trackIndex = savedInstanceState.getInt("Track");
            if ((playlist != null) && (trackIndex != -1)) {
                showTrack(trackIndex);
            }
        }

        if ((playlist != null) && (trackIndex == -1)) {
            // Unpack bound intent parameters
            Intent intent = this.getIntent();
            if (intent != null) {
                int index = intent.getIntExtra("TRACK_INDEX", -1);
                playlist = intent.getParcelableExtra("PLAYLIST");
                showTrack(index);
            }
        }

        // LifecycleHelper is attached only after the layout and the action bar are set up.
        LifecycleHelper.attachToLayout(this, null, Placement.NONE, false);

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    protected void onDestroy() {
        // LifecycleHelper is notified before the superclass tears the activity down.
        LifecycleHelper.onDestroy(this);

        super.onDestroy();

        if (frostingView != null) {
            // Releases the drawables held by the frosting view before dropping the reference.
            frostingView.setImageDrawable(null);
            frostingView.setBackgroundDrawable(null);

            frostingView = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Save state in case we get reloaded
        super.onSaveInstanceState(outState);

        // Read back as "Track" in onCreate. A value of -1 is saved when no track was shown.
        outState.putInt("Track", trackIndex);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Handled in onCreate()
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Do not save references to Views in data returned here

        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        if (menu != null) {
            menu.setHeaderTitle(R.string.audio_context_menu_title);

            // While either the cache service or the playlist is missing, the menu holds only its
            // header.
            if ((cacheService != null) && (playlist != null)) {
                AudioItem item = playlist.getItem(trackIndex);

                // Remote and not yet cached: the menu offers download, cancel, stream, pause and
                // stop. The ids added here must match the cases in onContextItemSelected.
                if ((item != null) && item.isRemote() && !cacheService.isCached(getCurrentFileUri())) { // Item is remote and not in cache
                    if (downloadAllowed && canDownload(getCurrentFileUri())) {
                        addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
                        addMenuItem(menu, 12, R.string.audio_context_menu_download);
                    }

                    if (isQueuedOrDownloading(getCurrentFileUri())) {
                        addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
                    }

                    CacheState cacheState = cacheService.getState(getCurrentFileUri());
                    // Streaming is offered only when the cache is not already streaming,
                    // downloading, holding, playing or pausing this file. For example, NONE or
                    // QUEUED allows it, while DOWNLOADING does not.
                    boolean canStream =
                        cacheState != CacheState.STREAMING &&
                        cacheState != CacheState.DOWNLOADING &&
                        cacheState != CacheState.DOWNLOADED &&
                        cacheState != CacheState.PLAYING &&
                        cacheState != CacheState.PAUSED;
                    if (canStream) {
                        addMenuItem(menu, 14, R.string.audio_context_menu_stream);
                    }

                    // isCurrentTrackPlaying is false without a bound audio service, so
                    // audioService is non-null by the time isPlaying is reached.
                    if (isCurrentTrackPlaying() && audioService.isPlaying()) {
                        addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                    }

                    if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
                        addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                    }
                }
                else if (audioService != null){ // Item is local or in cache, and audioService is available
                    // Play is shown unless this exact track is already playing. Pause and stop
                    // appear only for the shown track.
                    if (!isCurrentTrackPlaying() || !audioService.isPlaying()) {
                        addMenuItem(menu, AUDIO_CONTEXT_MENU_PLAY, R.string.audio_context_menu_play);
                    }

                    if (isCurrentTrackPlaying() && audioService.isPlaying()) {
                        addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                    }

                    if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
                        addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                    }
                }
                else { // Item is local or in cache, but audioService is not available
                    // audioService is null in this branch. isCurrentTrackPlaying is therefore
                    // false, so play is always added without touching the service.
                    if (!isCurrentTrackPlaying() || !audioService.isPlaying()) {
                        addMenuItem(menu, AUDIO_CONTEXT_MENU_PLAY, R.string.audio_context_menu_play);
                    }
                }

                // Rewind is offered once the seek bar has moved past zero. This reads the seekBar
                // field directly, which stays null after onStop until a lookup refills it.
                if ((seekBar != null) && (seekBar.getProgress() > 0)) {
                    addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
                }

                // Delete appears whenever the cache holds the shown file, in either branch above.
                if (cacheService.isCached(getCurrentFileUri())) {
                    addMenuItem(menu, 19, R.string.audio_context_menu_delete);
                }
            }
        }
    }

    /**
     * Id of the play entry. The other context entries use the literal ids 11 to 19.
     */
    static final int AUDIO_CONTEXT_MENU_PLAY = 15;

    /**
     * Skips an id already in the menu, so each entry appears at most once.
     */
    private static void addMenuItem(ContextMenu menu, int id, int stringId) {
        if (menu.findItem(id) == null) {
            menu.add(Menu.NONE, id, Menu.NONE, stringId);
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        switch (item.getItemId()) {
        case 18:
            // Rewind acts only when the service is playing this screen's playlist. It seeks the
            // service to 0 and records 0 as the cached position of the playlist's current item.
            if (isPlayingPlaylist()) {
                audioService.seekTo(0);

                if ((cacheService != null) && (playlist != null)) {
                    AudioItem currentItem = playlist.getCurrentItem();

                    if (currentItem != null) {
                        cacheService.setPosition(currentItem.getUri(), 0);
                    }
                }

                // The seek bar is reset only when the shown track is the one playing. Otherwise it
                // keeps showing the shown track's own position.
                if ((getSeekBar() != null) && isCurrentTrackPlaying()) {
                    seekBar.setProgress(0);
                    setTimeCurrent("0:00");
                }
            }

            return true;

        case 17:
            if (isPlayingPlaylist()) {
                // Stop always goes to the service as an intent, even when the service is bound.
                Intent intent = new Intent("net.mivorio.dev285528.app313612.audio.action.STOP", null, this, SoundboardService.class);
                startService(intent);
            }

            return true;

        case AUDIO_CONTEXT_MENU_PLAY:
            // Uses the mode from preferences, read in onStart. So a remote, uncached item either
            // streams or downloads first, depending on that setting.
            playTrack(playMode);
            return true;

        case 16:
            if (isCurrentTrackPlaying()) {
                pauseAudio();
            }

            return true;

        case 14:
            playTrack(PlayMode.STREAM);
            return true;

        // Download and play. Without a bound cache service, the request goes as a DOWNLOAD intent
        // with AUTOPLAY true, the extra the cache receiver checks on DOWNLOADED to start playback.
        case 11:
            if (cacheService != null) {
                cacheService.download(getCurrentFileUri(), false, true);
            }
            else {
                Intent intent = new Intent("net.mivorio.dev285528.app313612.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
                intent.putExtra("net.mivorio.dev285528.app313612.extra.FROM_URI", getCurrentFileUri());
                intent.putExtra("net.mivorio.dev285528.app313612.extra.AUTOPLAY", true);
                startService(intent);
            }
            return true;

        // Plain download, the same as entry 11 but with autoplay false.
        case 12:
            if (cacheService != null) {
                cacheService.download(getCurrentFileUri(), false, false);
            }
            else {
                Intent intent = new Intent("net.mivorio.dev285528.app313612.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
                intent.putExtra("net.mivorio.dev285528.app313612.extra.FROM_URI", getCurrentFileUri());
                intent.putExtra("net.mivorio.dev285528.app313612.extra.AUTOPLAY", false);
                startService(intent);
            }
            return true;

        case 13:
            // Cancel has no intent fallback, so it does nothing while the cache service is
            // unbound.
            if (cacheService != null) {
                cacheService.cancelDownload(getCurrentFileUri());
            }
            return true;

        case 19:
            // Delete goes to the bound cache service, or else as a DELETE intent. The cache
            // receiver's DELETED branch then updates the screen.
            if (cacheService != null) {
                cacheService.delete(getCurrentFileUri());
            }
            else {
                Intent intent = new Intent("net.mivorio.dev285528.app313612.AudioCache.action.DELETE", null, this, AudioCacheService.class);
                intent.putExtra("net.mivorio.dev285528.app313612.extra.FROM_URI", getCurrentFileUri());
                startService(intent);
            }
            return true;

        default:
            return super.onContextItemSelected(item);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {
        // The options menu repeats the context menu's stop, rewind, download, cancel and delete
        // actions. Download here never autoplays.
        case R.id.stop:
            if (isPlayingPlaylist()) {
                Intent intent = new Intent("net.mivorio.dev285528.app313612.audio.action.STOP", null, this, SoundboardService.class);
                startService(intent);
            }
            break;

        case R.id.rewind:
            if (isPlayingPlaylist()) {
                audioService.seekTo(0);

                if ((cacheService != null) && (playlist != null)) {
                    AudioItem currentItem = playlist.getCurrentItem();

                    if (currentItem != null) {
                        cacheService.setPosition(currentItem.getUri(), 0);
                    }
                }

                if ((getSeekBar() != null) && isCurrentTrackPlaying()) {
                    seekBar.setProgress(0);
                    setTimeCurrent("0:00");
                }
            }
            break;

        case R.id.preferences:
            startActivity(new Intent(this, PodcastPreferences.class));
            break;

        case R.id.download:
            if (cacheService != null) {
                cacheService.download(getCurrentFileUri(), false, false);
            }
            else {
                Intent intent = new Intent("net.mivorio.dev285528.app313612.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
                intent.putExtra("net.mivorio.dev285528.app313612.extra.FROM_URI", getCurrentFileUri());
                intent.putExtra("net.mivorio.dev285528.app313612.extra.AUTOPLAY", false);
                startService(intent);
            }
            break;

        case R.id.cancel_download:
            if (cacheService != null) {
                cacheService.cancelDownload(getCurrentFileUri());
            }
            break;

        case R.id.delete:
            if (cacheService != null) {
                cacheService.delete(getCurrentFileUri());
            }
            else {
                Intent intent = new Intent("net.mivorio.dev285528.app313612.AudioCache.action.DELETE", null, this, AudioCacheService.class);
                intent.putExtra("net.mivorio.dev285528.app313612.extra.FROM_URI", getCurrentFileUri());
                startService(intent);
            }
            break;

        case R.id.goto_current_track:
            if (playlist != null) {
                // The playlist's current index is -1 when nothing is current, which shows a toast
                // instead of switching tracks.
                int currentIndex = playlist.getCurrentIndex();
                if (currentIndex != -1) {
                    showTrack(currentIndex);
                }
                else {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            break;

        default:
            // Unknown items go to ActionBarHelper first and then the superclass. False is returned
            // only if neither handles the item.
            if (!ActionBarHelper.handleMenuItem(this, item) && !super.onOptionsItemSelected(item)) {
                handled = false;
            }
            break;
        }

        return handled;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();

        inflater.inflate(R.menu.podcast_episode_options_menu, menu);

        // These references are replaced each time the menu is created. updateGoToMenu,
        // updateDownloadMenu and onPrepareOptionsMenu use them.
        goToCurrentTrackItem = menu.findItem(R.id.goto_current_track);

        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);

        if (showShareAction) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                ShareActionProvider provider = (ShareActionProvider)shareMenuItem.getActionProvider();
                // The share provider keeps its history in this file.
                provider.setShareHistoryFileName("share_history.xml");

                String appName = this.getTitle().toString();
                String text = "";
                // Without a playlist, the shared text is the activity title. With a playlist but
                // no item at trackIndex, it stays "".
                if (playlist != null) {
                    AudioItem item = playlist.getItem(trackIndex);
                    if (item != null) {
                        String title = item.getTitle();
                        String album = item.getAlbum();
                        String artist = item.getArtist();
                        String date = item.getDate();

                        boolean hasAlbum = album != null && album.length() > 0;
                        boolean hasArtist = artist != null && artist.length() > 0;
                        boolean hasDate = date != null && date.length() > 0;

                        // The parenthesis holds album, artist and formatted date, whichever are
                        // present, comma-separated. Example: title "Ep 1", album "A", no artist,
                        // no date gives "Ep 1 (A) " followed by the URI.
                        if (hasAlbum || hasArtist || hasDate) {
                            title += " (";
                            if (hasAlbum) {
                                title += album;
                                if (hasArtist) {
                                    title += ", " + artist;
                                }

                                if (hasDate) {
                                    // A date that DateParser cannot parse is left out, along with
                                    // its comma.
                                    Date parsedDate = DateParser.parse(date);
                                    if (parsedDate != null) {
                                        title += ", " + DateUtils.formatDateTime(this, parsedDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                            } else {
                                if (hasArtist) {
                                    title += artist;

                                    if (hasDate) {
                                        Date parsedDate = DateParser.parse(date);
                                        if (parsedDate != null) {
                                            title += ", " + DateUtils.formatDateTime(this, parsedDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                        }
                                    }
                                }
                                else if (hasDate) {
                                    // With only a date present, the date follows "(" directly,
                                    // with no comma.
                                    Date parsedDate = DateParser.parse(date);
                                    if (parsedDate != null) {
                                        title += DateUtils.formatDateTime(this, parsedDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                            }

                            title += ")";
                        }

                        title += " ";

                        // The item's URI always ends the shared text, after one space.
                        title += item.getUri();

                        text = title;
                    }
                }
                else {
                    text = appName;
                }

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");

                // The built text is inserted into the listening_to format as the shared message.
                shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, text));
                provider.setShareIntent(shareIntent);
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

        // The helper's items are added after this screen's own items.
        ActionBarHelper.addMenuItems(inflater, menu, true);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (goToCurrentTrackItem != null) {
            if ((playlist != null) && (audioService != null)) {
                // Go to current track is visible only when the service holds this same playlist,
                // the playlist has a current index, and that index differs from the shown track.
                // For example, shown track 2 with current 5 shows it, while current 2 hides it.
                boolean thisPlayList = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentTrack = playlist.getCurrentIndex();
                goToCurrentTrackItem.setVisible(thisPlayList && (currentTrack != -1) && (currentTrack != trackIndex));
            }
            else {
                goToCurrentTrackItem.setVisible(false);
            }
        }

        if ((downloadAllowed && (cacheService != null) && (playlist != null))) {
            String fileUri = getCurrentFileUri();
            AudioItem item = playlist.getItem(trackIndex);
            // Remote here means remote and not yet cached. A cached remote file hides download and
            // cancel, and shows delete instead.
            boolean isRemote = ((item != null) && item.isRemote() && !cacheService.isCached(fileUri));

            if (downloadItem != null) {
                downloadItem.setVisible(isRemote && canDownload(fileUri));
            }

            if (cancelDownloadItem != null) {
                // Cancel follows QUEUED as well as DOWNLOADING here, while updateDownloadMenu
                // checks only DOWNLOADING.
                cancelDownloadItem.setVisible(isRemote && isQueuedOrDownloading(fileUri));
            }

            if (deleteItem != null) {
                deleteItem.setVisible((item != null) && item.isRemote() && (cacheService.isCached(fileUri)));
            }
        }
        else {
            if (downloadItem != null) {
                downloadItem.setVisible(false);
            }

            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(false);
            }

            if (deleteItem != null) {
                deleteItem.setVisible(false);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Returns false without a bound cache service. Otherwise it is true for every state except
     * QUEUED, DOWNLOADING, DOWNLOADED and PLAYING, so for example NONE, CANCELLED or ERROR allow a
     * new download.
     */
    private boolean canDownload(String fileUri) {
        boolean result = false;

        if (cacheService != null) {
            CacheState cacheState = cacheService.getState(fileUri);
            result = (
                    cacheState != CacheState.QUEUED &&
                    cacheState != CacheState.DOWNLOADING &&
                    cacheState != CacheState.DOWNLOADED &&
                    cacheState != CacheState.PLAYING);
        }

        return result;
    }

    /**
     * True only for QUEUED or DOWNLOADING. False without a cache service.
     */
    private boolean isQueuedOrDownloading(String fileUri) {
        boolean result = false;

        if (cacheService != null) {
            CacheState cacheState = cacheService.getState(fileUri);
            result = cacheState == CacheState.QUEUED || cacheState == CacheState.DOWNLOADING;
        }

        return result;
    }

    @Override
    protected void onStart() {
        super.onStart();

        LifecycleHelper.onStart(this);

        // The playlist is read from the launching intent only while none is set. onNewIntent may
        // replace it later.
        if (playlist == null) {
            Intent intent = getIntent();
            playlist = intent.getParcelableExtra("PLAYLIST");
        }

        if (playlist != null) {
            // A track already shown or restored takes priority over the intent's TRACK_INDEX. A
            // missing or -1 extra shows nothing.
            if (trackIndex != -1) {
                showTrack(trackIndex);
            }
            else {
                Intent intent = this.getIntent();
                if (intent != null) {
                    int index = intent.getIntExtra("TRACK_INDEX", -1);
                    if (index != -1) {
                        showTrack(index);
                    }
                }
            }
        }

        // Set up Audio
        playMode = PodcastPreferences.getDefaultPlayMode(this);

        // BIND_AUTO_CREATE creates the service if it is not running. The flag blocks a second bind
        // while the first one is pending.
        if (!audioServiceBound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("net.mivorio.dev285528.app313612.audio.action.START", null, this, SoundboardService.class);
            intent.putExtra("net.mivorio.dev285528.app313612.extra.PLAYER_TYPE", 2);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        if (!cacheBound && !cacheBindRequested) {
            cacheBindRequested = true;
            Intent intent = new Intent("net.mivorio.dev285528.app313612.AudioCache.action.START", null, this, AudioCacheService.class);
            bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is registered once per start. onStop unregisters it and nulls the field,
        // so the next start registers a fresh one.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("net.mivorio.dev285528.app313612.broadcast.STATE_CHANGED");
            filter.addAction("net.mivorio.dev285528.app313612.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("net.mivorio.dev285528.app313612.broadcast.POSITION_CHANGED");
            filter.addAction("net.mivorio.dev285528.app313612.broadcast.TRACK_CHANGED");
            filter.addAction("net.mivorio.dev285528.app313612.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Podcast7897_Episode$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (fileDownloaderReceiver == null) {
            IntentFilter filter = new IntentFilter("net.mivorio.dev285528.app313612.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("net.mivorio.dev285528.app313612.FileDownloader.broadcast.PROGRESS");
            filter.addAction("net.mivorio.dev285528.app313612.FileDownloader.broadcast.CANCELLED");
            filter.addAction("net.mivorio.dev285528.app313612.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            fileDownloaderReceiver = new Podcast7897_Episode$FileDownloaderReceiver(this);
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
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            cacheReceiver = new Podcast7897_Episode$AudioCacheServiceReceiver(this);
            if (cacheReceiver != null) {
                registerReceiver(cacheReceiver, filter);
            }
        }

        // If the audio service is not connected yet, updateSeekBar does nothing, because it needs
        // audioService.
        updateSeekBar();
    }

    @Override
    protected void onResume() {
        super.onResume();

    	// LifecycleHelper gets its resume call after the superclass.
    	LifecycleHelper.onResume(this);
    }

    @Override
    protected void onPause() {
    	LifecycleHelper.beforePause();
    	// beforePause and onPause run, in that order, before the superclass pauses.
    	LifecycleHelper.onPause(this);

        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (cacheService != null) {
            // This is the same file name the cache receiver matches for LOADED. Without a bound
            // cache service, the save goes as a SAVE_CACHE intent.
            cacheService.saveCache("Podcast7897_cache.dat");
        }
        else {
            Intent intent = new Intent("net.mivorio.dev285528.app313612.AudioCache.action.SAVE_CACHE", null, this, AudioCacheService.class);
            intent.putExtra("net.mivorio.dev285528.app313612.extra.FILENAME", "Podcast7897_cache.dat");
            startService(intent);
        }

        // Flags and references are reset so the next onStart binds again. A bind still pending is
        // unbound too, so it does not connect while stopped.
        if (audioServiceBound || bindRequested) {
            unbindService(audioConnection);
            audioServiceBound = false;
            bindRequested = false;
            audioService = null;
        }

        if (cacheBound || cacheBindRequested) {
            unbindService(cacheConnection);
            cacheBound = false;
            cacheBindRequested = false;
            cacheService = null;
        }

        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (fileDownloaderReceiver != null) {
            unregisterReceiver(fileDownloaderReceiver);
            fileDownloaderReceiver = null;
        }

        if (cacheReceiver != null) {
            unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }

        // The paused time's blink and the seek bar updates rest while stopped. The audio
        // connection starts both again on the next start.
        stopTimer();
        if (seekBar != null) {
            seekBar.removeCallbacks(progressRunnable);
        }

        // Drop view references while stopped
        statusTextView = null;
        seekBar = null;

    	// afterStop runs last, after services, receivers and views are released.
    	LifecycleHelper.afterStop();
    }

    /**
     * Recomputes the go-to item and invalidates the menu only when its visibility changes. It is
     * visible when the service is bound, a track is shown, the service holds this playlist, and
     * the playlist's current index is not the shown track.
     */
    final void updateGoToMenu() {
        if (goToCurrentTrackItem != null) {
            boolean current = goToCurrentTrackItem.isVisible();
            boolean newValue = (this.audioService != null) && (trackIndex != -1) && isPlayingPlaylist() && !((playlist != null) && (playlist.getCurrentIndex() == trackIndex));

            if (current != newValue) {
                goToCurrentTrackItem.setVisible(newValue);
                invalidateOptionsMenu();
            }
        }
    }

    /**
     * Uses the same rules as onPrepareOptionsMenu but calls invalidateOptionsMenu only when some
     * visibility actually changed. Progress broadcasts call this on every update, so the menu is
     * rebuilt only on a real change.
     */
    final void updateDownloadMenu() {
        boolean menuDirty = false;
        if ((cacheService != null) && (playlist != null)) {
            String fileUri = getCurrentFileUri();
            AudioItem item = playlist.getItem(trackIndex);
            boolean isRemote = ((item != null) && item.isRemote() && !cacheService.isCached(fileUri));

            if (downloadItem != null) {
                boolean current = downloadItem.isVisible();
                boolean newValue = isRemote && canDownload(fileUri);
                if (current != newValue) {
                    downloadItem.setVisible(newValue);
                    menuDirty = true;
                }
            }

            if (cancelDownloadItem != null) {
                boolean current = cancelDownloadItem.isVisible();
                // Cancel is shown here only for DOWNLOADING. A QUEUED file gets the item when
                // onPrepareOptionsMenu next runs.
                boolean newValue = isRemote && (cacheService != null && cacheService.getState(fileUri) == CacheState.DOWNLOADING);

                if (current != newValue) {
                    cancelDownloadItem.setVisible(newValue);
                    menuDirty = true;
                }
            }

            if (deleteItem != null) {
                boolean current = deleteItem.isVisible();
                boolean newValue = (item != null) && item.isRemote() && (cacheService.isCached(fileUri));

                if (current != newValue) {
                    deleteItem.setVisible(newValue);
                    menuDirty = true;
                }
            }
        }
        else {
            // Without a cache service or playlist, all three items are hidden, and the menu is
            // marked dirty only for items that were visible.
            if (downloadItem != null && downloadItem.isVisible()) {
                downloadItem.setVisible(false);
                menuDirty = true;
            }

            if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
                cancelDownloadItem.setVisible(false);
                menuDirty = true;
            }

            if (deleteItem != null && deleteItem.isVisible()) {
                deleteItem.setVisible(false);
                menuDirty = true;
            }
        }

        if (menuDirty) {
            invalidateOptionsMenu();
        }
    }

    /**
     * True when the bound service holds this playlist, whichever track it is on.
     */
    private boolean isPlayingPlaylist() {
        return (audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    private boolean isCurrentTrackPlaying() {
        // Also requires the service's current index to equal the shown track.
        return (audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist()) && (audioService.getCurrentIndex() == trackIndex);
    }

    final boolean isCurrentFile(String fileUri) {
        // Rejects null and "", so the "" from getCurrentFileUri never counts as a match.
        return (fileUri != null) && (fileUri.length() > 0) && fileUri.equals(this.getCurrentFileUri());
    }

    /**
     * Returns "" without a playlist or without an item at trackIndex.
     */
    final String getCurrentFileUri() {
        AudioItem item = (playlist != null ? playlist.getItem(trackIndex) : null);
        return (item != null ? item.getUri() : "");
    }

    void startAudioService(Intent intent) {
        // startService comes first. When not bound, it also binds with the same intent and sets
        // bindRequested. When already bound, it refreshes the seek bar right away.
        startService(intent);
        if (!audioServiceBound) {
            bindRequested = true;
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        else {
            updateSeekBar();
        }
    }

    /**
     * Local, resource and live items play directly. Remote non-stream items play from the cache if
     * cached, stream when mode is STREAM, and otherwise are downloaded first with autoplay.
     */
    void playTrack(PlayMode mode) {
        if ((playlist != null) && playlist.isValidIndex(trackIndex)) {
            // Hands this playlist to the bound service before any PLAY intent, so the intent's
            // TRACK_INDEX refers to this list.
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.applyPlaylist();
                audioService.setActive(true);
            }

            AudioItem item = playlist.getItem(trackIndex);
            if (item != null) {
                if (!item.isLocal() && !item.isAsset() && !item.isLive()) {
                    if (!item.isLive() && item.isRemote()) {
                        if (cacheService != null) {
                            if (cacheService.isCached(item.getUri())) {
                                Intent intent = new Intent("net.mivorio.dev285528.app313612.audio.action.PLAY", null, this, SoundboardService.class);
                                intent.putExtra("net.mivorio.dev285528.app313612.extra.TRACK_INDEX", trackIndex);
                                intent.putExtra("net.mivorio.dev285528.app313612.extra.PLAYER_TYPE", 2);
                                // Playback starts from the seek bar's progress in milliseconds,
                                // which is 0 without a seek bar. The same value is recorded in the
                                // cache.
                                int seekPosition = getSeekPosition();
                                intent.putExtra("net.mivorio.dev285528.app313612.extra.SEEK_TO", seekPosition);
                                cacheService.setPosition(item.getUri(), seekPosition);

                                // Shows STREAMING if the service is already streaming this same
                                // file, and PLAYING otherwise.
                                if ((audioService != null) && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isStreaming()) {
                                    setStatus(CacheState.STREAMING);
                                }
                                else {
                                    setStatus(CacheState.PLAYING);
                                }

                                startAudioService(intent);
                            }
                            else if (mode == PlayMode.STREAM) {
                                Intent intent = new Intent("net.mivorio.dev285528.app313612.audio.action.PLAY", null, this, SoundboardService.class);
                                intent.putExtra("net.mivorio.dev285528.app313612.extra.TRACK_INDEX", trackIndex);
                                intent.putExtra("net.mivorio.dev285528.app313612.extra.PLAYER_TYPE", 2);
                                int seekPosition = getSeekPosition();
                                intent.putExtra("net.mivorio.dev285528.app313612.extra.SEEK_TO", seekPosition);
                                cacheService.setPosition(item.getUri(), seekPosition);

                                // Shows PLAYING if the service already plays this file from the
                                // cache, and STREAMING otherwise.
                                if ((audioService != null) && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isPlayingFromCache()) {
                                    setStatus(CacheState.PLAYING);
                                }
                                else {
                                    setStatus(CacheState.STREAMING);
                                }

                                startAudioService(intent);
                            }
                            else if (canDownload(item.getUri())) {
                                // Download first, playback starts when the download completes
                                String fileUri = item.getUri();
                                if ((fileUri != null) && (fileUri.length() > 0)) {
                                    if (StorageUtils.isExternalStorageAvailable()) {
                                        // The start position is stored before the download is
                                        // requested. A false return from download shows an error
                                        // toast.
                                        cacheService.setPosition(item.getUri(), getSeekPosition());
                                        if (!cacheService.download(fileUri, false, true)) {
                                            Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                    else {
                                        Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        }
                        else {
                            // A remote item cannot play while the cache service is unbound, so
                            // only a toast appears.
                            Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                else {
                    // Local files, resources and live streams skip every cache check. The position
                    // is recorded only if the cache service is bound.
                    Intent intent = new Intent("net.mivorio.dev285528.app313612.audio.action.PLAY", null, this, SoundboardService.class);
                    intent.putExtra("net.mivorio.dev285528.app313612.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("net.mivorio.dev285528.app313612.extra.PLAYER_TYPE", 2);
                    int seekPosition = getSeekPosition();
                    intent.putExtra("net.mivorio.dev285528.app313612.extra.SEEK_TO", seekPosition);
                    if (cacheService != null) {
                        cacheService.setPosition(item.getUri(), seekPosition);
                    }
                    setStatus(CacheState.PLAYING);
                    startAudioService(intent);
                }
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog d = null;

        switch (id) {

        // Dialog id 0 is the about dialog. Every other id goes to the superclass.
        case 0:
            d = AboutDialogHelper.create(this);
            break;

        default:
            d = super.onCreateDialog(id);
        }

        return d;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
    }

    final void pauseAudio() {
        // Pauses only when the service is playing this very track. PAUSED is recorded in the cache
        // before the PAUSE intent goes out.
        if ((audioService != null) && (playlist != null) && isCurrentTrackPlaying()) { // Ensure the service is running before pausing
            if (cacheService != null) {
                cacheService.setState(getCurrentFileUri(), CacheState.PAUSED);
            }

            Intent pauseIntent = new Intent("net.mivorio.dev285528.app313612.audio.action.PAUSE", null, this, SoundboardService.class);
            startService(pauseIntent);
        }
    }

    /**
     * Returns the seek bar's progress in milliseconds, or 0 when the layout has no seek bar.
     */
    private int getSeekPosition() {
        int result = 0;
        if (this.getSeekBar() != null) {
            result = seekBar.getProgress();
        }

        return result;
    }

    final void setStatusText(String text) {
        // The view is looked up lazily, because onStop nulls this field.
        if (statusTextView == null) {
            statusTextView = (TextView)findViewById(R.id.status_text);
        }

        if (statusTextView != null) {
            statusTextView.setText(text);
        }
    }

    final void stopTimer() {
        // Needs timeCurrentView, which setTimeCurrent fills lazily, so before the first
        // setTimeCurrent call this does nothing. After stopping, the time view is forced visible
        // so the blink cannot leave it hidden.
        if ((blinkTimer != null) && (timeCurrentView != null)) {
            blinkTimer.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    final void startTimer() {
        if (blinkTimer != null) {
            blinkTimer.start();
        }
    }

    final void setTimeCurrent(String elapsedTime) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        }

        if (timeCurrentView != null) {
            timeCurrentView.setText(elapsedTime);
        }
    }

    private void setTimeTotal(String totalTime) {
        if (timeTotalView == null) {
            timeTotalView = (TextView)findViewById(R.id.time_total);
        }

        if (timeTotalView != null) {
            timeTotalView.setText(totalTime);
        }
    }

    void setStatus(CacheState state) {
        if (statusTextView == null) {
            statusTextView = (TextView)findViewById(R.id.status_text);
        }

        if (statusTextView != null) {
            // STOPPED and READY clear the status text. Every other state shows its label.
            if (state == CacheState.STOPPED || state == CacheState.READY) {
                statusTextView.setText("");
            }
            else {
                statusTextView.setText(state.getLabel(this));
            }
        }
    }

    final void updateStatus(String fileUri) {
        // Without a cache service, the status text is left unchanged.
        if (cacheService != null) {
            CacheState cacheState = cacheService.getState(fileUri);

            setStatus(cacheState);
        }
    }

    void setPlayPauseVisible(boolean playing) {
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }

        if (buttonsView == null) {
            buttonsView = findViewById(R.id.buttons);
        }

        if (buttonsView != null) {
            // Tapping the buttons area acts as pause while playing and as play otherwise.
            buttonsView.setOnClickListener(playing ? pauseClickListener : playClickListener);
        }

        if (playButton != null) {
            playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
        }
    }

    final void updateProgress(String fileUri) {
        if (cacheService != null) {
            int cachePosition = cacheService.getPosition(fileUri);
            // A cached position of 0 or less leaves the seek bar and time as they are.
            if ((cachePosition > 0) && (this.getSeekBar() != null)) {
                seekBar.setProgress(cachePosition);
                setTimeCurrent(TimeFormat.formatMillis(cachePosition));
            }
        }
    }

    final void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setTimeCurrent("0:00");
    }

    final void updateSeekBar() {
        // Always looks the view up again and replaces the field, unlike getSeekBar.
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if ((seekBar != null) && (audioService != null)) {
            boolean serviceForThisPlaylist = (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist());
            boolean serviceForThisTrack = serviceForThisPlaylist && (audioService.getCurrentIndex() == trackIndex);
            // Only when the service has this very track prepared do the service's duration and
            // position drive the bar. Otherwise the cached position is used.
            if (audioService.isPrepared() && serviceForThisTrack) {
                seekBar.setMax(audioService.getDuration());
                int position = audioService.getPosition();
                if (position > 0) {
                    seekBar.setProgress(position);
                    setTimeCurrent(TimeFormat.formatMillis(position));
                }
                else {
                    seekBar.setProgress(0);
                    setTimeCurrent("0:00");
                }

                int timeTotal = audioService.getDuration();
                if (timeTotal > 0) {
                    setTimeTotal(TimeFormat.formatMillis(timeTotal));
                }
                else {
                    setTimeTotal("0:00");
                }

                if (audioService.isPlaying()) {
                    // Schedules progressRunnable one second later, and only while the service is
                    // playing.
                    seekBar.postDelayed(progressRunnable, 1000); // Update after 1 second
                }
            }
            else {
                // For example, if the service is on another track and the cache holds 45000 for
                // this item, the bar is set to 45000 and the time to formatMillis(45000).
                AudioItem item = playlist != null ? playlist.getItem(trackIndex) : null;
                if ((cacheService != null) && (item != null)) {
                    int cachePosition = cacheService.getPosition(item.getUri());

                    if (cachePosition > 0) {
                        seekBar.setProgress(cachePosition);
                        setTimeCurrent(TimeFormat.formatMillis(cachePosition));
                    }
                    else {
                        seekBar.setProgress(0);
                        setTimeCurrent("0:00");
                    }
                }
                else {
                    // Without a cache service or item, only the bar is reset, and the time text is
                    // left as it was.
                    seekBar.setProgress(0);
                }
            }

            // A new listener is attached on every call.
            seekBar.setOnSeekBarChangeListener(new Podcast7897EpisodeSeekBarListener(this));

            // The pause button shows only while the service is playing this very track.
            setPlayPauseVisible(audioService.isPlaying() && serviceForThisTrack);
        }
    }

    /**
     * Shows the item at index and makes it the current track. If getItem returns null, trackIndex
     * and the views stay as they were.
     */
    void showTrack(int index) {
        if (playlist != null) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                trackIndex = index;

                String title = item.getTitle();
                String description = item.getDescription();
                String artist = item.getArtist();
                // Starts with the raw date string and replaces it with a relative time span when
                // DateParser can read it. An unparseable date is shown as-is.
                String publishDate = (item.getDate() != null && item.getDate().length() > 0 ? item.getDate() : "");
                if (item.getDate() != null && item.getDate().length() > 0) {
                    Date date = DateParser.parse(item.getDate());
                    Date now = new Date();
                    if (date != null) {
                        publishDate = DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_ABBREV_RELATIVE).toString();
                    }
                    else {
                        publishDate = item.getDate();
                    }
                }

                TextView titleView = (TextView)findViewById(R.id.title_text);
                if (titleView != null) {
                    titleView.setText(title);
                }

                TextView indexView = (TextView)findViewById(R.id.track_text);
                if (trackIndex != -1 && playlist != null) {
                    // Shown one-based. For example, index 0 in a 12-item list passes 1 and 12 to
                    // x_of_y.
                    String indexText = getString(R.string.x_of_y, trackIndex + 1, playlist.size());
                    if (indexView != null) {
                        indexView.setText(indexText);
                        indexView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (indexView != null) {
                        indexView.setVisibility(View.GONE);
                    }
                }

                TextView dateView = (TextView)findViewById(R.id.date_text);
                if ((publishDate != null) && (publishDate.length() > 0)) {
                    if (dateView != null) {
                        dateView.setText(publishDate);
                        dateView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (dateView != null) {
                        dateView.setVisibility(View.GONE);
                    }
                }

                TextView descriptionView = (TextView)findViewById(R.id.description_text);
                if (descriptionView != null) {
                    if (description != null) {
                        descriptionView.setText(description);
                    }
                    else {
                        descriptionView.setText(getString(R.string.no_description));
                    }
                }

                TextView artistHeadingView = (TextView)findViewById(R.id.artist_heading);
                View artistLine = findViewById(R.id.artist_line);
                TextView artistView = (TextView)findViewById(R.id.artist_text);
                // An empty artist hides the artist heading, line and text together.
                if (artist.length() > 0) {
                    if (artistHeadingView != null) {
                        artistHeadingView.setVisibility(View.VISIBLE);
                    }

                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }

                    if (artistView != null) {
                        artistView.setText(artist);
                        artistView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (artistHeadingView != null) {
                        artistHeadingView.setVisibility(View.GONE);
                    }

                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }

                    if (artistView != null) {
                        artistView.setVisibility(View.GONE);
                    }
                }

                // Status and progress come from the cache first. The playback state below can
                // override them.
                updateStatus(item.getUri());

                updateProgress(item.getUri());
                // Item durations are in seconds, while positions are in milliseconds. For example,
                // 90 s gives a bar max of 90000.
                if (item.getDuration() > 0) {
                    setTimeTotal(TimeFormat.formatSeconds(item.getDuration()));

                    if (getSeekBar() != null) {
                        seekBar.setMax(item.getDuration() * 1000);
                    }
                }

                updateGoToMenu();

                updateDownloadMenu();

                // When bound, the service's current playback state is applied the same way as the
                // STATE_CHANGED branch of AudioServiceReceiver.
                if (audioService != null) {
                    setPlayPauseVisible(audioService.isPlaying());

                    PlaybackState playbackState = audioService.getPlaybackState();
                    if (playbackState == PlaybackState.Playing) {
                        updateSeekBar();
                        stopTimer();
                        setStatus(getCacheState(getCurrentFileUri(), CacheState.PLAYING));
                    }
                    else if (playbackState == PlaybackState.Paused) {
                        startTimer();
                        setStatus(CacheState.PAUSED);
                    }
                    else if (playbackState == PlaybackState.Stopped) {
                        resetProgress();
                        stopTimer();
                        setStatus(getCacheState(getCurrentFileUri(), CacheState.STOPPED));
                    }
                    else if (playbackState == PlaybackState.Preparing) {
                        stopTimer();

                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(trackIndex);
                            if (audioItem != null && audioItem.isRemote() && (cacheService == null || !cacheService.isCached(audioItem.getUri()))) {
                                setStatusText(getString(R.string.buffering));
                            }
                        }
                    }
                }
                String screenName = "Podcast (" + ActionBarHelper.getScreenTitle(this, screenIndex) + ")";
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (intent != null) {
            // Stored with setIntent so later getIntent calls, as in onStart, see the new extras.
            setIntent(intent);

            Playlist newPlaylist = intent.getParcelableExtra("PLAYLIST");
            if (newPlaylist != null) {
                // A new intent without a playlist keeps the current one.
                playlist = newPlaylist;
            }

            int newTrackIndex = intent.getIntExtra("TRACK_INDEX", -1);
            // A missing TRACK_INDEX keeps the shown track.
            if (newTrackIndex != -1) {
                showTrack(newTrackIndex);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // LifecycleHelper is notified before the activity finishes, and the superclass's back
        // handling is not called.
        LifecycleHelper.onBackPressed(this);
        this.finish();
    }
}
