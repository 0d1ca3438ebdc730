/*
 * Shows one podcast playlist as a list whose rows can be played, paused, downloaded, shared or
 * opened as episodes, kept in step with a playback service and an audio cache service. onCreate
 * loads a saved playlist through Podcast7897_PlaylistManager when the track resources are
 * expandable, or builds one directly. The manager's answer arrives by broadcast and ends in
 * setupListAdapter. onStart binds both services and registers four receivers that write back into
 * the package-visible fields here. onStop saves, unbinds and unregisters them. Playback commands
 * are start-service intents that use the action names supplied by the bound service.
 */
package net.mivorio.dev285528.app313612;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Podcast7897 extends SherlockListActivity
    implements View.OnClickListener {
    /**
     * This static flag is set to true in the static block. When it is false, onCreateContextMenu
     * offers no download items.
     */
    static boolean downloadEnabled;
    /**
     * Resolves the "gallery" theme value that onCreate hands to the action bar setup.
     */
    private static ThemeHelper themeSource;

    /**
     * Holds the refresh task started by a cache LOADED broadcast. cancelCacheCheck cancels and
     * clears it, so the next LOADED broadcast creates a new one.
     */
    Podcast7897CacheRefreshTask cacheLoadTask;

    /**
     * The content view of track info dialog 2, inflated in onCreateDialog and filled on each
     * showing in onPrepareDialog. onSaveInstanceState also reads its scroll view to keep the
     * scroll offset.
     */
    private View trackInfoView;
    /**
     * The scroll offset of the info dialog, written into the instance bundle only while the dialog
     * shows and read back in onCreate with a default of 0.
     */
    int trackInfoScrollY;
    /**
     * Metadata shown by the info dialog. onPrepareDialog hides each field, together with its
     * heading and divider, when it is null or empty. All of them are kept across recreation
     * through the instance bundle.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose info is being fetched. When it is present in a restored bundle, onCreate
     * loads the playlist with a zero age limit instead of one day.
     */
    AudioItem trackInfoItem;
    /**
     * The running metadata task, started in onPrepareDialog for dialog 3 and cancelled in
     * onDestroy.
     */
    Cancellable trackInfoTask;
    /**
     * True when the track resources hold entries that need expansion. Only then does the screen
     * load, save and refresh through the playlist manager, in onCreate, onRestart and onStop.
     */
    private boolean playlistExpandable;
    /**
     * onCreate clears this flag. When it is true, setupListAdapter plays track 0 once, but only
     * when both a playlist and a bound service exist at that moment.
     */
    boolean pendingAutoPlay;
    private boolean retainingInstance;
    /**
     * The ListView scroll state captured in onRestoreInstanceState, applied once in onResume and
     * then dropped.
     */
    private Parcelable listState;

    /**
     * The refresh action item. It is null before the menu is built and whenever the menu has no
     * refresh entry.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records a showProgress call made before the refresh item existed, so that
     * onCreateOptionsMenu can replay it. It survives recreation through the bundle.
     */
    private boolean progressWhenReady;
    /**
     * Decides whether the options menu keeps the refresh item. It is true only for expandable
     * playlists.
     */
    private boolean needRefreshAction;
    boolean showingTrackInfo;
    /**
     * An offset added to list positions to give playlist indices, used both when the context menu
     * is built and when its items are handled, and on row clicks.
     */
    private int headerCount;

    /**
     * Starts at -1 from the constructor, and onCreate replaces it with the screen's index. It
     * selects the action bar screen entry and supplies the share fallback title.
     */
    int screenIndex;
    /**
     * The shown playlist. It is null until it is built or loaded, and PlaylistManagerReceiver
     * replaces it with each load or expansion result.
     */
    Playlist playlist;
    CacheStore playlistTask;
    /**
     * Set by syncProgressBar and cleared in onStop. While it is null, AudioServiceReceiver drops
     * position updates.
     */
    SeekBar seekBar;
    TextView timeCurrentView;

    private TextView trackTitleView;
    private ImageView frostingView;
    /**
     * The last status text. It is kept even when the title view cannot be found, so it can be
     * saved and restored with the instance.
     */
    private String statusText;

    /**
     * Null until the playback service is bound, and cleared in onDestroy; every use in this class
     * checks it or goes through isPlayingPlaylist.
     */
    AudioService audioService;
    private Podcast7897$AudioServiceReceiver audioServiceReceiver;
    /**
     * audioCacheBound marks a live cache binding, and audioCacheBindRequested marks a bind call
     * that has not been answered yet. onStart binds only when both are false, and onStop resets
     * both.
     */
    boolean audioCacheBound;
    private boolean audioCacheBindRequested;
    AudioCacheService audioCacheService;
    private Podcast7897$AudioCacheServiceReceiver audioCacheReceiver;
    private Podcast7897$SetRingtoneReceiver ringtoneReceiver;
    private Podcast7897$PlaylistManagerReceiver playlistReceiver;
    /**
     * The default play mode, read from the preferences on every onStart.
     */
    private PlayMode streamMode;
    /**
     * A single toast reused for repeat-mode messages, so quick taps replace its text instead of
     * queueing several toasts.
     */
    private Toast toast;

    /**
     * audioServiceBound and bindRequested guard the playback binding the same way the cache pair
     * does. startAudioService and playTrack set bindRequested, and onStop resets both.
     */
    boolean audioServiceBound;
    private boolean bindRequested;
    /**
     * These flags gate the ringtone, notification and alarm handlers in onContextItemSelected. The
     * constructor sets them false, while canShare starts true.
     */
    private boolean canSetRingtone;
    private boolean canSetNotification;
    private boolean canSetAlarm;
    private boolean canShare;
    /**
     * Decides whether the options menu keeps its share action provider. When it is false, the
     * share item is removed.
     */
    private boolean shareEnabled;

    boolean blinkVisible;

    /**
     * Created in the constructor on the main thread. onPrepareDialog uses it to post the error and
     * fallback runnables.
     */
    private final Handler handler;
    private ServiceConnection audioServiceConnection;
    private ServiceConnection audioCacheConnection;
    /**
     * Repeats Podcast7897BlinkRunnable while playback is paused. blinkCurrentTime starts and stops
     * it.
     */
    private RepeatingTimer blinkTimer;
    /**
     * A ProgressRunnable that syncProgressBar posts to the seek bar, so it runs on the main thread
     * after the current message.
     */
    Runnable updateRunnable;

    /**
     * Builds the share text for one item: its title, then any artist, album and date in
     * parentheses, then its URI, all formatted through R.string.listening_to. For example, title
     * "Ep 1" with artist "A", no album and a date gives "Ep 1 (A, <short date>) <uri>". With no
     * title the text is the URI alone, or empty when there is no URI. A null item gives an empty
     * description.
     */
    private String describeItem(AudioItem item) {
        String description;

        if (item != null) {
            String itemTitle = item.getTitle();

            if (itemTitle != null && itemTitle.length() > 0) {
                String itemArtist = item.getArtist();
                String itemAlbum = item.getAlbum();
                String itemDate = item.getDate();
                final boolean hasArtist = itemArtist != null && itemArtist.length() > 0;
                final boolean hasAlbum = itemAlbum != null && itemAlbum.length() > 0;
                final boolean hasDate = itemDate != null && itemDate.length() > 0;

                // The parentheses are added only when at least one detail exists. The first detail
                // present starts without a comma, and the order is always artist, album, date.
                if (hasArtist || hasAlbum || hasDate) {
                    String details = itemTitle + " (";

                    if (hasArtist) {
                        details += itemArtist;

                        if (hasAlbum) {
                            details += ", " + itemAlbum;
                        }

                        if (hasDate) {
                            // The date string goes through DateParser and is shown as an
                            // abbreviated date in the device's format.
                            details += ", " + DateUtils
                                .formatDateTime(this,
                                                DateParser.parse(itemDate)
                                                    .getTime(),
                                                DateUtils.FORMAT_SHOW_DATE
                                                    | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (hasAlbum) {
                        details += itemAlbum;

                        if (hasDate) {
                            details += ", " + DateUtils
                                .formatDateTime(this,
                                                DateParser.parse(itemDate)
                                                    .getTime(),
                                                DateUtils.FORMAT_SHOW_DATE
                                                    | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (hasDate) {
                        details += DateUtils
                            .formatDateTime(this,
                                            DateParser.parse(itemDate)
                                                .getTime(),
                                            DateUtils.FORMAT_SHOW_DATE
                                                | DateUtils.FORMAT_ABBREV_ALL);
                    }

                    itemTitle = details + ")";
                }

                if (itemTitle.length() > 0) {
                    itemTitle += " ";
                }

                // The URI is appended after a single space, which is why the space is added only
                // when the title part is non-empty.
                String itemUri = item.getUri();

                itemTitle += itemUri;
            } else {
                String itemUri = item.getUri();

                if (itemUri != null
                    && itemUri.length() > 0) {
                    itemTitle = item.getUri();
                } else {
                    itemTitle = "";
                }
            }

            description = itemTitle;
        } else {
            description = "";
        }

        return getString(R.string.listening_to, description);
    }

    /**
     * Checks in order that external storage is mounted, that a playlist exists, that the index is
     * valid, that the track is not a live stream, and that a ringtone is not being set on a device
     * without telephony. Each failure gives its own toast. Only when every check passes does it
     * hand the item, the playlist folder and the type to SetRingtoneService.
     */
    private void setAsRingtone(int pos, int ringtoneType) {
        String storageState = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(storageState)) {
            if (playlist != null) {
                AudioItem item = null;

                // An out-of-range pos leaves item null, which leads to the "could not get selected
                // item" toast instead of an exception.
                if (this.playlist.isValidIndex(pos)) {
                    item = this.playlist.getItem(pos);
                }

                if (item != null) {
                    if (item.getSourceType().isLive()) {
                        // getRingtoneTypeName throws for any type other than the three
                        // RingtoneManager types, so every caller must pass one of those.
                        Toast
                            .makeText(this,
                                      getString(R.string.unable_to_set_live_stream,
                                                getRingtoneTypeName(ringtoneType)),
                                      Toast.LENGTH_LONG)
                            .show();
                    } else {
                        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                        // A missing TelephonyManager counts as phone-capable. Only a device that
                        // reports PHONE_TYPE_NONE is refused, and only for TYPE_RINGTONE, so
                        // notification and alarm sounds still go through on such a device.
                        boolean isPhoneCapable = telephonyManager == null
                            || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;

                        if (isPhoneCapable
                            || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
                            Intent i = new Intent(this,
                                                  SetRingtoneService.class);

                            i.putExtra("net.mivorio.dev285528.app313612.SetRingtoneService.AUDIO_ITEM", item);
                            i.putExtra("net.mivorio.dev285528.app313612.SetRingtoneService.AUDIO_FOLDER",
                                       this.playlist.getFolder());
                            i.putExtra("net.mivorio.dev285528.app313612.SetRingtoneService.RINGTONE_TYPE",
                                       ringtoneType);
                            startService(i);
                        } else {
                            Toast.makeText(this,
                                           R.string.unable_to_set_ringtone_on_wifi,
                                           Toast.LENGTH_LONG)
                                .show();
                        }
                    }
                } else {
                    Toast.makeText(this,
                                   R.string.error_could_not_get_selected_item,
                                   Toast.LENGTH_LONG)
                        .show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist,
                               Toast.LENGTH_LONG)
                    .show();
            }
        } else {
            Toast.makeText(this,
                           getString(R.string.unable_to_set_no_external_storage,
                                     getRingtoneTypeName(ringtoneType)),
                           Toast.LENGTH_LONG)
                .show();
        }
    }

    /**
     * Asks the playlist manager service to read the saved playlist file, passing ageThreshold in
     * milliseconds as the largest age to accept. The answer arrives at PlaylistManagerReceiver as
     * PLAYLIST_LOADED, which installs the list, or PLAYLIST_NOT_LOADED, which triggers
     * expandPlaylist. onCreate passes 86,400,000 ms, or 0 while track info is involved, and
     * onRestart passes DateUtils.DAY_IN_MILLIS.
     */
    private void loadPlaylist(long ageThreshold) {
        Intent intent = new Intent("net.mivorio.dev285528.app313612.Podcast7897.PlaylistManager.action.LOAD",
                                   null,
                                   this,
                                   Podcast7897_PlaylistManager.class);

        intent.putExtra("net.mivorio.dev285528.app313612.PlaylistManager.extra.FILENAME",
                        "Podcast7897_playlist.json");
        intent.putExtra("net.mivorio.dev285528.app313612.PlaylistManager.extra.MAX_AGE_MILLISECS", ageThreshold);
        startService(intent);
    }

    /**
     * The first call creates the PlaylistAdapter with the current playlist and cache service.
     * Later calls point the existing adapter at the new playlist and add the cache service only
     * when it is bound, so a status source is never cleared here; onStop does that. The saved
     * scroll position is then restored, and any pending autoplay runs.
     */
    void setupListAdapter(ListView lv) {
        if (lv != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this,
                                                   this.playlist,
                                                   this.audioCacheService,
                                                   R.layout.podcast_list_row_podcast7897));
            } else {
                // The cast relies on the adapter being the PlaylistAdapter created in the branch
                // above.
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();

                if (adapter != null) {
                    adapter.setPlaylist(this.playlist);

                    if (this.audioCacheService != null) {
                        adapter.setStatusSource(this.audioCacheService);
                    }
                }
            }

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);

            if (prefs != null) {
                // These keys are written by saveListPosition, and a missing key gives 0, which
                // restores the list to the top.
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);

                this.getListView().setSelectionFromTop(listIndex, listTop);
            }

            // The flag is cleared only after the track has been played. If the service or playlist
            // is still missing, the flag stays set for the next call of this method.
            if (this.pendingAutoPlay && this.playlist != null
                && this.audioService != null) {
                playTrack(0);
                this.pendingAutoPlay = false;
            }
        }
    }

    /**
     * The text is stored before the view lookup, so a view that is missing, for example before the
     * layout is set, does not lose it for onSaveInstanceState.
     */
    void setStatusText(String text) {
        this.statusText = text;

        // playTrack and onStop null this view, which makes the next call look it up again.
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        if (this.trackTitleView != null) {
            this.trackTitleView.setText(text);
        }
    }

    /**
     * Shares the lazily looked-up time label with AudioServiceReceiver, which fills the same
     * field.
     */
    void setCurrentTime(String currentTimeText) {
        if (this.timeCurrentView == null) {
            this.timeCurrentView = (TextView) findViewById(R.id.time_current);
        }

        if (this.timeCurrentView != null) {
            this.timeCurrentView.setText(currentTimeText);
        }
    }

    // The current time blinks while playback is paused, and shows steady when it plays or stops.
    void blinkCurrentTime(boolean paused) {
        // When the timer stops, the label is forced visible, so it is not left hidden in the
        // middle of a blink.
        if (paused) {
            this.blinkTimer.start();
        } else {
            this.blinkTimer.stop();
            if (this.timeCurrentView != null) {
                this.timeCurrentView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The seek bar is looked up again on each call because onStop clears it. Its maximum is set to
     * the service's duration only when the service is bound; otherwise the previous maximum stays.
     */
    void syncProgressBar() {
        this.seekBar = (SeekBar) findViewById(R.id.seekbar);

        if (this.seekBar != null) {
            if (this.audioService != null) {
                this.seekBar.setMax(this.audioService.getDuration());
            }

            // Posting the runnable through the seek bar runs the ProgressRunnable on the main
            // thread once the current message is done.
            this.seekBar.post(this.updateRunnable);
        }
    }

    /**
     * Cancels the current cache refresh task with interruption allowed and drops the reference, so
     * the next LOADED broadcast starts a fresh task. Calling it with no task does nothing.
     */
    void cancelCacheCheck() {
        if (this.cacheLoadTask != null) {
            this.cacheLoadTask.cancel(true);
            this.cacheLoadTask = null;
        }
    }

    /**
     * Applies one repeat mode to the service, to the playlist and to the shared preferences file,
     * where it is stored by enum name under REPEAT_MODE. It then shows the message in the reused
     * toast. The options menu passes null, so its changes show no toast, while the on-screen
     * repeat button passes text.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(mode);
        }

        if (this.playlist != null) {
            this.playlist.setRepeatMode(mode);
        }

        SharedPreferences prefs = getSharedPreferences("net.mivorio.dev285528.app313612.SoundBoardActivity",
                                                       MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                // commit writes to storage synchronously on the calling main thread, and its
                // boolean result is not checked.
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            if (message != null && message.length() > 0) {
                if (this.toast == null) {
                    this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }

                if (this.toast != null) {
                    this.toast.setText(message);
                    this.toast.show();
                }
            }
        }
    }

    // True if the cache holds a file for the given URI.
    static boolean isCachedFileAvailable(Podcast7897 activity, String uri) {
        // This check needs a bound cache service and a non-empty URI. With the service unbound it
        // returns false even when the file exists on disk.
        return activity.audioCacheService != null && uri != null && uri.length() > 0
            && new File(activity.audioCacheService.getPath(uri)).exists();
    }

    /**
     * Sets the playlist's current index, gives the whole playlist to the service, then sends the
     * service's own play action with the index and any resume position stored by the cache. If the
     * service is not bound yet, nothing plays beyond the index change.
     */
    final void playTrack(int track) {
        if (playlist != null) {
            this.playlist.setCurrentIndex(track);
        }

        // This needs the list adapter to be set already, and it treats the adapter position as the
        // playlist index.
        AudioItem audio = (AudioItem) getListAdapter().getItem(track);

        if (audio != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.applyPlaylist();
            this.audioService.setActive(true);

            Intent i = new Intent(this.audioService.getPlayAction(),
                                  null,
                                  this,
                                  this.audioService.getClass());

            i.putExtra("net.mivorio.dev285528.app313612.extra.TRACK_INDEX", track);

            if (this.audioCacheService != null) {
                // Only non-negative positions are sent. After a rewind from the context menu the
                // stored position is 0, so SEEK_TO 0 is sent and playback starts at the beginning.
                int seekTo = this.audioCacheService.getPosition(audio.getUri());

                if (seekTo >= 0) {
                    i.putExtra("net.mivorio.dev285528.app313612.extra.SEEK_TO", seekTo);
                }
            }

            startService(i);
            // Dropping the cached title view makes the next setStatusText call look it up again.
            this.trackTitleView = null;

            // Binding with the same play intent covers a call made after onStop or before the
            // first bind.
            if (!this.audioServiceBound) {
                this.bindRequested = true;
                bindService(i, this.audioServiceConnection, BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Hands newPlaylist to the bound service and keeps the service on the track it was playing. If
     * the service holds a different playlist object that is not the same playlist, the method
     * returns and leaves the service alone. Otherwise the current index is carried over, first
     * from the old index, then by searching the new list by item and then by URI, and the
     * service's repeat mode is copied onto the new list. With no service or a null newPlaylist it
     * does nothing.
     */
    static void syncPlaylist(Podcast7897 activity, Playlist newPlaylist) {
        if (activity.audioService != null && newPlaylist != null) {
            Playlist currentPlaylist = activity.audioService.getPlaylist();

            if (currentPlaylist != null) {
                // When the service already holds the activity's playlist object itself, the index
                // search is skipped and only the repeat mode is copied.
                if (currentPlaylist != activity.playlist) {
                    if (!currentPlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }

                    int currentPosition = currentPlaylist.getCurrentIndex();

                    // The old index is trusted only when the item at that index is still the
                    // service's current item. For example, if the service's list says index 4 but
                    // it is playing a track that now sits at index 5 in the new list, the search
                    // below finds 5.
                    if (currentPosition == -1
                        || !AudioItem.areEqual(currentPlaylist
                            .getItem(currentPosition),
                            activity.audioService.getCurrentItem())) {
                        // Try to find the currently playing track in the new playlist, so we
                        // can set currentPosition.
                        AudioItem currentItem = activity.audioService
                            .getCurrentItem();

                        if (currentItem != null) {
                            currentPosition = newPlaylist
                                .indexOf(currentItem);

                            // The URI fallback still matches a track whose other fields changed
                            // between loads but whose URI stayed the same.
                            if (currentPosition == -1) {
                                currentPosition = newPlaylist
                                    .indexOfUri(currentItem.getUri());
                            }
                        } else {
                            currentPosition = -1;
                        }
                    }

                    // An index that is not found (-1) or out of range leaves the new playlist's
                    // own current index unchanged.
                    if (newPlaylist.isValidIndex(currentPosition)) {
                        newPlaylist.setCurrentIndex(currentPosition);
                    }
                }

                // The service's repeat mode wins over the one PlaylistManagerReceiver copied from
                // the old playlist.
                newPlaylist.setRepeatMode(activity.audioService.getRepeatMode());
            }

            activity.audioService.setPlaylist(newPlaylist);
            activity.audioService.applyPlaylist();
        }
    }

    /**
     * Returns the display name used in the ringtone error toasts, and throws
     * IllegalArgumentException for any other type value.
     */
    private String getRingtoneTypeName(int type) {
        String typeName;

        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                typeName = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                typeName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                typeName = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }

        return typeName;
    }

    /**
     * Builds an empty playlist skeleton with the folder, manual mode, current shuffle and repeat
     * OFF. It then asks the playlist manager to fill it from the four track resource arrays and
     * save the result. The answer comes back as PLAYLIST_EXPANDED or ERROR. If the skeleton cannot
     * be built, a toast is shown and the adapter is set up with whatever playlist is already held.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("net.mivorio.dev285528.app313612.Podcast7897.PlaylistManager.action.EXPAND",
                                   null,
                                   this,
                                   Podcast7897_PlaylistManager.class);
        PlaylistExpander expander = new PlaylistExpander(this)
            .setFolder("Podcast7897/podcast_playlist_313612_285528_7897")
            .setMode(PlaylistMode.MANUAL).setShuffleMode(getShuffleMode())
            .setRepeatMode(RepeatMode.OFF)
            .setActivityClassName("net.mivorio.dev285528.app313612.Podcast7897_Episode");
        Playlist expandedPlaylist = expander.build();

        if (expandedPlaylist != null) {
            intent.putExtra("net.mivorio.dev285528.app313612.PlaylistManager.extra.PLAYLIST", expandedPlaylist);
            intent.putExtra("net.mivorio.dev285528.app313612.PlaylistManager.extra.FILES_RES_ID",
                            R.array.Podcast7897_track_files);
            intent.putExtra("net.mivorio.dev285528.app313612.PlaylistManager.extra.TITLES_RES_ID",
                            R.array.Podcast7897_track_titles);
            intent.putExtra("net.mivorio.dev285528.app313612.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                            R.array.Podcast7897_track_descriptions);
            intent.putExtra("net.mivorio.dev285528.app313612.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                            R.array.Podcast7897_track_types);
            intent.putExtra("net.mivorio.dev285528.app313612.PlaylistManager.extra.FILENAME",
                            "Podcast7897_playlist.json");
            intent.putExtra("net.mivorio.dev285528.app313612.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // Progress is shown only after the request is sent, and PlaylistManagerReceiver hides
            // it on both the expanded and the error path.
            showProgress();
        } else {
            Toast
                .makeText(this,
                          R.string.unable_to_expand_playlist,
                          Toast.LENGTH_LONG)
                .show();
            // In this failure path the adapter is still set up, so the list shows the current
            // playlist and any pending autoplay still runs.
            setupListAdapter(getListView());
        }
    }

    /**
     * The shuffle mode is taken from the shown playlist first, then from the bound service, and
     * falls back to SEQUENTIAL when neither exists.
     */
    final ShuffleMode getShuffleMode() {
        ShuffleMode mode = null;

        if (mode == null) {
            if (playlist != null) {
                mode = this.playlist.getShuffleMode();
            } else if (this.audioService != null) {
                mode = this.audioService.getShuffleMode();
            } else {
                mode = ShuffleMode.SEQUENTIAL;
            }
        }

        return mode;
    }

    /**
     * Saves the first visible row and the pixel offset of its top edge, so that
     * setSelectionFromTop can restore the exact scroll. For example, row 12 with its top at -30
     * comes back as row 12 scrolled 30 pixels up. The playlist's state and current track are
     * stored with it when a playlist exists.
     */
    private void saveListPosition() {
        int listIndex = getListView().getFirstVisiblePosition();


        int listTop;
        View v = getListView().getChildAt(0);

        // With no rows laid out, the offset is 0.
        listTop = (v == null) ? 0 : v.getTop();

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);

                if (this.playlist != null) {
                    editor.putString("playerState", playlist.getState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }
    }

    /**
     * Compares playlist identity through isSamePlaylist, not object identity, so a reloaded copy
     * of the same list still counts as the playing playlist.
     */
    final boolean isPlayingPlaylist() {
        return this.audioService != null
            && this.playlist != null
            && playlist.isSamePlaylist(this.audioService.getPlaylist());
    }

    /**
     * Picks the share text in order of precedence. While the service is in use, it uses the
     * now-playing text, unless that equals the "no track" string, followed by the current item's
     * URI. Otherwise it describes the playlist's current item, and as a last resort it says the
     * user is listening to this screen's title.
     */
    private Intent createShareIntent() {
        String actualShareMessage = "";

        if (this.audioService != null && this.audioService.isInUse()) {
            String nowPlaying = this.audioService.getNowPlayingText();

            if (nowPlaying != null && nowPlaying.length() > 0
                && !nowPlaying.equals(getString(R.string.no_track))) {
                actualShareMessage = getString(R.string.listening_to,
                                               nowPlaying);
            }

            AudioItem nowPlayingItem = this.audioService.getCurrentItem();

            if (nowPlayingItem != null) {
                if (actualShareMessage.length() > 0) {
                    actualShareMessage += " ";
                }

                actualShareMessage += nowPlayingItem.getUri();
            }
        } else if (this.playlist != null
            && this.playlist.getCurrentIndex() != -1) {
            actualShareMessage = describeItem(playlist
                .getCurrentItem());
        }

        if (actualShareMessage.length() == 0) {
            actualShareMessage = getString(R.string.listening_to,
                                           ActionBarHelper
                                               .getScreenTitle(this,
                                                  this.screenIndex));
        }

        Intent intent = new Intent(android.content.Intent.ACTION_SEND);

        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, actualShareMessage);
        return intent;
    }

    /**
     * Before the menu exists, there is no refresh item to animate, so the request is only
     * recorded, and onCreateOptionsMenu calls this method again once the item is found.
     */
    private void showProgress() {
        if (refreshMenuItem != null) {
            this.refreshMenuItem
                .setActionView(R.layout.actionbar_indeterminate_progress);
            this.progressWhenReady = false;
        } else {
            this.progressWhenReady = true;
        }
    }

    /**
     * The pending flag is also cleared, so a hide that runs before the menu is built cancels a
     * queued show.
     */
    final void hideProgress() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(null);
        }

        this.progressWhenReady = false;
    }

    /**
     * Sends the current playlist to the manager to be written to the same JSON file that
     * loadPlaylist reads. The manager's PLAYLIST_SAVED broadcast has no effect here.
     */
    final void savePlaylist() {
        Intent intent = new Intent("net.mivorio.dev285528.app313612.Podcast7897.PlaylistManager.action.SAVE",
                                   null,
                                   this,
                                   Podcast7897_PlaylistManager.class);

        intent.putExtra("net.mivorio.dev285528.app313612.PlaylistManager.extra.FILENAME",
                        "Podcast7897_playlist.json");
        intent.putExtra("net.mivorio.dev285528.app313612.PlaylistManager.extra.PLAYLIST", playlist);
        startService(intent);
    }

    /**
     * Binds to the playback service with its START action. bindRequested blocks further binds
     * until onStop resets it.
     */
    final void startAudioService() {
        if (!this.audioServiceBound && !this.bindRequested) {
            this.bindRequested = true;

            Intent i = new Intent("net.mivorio.dev285528.app313612.audio.action.START",
                                  null,
                                  this,
                                  SoundboardService.class);

            i.putExtra("net.mivorio.dev285528.app313612.extra.PLAYER_TYPE", 2);
            bindService(i, this.audioServiceConnection, BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The helper runs before super, because super finishes the activity.
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles the on-screen transport and mode buttons by view id. Play, pause and stop go to the
     * bound service as its own actions, and do nothing while it is unbound.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();

            if (id == R.id.play) {
                if (this.audioService != null) {
                    // Before playing, the service gets this playlist, so the index below refers to
                    // the list shown here.
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.applyPlaylist();

                    Intent i = new Intent(this.audioService.getPlayAction(),
                                          null,
                                          this,
                                          this.audioService.getClass());

                    int track;

                    if (this.playlist != null) {
                        // This can be -1 when the playlist has no current track, and the index is
                        // passed to the service as it is.
                        track = this.playlist.getCurrentIndex();
                    } else {
                        track = 0;
                    }

                    i.putExtra("net.mivorio.dev285528.app313612.extra.TRACK_INDEX", track);
                    i.putExtra("net.mivorio.dev285528.app313612.extra.PLAYER_TYPE",
                               2);
                    startService(i);
                }
            } else if (id == R.id.pause) {
                if (this.audioService != null) {
                    Intent i = new Intent(this.audioService.getPauseAction(),
                                          null,
                                          this,
                                          this.audioService.getClass());

                    startService(i);
                }
            } else if (id == R.id.stop) {
                if (this.audioService != null) {
                    Intent i = new Intent(this.audioService.getStopAction(),
                                          null,
                                          this,
                                          this.audioService.getClass());

                    startService(i);
                }
            } else if (id == R.id.prev) {
                // While the service is playing this playlist, previous and next are sent to it.
                // Otherwise only the playlist's index moves, and the list is redrawn so the
                // highlighted row follows.
                if (isPlayingPlaylist()) {
                    Intent i = new Intent(this.audioService.getRewindAction(),
                                          null,
                                          this,
                                          this.audioService.getClass());

                    startService(i);
                } else {
                    if (this.playlist != null) {
                        this.playlist.previous();

                        BaseAdapter adapter = (BaseAdapter) getListAdapter();

                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this,
                                       R.string.error_no_playlist,
                                       Toast.LENGTH_LONG)
                            .show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    Intent i = new Intent(this.audioService.getSkipAction(),
                                          null,
                                          this,
                                          this.audioService.getClass());

                    startService(i);
                } else {
                    if (this.playlist != null) {
                        this.playlist.next(TrackAdvance.MANUAL);

                        BaseAdapter adapter = (BaseAdapter) getListAdapter();

                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this,
                                       R.string.error_no_playlist,
                                       Toast.LENGTH_LONG)
                            .show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                if (getShuffleMode() == ShuffleMode.SEQUENTIAL) {
                    ShuffleMode mode = ShuffleMode.SHUFFLE;
                } else {
                    ShuffleMode mode = ShuffleMode.SEQUENTIAL;
                }
            } else if (id == R.id.indicator_repeat_box) {
                // The repeat button cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF,
                // starting from the playlist's mode, or from OFF when there is no playlist. Each
                // step shows its message in the reused toast.
                RepeatMode mode = (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;

                switch (mode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK,
                                      getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS,
                                      getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF,
                                      getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * The item id carries the list position that onCreateContextMenu stored, and the group id
     * picks the action. Groups 1 to 3 set sounds, 4 shares, 6 shows info, and 11 to 19 handle
     * downloads and playback. An id of -1 or an unknown group goes to super, and every known group
     * returns true even when its action does nothing.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result;
        int position = item.getItemId();

        if (position != -1) {
            // The header offset is added here because onCreateContextMenu stored the raw list
            // position as the item id.
            position += this.headerCount;
            result = true;

            switch (item.getGroupId()) {
                case 1:

                    if (this.canSetRingtone) {
                        setAsRingtone(position,
                                      RingtoneManager.TYPE_RINGTONE);
                    }

                    break;

                case 2:

                    if (this.canSetNotification) {
                        setAsRingtone(position,
                                      RingtoneManager.TYPE_NOTIFICATION);
                    }

                    break;
                case 3:

                    if (this.canSetAlarm) {
                        setAsRingtone(position,
                                      RingtoneManager.TYPE_ALARM);
                    }

                    break;

                case 4:

                    // For a single row, the share text comes from describeItem, with the screen
                    // title as the fallback, and it is sent as a plain-text ACTION_SEND.
                    if (this.canShare) {
                        Intent intent = null;

                        if (this.playlist != null) {
                            AudioItem selectedAudioItem = this.playlist
                                .getItem(position);

                            if (selectedAudioItem != null) {
                                String actualShareMessage = describeItem(selectedAudioItem);

                                if (actualShareMessage.length() == 0) {
                                    actualShareMessage = getString(R.string.listening_to,
                                                                   ActionBarHelper
                                                                       .getScreenTitle(this,
                                                                          screenIndex));
                                }

                                intent = new Intent(android.content.Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(android.content.Intent.EXTRA_TEXT,
                                                actualShareMessage);
                            } else {
                                Toast.makeText(this,
                                               R.string.error_could_not_get_selected_item,
                                               Toast.LENGTH_LONG)
                                    .show();
                            }
                        } else {
                            Toast.makeText(this,
                                           R.string.error_no_playlist,
                                           Toast.LENGTH_LONG)
                                .show();
                        }

                        if (intent != null) {
                            startActivity(intent);
                        }
                    }

                    break;

                case 6:

                    if (this.playlist != null) {
                        AudioItem audio = this.playlist.getItem(position);

                        if (audio != null) {
                            audio.getSourceType().isLive();
                            // trackInfoItem must be set before showDialog(3), because
                            // onPrepareDialog for dialog 3 reads it to start the metadata task.
                            this.trackInfoItem = audio;
                            showDialog(3);
                        }
                    }

                    break;

                case 11:

                    if (this.playlist != null) {
                        // Download and play
                        AudioItem audioItem = this.playlist
                            .getItem(position);

                        // Live streams and local tracks cannot be downloaded, so this group does
                        // nothing for them.
                        if (audioItem != null
                            && audioItem.isRemote()
                            && !audioItem.getSourceType().isLive()) {
                            // When the cache service is bound, it is called directly. Otherwise a
                            // start intent carries the URI and AUTOPLAY true, and the DOWNLOADED
                            // or ALREADY_IN_CACHE broadcast brings that flag back to
                            // AudioCacheServiceReceiver.
                            if (this.audioCacheService != null) {
                                this.audioCacheService
                                    .download(audioItem
                                        .getUri(),
                                       false,
                                       true);
                            } else {
                                Intent intent = new Intent("net.mivorio.dev285528.app313612.AudioCache.action.DOWNLOAD",
                                                           null,
                                                           this,
                                                           AudioCacheService.class);

                                intent.putExtra("net.mivorio.dev285528.app313612.extra.FROM_URI",
                                                audioItem
                                                    .getUri());
                                intent.putExtra("net.mivorio.dev285528.app313612.extra.AUTOPLAY",
                                                true);
                                startService(intent);
                            }
                        }
                    }

                    break;

                case 12:

                    if (this.playlist != null) {
                        // Download only
                        AudioItem audioItem = this.playlist
                            .getItem(position);

                        if (audioItem != null
                            && audioItem.isRemote()
                            && !audioItem.getSourceType().isLive()) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.download(audioItem.getUri(),
                                                                false,
                                                                false);
                            } else {
                                Intent intent = new Intent("net.mivorio.dev285528.app313612.AudioCache.action.DOWNLOAD",
                                                           null,
                                                           this,
                                                           AudioCacheService.class);

                                intent.putExtra("net.mivorio.dev285528.app313612.extra.FROM_URI",
                                                audioItem.getUri());
                                intent.putExtra("net.mivorio.dev285528.app313612.extra.AUTOPLAY",
                                                false);
                                startService(intent);
                            }
                        }
                    }

                    break;

                case 13:

                    // Cancelling needs a bound cache service and has no intent fallback.
                    if (this.playlist != null && this.audioCacheService != null) {
                        // Cancel download
                        AudioItem audio = this.playlist.getItem(position);

                        if (audio != null) {
                            this.audioCacheService
                                .cancelDownload(audio.getUri());
                        }
                    }

                    break;

                case 14:
                    // Stream only
                    playTrack(position);
                    break;

                case 15:
                    // Play
                    playTrack(position);
                    break;

                case 16:

                    if (this.audioService != null && this.playlist != null) {
                        // Pause, stop and rewind act on the service only when this row is the
                        // service's current track in this same playlist.
                        boolean useContextTrack = this.playlist
                            .isSamePlaylist(this.audioService.getPlaylist())
                            && this.playlist.isCurrentIndex(position);

                        if (useContextTrack) {
                            // Pause
                            this.audioService.applyPlaylist();
                            this.audioService.setActive(true);

                            Intent i = new Intent(this.audioService.getPauseAction(),
                                                  null,
                                                  this,
                                                  this.audioService.getClass());

                            startService(i);
                        }
                    }

                    break;

                case 17:

                    if (this.audioService != null && this.playlist != null) {
                        boolean useContextTrack = this.playlist
                            .isSamePlaylist(this.audioService.getPlaylist())
                            && this.playlist.isCurrentIndex(position);

                        if (useContextTrack) {
                            // Stop
                            this.audioService.applyPlaylist();
                            this.audioService.setActive(true);

                            Intent i = new Intent(this.audioService.getStopAction(),
                                                  null,
                                                  this,
                                                  this.audioService.getClass());

                            startService(i);
                        }
                    }

                    break;

                case 18:

                    if (this.audioService != null && this.playlist != null) {
                        boolean useContextTrack = this.playlist
                            .isSamePlaylist(this.audioService.getPlaylist())
                            && this.playlist.isCurrentIndex(position);
                        boolean update = false;

                        if (useContextTrack) {
                            // Rewind
                            this.audioService.applyPlaylist();
                            this.audioService.setActive(true);
                            // Rewinding the current track seeks the player to 0 and also clears
                            // the stored resume position, so a later playTrack sends SEEK_TO 0.
                            this.audioService.seekTo(0);

                            if (this.audioCacheService != null) {
                                this.audioCacheService.setPosition(this.playlist
                                    .getUri(position), 0);
                            }

                            update = true;
                        } else {
                            // For any other track, only the stored resume position is cleared.
                            // This needs a bound cache service, and without one nothing changes
                            // and the list is not redrawn.
                            if (this.audioCacheService != null) {
                                this.audioCacheService.setPosition(this.playlist
                                    .getUri(position), 0);
                                update = true;
                            }
                        }

                        // The redraw lets the rows show the reset positions.
                        if (update) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();

                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }

                    break;

                case 19:

                    // Delete the downloaded file
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist
                            .getItem(position);

                        if (audioItem != null) {
                            // The cache service deletes the file directly, or is started with a
                            // DELETE intent. Either way, its DELETED broadcast leads to a toast
                            // when the URI is in this playlist.
                            if (this.audioCacheService != null) {
                                this.audioCacheService
                                    .delete(audioItem.getUri());
                            } else {
                                Intent intent = new Intent("net.mivorio.dev285528.app313612.AudioCache.action.DELETE",
                                                           null,
                                                           this,
                                                           AudioCacheService.class);

                                intent.putExtra("net.mivorio.dev285528.app313612.extra.FROM_URI",
                                                audioItem
                                                    .getUri());
                                startService(intent);
                            }
                        }
                    }

                    break;

                default:
                    result = super.onContextItemSelected(item);
                    break;
            }
        } else {
            result = super.onContextItemSelected(item);
        }

        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        // screenIndex is -1 from the constructor, so the lookup happens once per instance.
        if (this.screenIndex == -1) {
            this.screenIndex = ActionBarHelper.getScreenIndex(this);
        }

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            ActionBarHelper
                .setupActionBar(actionBar,
                   false,
                   themeSource.resolve(this, "gallery"));
            ActionBarHelper.showScreenList(actionBar, this.screenIndex);
        }

        ListView lv = getListView();

        // Registering the list makes a long press on a row call onCreateContextMenu.
        registerForContextMenu(lv);

        View background = findViewById(R.id.background_frosting);

        if (background != null) {
            background
                .setBackgroundColor(2134061875);
        }

        boolean restoringTrackInfo = false;

        // Restores the track info fields, the status line and the progress and refresh flags that
        // onSaveInstanceState wrote.
        if (savedInstanceState != null) {
            this.showingTrackInfo = savedInstanceState
                .getBoolean("ShowingTrackInfo");
            this.trackInfoItem = savedInstanceState
                .getParcelable("GettingTrackInfo");

            if (this.trackInfoItem != null) {
                restoringTrackInfo = true;
            }

            this.trackInfoTitle = savedInstanceState
                .getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState
                .getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState
                .getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState
                .getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState
                .getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState
                .getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState
                .getInt("TrackInfoScrollY",
                                     0);
            this.statusText = savedInstanceState.getString("StatusText");

            if (this.statusText != null) {
                setStatusText(this.statusText);
            }

            this.progressWhenReady = savedInstanceState
                .getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState
                .getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState
                .getBoolean("PlaylistIsExpandable");
        }

        this.pendingAutoPlay = false;

        // While the manager is still loading or expanding from an earlier instance, no new request
        // is sent. The screen waits for that request's broadcast instead, and only re-shows the
        // spinner for an expansion.
        if (!Podcast7897_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist
                .isExpandable(this,
                   R.array.Podcast7897_track_types,
                   R.array.Podcast7897_track_files);

            if (this.playlistExpandable) {
                this.needRefreshAction = true;

                // 1000 × 60 × 60 × 24 = 86,400,000 ms, which is one day, the largest playlist age
                // passed to loadPlaylist.
                long dataFreshness = 1000L
                    * 60
                    * 60
                    * 24;

                // While track info is showing or being restored, the load uses a zero age limit
                // instead.
                if (this.showingTrackInfo || restoringTrackInfo) {
                    dataFreshness = 0L;
                }

                loadPlaylist(dataFreshness);
            } else {
                // A playlist that is not expandable is built directly from the four resource
                // arrays, and the adapter is set up right away without any broadcast.
                this.playlist = new PlaylistExpander(this)
                    .setFolder("Podcast7897/podcast_playlist_313612_285528_7897")
                    .addTracks(this,
                       R.array.Podcast7897_track_files,
                       R.array.Podcast7897_track_titles,
                       R.array.Podcast7897_track_descriptions,
                       R.array.Podcast7897_track_types)
                    .setMode(PlaylistMode.MANUAL).setShuffleMode(getShuffleMode())
                    .setRepeatMode(RepeatMode.OFF)
                    .setActivityClassName("net.mivorio.dev285528.app313612.Podcast7897_Episode")
                    .build();
                setupListAdapter(lv);
            }
        } else {
            // Only a fresh start computes the flags again; a restored bundle already carries them.
            if (savedInstanceState == null) {
                this.playlistExpandable = Playlist
                    .isExpandable(this,
                       R.array.Podcast7897_track_types,
                       R.array.Podcast7897_track_files);
                this.needRefreshAction = this.playlistExpandable;
            }

            if (Podcast7897_PlaylistManager.isExpanding(this)) {
                showProgress();
            }
        }

        // The hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LifecycleHelper.attachToLayout(this, (LinearLayout) findViewById(R.id.contentLayout), Placement.NONE, false);
        UiHelper.initialize(this);
    }

    /**
     * Builds the long-press menu for one row. Each item stores the raw list position as its id,
     * and its group id tells onContextItemSelected which action to run. Cache and playback items
     * appear only while the cache service is bound; the share item appears whenever canShare is
     * true.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu,
                                    View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position + this.headerCount;

        if (this.playlist != null) {
            if (this.playlist.isValidIndex(position)) {
                AudioItem audioItem = this.playlist
                    .getItem(position);

                if (audioItem != null) {
                    menu.setHeaderTitle(audioItem.getTitle());
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }

                if (this.audioCacheService != null) {
                    // A remote track that is not yet cached gets the download, cancel and stream
                    // items. Any other row goes to the else branch, which offers play, pause,
                    // stop, rewind and delete.
                    if (audioItem != null && audioItem.isRemote()
                        && !audioItem.isLocal()
                        && !this.audioCacheService
                        .isCached(audioItem.getUri())) {
                        if (downloadEnabled) {
                            CacheState cacheState = this.audioCacheService == null ? null
                                : this.audioCacheService
                                    .getState(audioItem
                                        .getUri());
                            // Adding is refused while the track is queued, downloading, downloaded
                            // or playing. For example, a track that is DOWNLOADING shows only the
                            // cancel item.
                            boolean canAdd = this.audioCacheService != null
                                && !(cacheState == CacheState.QUEUED
                                || cacheState == CacheState.DOWNLOADING
                                || cacheState == CacheState.DOWNLOADED || cacheState == CacheState.PLAYING);

                            if (canAdd) {
                                cacheState = this.audioCacheService
                                    .getState(audioItem
                                        .getUri());

                                // "Download and play" is hidden while the track is streaming, but
                                // a plain download is still offered.
                                if (cacheState != CacheState.STREAMING) {
                                    menu.add(11,
                                             info.position,
                                             0,
                                             R.string.audio_context_menu_download_and_play);
                                }

                                menu.add(12,
                                         info.position,
                                         0,
                                         R.string.audio_context_menu_download);
                            }
                        }

                        boolean canCancel = this.audioCacheService != null
                            && this.audioCacheService
                            .getState(audioItem
                                .getUri()) == CacheState.DOWNLOADING;

                        if (canCancel) {
                            menu.add(13,
                                     info.position,
                                     0,
                                     R.string.audio_context_menu_cancel_download);
                        }

                        CacheState cacheState = this.audioCacheService == null ? null
                            : this.audioCacheService
                                .getState(audioItem.getUri());
                        // Streaming is offered only when the track is not already streaming,
                        // downloading, downloaded or playing.
                        boolean canStream = this.audioCacheService != null
                            && !(cacheState == CacheState.STREAMING
                            || cacheState == CacheState.DOWNLOADING
                            || cacheState == CacheState.DOWNLOADED || cacheState == CacheState.PLAYING);

                        if (canStream) {
                            menu.add(14,
                                     info.position,
                                     0,
                                     R.string.audio_context_menu_stream);
                        }

                        // A row counts as the context track only when the service plays this same
                        // playlist and the row is its current index.
                        boolean isContextTrack = this.audioService != null
                            && this.playlist
                            .isSamePlaylist(this.audioService
                                .getPlaylist())
                            && this.playlist.isCurrentIndex(position);

                        if (isContextTrack
                            && this.audioService.isPlaying()) {
                            menu.add(16,
                                     info.position,
                                     0,
                                     R.string.audio_context_menu_pause);
                        }

                        if (isContextTrack
                            && (this.audioService.isPlaying() || this.audioService
                            .isPaused())) {
                            menu.add(17,
                                     info.position,
                                     0,
                                     R.string.audio_context_menu_stop);

                            // Rewind is offered only once the player has moved past position 0.
                            if (this.audioService != null
                                && this.audioService.getPosition() > 0) {
                                menu.add(18,
                                         info.position,
                                         0,
                                         R.string.audio_context_menu_rewind);
                            }
                        } else {
                            // For a row that is not playing, rewind depends on the resume position
                            // stored by the cache service instead.
                            int currentPosition = this.audioCacheService
                                .getPosition(audioItem
                                    .getUri());

                            if (currentPosition > 0) {
                                menu.add(18,
                                         info.position,
                                         0,
                                         R.string.audio_context_menu_rewind);
                            }
                        }
                    } else {
                        boolean isContextTrack = this.audioService != null
                            && this.playlist
                            .isSamePlaylist(this.audioService
                                .getPlaylist())
                            && this.playlist.isCurrentIndex(position);
                        PlaybackState playbackState = this.playlist
                            .getState();

                        // Play is offered unless this exact row is the one currently playing.
                        if (!isContextTrack || playbackState != PlaybackState.Playing) {
                            menu.add(15,
                                     info.position,
                                     0,
                                     R.string.audio_context_menu_play);
                        }

                        if (isContextTrack) {
                            if (playbackState == PlaybackState.Playing
                                || playbackState == PlaybackState.Preparing) {
                                menu.add(16,
                                         info.position,
                                         0,
                                         R.string.audio_context_menu_pause);
                            }

                            // Stop is offered for any state other than Stopped, including paused
                            // and preparing.
                            if (playbackState != PlaybackState.Stopped) {
                                menu.add(17,
                                         info.position,
                                         0,
                                         R.string.audio_context_menu_stop);
                            }

                            if (this.audioService != null
                                && this.audioService.getPosition() > 0) {
                                menu.add(18,
                                         info.position,
                                         0,
                                         R.string.audio_context_menu_rewind);
                            }
                        } else {
                            int currentPosition = this.audioCacheService
                                .getPosition(audioItem
                                    .getUri());

                            if (currentPosition > 0) {
                                menu.add(18,
                                         info.position,
                                         0,
                                         R.string.audio_context_menu_rewind);
                            }
                        }

                        // Delete is offered only for tracks whose file is in the cache.
                        if (audioItem != null
                            && this.audioCacheService
                            .isCached(audioItem.getUri())) {
                            menu.add(19,
                                     info.position,
                                     0,
                                     R.string.audio_context_menu_delete);
                        }
                    }
                }

                if (this.canShare) {
                    menu.add(4,
                             info.position,
                             0,
                             R.string.audio_context_menu_share);
                }
            }
        }
    }

    /**
     * Dialog 0 is the about dialog, 2 is track info and 3 is the indeterminate "getting track
     * info" progress. Each is created once for its id, while onPrepareDialog fills it in or starts
     * work every time it is shown.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            case 0:
                dialog = AboutDialogHelper.create(this);
                break;

            case 2:
                this.trackInfoView = LayoutInflater.from(this)
                    .inflate(R.layout.audio_track_info,
                             null);
                // The inflated view is kept in trackInfoView so that onPrepareDialog and
                // onSaveInstanceState can reach its fields and its scroll view.
                dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(this.trackInfoView)
                    .setPositiveButton(android.R.string.ok,
                                       new DialogClickListener(this))
                    .setOnCancelListener(new CancelDismissListener(this))
                    .create();
                break;

            case 3:
                ProgressDialog pd = new ProgressDialog(this);

                dialog = pd;
                pd.setMessage(getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                pd.setOnCancelListener(new TaskCancelListener(this));
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    /**
     * The share item is wired to a ShareActionProvider holding the current share text, or removed
     * when sharing is off. The refresh item is kept only for expandable playlists, and any
     * progress queued before the menu existed is replayed here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();

        inflater.inflate(R.menu.podcast_list_options_menu, menu);

        if (this.shareEnabled) {
            MenuItem item = menu.findItem(R.id.share);

            if (item != null) {
                ShareActionProvider provider = (ShareActionProvider) item
                    .getActionProvider();

                // The share intent is captured when the menu is built, so its text describes the
                // state at that moment until the menu is rebuilt.
                provider.setShareHistoryFileName("share_history.xml");
                provider.setShareIntent(createShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }

        ActionBarHelper.addMenuItems(inflater, menu, true);

        if (this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);

            if (this.progressWhenReady) {
                showProgress();
            }
        } else {
            // Clearing the reference makes showProgress record the request instead of animating an
            // item that has been removed.
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels the metadata task and drops the references held by this instance. The bindings and
     * receivers were already released in onStop.
     */
    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();

        AudioService audio = this.audioService;

        if (this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }

        this.trackInfoItem = null;
        this.audioService = null;

        if (this.frostingView != null) {
            // Both drawables are detached before the reference is dropped.
            this.frostingView.setImageDrawable(null);
            this.frostingView.setBackgroundDrawable(null);
            this.frostingView = null;
        }
    }

    /**
     * Opens the episode screen for the tapped row with the whole playlist. CLEAR_TOP brings back
     * an episode screen already on the stack instead of stacking a new one.
     */
    @Override
    protected void onListItemClick(ListView listView,
                                   View view,
                                   int position,
                                   long id) {
        int itemPosition = position + this.headerCount;

        if (itemPosition >= 0) {
            Intent intent = new Intent(this, Podcast7897_Episode.class);

            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("TRACK_INDEX", itemPosition);
            intent.putExtra("PLAYLIST", this.playlist);
            startActivity(intent);
        }

        super.onListItemClick(listView, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.stop:

                if (this.audioService != null) {
                    Intent i = new Intent(this.audioService.getStopAction(),
                                          null,
                                          this,
                                          this.audioService.getClass());

                    startService(i);
                }

                handled = true;
                break;

            case R.id.preferences:
                startActivity(new Intent(this, PodcastPreferences.class));
                handled = true;
                break;

            case R.id.refresh:
                // The position is saved before refreshing, because the expansion ends in
                // setupListAdapter, which scrolls back to the saved row.
                saveListPosition();
                expandPlaylist();
                handled = true;
                break;

            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
                break;

            case R.id.shuffle_mode_on:
                ShuffleMode mode = ShuffleMode.SHUFFLE;
                break;

            case R.id.shuffle_mode_off:
                mode = ShuffleMode.SEQUENTIAL;
                break;

            // The repeat items count as handled only when a playlist exists. Otherwise they fall
            // through to ActionBarHelper and super.
            case R.id.repeat_mode_off:

                if (this.playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }

                break;

            case R.id.repeat_mode_single:

                if (this.playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }

                break;

            case R.id.repeat_mode_all:

                if (this.playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }

                break;

            case R.id.goto_current_track:

                // This opens the episode screen only when the service plays this playlist and a
                // current index exists. Otherwise it shows the "no current track" toast, and in
                // both cases the item counts as handled.
                if (this.playlist != null && this.audioService != null) {
                    boolean gotoCurrentTrack = playlist
                        .isSamePlaylist(this.audioService.getPlaylist());
                    int currentTrack = playlist.getCurrentIndex();

                    if (gotoCurrentTrack && currentTrack != -1) {
                        Intent intent = new Intent(this,
                                                   Podcast7897_Episode.class);

                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", currentTrack);
                        intent.putExtra("PLAYLIST", this.playlist);
                        startActivity(intent);
                    } else {
                        Toast.makeText(this,
                                       R.string.no_current_track,
                                       Toast.LENGTH_LONG)
                            .show();
                    }
                } else {
                    Toast.makeText(this,
                                   R.string.no_current_track,
                                   Toast.LENGTH_LONG)
                        .show();
                }

                handled = true;
                break;
        }

        // Items this method did not handle are offered to ActionBarHelper before super.
        return handled
            || ActionBarHelper.handleMenuItem(this, item)
            || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        LifecycleHelper.beforePause();
        LifecycleHelper.onPause(this);
        super.onPause();
        // The list position is saved on every pause, so a restart or recreation scrolls back to
        // the same row.
        saveListPosition();
        this.retainingInstance = false;
    }

    /**
     * Dialog 2 copies the stored metadata into the info view. Dialog 3 starts the task that
     * fetches it, and the task is chosen by the item's source type.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == 2) {
            if (this.showingTrackInfo && this.trackInfoView != null) {
                TextView textView = (TextView) this.trackInfoView
                    .findViewById(R.id.title_text);

                if (textView != null) {
                    // An item without a title still shows a line, using the "no title" string.
                    if (this.trackInfoTitle != null
                        && this.trackInfoTitle.length() > 0) {
                        textView.setText(this.trackInfoTitle);
                    } else {
                        textView
                            .setText(getString(R.string.track_has_no_title));
                    }
                }

                View artistHeading = this.trackInfoView
                    .findViewById(R.id.artist_heading);
                View artistLine = this.trackInfoView
                    .findViewById(R.id.artist_line);
                TextView artistText = (TextView) this.trackInfoView
                    .findViewById(R.id.artist_text);

                // The same rule holds for each field below: a non-empty value shows its heading,
                // divider and text, and an empty or null value hides all three.
                if (this.trackInfoArtist != null
                    && this.trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }

                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }

                    if (artistText != null) {
                        artistText.setText(this.trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }

                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }

                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }

                View albumHeading = this.trackInfoView
                    .findViewById(R.id.album_heading);
                View albumLine = this.trackInfoView
                    .findViewById(R.id.album_line);
                TextView albumText = (TextView) this.trackInfoView
                    .findViewById(R.id.album_text);

                if (this.trackInfoAlbum != null
                    && this.trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }

                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }

                    if (albumText != null) {
                        albumText.setText(this.trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }

                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }

                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }

                View yearHeading = this.trackInfoView
                    .findViewById(R.id.year_heading);
                View yearLine = this.trackInfoView
                    .findViewById(R.id.year_line);
                TextView yearText = (TextView) this.trackInfoView
                    .findViewById(R.id.year_text);

                if (this.trackInfoYear != null
                    && this.trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }

                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }

                    if (yearText != null) {
                        yearText.setText(this.trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }

                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }

                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }

                View shoutcastHeading = this.trackInfoView
                    .findViewById(R.id.shoutcast_heading);
                View shoutcastLine = this.trackInfoView
                    .findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) this.trackInfoView
                    .findViewById(R.id.shoutcast_text);

                if (this.trackInfoShoutcast != null
                    && this.trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }

                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }

                    if (shoutcastText != null) {
                        shoutcastText.setText(this.trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }

                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }

                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }

                View descriptionHeading = this.trackInfoView
                    .findViewById(R.id.description_heading);
                View descriptionLine = this.trackInfoView
                    .findViewById(R.id.description_line);
                TextView descriptionText = (TextView) this.trackInfoView
                    .findViewById(R.id.description_text);

                if (this.trackInfoDescription != null
                    && this.trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }

                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }

                    if (descriptionText != null) {
                        descriptionText.setText(this.trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);

                        ScrollView v = (ScrollView) this.trackInfoView
                            .findViewById(R.id.scrollview);

                        if (v != null) {
                            // The scroll is restored through a runnable posted to the scroll
                            // view's queue, so it runs after the current layout pass.
                            v.post(new Podcast7897ScrollRunnable(this, v));
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }

                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }

                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            AudioItem item = this.trackInfoItem;

            if (item != null) {
                // A live stream uses InfoTask on its URI, an asset uses MetadataLoadTask on an
                // asset file descriptor, and anything else uses UrlLoadTask on its URI.
                if (item.getSourceType().isLive()) {
                    this.trackInfoItem = item;
                    MetadataCallback callback = new MetadataCallback(this,
                                                                     item);
                    InfoTask task = new InfoTask(callback);

                    this.trackInfoTask = task;
                    task.execute(new String[]{item.getUri()});
                } else {
                    this.trackInfoItem = item;

                    ItemInfoCallback callback = new ItemInfoCallback(this,
                                                                     item);

                    if (item.isAsset()) {
                        MetadataLoadTask task = new MetadataLoadTask(callback);

                        this.trackInfoTask = task;

                        try {
                            String folder = item.getUri();
                            String playlistFolder = (this.playlist != null) ? this.playlist.getFolder() : null;

                            // The playlist folder, when it is non-empty, is put in front of the
                            // asset path. For example, folder "f" and URI "a.mp3" open the asset
                            // "f/a.mp3".
                            if (playlistFolder != null
                                && !"".equals(playlistFolder)) {
                                folder = playlistFolder + "/" + folder;
                            }

                            task.execute(getAssets().openFd(folder));
                        } catch (IOException e) {
                            // When the asset cannot be opened, the task and item are dropped, and
                            // ItemInfoRunnable is posted with the item instead.
                            e.printStackTrace();
                            this.trackInfoTask = null;
                            this.trackInfoItem = null;

                            if (this.handler != null) {
                                this.handler.post(new ItemInfoRunnable(this,
                                                                       item));
                            }
                        }
                    } else {
                        UrlLoadTask task = new UrlLoadTask(callback);

                        this.trackInfoTask = task;
                        task.execute(new String[]{item.getUri()});
                    }
                }
            } else {
                // Showing dialog 3 with no item posts TrackErrorRunnable instead of starting a
                // task.
                if (this.handler != null) {
                    this.handler.post(new TrackErrorRunnable(this));
                }
            }
        }
    }

    /**
     * "Go to current track" shows only while the service plays this playlist and the playlist has
     * a current index, which is the same test that onOptionsItemSelected applies.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.goto_current_track);

        if (item != null) {
            if (this.playlist != null && this.audioService != null) {
                boolean gotoCurrentTrack = this.playlist
                    .isSamePlaylist(this.audioService.getPlaylist());
                int currentTrack = this.playlist.getCurrentIndex();

                item.setVisible(gotoCurrentTrack
                    && currentTrack != -1);
            } else {
                item.setVisible(false);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // On return to an expandable list, the manager's last status decides what happens.
        // EXPANDED runs the expansion again, SAVED loads the saved file with a one-day age limit,
        // and any other status does nothing.
        if (this.playlistExpandable) {
            LifecycleHelper.onRestart();

            ErrorType status = Podcast7897_PlaylistManager
                .readStatus(this);

            if (status == ErrorType.EXPANDED) {
                expandPlaylist();
            } else if (status == ErrorType.SAVED) {
                loadPlaylist(DateUtils.DAY_IN_MILLIS);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The list state is kept here and applied in onResume rather than now.
        this.listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (this.listState != null) {
            // The state is applied once and then cleared, so a later resume does not jump back to
            // it.
            this.getListView().onRestoreInstanceState(listState);
            this.listState = null;
        }

        LifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Recorded so that onPause, which resets it, can tell a configuration change from a normal
        // pause.
        this.retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Writes the keys that onCreate reads back. The info scroll offset is written only while the
     * info dialog shows; when it is absent, onCreate restores 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save list state
        this.listState = this.getListView().onSaveInstanceState();
        // The same key is read back in onRestoreInstanceState and applied in onResume.
        outState.putParcelable("listState", this.listState);

        if (this.trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo",
                                   this.trackInfoItem);
        }

        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);

        if (this.showingTrackInfo && this.trackInfoView != null) {
            View v = this.trackInfoView
                .findViewById(R.id.scrollview);

            if (v != null) {
                this.trackInfoScrollY = v
                    .getScrollY();
                outState.putInt("TrackInfoScrollY",
                                        this.trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle",
                           this.trackInfoTitle);
        outState.putString("TrackInfoAlbum",
                           this.trackInfoAlbum);
        outState.putString("TrackInfoArtist",
                           this.trackInfoArtist);
        outState.putString("TrackInfoYear",
                           this.trackInfoYear);
        outState.putString("TrackInfoShoutcast",
                           this.trackInfoShoutcast);
        outState.putString("TrackInfoDescription",
                           this.trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady",
                            this.progressWhenReady);
        outState.putBoolean("NeedRefreshAction",
                            this.needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable",
                            this.playlistExpandable);
        outState.putString("StatusText",
                           this.statusText);
    }

    /**
     * Binds the playback and cache services unless a binding exists or is pending, then creates
     * and registers the four broadcast receivers. Each receiver is created only when its field is
     * null, so a second onStart without onStop does not register twice.
     */
    @Override
    protected void onStart() {
        super.onStart();

        LifecycleHelper.onStart(this);

        ActionBarHelper.updateActionBar(getSupportActionBar(), this.screenIndex);
        // The default play mode is read again on every start, so a change made in the preferences
        // screen applies on return.
        this.streamMode = PodcastPreferences.getDefaultPlayMode(this);

        startAudioService();

        // The cache service is bound with its START action, and the requested flag blocks repeat
        // binds until onStop.
        if (!this.audioCacheBound && !this.audioCacheBindRequested) {
            this.audioCacheBindRequested = true;

            Intent cacheIntent = new Intent("net.mivorio.dev285528.app313612.AudioCache.action.START",
                                            null,
                                            this,
                                            AudioCacheService.class);

            bindService(cacheIntent,
                        this.audioCacheConnection,
                        BIND_AUTO_CREATE);
        }

        if (this.audioCacheReceiver == null) {
            IntentFilter cacheServiceFilter = new IntentFilter("net.mivorio.dev285528.app313612.AudioCache.broadcast.DOWNLOADED");

            cacheServiceFilter
                .addAction("net.mivorio.dev285528.app313612.AudioCache.broadcast.STATUS_CHANGE");
            cacheServiceFilter
                .addAction("net.mivorio.dev285528.app313612.AudioCache.broadcast.ALREADY_IN_CACHE");
            cacheServiceFilter
                .addAction("net.mivorio.dev285528.app313612.AudioCache.broadcast.DELETED");
            cacheServiceFilter.addAction("net.mivorio.dev285528.app313612.AudioCache.broadcast.LOADED");
            cacheServiceFilter
                .addAction("net.mivorio.dev285528.app313612.AudioCache.broadcast.CANCELLED");
            cacheServiceFilter.addAction("net.mivorio.dev285528.app313612.AudioCache.broadcast.ERROR");
            cacheServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.audioCacheReceiver = new Podcast7897$AudioCacheServiceReceiver(this);

            if (this.audioCacheReceiver != null) {
                registerReceiver(this.audioCacheReceiver, cacheServiceFilter);
            }
        }

        if (this.audioServiceReceiver == null) {
            IntentFilter serviceFilter = new IntentFilter("net.mivorio.dev285528.app313612.broadcast.STATE_CHANGED");

            serviceFilter.addAction("net.mivorio.dev285528.app313612.broadcast.NOW_PLAYING_TEXT_CHANGED");
            serviceFilter
                .addAction("net.mivorio.dev285528.app313612.broadcast.POSITION_CHANGED");
            serviceFilter.addAction("net.mivorio.dev285528.app313612.broadcast.TRACK_CHANGED");
            serviceFilter.addAction("net.mivorio.dev285528.app313612.broadcast.ERROR");
            serviceFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.audioServiceReceiver = new Podcast7897$AudioServiceReceiver(this);

            if (this.audioServiceReceiver != null) {
                registerReceiver(this.audioServiceReceiver,
                                 serviceFilter);
            }
        }

        if (this.ringtoneReceiver == null) {
            IntentFilter ringtoneFilter = new IntentFilter("net.mivorio.dev285528.app313612.SetRingtoneService.RINGTONE_SET");

            ringtoneFilter.addAction("net.mivorio.dev285528.app313612.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.ringtoneReceiver = new Podcast7897$SetRingtoneReceiver(this);

            if (this.ringtoneReceiver != null) {
                registerReceiver(this.ringtoneReceiver, ringtoneFilter);
            }
        }

        if (this.playlistReceiver == null) {
            IntentFilter playlistServiceFilter = new IntentFilter("net.mivorio.dev285528.app313612.Podcast7897.PlaylistManager.broadcast.PLAYLIST_LOADED");

            playlistServiceFilter
                .addAction("net.mivorio.dev285528.app313612.Podcast7897.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistServiceFilter
                .addAction("net.mivorio.dev285528.app313612.Podcast7897.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistServiceFilter
                .addAction("net.mivorio.dev285528.app313612.Podcast7897.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistServiceFilter.addAction("net.mivorio.dev285528.app313612.Podcast7897.PlaylistManager.broadcast.ERROR");
            playlistServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.playlistReceiver = new Podcast7897$PlaylistManagerReceiver(this);

            if (this.playlistReceiver != null) {
                registerReceiver(this.playlistReceiver, playlistServiceFilter);
            }
        }
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, then cancels
     * the cache refresh. It then releases both bindings and all four receivers, and drops the
     * cached views so they are looked up again after the next start.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (this.playlistExpandable) {
            if (!Podcast7897_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }

        cancelCacheCheck();

        if (this.audioServiceBound) {
            unbindService(this.audioServiceConnection);
            this.audioServiceBound = false;
            this.bindRequested = false;
        }

        PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();

        if (adapter != null) {
            // The adapter's status source is dropped before the cache service is unbound, so
            // redraws stop reading from that service.
            adapter.setStatusSource(null);
        }

        if (this.audioCacheBound) {
            unbindService(this.audioCacheConnection);
            this.audioCacheBound = false;
            this.audioCacheBindRequested = false;
        }

        if (this.audioCacheReceiver != null) {
            unregisterReceiver(this.audioCacheReceiver);
            this.audioCacheReceiver = null;
        }

        if (this.audioServiceReceiver != null) {
            unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }

        if (this.ringtoneReceiver != null) {
            unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }

        if (this.playlistReceiver != null) {
            unregisterReceiver(this.playlistReceiver);
            this.playlistReceiver = null;
        }

        this.trackTitleView = null;
        this.seekBar = null;
        // Hiding the progress indicator also clears any pending request for it.
        hideProgress();
        LifecycleHelper.afterStop();
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService audio = this.audioService;

    }

    static {
        // Downloads are enabled for every instance, and one ThemeHelper is shared by all
        // instances.
        Podcast7897.downloadEnabled = true;
        Podcast7897.themeSource = new ThemeHelper();
    }

    /**
     * Sets the defaults that the lifecycle methods rely on: screenIndex -1 until onCreate looks it
     * up, nothing bound or requested, only sharing allowed in the context menu. It also creates
     * the connections, the blink timer and the progress runnable, each of which is given this
     * activity.
     */
    public Podcast7897() {
        this.screenIndex = -1;
        this.streamMode = PlayMode.STREAM;
        this.toast = null;
        this.audioServiceBound = false;
        this.bindRequested = false;
        this.canSetRingtone = false;
        this.canSetNotification = false;
        this.canSetAlarm = false;
        this.canShare = true;
        this.shareEnabled = false;
        this.blinkVisible = false;
        this.handler = new Handler();
        this.audioServiceConnection = new Podcast7897PlaybackConnection(this);
        this.audioCacheConnection = new Podcast7897CacheConnection(this);
        this.blinkTimer = new RepeatingTimer(new Podcast7897BlinkRunnable(this));
        this.updateRunnable = new ProgressRunnable(this);
    }
}
