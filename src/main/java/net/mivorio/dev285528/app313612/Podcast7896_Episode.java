/*
 * Shows one episode of a playlist, with its title, date, description, artist, timing and cache or
 * playback status. It lets the user play, stream, pause, stop, rewind, download, cancel or delete
 * that episode from the options menu or a long-press context menu. In onStart it binds the sound
 * service and the audio cache service and registers three broadcast receivers. onStop saves the
 * cache, unbinds both services and unregisters the receivers, so direct service calls and
 * broadcast updates only happen between the two. The displayed episode is trackIndex within
 * playlist, and getCurrentUrl derives from them the URL that every receiver and menu check
 * compares against. Actions use a bound service when one is present; several fall back to
 * startService intents instead.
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

public class Podcast7896_Episode extends SherlockActivity {
    /**
     * Gates the download entries in both menus. Nothing in this class changes it.
     */
    private static boolean downloadsEnabled = true;
    private static ThemeHelper themeHelper = new ThemeHelper();

    /**
     * Null whenever no sound service is bound. onStop sets it back to null, so every use is either
     * null-checked or guarded by a helper that checks it.
     */
    AudioService audioService;
    boolean audioBound;
    /**
     * Set when bindService is called, so onStart and startAudioService do not bind again before
     * the connection reports back. onStop clears it.
     */
    private boolean audioBindPending;

    /**
     * Same bind bookkeeping as the audio service. The code checks cacheService for null before
     * every direct call; saving, downloading and deleting then fall back to intents.
     */
    AudioCacheService cacheService;
    boolean cacheBound;
    private boolean cacheBindPending;

    /**
     * These four menu items are captured in onCreateOptionsMenu and stay null until the menu
     * exists, which is why every update method checks them first.
     */
    private MenuItem gotoTrackItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;

    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private View buttonsView;
    private TextView totalTimeText;
    /**
     * Found lazily and cleared in onStop. Use getSeekBar or a prior null check before touching it.
     */
    SeekBar seekBar;
    TextView currentTimeText;
    private TextView statusText;
    /**
     * Cached by the receivers the first time they need it. It stays null if the layout has no such
     * view.
     */
    ProgressBar downloadProgress;

    /**
     * Stays -1 until onCreate looks the screen up. A negative value means the lookup found no
     * entry.
     */
    int screenIndex = -1;
    /**
     * -1 means no track is loaded. It is saved under "Track" in onSaveInstanceState and read back
     * in onCreate.
     */
    int trackIndex = -1;
    private boolean shareEnabled = false;
    /**
     * Overwritten from the preferences in every onStart. The context menu's PLAY item uses it,
     * while STREAM always forces stream mode.
     */
    PlayMode playMode = PlayMode.STREAM;

    boolean blinkVisible;
    Playlist playlist;

    /**
     * Created with the activity, which puts it on the thread the activity runs on. The cache
     * receiver posts its delayed status runnable here.
     */
    final Handler handler = new Handler();

    private PlayClickListener playClickListener = new PlayClickListener(this);
    private PauseClickListener pauseClickListener = new PauseClickListener(this);

    private ServiceConnection audioConnection = new EpisodeServiceConnection(this);
    private ServiceConnection cacheConnection = new EpisodeCacheConnection(this);

    private Podcast7896_Episode$AudioServiceReceiver audioReceiver;
    private Podcast7896_Episode$FileDownloaderReceiver downloaderReceiver;
    private Podcast7896_Episode$AudioCacheServiceReceiver cacheReceiver;


    /**
     * Driven only through stopTimer and startTimer.
     */
    private RepeatingTimer blinkTimer = new RepeatingTimer(new EpisodeBlinkRunnable(this));

    /**
     * Posted on the seek bar 1000 ms after syncProgressBar runs while the service is playing.
     * onStop removes it.
     */
    Runnable progressRunnable = new EpisodeProgressRunnable(this);

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.podcast_episode_podcast7896);
        // Color.parseColor throws IllegalArgumentException for a malformed colour string. The
        // catch leaves the layout's own colour in place.
        final TextView textView = (TextView) findViewById(R.id.status_text);

        if (textView != null) {
            try {
                textView.setTextColor(Color.parseColor("#bebebe"));
            } catch (IllegalArgumentException e) {
                // Ignore invalid color values.
            }
        }

        // The buttons and the buttons area are each looked up only if not yet found. Their
        // listeners and context menus are attached only when the layout has them.
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);

        if (playButton != null) {
            playButton.setOnClickListener(playClickListener);
            // Long-pressing play, pause or the buttons area opens the menu built in
            // onCreateContextMenu.
            registerForContextMenu(playButton);
        }

        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);

        if (pauseButton != null) {
            pauseButton.setOnClickListener(pauseClickListener);
            registerForContextMenu(pauseButton);
        }

        if (buttonsView == null)
            buttonsView = findViewById(R.id.buttons);

        if (buttonsView != null) {
            registerForContextMenu(buttonsView);
        }

        if (screenIndex == -1) {
            // The index is found once per activity instance, and the action bar title below
            // depends on it.
            screenIndex = ActionBarHelper.findActivityIndex(this, "net.mivorio.dev285528.app313612.Podcast7896");
        }

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, true, themeHelper.resolve(this, "gallery"));
            // A negative index means the screen is not in the table, so the title falls back to the app
            // name.
            if (screenIndex >= 0) {
                ActionBarHelper.setTitle(actionBar, ActionBarHelper.getScreenTitle(this, screenIndex));
            } else {
                ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
            }
        }

        View backgroundFrosting = findViewById(R.id.background_frosting);

        // The colour is ARGB: alpha 0x7F, about half opaque, over the grey 0x333333.
        if (backgroundFrosting != null)
            backgroundFrosting.setBackgroundColor(0x7F333333);

        if (savedInstanceState != null) {
            // A recreated activity takes back the track it showed. The key matches the one
            // onSaveInstanceState writes.
            trackIndex = savedInstanceState.getInt("Track");

            if (playlist != null && trackIndex != -1) {
                loadTrack(trackIndex);
            }
        }

        if (playlist != null) {
            if (trackIndex == -1) {
                // Check for an intent with track index.
                Intent intent = getIntent();
                if (intent != null) {
                    int i = intent.getIntExtra("TRACK_INDEX", -1);
                    playlist = intent.getParcelableExtra("PLAYLIST");
                    loadTrack(i);
                }
            }
        }

        LifecycleHelper.attachToLayout(this, null, Placement.NONE, false);

        // The volume keys adjust the music stream while this screen is in front, the stream
        // playback uses.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * Caches the lookup in the field and returns null when the layout has none. Callers test it
     * and then use seekBar directly.
     */
    final SeekBar getSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }

        return seekBar;
    }

    /**
     * For example, a cache state of DOWNLOADED is kept, while NONE with a default of PLAYING gives
     * PLAYING. With no cache service bound, the result is always the default.
     */
    final CacheState resolveState(String url, CacheState defaultState) {
        CacheState state = cacheService != null ? cacheService.getState(url) : CacheState.NONE;

        if (state == CacheState.NONE) {
            state = defaultState;
        }

        return state;
    }

    @Override
    public void onBackPressed() {
        LifecycleHelper.onBackPressed(this);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent makes later reads of getIntent, as in onStart, see these extras. The playlist
        // is replaced only when the new intent carries one, and a track loads only when
        // TRACK_INDEX is present.
        if (intent != null) {
            setIntent(intent);
            final Playlist playlist = intent.getParcelableExtra("PLAYLIST");
            if (playlist != null) this.playlist = playlist;
            final int i = intent.getIntExtra("TRACK_INDEX", -1);
            if (i != -1) loadTrack(i);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LifecycleHelper.onStart(this);

        if (playlist == null) {
            // The playlist comes from the launch intent if the activity does not hold one yet.
            playlist = getIntent().getParcelableExtra("PLAYLIST");
        }

        if (playlist != null) {
            // After a restart the previous track is reloaded so its views match the cache and
            // playback state. Otherwise the launch intent's TRACK_INDEX is used when given.
            if (trackIndex != -1) {
                loadTrack(trackIndex);
            } else {
                Intent intent = getIntent();
                if (intent != null) {
                    int i = intent.getIntExtra("TRACK_INDEX", -1);
                    if (i != -1) loadTrack(i);
                }
            }
        }

        // Read again on every start, so a preference change made elsewhere applies when the user
        // returns.
        playMode = PodcastPreferences.getDefaultPlayMode(this);

        // Binds only when neither bound nor pending, so repeated starts before the connection
        // arrives do not bind twice.
        if (!audioBound && !audioBindPending) {
            audioBindPending = true;

            // The bind intent carries the START action and player type 2, the same player type the
            // receivers and PLAY intents use.
            final Intent intent = new Intent("net.mivorio.dev285528.app313612.audio.action.START", null, this, SoundboardService.class);
            intent.putExtra("net.mivorio.dev285528.app313612.extra.PLAYER_TYPE", 2);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        if (!cacheBound && !cacheBindPending) {
            cacheBindPending = true;
            bindService(new Intent("net.mivorio.dev285528.app313612.AudioCache.action.START", null, this, AudioCacheService.class),
                    cacheConnection,
                    Context.BIND_AUTO_CREATE);
        }

        // The receivers are created and registered once per start. onStop unregisters them and
        // sets them back to null, so the next start registers fresh ones.
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("net.mivorio.dev285528.app313612.broadcast.STATE_CHANGED");
            filter.addAction("net.mivorio.dev285528.app313612.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("net.mivorio.dev285528.app313612.broadcast.POSITION_CHANGED");
            filter.addAction("net.mivorio.dev285528.app313612.broadcast.TRACK_CHANGED");
            filter.addAction("net.mivorio.dev285528.app313612.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Podcast7896_Episode$AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, filter);
            }
        }

        if (downloaderReceiver == null) {
            IntentFilter filter = new IntentFilter("net.mivorio.dev285528.app313612.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("net.mivorio.dev285528.app313612.FileDownloader.broadcast.PROGRESS");
            filter.addAction("net.mivorio.dev285528.app313612.FileDownloader.broadcast.CANCELLED");
            filter.addAction("net.mivorio.dev285528.app313612.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new Podcast7896_Episode$FileDownloaderReceiver(this);
            if (downloaderReceiver != null) {
                registerReceiver(downloaderReceiver, filter);
            }
        }

        if (cacheReceiver == null) {
            // This filter must list every action the cache receiver handles. An action missing
            // here never reaches that receiver.
            IntentFilter filter = new IntentFilter("net.mivorio.dev285528.app313612.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("net.mivorio.dev285528.app313612.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("net.mivorio.dev285528.app313612.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("net.mivorio.dev285528.app313612.AudioCache.broadcast.DELETED");
            filter.addAction("net.mivorio.dev285528.app313612.AudioCache.broadcast.CANCELLED");
            filter.addAction("net.mivorio.dev285528.app313612.AudioCache.broadcast.ERROR");
            filter.addAction("net.mivorio.dev285528.app313612.AudioCache.broadcast.LOADED");
            filter.addAction("net.mivorio.dev285528.app313612.AudioCache.broadcast.DOWNLOADING");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new Podcast7896_Episode$AudioCacheServiceReceiver(this);
            if (cacheReceiver != null) {
                registerReceiver(cacheReceiver, filter);
            }
        }

        // When audioService is null, as it is after onStop, this call does nothing.
        syncProgressBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LifecycleHelper.onResume(this);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // trackIndex is stored so a recreated activity can reload the same episode in onCreate.
        savedInstanceState.putInt("Track", trackIndex);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    protected void onPause() {
        LifecycleHelper.beforePause();
        LifecycleHelper.onPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The cache is saved under the same file name the cache receiver's LOADED branch checks
        // for. When the cache service is unbound, a SAVE_CACHE intent starts it to do the save.
        if (cacheService != null) {
            cacheService.saveCache("Podcast7896_cache.dat");
        } else {
            final Intent intent = new Intent("net.mivorio.dev285528.app313612.AudioCache.action.SAVE_CACHE", null, this, AudioCacheService.class);
            intent.putExtra("net.mivorio.dev285528.app313612.extra.FILENAME", "Podcast7896_cache.dat");
            startService(intent);
        }

        // Unbinding a connection that was never bound throws IllegalArgumentException, hence the
        // flag check. A bind still pending is unbound too, so it does not connect while stopped.
        if (audioBound || audioBindPending) {
            unbindService(audioConnection);
            audioBound = false;
            audioBindPending = false;
            audioService = null;
        }

        if (cacheBound || cacheBindPending) {
            unbindService(cacheConnection);
            cacheBound = false;
            cacheBindPending = false;
            cacheService = null;
        }

        if (audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }

        if (downloaderReceiver != null) {
            unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }

        if (cacheReceiver != null) {
            unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }

        // The paused time's blink and the seek bar updates rest while stopped (stopTimer ends the
        // blink). The audio connection starts both again on the next start.
        stopTimer();
        // The callback is removed before the field is cleared, so no progress update stays posted
        // on a view this activity no longer tracks.
        if (seekBar != null) seekBar.removeCallbacks(progressRunnable);

        // Both views are looked up again lazily after the next start.
        statusText = null;
        seekBar = null;

        LifecycleHelper.afterStop();
    }

    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();
        // The image's drawables are released when the activity is destroyed, and the field is
        // cleared.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    void loadTrack(int index) {
        // A missing playlist or item returns at once and leaves trackIndex unchanged. Otherwise
        // trackIndex is set first, because getCurrentUrl and the state helpers below read it.
        if (playlist == null) return;
        final AudioItem audioItem = playlist.getItem(index);
        if (audioItem == null) return;
        this.trackIndex = index;
        final String title = audioItem.getTitle();
        final String description = audioItem.getDescription();
        String shortDate = "";
        final String date = audioItem.getDate();

        // A parseable date is shown relative to now, rounded to minutes, with abbreviated units
        // and month. A date that cannot be parsed is shown as its raw string, and a missing one
        // hides the date view.
        if (date != null && date.length() > 0) {
            final Date d = DateParser.parse(date);
            final Date now = new Date();
            if (d != null) {
                shortDate = DateUtils.getRelativeTimeSpanString(d.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
            } else {
                shortDate = audioItem.getDate();
            }
        }

        TextView tv = (TextView) findViewById(R.id.title_text);

        if (tv != null) tv.setText(title);

        tv = (TextView) findViewById(R.id.track_text);

        if (trackIndex != -1 && playlist != null) {
            // The position shown is 1-based. For example, index 2 in a playlist of 10 shows 3 and
            // 10.
            String trackInfo = getString(R.string.x_of_y, trackIndex + 1, playlist.size());
            if (tv != null) {
                tv.setText(trackInfo);
                tv.setVisibility(View.VISIBLE);
            }
        } else {
            if (tv != null) {
                tv.setVisibility(View.GONE);
            }
        }

        tv = (TextView) findViewById(R.id.date_text);

        if (shortDate != null && shortDate.length() > 0) {
            if (tv != null) {
                tv.setText(shortDate);
                tv.setVisibility(View.VISIBLE);
            }
        } else {
            if (tv != null) {
                tv.setVisibility(View.GONE);
            }
        }

        tv = (TextView) findViewById(R.id.description_text);

        if (tv != null) {
            if (description != null) {
                tv.setText(description);
            } else {
                tv.setText(getString(R.string.no_description));
            }
        }

        TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
        View artistLine = findViewById(R.id.artist_line);
        TextView artistText = (TextView) findViewById(R.id.artist_text);

        // The artist heading, line and text are shown or hidden together.
        if (audioItem.getArtist().length() > 0) {
            if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
            if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
            if (artistText != null) {
                artistText.setText(audioItem.getArtist());
                artistText.setVisibility(View.VISIBLE);
            }
        } else {
            if (artistHeading != null) artistHeading.setVisibility(View.GONE);
            if (artistLine != null) artistLine.setVisibility(View.GONE);
            if (artistText != null) artistText.setVisibility(View.GONE);
        }

        // These set the status line and the saved seek position from the cache service. Both do
        // nothing when the cache service is not bound.
        refreshState(audioItem.getUri());
        restoreProgress(audioItem.getUri());

        int duration = audioItem.getDuration();

        // The item's duration is in seconds and the seek bar works in milliseconds. For example,
        // 125 s sets the bar's max to 125000. A duration of 0 or less leaves the total time and
        // the max unchanged.
        if (duration > 0) {
            setTotalTime(TimeFormat.formatSeconds(duration));

            if (getSeekBar() != null) seekBar.setMax(duration * 1000);
        }

        updateGotoItem();
        updateDownloadMenu();

        // This is the same per-state handling as the playback receiver's STATE_CHANGED branch, so
        // a newly loaded track immediately reflects the service's state.
        if (audioService != null) {
            updatePlayPauseButtons(audioService.isPlaying());
            PlaybackState ps = audioService.getPlaybackState();
            if (ps == PlaybackState.Playing) {
                syncProgressBar();
                stopTimer();
                showStatus(resolveState(getCurrentUrl(), CacheState.PLAYING));
            } else if (ps == PlaybackState.Paused) {
                startTimer();
                showStatus(CacheState.PAUSED);
            } else if (ps == PlaybackState.Stopped) {
                resetProgress();
                stopTimer();
                showStatus(resolveState(getCurrentUrl(), CacheState.STOPPED));
            } else if (ps == PlaybackState.Preparing) {
                stopTimer();
                if (playlist != null) {
                    AudioItem item = playlist.getItem(trackIndex);
                    if (item != null && item.isRemote()) {
                        if (cacheService == null || !cacheService.isCached(item.getUri())) {
                            showStatusMessage(getString(R.string.buffering));
                        }
                    }
                }
            }
        }

        final String feedName = ActionBarHelper.getScreenTitle(this, screenIndex);
        final String screenName = "Podcast (" + feedName + ")";
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);
        // These are kept so updateGotoItem, updateDownloadMenu and onPrepareOptionsMenu can change
        // their visibility later.
        gotoTrackItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);
        // The share action is set up only when shareEnabled is true. Otherwise the share item is
        // removed from the menu.
        if (shareEnabled) {
            final MenuItem shareItem = menu.findItem(R.id.share);

            if (shareItem != null) {
                final ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
                provider.setShareHistoryFileName("share_history.xml");
                String shareText = "";
                String itemTitle = getTitle().toString();

                if (playlist != null) {
                    final AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null) {
                        itemTitle = audioItem.getTitle();
                        final String artist = audioItem.getArtist();
                        final String album = audioItem.getAlbum();
                        final String date = audioItem.getDate();
                        boolean haveArtist = artist != null && artist.length() > 0;
                        boolean haveAlbum = album != null && album.length() > 0;
                        boolean haveDate = date != null && date.length() > 0;

                        // The details are added in parentheses in the order artist, album, date.
                        // For example, title T with artist A and a parsed date D gives "T (A, D)",
                        // and album B alone gives "T (B)". A date that fails to parse adds
                        // nothing.
                        if (haveArtist || haveAlbum || haveDate) {
                            itemTitle = itemTitle + " (";
                            if (haveArtist) {
                                itemTitle += artist;
                                if (haveAlbum)
                                    itemTitle += ", " + album;
                                if (haveDate) {
                                    final Date d = DateParser.parse(date);
                                    if (d != null) {
                                        itemTitle += ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_ABBREV_ALL |
                                                DateUtils.FORMAT_SHOW_DATE);
                                    }
                                }
                            } else if (haveAlbum) {
                                itemTitle += album;
                                if (haveDate) {
                                    final Date d = DateParser.parse(date);
                                    if (d != null) {
                                        itemTitle += ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_ABBREV_ALL |
                                                DateUtils.FORMAT_SHOW_DATE);
                                    }
                                }
                            } else if (haveDate) {
                                final Date d = DateParser.parse(date);
                                if (d != null) {
                                    itemTitle += DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_ABBREV_ALL |
                                            DateUtils.FORMAT_SHOW_DATE);
                                }
                            }
                            itemTitle += ")";
                        }

                        // The shared text is the built title followed by the item's URI. With a
                        // playlist but no item at trackIndex it stays empty.
                        shareText = itemTitle + " " + audioItem.getUri();
                    }
                } else {
                    // Without a playlist, the activity's title is shared.
                    shareText = itemTitle;
                }

                final Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, shareText));
                provider.setShareIntent(sendIntent);
            }
        } else {
            menu.removeItem(R.id.share);
        }
        // The shared menu items from ActionBarHelper are added after this screen's own items.
        ActionBarHelper.addMenuItems(inflater, menu, true);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Shown only when the service holds this same playlist, the playlist has a current
        // index, and that index differs from the displayed track.
        if (gotoTrackItem != null) {
            if (playlist != null && audioService != null) {
                boolean inPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                int current = playlist.getCurrentIndex();
                gotoTrackItem.setVisible(inPlaylist && current != -1 && current != trackIndex);
            } else {
                gotoTrackItem.setVisible(false);
            }
        }

        // The download items are worked out again each time the menu is prepared. An item counts
        // as downloadable when it is remote and not yet cached.
        if (downloadsEnabled && cacheService != null && playlist != null) {
            String url = getCurrentUrl();
            AudioItem item = playlist.getItem(trackIndex);
            boolean downloadable = item != null && item.isRemote() && !cacheService.isCached(url);

            if (downloadItem != null) {
                // Download also needs canDownload, which rules out a track that is already queued,
                // downloading, downloaded or playing.
                downloadItem.setVisible(downloadable && canDownload(url));
            }

            if (cancelDownloadItem != null) {
                // Cancel appears while the download is queued or running.
                cancelDownloadItem.setVisible(downloadable && isQueuedOrDownloading(url));
            }

            if (deleteItem != null) {
                deleteItem.setVisible(item != null && item.isRemote() && cacheService.isCached(url));
            }
        } else {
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            case R.id.goto_current_track:
                if (playlist != null) {
                    // Jumps the screen to the playlist's current index. -1 means no current track,
                    // and the user is told.
                    int track = playlist.getCurrentIndex();
                    if (track != -1) {
                        loadTrack(track);
                    } else {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                result = true;
                break;
            case R.id.preferences:
                startActivity(new Intent(this, PodcastPreferences.class));
                result = true;
                break;
            case R.id.download:
                // When the cache is unbound, the same request goes out by intent. The
                // download third argument and the AUTOPLAY extra carry the same flag.
                if (cacheService != null) {
                    cacheService.download(getCurrentUrl(), false, false);
                } else {
                    final Intent intent = new Intent("net.mivorio.dev285528.app313612.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
                    intent.putExtra("net.mivorio.dev285528.app313612.extra.FROM_URI", getCurrentUrl());
                    intent.putExtra("net.mivorio.dev285528.app313612.extra.AUTOPLAY", false);
                    startService(intent);
                }
                result = true;
                break;
            case R.id.cancel_download:
                // Cancel has no intent fallback, so it does nothing while the cache service is
                // unbound.
                if (cacheService != null) {
                    cacheService.cancelDownload(getCurrentUrl());
                }
                result = true;
                break;
            case R.id.rewind:
                // Acts only when the service holds this same playlist. The seek bar is
                // reset only if the service's track is the displayed one.
                if (isPlayingPlaylistTrack()) {
                    audioService.seekTo(0);

                    if (cacheService != null && playlist != null) {
                        // The saved position of the playlist's current item is reset to 0 to match
                        // the seek.
                        final AudioItem nextItem = playlist.getCurrentItem();

                        if (nextItem != null)
                            cacheService.setPosition(nextItem.getUri(), 0);
                    }

                    if (getSeekBar() != null && isPlayingCurrentTrack()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                result = true;
                break;
            case R.id.stop:
                // Stop is sent as an intent and only when the service holds this same playlist.
                if (isPlayingPlaylistTrack()) {
                    startService(new Intent("net.mivorio.dev285528.app313612.audio.action.STOP", null, this, SoundboardService.class));
                }
                result = true;
                break;
            case R.id.delete:
                if (cacheService != null) {
                    cacheService.delete(getCurrentUrl());
                } else {
                    final Intent intent = new Intent("net.mivorio.dev285528.app313612.AudioCache.action.DELETE", null, this, AudioCacheService.class);
                    intent.putExtra("net.mivorio.dev285528.app313612.extra.FROM_URI", getCurrentUrl());
                    startService(intent);
                }
                result = true;
                break;
            default:
                // Any other item goes to ActionBarHelper first, and then to the superclass.
                if (ActionBarHelper.handleMenuItem(this, item)) {
                    result = true;
                } else {
                    result = super.onOptionsItemSelected(item);
                }
                break;
        }

        return result;
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // result starts as true, so every handled id reports the event consumed.
        boolean result = true;

        switch (item.getItemId()) {
            case MENU_ITEM_DOWNLOAD_AND_PLAY:
                if (cacheService != null) {
                    // Download-and-play sets autoplay, which makes the cache receiver start
                    // playback once the file is ready.
                    cacheService.download(getCurrentUrl(), false, true);
                } else {
                    final Intent intent = new Intent("net.mivorio.dev285528.app313612.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
                    intent.putExtra("net.mivorio.dev285528.app313612.extra.FROM_URI", getCurrentUrl());
                    intent.putExtra("net.mivorio.dev285528.app313612.extra.AUTOPLAY", true);
                    startService(intent);
                }
                break;
            case MENU_ITEM_DOWNLOAD:
                if (cacheService != null) {
                    cacheService.download(getCurrentUrl(), false, false);
                } else {
                    final Intent intent = new Intent("net.mivorio.dev285528.app313612.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
                    intent.putExtra("net.mivorio.dev285528.app313612.extra.FROM_URI", getCurrentUrl());
                    intent.putExtra("net.mivorio.dev285528.app313612.extra.AUTOPLAY", false);
                    startService(intent);
                }
                break;
            case MENU_ITEM_CANCEL_DOWNLOAD:
                if (cacheService != null) {
                    cacheService.cancelDownload(getCurrentUrl());
                }
                break;
            case MENU_ITEM_STREAM:
                // STREAM always streams. PLAY uses the playMode read from the preferences in
                // onStart.
                playWithMode(PlayMode.STREAM);
                break;
            case MENU_ITEM_PLAY:
                playWithMode(playMode);
                break;
            case MENU_ITEM_PAUSE:
                // Pause applies only when the service is on the displayed track.
                if (isPlayingCurrentTrack()) {
                    pausePlayback();
                }
                break;
            case MENU_ITEM_STOP:
                if (isPlayingPlaylistTrack()) {
                    startService(new Intent("net.mivorio.dev285528.app313612.audio.action.STOP", null, this, SoundboardService.class));
                }
                break;
            case MENU_ITEM_REWIND:
                if (isPlayingPlaylistTrack()) {
                    audioService.seekTo(0);

                    if (cacheService != null && playlist != null) {
                        final AudioItem nextItem = playlist.getCurrentItem();

                        if (nextItem != null)
                            cacheService.setPosition(nextItem.getUri(), 0);
                    }

                    if (getSeekBar() != null && isPlayingCurrentTrack()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                break;
            case MENU_ITEM_DELETE:
                if (cacheService != null) {
                    cacheService.delete(getCurrentUrl());
                } else {
                    final Intent intent = new Intent("net.mivorio.dev285528.app313612.AudioCache.action.DELETE", null, this, AudioCacheService.class);
                    intent.putExtra("net.mivorio.dev285528.app313612.extra.FROM_URI", getCurrentUrl());
                    startService(intent);
                }
                break;
            default:
                result = super.onContextItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        if (menu != null) {
            menu.setHeaderTitle(R.string.audio_context_menu_title);

            // Without a cache service or a playlist, the menu shows only its header.
            if (cacheService != null && playlist != null) {
                AudioItem item = playlist.getItem(trackIndex);

                // A remote, uncached episode gets the download, cancel, stream, pause and stop
                // entries. A local or already cached one gets play, pause and stop.
                if (item != null && item.isRemote() && !cacheService.isCached(getCurrentUrl())) {
                    if (downloadsEnabled && canDownload(getCurrentUrl())) {
                        addMenuItem(menu, MENU_ITEM_DOWNLOAD_AND_PLAY, R.string.audio_context_menu_download_and_play);
                        addMenuItem(menu, MENU_ITEM_DOWNLOAD, R.string.audio_context_menu_download);
                    }

                    if (isQueuedOrDownloading(getCurrentUrl())) {
                        addMenuItem(menu, MENU_ITEM_CANCEL_DOWNLOAD, R.string.audio_context_menu_cancel_download);
                    }

                    final CacheState state = cacheService != null ? cacheService.getState(getCurrentUrl()) : CacheState.NONE;
                    // Streaming is offered only when the cache shows no stream, download,
                    // downloaded file or playback for this URL. For example, NONE or QUEUED still
                    // allow it.
                    boolean isStreamable = state != CacheState.STREAMING &&
                            state != CacheState.DOWNLOADING &&
                            state != CacheState.DOWNLOADED &&
                            state != CacheState.PLAYING &&
                            state != CacheState.PAUSED;

                    if (isStreamable) {
                        addMenuItem(menu, MENU_ITEM_STREAM, R.string.audio_context_menu_stream);
                    }

                    // isPlayingCurrentTrack is checked first, so audioService is known to be
                    // non-null before isPlaying is called.
                    if (isPlayingCurrentTrack() && audioService.isPlaying())
                        addMenuItem(menu, MENU_ITEM_PAUSE, R.string.audio_context_menu_pause);

                    if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused()))
                        addMenuItem(menu, MENU_ITEM_STOP, R.string.audio_context_menu_stop);
                } else {
                    if (audioService != null) {
                        // Play is offered unless the displayed track is already playing, and pause
                        // only while it is.
                        if (!isPlayingCurrentTrack() || !audioService.isPlaying())
                            addMenuItem(menu, MENU_ITEM_PLAY, R.string.audio_context_menu_play);
                        if (isPlayingCurrentTrack() && audioService.isPlaying()) {
                            addMenuItem(menu, MENU_ITEM_PAUSE, R.string.audio_context_menu_pause);
                        }
                        if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused()))
                            addMenuItem(menu, MENU_ITEM_STOP, R.string.audio_context_menu_stop);
                    } else {
                        if (!isPlayingCurrentTrack() || !audioService.isPlaying())
                            addMenuItem(menu, MENU_ITEM_PLAY, R.string.audio_context_menu_play);
                    }
                }

                // Rewind appears only once the seek bar has moved past 0. The field may be null
                // after onStop.
                if (seekBar != null && seekBar.getProgress() > 0)
                    addMenuItem(menu, MENU_ITEM_REWIND, R.string.audio_context_menu_rewind);

                if (cacheService.isCached(getCurrentUrl())) {
                    addMenuItem(menu, MENU_ITEM_DELETE, R.string.audio_context_menu_delete);
                }
            }
        }
    }

    private static void addMenuItem(ContextMenu menu, int itemId, int resourceId) {
        // Ids already in the menu are skipped, so an entry is never added twice.
        if (menu.findItem(itemId) == null) menu.add(0, itemId, 0, resourceId);
    }

    void startAudioService(Intent intent) {
        // The service is started before it is bound, so it runs as a started service and not only
        // while bound. When it is already bound, the seek bar is synced right away.
        startService(intent);

        if (!audioBound) {
            audioBindPending = true;
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        } else {
            syncProgressBar();
        }
    }

    /**
     * Returns false when no cache service is bound or the state is QUEUED, DOWNLOADING, DOWNLOADED
     * or PLAYING. States such as NONE, CANCELLED, ERROR or PAUSED allow a download.
     */
    private boolean canDownload(String url) {
        if (cacheService != null) {
            final CacheState state = cacheService.getState(url);

            if (state == CacheState.QUEUED ||
                    state == CacheState.DOWNLOADING ||
                    state == CacheState.DOWNLOADED ||
                    state == CacheState.PLAYING) {
                return false;
            }

            return true;
        }

        return false;
    }

    /**
     * Returns true only for QUEUED or DOWNLOADING, and false when no cache service is bound.
     */
    private boolean isQueuedOrDownloading(String url) {
        if (cacheService != null) {
            final CacheState state = cacheService.getState(url);

            if (state == CacheState.QUEUED ||
                    state == CacheState.DOWNLOADING) {
                return true;
            }

            return false;
        }

        return false;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog d;

        switch (id) {
            // Id 0 builds the about dialog. Every other id goes to the superclass.
            case DIALOG_ABOUT_ID:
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

    /**
     * Also requires the service's track index to equal the displayed one. isPlayingPlaylistTrack
     * only requires the service to hold this same playlist.
     */
    private boolean isPlayingCurrentTrack() {
        return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) &&
                audioService.getCurrentIndex() == trackIndex);
    }

    /**
     * Playlist identity is decided by isSamePlaylist. The service may be on any track of that
     * playlist.
     */
    private boolean isPlayingPlaylistTrack() {
        return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    // Pauses playback if the audio service is playing the displayed track.
    final void pausePlayback() {
        if (isPlayingCurrentTrack()) {
            if (cacheService != null) {
                // The cache records PAUSED for this URL before the PAUSE intent goes to the sound
                // service.
                cacheService.setState(getCurrentUrl(), CacheState.PAUSED);
            }

            startService(new Intent("net.mivorio.dev285528.app313612.audio.action.PAUSE", null, this, SoundboardService.class));
        }
    }

    void playWithMode(PlayMode playMode) {
        // Does nothing without a playlist or with an invalid trackIndex.
        if (playlist == null || !playlist.isValidIndex(trackIndex)) return;

        if (audioService != null) {
            // When the service is bound, it is given this playlist and made active before any PLAY
            // intent is sent.
            audioService.setPlaylist(playlist);
            audioService.applyPlaylist();
            audioService.setActive(true);
        }

        final AudioItem item = playlist.getItem(trackIndex);

        if (item != null) {
            // Local, asset and live items play directly through the branch below. Remote
            // downloadable items go through the cache first.
            if (!item.isLocal() && !item.isAsset() && !item.isLive()) {
                // A remote item needs the cache service. Without it the user gets an error toast
                // and nothing plays.
                if (!item.isLive() && item.isRemote()) {
                    if (cacheService != null) {

                        // A cached file plays from the seek bar's position. The status says
                        // STREAMING only if the service is already streaming this URL.
                        if (cacheService.isCached(item.getUri())) {
                            int position;
                            Intent intent;

                            intent = new Intent("net.mivorio.dev285528.app313612.audio.action.PLAY", null, this, SoundboardService.class);
                            intent.putExtra("net.mivorio.dev285528.app313612.extra.TRACK_INDEX", trackIndex);
                            intent.putExtra("net.mivorio.dev285528.app313612.extra.PLAYER_TYPE", 2);
                            // The position is the seek bar's progress in milliseconds, or 0
                            // without a bar. It is sent as SEEK_TO and also saved in the cache.
                            position = getCurrentPosition();
                            intent.putExtra("net.mivorio.dev285528.app313612.extra.SEEK_TO", position);

                            cacheService.setPosition(item.getUri(), position);

                            if (audioService != null && matchesCurrentUrl(audioService.getCurrentItem().getUri()) &&
                                    audioService.isStreaming()) {
                                showStatus(CacheState.STREAMING);
                            } else {
                                showStatus(CacheState.PLAYING);
                            }

                            startAudioService(intent);
                        } else {
                            // In STREAM mode an uncached remote item plays directly. The status
                            // says PLAYING only when the service reports it is playing this URL
                            // from the cache.
                            if (playMode == PlayMode.STREAM) {
                                int position;
                                Intent intent;

                                intent = new Intent("net.mivorio.dev285528.app313612.audio.action.PLAY", null, this, SoundboardService.class);
                                intent.putExtra("net.mivorio.dev285528.app313612.extra.TRACK_INDEX", trackIndex);
                                intent.putExtra("net.mivorio.dev285528.app313612.extra.PLAYER_TYPE", 2);
                                position = getCurrentPosition();
                                intent.putExtra("net.mivorio.dev285528.app313612.extra.SEEK_TO", position);

                                cacheService.setPosition(item.getUri(), position);

                                if (audioService != null && matchesCurrentUrl(audioService.getCurrentItem().getUri()) &&
                                        audioService.isPlayingFromCache()) {
                                    showStatus(CacheState.PLAYING);
                                } else {
                                    showStatus(CacheState.STREAMING);
                                }

                                startAudioService(intent);
                            } else if (canDownload(item.getUri())) {
                                String url = item.getUri();
                                if (url != null && url.length() > 0) {
                                    // Downloads need external storage. The position is saved
                                    // first, so playback can resume there once the download
                                    // completes.
                                    if (StorageUtils.isExternalStorageAvailable()) {
                                        cacheService.setPosition(item.getUri(), getCurrentPosition());
                                        // download returning false means the download did not
                                        // start, and the user is told.
                                        if (!cacheService.download(url, false, true)) {
                                            Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        }
                    } else {
                        Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                // Local, asset and live items play directly, with a PLAYING status and the saved
                // seek position.
                int position;
                Intent intent;

                intent = new Intent("net.mivorio.dev285528.app313612.audio.action.PLAY", null, this, SoundboardService.class);
                intent.putExtra("net.mivorio.dev285528.app313612.extra.TRACK_INDEX", trackIndex);
                intent.putExtra("net.mivorio.dev285528.app313612.extra.PLAYER_TYPE", 2);
                position = getCurrentPosition();
                intent.putExtra("net.mivorio.dev285528.app313612.extra.SEEK_TO", position);

                if (cacheService != null) {
                    cacheService.setPosition(item.getUri(), position);
                }

                showStatus(CacheState.PLAYING);

                startAudioService(intent);
            }
        }
    }

    /**
     * Exactly one of the play and pause buttons is visible. Tapping the buttons area does the
     * opposite of the current state: it pauses while playing and plays otherwise.
     */
    void updatePlayPauseButtons(boolean playing) {
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);

        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);

        if (buttonsView == null)
            buttonsView = findViewById(R.id.buttons);

        if (buttonsView != null)
            buttonsView.setOnClickListener(playing ? pauseClickListener : playClickListener);

        if (playButton != null)
            playButton.setVisibility(playing ? View.GONE : View.VISIBLE);

        if (pauseButton != null)
            pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns milliseconds from the seek bar, or 0 when the layout has none.
     */
    private int getCurrentPosition() {
        return getSeekBar() != null ? seekBar.getProgress() : 0;
    }

    // Updates the 'Goto Current Track' menu item based on the current track.
    final void updateGotoItem() {
        if (gotoTrackItem == null) return;

        // The item needs a bound service, a loaded track, a service holding this playlist, and a
        // current index other than the displayed one. The menu is invalidated only when the
        // visibility actually flips.
        boolean prevVisible = gotoTrackItem.isVisible();
        boolean visible = audioService != null &&
                trackIndex != -1 &&
                isPlayingPlaylistTrack() &&
                !(playlist != null && playlist.getCurrentIndex() == trackIndex);

        if (prevVisible == visible) return;

        gotoTrackItem.setVisible(visible);
        invalidateOptionsMenu();
    }

    final String getCurrentUrl() {
        // Returns "" when there is no playlist or no item at trackIndex. matchesCurrentUrl rejects
        // an empty URL, so broadcasts never match then.
        final AudioItem item = playlist != null ? playlist.getItem(trackIndex) : null;
        return item != null ? item.getUri() : "";
    }

    private void setTotalTime(String time) {
        if (totalTimeText == null)
            totalTimeText = (TextView) findViewById(R.id.time_total);

        if (totalTimeText != null)
            totalTimeText.setText(time);
    }

    final void setCurrentTime(String time) {
        if (currentTimeText == null)
            currentTimeText = (TextView) findViewById(R.id.time_current);

        if (currentTimeText != null)
            currentTimeText.setText(time);
    }

    // Restores the SeekBar to the current progress based on the track URL.
    final void restoreProgress(String url) {
        // Only a positive saved position is applied. A position of 0 or no cache service leaves
        // the bar and time as they are.
        if (cacheService != null) {
            int progress = cacheService.getPosition(url);

            if (progress > 0 && getSeekBar() != null) {
                seekBar.setProgress(progress);
                setCurrentTime(TimeFormat.formatMillis(progress));
            }
        }
    }

    // Resets the SeekBar to zero.
    final void resetProgress() {
        // The time label is set to "0:00" even when the layout has no seek bar.
        if (seekBar == null)
            seekBar = (SeekBar) findViewById(R.id.seekbar);

        if (seekBar != null) {
            seekBar.setProgress(0);
        }

        setCurrentTime("0:00");
    }

    // Updates the SeekBar to the current position of the audioService if it is playing the
    // displayed track.
    final void syncProgressBar() {
        // The view is always looked up again here, unlike getSeekBar, because onStop clears the
        // field.
        seekBar = (SeekBar) findViewById(R.id.seekbar);

        if (seekBar != null && audioService != null) {
            boolean sameTrack = (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) &&
                    audioService.getCurrentIndex() == trackIndex);

            // When the service is prepared on the displayed track, the max, position and total
            // time come from the service in milliseconds. Otherwise the bar falls back to the
            // position saved in the cache.
            if (audioService.isPrepared() && sameTrack) {
                seekBar.setMax(audioService.getDuration());
                int pos = audioService.getPosition();

                if (pos > 0) {
                    seekBar.setProgress(pos);
                    setCurrentTime(TimeFormat.formatMillis(pos));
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
                    // The progress runnable is scheduled one second later, and only while the
                    // service is playing.
                    seekBar.postDelayed(progressRunnable, 1000);
                }
            } else {
                AudioItem item = playlist != null ? playlist.getItem(trackIndex) : null;
                if (cacheService != null && item != null) {
                    int progress = cacheService.getPosition(item.getUri());
                    if (progress > 0) {
                        seekBar.setProgress(progress);
                        setCurrentTime(TimeFormat.formatMillis(progress));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                } else {
                    // Without a cache service or an item, the bar goes to 0 but the time label
                    // keeps its text.
                    seekBar.setProgress(0);
                }
            }

            // A new listener is attached on every sync.
            seekBar.setOnSeekBarChangeListener(new EpisodeSeekBarListener(this));

            // The pause button shows only when the service is playing the displayed track.
            updatePlayPauseButtons(audioService.isPlaying() && sameTrack ? true : false);
        }
    }

    final void showStatus(CacheState state) {
        if (statusText == null)
            statusText = (TextView) findViewById(R.id.status_text);

        String status = "";

        if (statusText != null) {
            // STOPPED and READY clear the status line. Every other state shows its label.
            if (state != CacheState.STOPPED && state != CacheState.READY) {
                status = state.getLabel(this);
            }

            statusText.setText(status);
        }
    }

    final void showStatusMessage(String message) {
        if (statusText == null)
            statusText = (TextView) findViewById(R.id.status_text);

        if (statusText != null) {
            statusText.setText(message);
        }
    }

    final void refreshState(final String url) {
        if (cacheService != null) {
            // Without a cache service the status line keeps its current text.
            final CacheState state = cacheService.getState(url);
            showStatus(state);
        }
    }

    final boolean matchesCurrentUrl(String url) {
        return (url != null && url.length() > 0 && url.equals(getCurrentUrl()));
    }

    // Updates the visibility of the download, cancel download and delete menu items for the
    // current track.
    final void updateDownloadMenu() {
        // Each item's visibility is compared with the new value, and the menu is invalidated only
        // if at least one changed. When the cache service is unbound, all three items are hidden.
        boolean changed = false;

        if (cacheService != null && playlist != null) {
            boolean canDownload = false;
            boolean visible = false;
            String url = getCurrentUrl();
            AudioItem item = playlist.getItem(trackIndex);

            if (item != null && item.isRemote() && !cacheService.isCached(url)) {
                canDownload = true;
            }

            if (downloadItem != null) {
                visible = canDownload && canDownload(url);
                if (downloadItem.isVisible() != visible) {
                    downloadItem.setVisible(visible);
                    changed = true;
                }
            }

            if (cancelDownloadItem != null) {
                // Here cancel stays visible while the state is DOWNLOADING.
                visible = canDownload && cacheService.getState(url) == CacheState.DOWNLOADING;
                if (cancelDownloadItem.isVisible() != visible) {
                    cancelDownloadItem.setVisible(visible);
                    changed = true;
                }
            }

            if (deleteItem != null) {
                // Delete is offered only for a remote item whose file is in the cache.
                visible = item != null && item.isRemote() && cacheService.isCached(url);
                if (deleteItem.isVisible() != visible) {
                    deleteItem.setVisible(visible);
                    changed = true;
                }
            }
        } else {
            if (downloadItem != null && downloadItem.isVisible()) {
                downloadItem.setVisible(false);
                changed = true;
            }

            if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
                cancelDownloadItem.setVisible(false);
                changed = true;
            }

            if (deleteItem != null && deleteItem.isVisible()) {
                deleteItem.setVisible(false);
                changed = true;
            }
        }

        if (changed) invalidateOptionsMenu();
    }

    final void stopTimer() {
        // Stopping the timer also makes the time label visible.
        if (blinkTimer != null && currentTimeText != null) {
            blinkTimer.stop();
            currentTimeText.setVisibility(View.VISIBLE);
        }
    }

    final void startTimer() {
        // Restarts the blink timer. The paused state in the receivers and in loadTrack calls this.
        if (blinkTimer != null) blinkTimer.start();
    }

    /**
     * The id onCreateDialog maps to the about dialog.
     */
    private static final int DIALOG_ABOUT_ID = 0;

    /**
     * Ids of the context menu entries. addMenuItem adds items under these ids, and
     * onContextItemSelected switches on them, so each must stay unique.
     */
    private static final int MENU_ITEM_PLAY = 15;
    private static final int MENU_ITEM_STREAM = 14;
    private static final int MENU_ITEM_PAUSE = 16;
    private static final int MENU_ITEM_STOP = 17;
    private static final int MENU_ITEM_REWIND = 18;
    private static final int MENU_ITEM_DELETE = 19;
    private static final int MENU_ITEM_DOWNLOAD_AND_PLAY = 11;
    private static final int MENU_ITEM_DOWNLOAD = 12;
    private static final int MENU_ITEM_CANCEL_DOWNLOAD = 13;
}
