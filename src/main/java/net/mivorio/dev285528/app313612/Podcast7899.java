/*
 * Runs the podcast list screen: it shows a playlist of episodes and opens an episode screen when a
 * row is tapped. A context menu lets the user play, download, rewind, share or set a track as a
 * ringtone. onCreate either asks the playlist manager service to load a saved playlist or builds
 * one directly from resource arrays. onStart binds the playback and cache services and registers
 * four receivers, and onStop undoes all of that. Results arrive asynchronously through those
 * receivers, which write the package-visible fields shared with them, so most methods tolerate a
 * null playlist, audioService or audioCacheService.
 */
package net.mivorio.dev285528.app313612;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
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

public class Podcast7899 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Dialog ids are passed to showDialog and handled in onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_ABOUT_ID = 0;
	private static final int DIALOG_EDIT_TRACK_INFO_ID = 2;
	private static final int DIALOG_GET_TRACK_INFO_ID = 3;

	/**
	 * Context menu group ids. onCreateContextMenu adds items under these groups with the list row
	 * as item id, and onContextItemSelected switches on the group.
	 */
	private static final int CONTEXT_MENU_GROUP_SET_RINGTONE = 1;
	private static final int CONTEXT_MENU_GROUP_TRACK_NOTIFY = 2;
	private static final int CONTEXT_MENU_GROUP_SET_ALARM = 3;
	private static final int CONTEXT_MENU_GROUP_SHARE = 4;
	private static final int CONTEXT_MENU_GROUP_MORE_INFO = 6;
	private static final int CONTEXT_MENU_GROUP_DOWNLOAD_PLAY = 11;
	private static final int CONTEXT_MENU_GROUP_DOWNLOAD = 12;
	private static final int CONTEXT_MENU_GROUP_CANCEL_DOWNLOAD = 13;
	private static final int CONTEXT_MENU_GROUP_STREAM = 14;
	private static final int CONTEXT_MENU_GROUP_PLAY = 15;
	private static final int CONTEXT_MENU_GROUP_PAUSE = 16;
	private static final int CONTEXT_MENU_GROUP_STOP = 17;
	private static final int CONTEXT_MENU_GROUP_REWIND = 18;
	private static final int CONTEXT_MENU_GROUP_DELETE_DOWNLOADED_FILE = 19;

	/**
	 * The playlist currently shown. PlaylistManagerReceiver replaces it when a load or expansion
	 * finishes; for an expandable playlist it stays null until then.
	 */
	Playlist playlist;
	CacheStore loadTask;
	/**
	 * audioServiceBinding marks a bind request in flight so startAudioService does not issue a
	 * second one. onStop resets both flags after unbinding.
	 */
	boolean audioServiceBound;
	private boolean audioServiceBinding;
	boolean audioCacheBound;
	private boolean audioCacheBinding;
	/**
	 * Null until the playback connection delivers the service, and null again after onDestroy.
	 * Most uses check for null first.
	 */
	AudioService audioService;
	AudioCacheService audioCacheService;
	Podcast7899CacheRefreshTask cacheLoadTask;
	/**
	 * State of the track-info dialogs. It is saved in onSaveInstanceState and restored in onCreate
	 * so the dialogs survive recreation.
	 */
	boolean showingTrackInfo;
	AudioItem trackInfoItem;
	Cancellable trackInfoTask;
	/**
	 * Requests playback of track 0 once both a playlist and the service exist. updateListAdapter
	 * consumes the request, and onCreate always clears it.
	 */
	boolean startPlaybackPending;
	SeekBar progressBar;
	TextView timeCurrentView;
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	private String statusText;
	/**
	 * Records a spinner request made before the refresh menu item existed; onCreateOptionsMenu
	 * replays it.
	 */
	private boolean progressWhenReady;
	private MenuItem refreshMenuItem;
	/**
	 * Decides whether the options menu keeps its refresh item; it is set only for expandable
	 * playlists.
	 */
	private boolean needRefreshAction;
	private boolean playlistExpandable;
	private boolean retainingInstance;
	private Parcelable listState;
	private View trackInfoView;
	private TextView trackTitleView;
	private ImageView frostingView;
	/**
	 * -1 means not yet resolved; onCreate fills it from ActionBarHelper.
	 */
	int screenIndex = -1;
	private PlayMode streamMode = PlayMode.STREAM;
	private Toast statusToast = null;
	private static ThemeHelper themeHelper = new ThemeHelper();
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = false;
	/**
	 * Static, so the value is shared by every instance of this screen in the process.
	 */
	static boolean downloadEnabled = true;
	/**
	 * Added to list positions to get playlist indices. Nothing in this class assigns it, so it
	 * stays 0.
	 */
	private int playlistOffset;
	private Podcast7899$AudioServiceReceiver audioServiceReceiver;
	private Podcast7899$AudioCacheServiceReceiver audioCacheReceiver;
	private Podcast7899$SetRingtoneReceiver ringtoneReceiver;
	private Podcast7899$PlaylistManagerReceiver playlistManagerReceiver;
	boolean blinkVisible = false;

	/**
	 * Created during construction on the main thread, so the runnables posted to it run there.
	 */
	private final Handler handler = new Handler();

	private ServiceConnection audioServiceConnection = new PlayerPlaybackConnection(this);

	private ServiceConnection audioCacheConnection = new PlayerCacheConnection(this);

	/**
	 * Drives the blinking of the paused time; within this class it is started and stopped only
	 * through blinkCurrentTime.
	 */
	private RepeatingTimer blinkTimer = new RepeatingTimer(new PlayerBlinkRunnable(this));

	/**
	 * Posted by syncProgressBar to refresh the seek bar.
	 */
	Runnable updateRunnable = new PlayerProgressRunnable(this);

	/**
	 * Builds share text for one track: the title, then in parentheses whichever of album, artist
	 * and date exist, then the URI, all placed into the listening_to string. For example, title
	 * "Intro", no album, artist "Ann" and no date give "Intro (Ann) " followed by the URI. Without
	 * a title, only the URI is used. With neither title nor URI, the label is empty but is still
	 * wrapped in listening_to.
	 */
	private String describeTrack(AudioItem audioItem) {
		String label;
		if (audioItem != null) {
			String name = audioItem.getTitle();
			if (name != null && name.length() > 0) {
				String album = audioItem.getAlbum();
				String artist = audioItem.getArtist();
				String year = audioItem.getDate();
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasAlbum || hasArtist || hasYear) {
					label = name + " (";
					if (hasAlbum) {
						label += album;
						if (hasArtist) {
							label += ", " + artist;
						}
						if (hasYear) {
							// Dates are parsed by DateParser and re-formatted for the device
							// locale with abbreviated names, not shown as stored.
							label += ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(),
									DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
						}
					} else if (hasArtist) {
						label += artist;
						if (hasYear) {
							label += ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(),
									DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
						}
					} else if (hasYear) {
						label += DateUtils.formatDateTime(this, DateParser.parse(year).getTime(),
								DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
					}
					label += ")";
				} else {
					label = name;
				}
				// The label is never empty here because it starts with a non-empty title, so the
				// space always separates the title part from the URI.
				if (label.length() > 0) {
					label += " ";
				}
				label += audioItem.getUri();
			} else {
				String uri = audioItem.getUri();
				if (uri != null && uri.length() > 0) {
					label = audioItem.getUri();
				} else {
					label = "";
				}
			}
		} else {
			label = "";
		}
		return getString(R.string.listening_to, label);
	}

	/**
	 * Checks, in order: mounted external storage, a playlist, a valid index, a non-live item, and
	 * a phone when the type is ringtone. The first failure is reported as a toast. If every check
	 * passes, SetRingtoneService is started with the item, the playlist folder and the type, and
	 * its result comes back as a broadcast for SetRingtoneReceiver.
	 */
	private void setRingtone(int position, int ringtoneType) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem audioItem;
				if (playlist.isValidIndex(position)) {
					audioItem = playlist.getItem(position);
				} else {
					audioItem = null;
				}
				if (audioItem != null) {
					if (audioItem.getSourceType().isLive()) {
						String typeName = getRingtoneTypeName(ringtoneType);
						String message = getString(R.string.unable_to_set_live_stream, typeName);
						Toast.makeText(this, message, Toast.LENGTH_LONG).show();
					} else {
						TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
						// With no TelephonyManager the phone type falls back to CDMA, which counts
						// as having telephony, so the ringtone is still attempted.
						int phoneType = telephonyManager != null ? telephonyManager.getPhoneType() : TelephonyManager.PHONE_TYPE_CDMA;
						boolean hasTelephony = phoneType != TelephonyManager.PHONE_TYPE_NONE;
						// Only the ringtone type needs a phone. Notification and alarm sounds are
						// still set on devices that report PHONE_TYPE_NONE.
						if (!hasTelephony && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						} else {
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("net.mivorio.dev285528.app313612.SetRingtoneService.AUDIO_ITEM", audioItem);
							intent.putExtra("net.mivorio.dev285528.app313612.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("net.mivorio.dev285528.app313612.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(intent);
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			String typeName = getRingtoneTypeName(ringtoneType);
			String message = getString(R.string.unable_to_set_no_external_storage, typeName);
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved JSON playlist, passing maxAgeMillisecs as its
	 * age limit. onCreate passes 0 while track info is pending and one day otherwise. The reply
	 * arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylist(long maxAgeMillisecs) {
		Intent intent = new Intent("net.mivorio.dev285528.app313612.Podcast7899.PlaylistManager.action.LOAD", null, this,
				Podcast7899_PlaylistManager.class);
		intent.putExtra("net.mivorio.dev285528.app313612.PlaylistManager.extra.FILENAME", "Podcast7899_playlist.json");
		intent.putExtra("net.mivorio.dev285528.app313612.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
		startService(intent);
	}

	/**
	 * Creates the adapter on the first call; later calls swap in the current playlist and, when
	 * bound, the cache service. It then restores the scroll position stored by savePlaybackState
	 * and starts pending playback of track 0 if it can. It does nothing for a null list view.
	 */
	void updateListAdapter(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, audioCacheService, R.layout.podcast_list_row_podcast7899);
				setListAdapter(adapter);
			} else {
				PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(playlist);
					if (audioCacheService != null) {
						playlistAdapter.setStatusSource(audioCacheService);
					}
				}
			}
			// getPreferences is per activity, the same file savePlaybackState writes to.
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null) {
				int index = preferences.getInt("listIndex", 0);
				int top = preferences.getInt("listTop", 0);
				// The 0/0 defaults put the list at its top on the first run.
				getListView().setSelectionFromTop(index, top);
			}
			if (startPlaybackPending) {
				if (playlist != null && audioService != null) {
					// The flag is cleared only after playTrack runs, so a call made before the
					// service is bound keeps the request for a later call.
					playTrack(0);
					startPlaybackPending = false;
				}
			}
		}
	}

	/**
	 * statusText is kept even when the view is missing, so onSaveInstanceState can restore the
	 * title after recreation.
	 */
	void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * The view is found lazily and cached. If the layout has no time_current view, this does
	 * nothing.
	 */
	void setCurrentTime(String currentTimeText) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(currentTimeText);
		}
	}

	// The current time blinks while playback is paused, and shows steady when it plays or stops.
	void blinkCurrentTime(boolean paused) {
		if (paused) {
			blinkTimer.start();
		} else {
			blinkTimer.stop();
			// On stop, the view is forced visible whatever state the blinking left it in.
			if (timeCurrentView != null) {
				timeCurrentView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Looks up the seek bar again on every call, because onStop drops the reference. It sets the
	 * bar's maximum to the service's current duration when bound and posts updateRunnable, which
	 * runs after the current main-thread message completes.
	 */
	void syncProgressBar() {
		progressBar = (SeekBar) findViewById(R.id.seekbar);
		if (progressBar != null) {
			if (audioService != null) {
				progressBar.setMax(audioService.getDuration());
			}
			progressBar.post(updateRunnable);
		}
	}

	/**
	 * Called from onStop. Clearing the field lets the next LOADED broadcast start a fresh task.
	 */
	void cancelCacheCheck() {
		if (cacheLoadTask != null) {
			cacheLoadTask.cancel(true);
			cacheLoadTask = null;
		}
	}

	/**
	 * Applies the mode to the service and the playlist, each if present, and stores it as
	 * REPEAT_MODE in a shared preferences file. It then shows statusMessage in one reused toast.
	 * Menu choices pass null and show no toast; the repeat indicator passes a message.
	 */
	private void setRepeatMode(RepeatMode mode, String statusMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		SharedPreferences preferences = getSharedPreferences("net.mivorio.dev285528.app313612.SoundBoardActivity", MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor prefsEditor = preferences.edit();
			if (prefsEditor != null) {
				String repeatModeName = mode.name();
				prefsEditor.putString("REPEAT_MODE", repeatModeName);
				// commit writes the preference synchronously on the calling thread.
				prefsEditor.commit();
			}
		}

		if (statusMessage != null && statusMessage.length() > 0) {
			if (statusMessage != null && statusMessage.length() > 0) {
				// Reusing one toast means quick repeated taps update its text instead of queueing
				// several toasts.
				if (statusToast == null) {
					statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				}
				if (statusToast != null) {
					statusToast.setText(statusMessage);
					statusToast.show();
				}
			}
		}
	}

	// Carries the service's current track and repeat mode over to a newly
	// loaded playlist and hands that playlist to the service, unless the
	// service holds a different playlist.
	final void syncWithServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				// When the service already holds this exact object, there is nothing to carry
				// over, and only the repeat mode below is copied.
				if (servicePlaylist != playlist) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// The service playlist's index is reused only if it still points at the item
					// the service reports as current. For example, index 3 whose item matches the
					// current item is reused as 3 in the new playlist. Otherwise the current item
					// is searched for in the new playlist, first by equality and then by URI.
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.areEqual(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							index = newPlaylist.indexOf(currentItem);
							if (index == -1) {
								index = newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							index = -1;
						}
					}
					// An index of -1 or out of range leaves the new playlist's current index
					// unchanged.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				newPlaylist.setRepeatMode(audioService.getRepeatMode());
			}
			// This is also reached when the service has no playlist yet, which simply hands it the
			// new one.
			audioService.setPlaylist(newPlaylist);
			audioService.applyPlaylist();
		}
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty, and a file exists at the
	 * cache path for it.
	 */
	final boolean hasCachedFile(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getPath(uri)).exists();
	}

	/**
	 * Makes track the current index, hands the playlist to the service, activates it and sends the
	 * play action for that index. The cache's saved position is added as SEEK_TO when it is 0 or
	 * more. If the service is not bound yet, it also binds with the same intent. When audioService
	 * is null nothing is sent, though the index is still set.
	 */
	final void playTrack(final int track) {
		if (playlist != null) {
			playlist.setCurrentIndex(track);
		}
		// The item comes from the adapter, not the playlist, so the adapter must already be set
		// when this runs.
		AudioItem audioItem = (AudioItem) getListAdapter().getItem(track);
		if (audioItem != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.applyPlaylist();
				audioService.setActive(true);
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("net.mivorio.dev285528.app313612.extra.TRACK_INDEX", track);
				if (audioCacheService != null) {
					int resumeTimeMillis = audioCacheService.getPosition(audioItem.getUri());
					// A negative saved position adds no SEEK_TO extra.
					if (resumeTimeMillis >= 0) {
						intent.putExtra("net.mivorio.dev285528.app313612.extra.SEEK_TO", resumeTimeMillis);
					}
				}
				startService(intent);
				// Dropping the cached title view makes setTrackTitle look it up again.
				trackTitleView = null;
				if (!audioServiceBound) {
					audioServiceBinding = true;
					bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
				}
			}
		}
	}

	/**
	 * Maps a RingtoneManager type to its display name. Any other value throws
	 * IllegalArgumentException, so callers pass only the three types the context menu uses.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String typeName;
		switch (ringtoneType) {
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
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return typeName;
	}

	/**
	 * Builds an unexpanded playlist description (folder, manual mode, current shuffle, repeat off)
	 * and sends it to the playlist manager together with the track resource arrays. The manager is
	 * asked to expand it and then save it, and the refresh spinner runs until PLAYLIST_EXPANDED or
	 * an ERROR arrives. If the builder returns null, the user gets a toast and the list is
	 * refreshed from the current playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("net.mivorio.dev285528.app313612.Podcast7899.PlaylistManager.action.EXPAND", null, this,
				Podcast7899_PlaylistManager.class);
		PlaylistExpander expander = new PlaylistExpander(this);
		// Repeat is fixed at OFF here; PlaylistManagerReceiver restores the user's repeat mode
		// when the result arrives.
		ShuffleMode shuffleMode = getShuffleMode();
		expander.setFolder("Podcast7899/podcast_playlist_313612_285528_7899").setMode(PlaylistMode.MANUAL)
				.setShuffleMode(shuffleMode).setRepeatMode(RepeatMode.OFF)
				.setActivityClassName("net.mivorio.dev285528.app313612.Podcast7899_Episode");
		Playlist expandedPlaylist = expander.build();
		if (expandedPlaylist != null) {
			intent.putExtra("net.mivorio.dev285528.app313612.PlaylistManager.extra.PLAYLIST", expandedPlaylist);
			intent.putExtra("net.mivorio.dev285528.app313612.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast7899_track_files);
			intent.putExtra("net.mivorio.dev285528.app313612.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast7899_track_titles);
			intent.putExtra("net.mivorio.dev285528.app313612.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Podcast7899_track_descriptions);
			intent.putExtra("net.mivorio.dev285528.app313612.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Podcast7899_track_types);
			intent.putExtra("net.mivorio.dev285528.app313612.PlaylistManager.extra.FILENAME", "Podcast7899_playlist.json");
			intent.putExtra("net.mivorio.dev285528.app313612.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);

			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}

	/**
	 * Prefers the playlist's shuffle mode, then the service's, and falls back to SEQUENTIAL when
	 * neither exists.
	 */
	final ShuffleMode getShuffleMode() {
		ShuffleMode shuffleMode = null;
		if (shuffleMode == null) {
			if (playlist != null) {
				shuffleMode = playlist.getShuffleMode();
			} else if (audioService != null) {
				shuffleMode = audioService.getShuffleMode();
			} else {
				shuffleMode = ShuffleMode.SEQUENTIAL;
			}
		}
		return shuffleMode;
	}

	/**
	 * Stores the first visible row and its pixel offset so updateListAdapter can scroll back to
	 * them. When a playlist exists, it also stores the playlist's state name and current index.
	 */
	private void savePlaybackState() {
		int index = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		// With no rows laid out, the offset falls back to 0.
		int top = view == null ? 0 : view.getTop();
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist.getState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * True when the service holds a playlist that isSamePlaylist treats as this one. It does not
	 * tell whether audio is actually playing.
	 */
	final boolean isPlaylistPlaying() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * While the service is in use, shares its now-playing text (unless it equals the no_track
	 * string) followed by the current item's URI. Otherwise it describes the playlist's current
	 * track. If both give nothing, the screen title is used.
	 */
	private Intent buildShareIntent() {
		String body = "";
		if (audioService != null && audioService.isInUse()) {
			String nowPlayingText = audioService.getNowPlayingText();
			if (nowPlayingText != null && nowPlayingText.length() > 0 && !nowPlayingText.equals(getString(R.string.no_track))) {
				body = getString(R.string.listening_to, nowPlayingText);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				if (body.length() > 0) {
					body += " ";
				}
				body += item.getUri();
			}
		} else {
			if (playlist != null && playlist.getCurrentIndex() != -1) {
				body = describeTrack(playlist.getCurrentItem());
			}
		}
		if (body.length() == 0) {
			String appName = ActionBarHelper.getScreenTitle(this, screenIndex);
			body = getString(R.string.listening_to, appName);
		}

		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_TEXT, body);
		return share;
	}

	/**
	 * The menu item may not exist yet when a refresh starts from onCreate, so the request is
	 * remembered in progressWhenReady and replayed by onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressWhenReady = false;
		} else {
			progressWhenReady = true;
		}
	}

	/**
	 * The flag is cleared as well, so a later menu rebuild does not restart the spinner.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressWhenReady = false;
	}

	/**
	 * Sends the current playlist, which may be null, to the playlist manager to be written to the
	 * JSON file; the reply is PLAYLIST_SAVED.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("net.mivorio.dev285528.app313612.Podcast7899.PlaylistManager.action.SAVE", null, this,
				Podcast7899_PlaylistManager.class);
		intent.putExtra("net.mivorio.dev285528.app313612.PlaylistManager.extra.FILENAME", "Podcast7899_playlist.json");
		intent.putExtra("net.mivorio.dev285528.app313612.PlaylistManager.extra.PLAYLIST", playlist);
		startService(intent);
	}

	/**
	 * Binds the playback service with BIND_AUTO_CREATE, which creates it if needed. The two flags
	 * prevent a second bind while one is pending or already held.
	 */
	final void startAudioService() {
		if (!audioServiceBound && !audioServiceBinding) {
			audioServiceBinding = true;
			Intent intent = new Intent("net.mivorio.dev285528.app313612.audio.action.START", null, this, SoundboardService.class);
			intent.putExtra("net.mivorio.dev285528.app313612.extra.PLAYER_TYPE", 2);
			bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Handles the transport and mode buttons. Play always starts at the playlist's current index,
	 * or 0 with no playlist. Prev and next go to the service only when it holds this playlist;
	 * otherwise they just move the local current index and redraw the rows.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.applyPlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("net.mivorio.dev285528.app313612.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("net.mivorio.dev285528.app313612.extra.PLAYER_TYPE", 2);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				if (isPlaylistPlaying()) {
					startService(new Intent(audioService.getRewindAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlaylistPlaying()) {
					startService(new Intent(audioService.getSkipAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.next(TrackAdvance.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				ShuffleMode shuffleMode = getShuffleMode();
				if (shuffleMode == ShuffleMode.SEQUENTIAL) {
					shuffleMode = ShuffleMode.SHUFFLE;
				} else {
					shuffleMode = ShuffleMode.SEQUENTIAL;
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. It reads the
				// playlist's mode (OFF without a playlist) and toasts the new mode.
				RepeatMode repeatMode = (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;
				switch (repeatMode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				}
			}
		}
	}

	/**
	 * Menu items carry the list row as item id and the action as group id; the row plus
	 * playlistOffset gives the playlist index. Every recognized group counts as handled even when
	 * its guard skips the action. Unknown groups go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		int id = item.getItemId();
		// INVALID_POSITION is -1, which the framework uses for no position.
		if (id != ListView.INVALID_POSITION) {
			final int position = id + playlistOffset;
			final String url;
			switch (item.getGroupId()) {
			case CONTEXT_MENU_GROUP_SET_RINGTONE:
				if (ringtoneEnabled) {
					setRingtone(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case CONTEXT_MENU_GROUP_TRACK_NOTIFY:
				if (notificationEnabled) {
					setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case CONTEXT_MENU_GROUP_SET_ALARM:
				if (alarmEnabled) {
					setRingtone(position, RingtoneManager.TYPE_ALARM);
				}
				break;
			case CONTEXT_MENU_GROUP_SHARE:
				if (shareEnabled) {
					Intent share = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							String body = describeTrack(audioItem);
							if (body.length() == 0) {
								String appName = ActionBarHelper.getScreenTitle(this, screenIndex);
								body = getString(R.string.listening_to, appName);
							}
							share = new Intent(Intent.ACTION_SEND);
							share.setType("text/plain");
							share.putExtra(Intent.EXTRA_TEXT, body);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (share != null) {
						startActivity(share);
					}
				}
				break;
			case CONTEXT_MENU_GROUP_MORE_INFO:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						audioItem.getSourceType().isLive();
						trackInfoItem = audioItem;
						// showDialog leads to onPrepareDialog, which starts the metadata fetch for
						// trackInfoItem.
						showDialog(DIALOG_GET_TRACK_INFO_ID);
					}
				}
				break;
			case CONTEXT_MENU_GROUP_DOWNLOAD_PLAY:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					// Live streams and non-remote items are never downloaded. With the cache
					// service bound the call is direct; otherwise an intent starts the service
					// with the same request. The true third argument corresponds to AUTOPLAY, so
					// AudioCacheServiceReceiver starts playback once the download arrives.
					if (audioItem != null && audioItem.isRemote() && audioItem.getSourceType().isLive() == false) {
						url = audioItem.getUri();
						if (audioCacheService != null) {
							audioCacheService.download(url, false, true);
						} else {
							Intent intent = new Intent("net.mivorio.dev285528.app313612.AudioCache.action.DOWNLOAD", null, this,
									AudioCacheService.class);
							intent.putExtra("net.mivorio.dev285528.app313612.extra.FROM_URI", url);
							intent.putExtra("net.mivorio.dev285528.app313612.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;
			case CONTEXT_MENU_GROUP_DOWNLOAD:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null && audioItem.isRemote() && audioItem.getSourceType().isLive() == false) {
						url = audioItem.getUri();
						if (audioCacheService != null) {
							audioCacheService.download(url, false, false);
						} else {
							Intent intent = new Intent("net.mivorio.dev285528.app313612.AudioCache.action.DOWNLOAD", null, this,
									AudioCacheService.class);
							intent.putExtra("net.mivorio.dev285528.app313612.extra.FROM_URI", url);
							intent.putExtra("net.mivorio.dev285528.app313612.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			case CONTEXT_MENU_GROUP_CANCEL_DOWNLOAD:
				if (playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						String downloadUrl = audioItem.getUri();
						audioCacheService.cancelDownload(downloadUrl);
					}
				}
				break;
			case CONTEXT_MENU_GROUP_STREAM:
				playTrack(position);
				break;
			case CONTEXT_MENU_GROUP_PLAY:
				playTrack(position);
				break;
			case CONTEXT_MENU_GROUP_PAUSE:
				if (audioService != null && playlist != null) {
					Playlist currentPlaylist = audioService.getPlaylist();
					boolean playlistMatchesCurrentPlaylist = playlist.isSamePlaylist(currentPlaylist);
					// Pause, stop and rewind act on the service only if this row is the current
					// track of the playlist the service holds.
					boolean trackMatchesCurrentlyPlayingTrack = playlistMatchesCurrentPlaylist && playlist.isCurrentIndex(position);
					if (trackMatchesCurrentlyPlayingTrack) {
						audioService.applyPlaylist();
						audioService.setActive(true);
						Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			case CONTEXT_MENU_GROUP_STOP:
				if (audioService != null && playlist != null) {
					Playlist currentPlaylist = audioService.getPlaylist();
					boolean playlistMatchesCurrentPlaylist = playlist.isSamePlaylist(currentPlaylist);
					boolean trackMatchesCurrentlyPlayingTrack = playlistMatchesCurrentPlaylist && playlist.isCurrentIndex(position);
					if (trackMatchesCurrentlyPlayingTrack) {
						audioService.applyPlaylist();
						audioService.setActive(true);
						Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			case CONTEXT_MENU_GROUP_REWIND:
				if (audioService != null && playlist != null) {
					boolean trackWasMovedToStart = false;
					Playlist currentPlaylist = audioService.getPlaylist();
					boolean playlistMatchesCurrentPlaylist = playlist.isSamePlaylist(currentPlaylist);
					boolean trackMatchesCurrentlyPlayingTrack = playlistMatchesCurrentPlaylist && playlist.isCurrentIndex(position);
					if (trackMatchesCurrentlyPlayingTrack) {
						audioService.applyPlaylist();
						audioService.setActive(true);
						// Rewinding the playing track seeks the service to 0 and also clears the
						// cache's saved position, so a later playTrack does not seek back into the
						// track.
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setPosition(playlist.getUri(position), 0);
						}
						trackWasMovedToStart = true;
					} else {
						if (audioCacheService != null) {
							audioCacheService.setPosition(playlist.getUri(position), 0);
							trackWasMovedToStart = true;
						}
					}
					if (trackWasMovedToStart) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case CONTEXT_MENU_GROUP_DELETE_DOWNLOADED_FILE:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						String audioUrl = audioItem.getUri();
						if (audioCacheService != null) {
							audioCacheService.delete(audioUrl);
						} else {
							Intent intent = new Intent("net.mivorio.dev285528.app313612.AudioCache.action.DELETE", null, this,
									AudioCacheService.class);
							intent.putExtra("net.mivorio.dev285528.app313612.extra.FROM_URI", audioUrl);
							startService(intent);
						}
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
			}
			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	/**
	 * Sets up the action bar and the list, restores dialog and refresh state from a saved bundle,
	 * then decides how to get the playlist. If the manager is idle, an expandable playlist is
	 * loaded from its saved file (the reply comes through a receiver), and a plain one is built
	 * synchronously from resource arrays. If the manager is busy, its pending reply will arrive,
	 * and only the refresh state is prepared.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		if (screenIndex == -1) {
			screenIndex = ActionBarHelper.getScreenIndex(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, themeHelper.resolve(this, "gallery"));
			ActionBarHelper.showScreenList(actionBar, screenIndex);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);

		View frostingContainer = findViewById(R.id.background_frosting);
		if (frostingContainer != null) {
			frostingContainer.setBackgroundColor(0x7F333333);
		}

		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		// Always cleared here, so nothing in onCreate starts playback by itself.
		startPlaybackPending = false;

		// Determine if we have to load a cached playlist or if we have to
		// expand the unexpanded playlist.
		if (!Podcast7899_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Podcast7899_track_types, R.array.Podcast7899_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// A pending track-info request passes 0 as the age limit; otherwise the limit is
				// one day.
				long maxAgeMillisecs = showingTrackInfo || trackInfoItem != null ? 0 : DateUtils.DAY_IN_MILLIS;
				loadPlaylist(maxAgeMillisecs);
			} else {
				PlaylistExpander expander = new PlaylistExpander(this);
				// @formatter:off
				expander.setFolder("Podcast7899/podcast_playlist_313612_285528_7899")
				.addTracks(this, R.array.Podcast7899_track_files, R.array.Podcast7899_track_titles,
						R.array.Podcast7899_track_descriptions, R.array.Podcast7899_track_types)
				.setMode(PlaylistMode.MANUAL)
				.setShuffleMode(getShuffleMode())
				.setRepeatMode(RepeatMode.OFF)
				.setActivityClassName("net.mivorio.dev285528.app313612.Podcast7899_Episode");
				//@formatter:on
				playlist = expander.build();
				updateListAdapter(listView);
			}
		} else {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Podcast7899_track_types, R.array.Podcast7899_track_files);
				// When recreated from a bundle, these two flags were already restored above.
				needRefreshAction = playlistExpandable;
			}
			if (Podcast7899_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		// Hardware volume keys adjust the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LifecycleHelper.attachToLayout(this, (LinearLayout) findViewById(R.id.contentLayout), Placement.NONE, false);
		UiHelper.initialize(this);
	}

	/**
	 * Builds the row menu from the item's cache and playback state. A remote item that is not
	 * cached gets download, cancel, stream, pause, stop and rewind choices. A cached or local item
	 * gets play, pause, stop, rewind and delete. Without the cache service only share is offered.
	 * Each item's id is the raw list row, not the playlist index.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position;
		position += playlistOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem audio = playlist.getItem(position);
			if (audio != null) {
				menu.setHeaderTitle(audio.getTitle());
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (audioCacheService != null) {
				if (audio != null && audio.isRemote() && !audio.isLocal() && !audioCacheService.isCached(audio.getUri())) {
					if (downloadEnabled) {
						String downloadUrl = audio.getUri();
						CacheState downloadState;
						// Download is offered unless the URI is queued, downloading, downloaded or
						// playing. Download-and-play is also hidden while the URI streams.
						boolean okToDownload = audioCacheService != null
								&& (downloadState = audioCacheService.getState(downloadUrl)) != CacheState.QUEUED
								&& downloadState != CacheState.DOWNLOADING
								&& downloadState != CacheState.DOWNLOADED
								&& downloadState != CacheState.PLAYING;
						if (okToDownload) {
							String streamingUrl = audio.getUri();
							if (audioCacheService.getState(streamingUrl) != CacheState.STREAMING) {
								menu.add(CONTEXT_MENU_GROUP_DOWNLOAD_PLAY, info.position, 0,
										R.string.audio_context_menu_download_and_play);
							}
							menu.add(CONTEXT_MENU_GROUP_DOWNLOAD, info.position, 0,
									R.string.audio_context_menu_download);
						}
					}

					String cancellableUrl = audio.getUri();
					boolean cancellable = audioCacheService != null
							&& audioCacheService.getState(cancellableUrl) == CacheState.DOWNLOADING;
					if (cancellable) {
						menu.add(CONTEXT_MENU_GROUP_CANCEL_DOWNLOAD, info.position, 0,
								R.string.audio_context_menu_cancel_download);
					}
					String streamingUrl = audio.getUri();
					CacheState streamState;
					// Streaming is excluded in the same states, with two differences: a queued
					// download still allows it, and streaming itself excludes it.
					boolean okToStream = audioCacheService != null
							&& (streamState = audioCacheService.getState(streamingUrl)) != CacheState.STREAMING
							&& streamState != CacheState.DOWNLOADING
							&& streamState != CacheState.DOWNLOADED
							&& streamState != CacheState.PLAYING;
					if (okToStream) {
						menu.add(CONTEXT_MENU_GROUP_STREAM, info.position, 0,
								R.string.audio_context_menu_stream);
					}

					boolean inPlaylist = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(position);
					// In this branch, pause and stop follow the service's own playing and paused
					// flags.
					if (inPlaylist && audioService.isPlaying()) {
						menu.add(CONTEXT_MENU_GROUP_PAUSE, info.position, 0,
								R.string.audio_context_menu_pause);
					}
					if (inPlaylist && (audioService.isPlaying() || audioService.isPaused())) {
						menu.add(CONTEXT_MENU_GROUP_STOP, info.position, 0,
								R.string.audio_context_menu_stop);
						if (audioService != null && audioService.getPosition() > 0) {
							menu.add(CONTEXT_MENU_GROUP_REWIND, info.position, 0,
									R.string.audio_context_menu_rewind);
						}
					} else {
						// For a row that is not the service's current track, rewind appears only
						// if the cache holds a resume position above 0.
						int resumeTimeMillis = audioCacheService.getPosition(audio.getUri());
						if (resumeTimeMillis > 0) {
							menu.add(CONTEXT_MENU_GROUP_REWIND, info.position, 0,
									R.string.audio_context_menu_rewind);
						}
					}
				} else {
					boolean inPlaylist = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(position);
					// This branch reads the playlist's state instead of the service's flags. Play
					// is offered unless this row is the current track and is playing.
					PlaybackState currentState = playlist.getState();
					if (!inPlaylist || currentState != PlaybackState.Playing) {
						menu.add(CONTEXT_MENU_GROUP_PLAY, info.position, 0,
								R.string.audio_context_menu_play);
					}
					if (inPlaylist) {
						if (currentState == PlaybackState.Playing
								|| currentState == PlaybackState.Preparing) {
							menu.add(CONTEXT_MENU_GROUP_PAUSE, info.position, 0,
									R.string.audio_context_menu_pause);
						}
						if (currentState != PlaybackState.Stopped) {
							menu.add(CONTEXT_MENU_GROUP_STOP, info.position, 0,
									R.string.audio_context_menu_stop);
						}
						if (audioService != null) {
							int positionMillis = audioService.getPosition();
							if (positionMillis > 0) {
								menu.add(CONTEXT_MENU_GROUP_REWIND, info.position, 0,
										R.string.audio_context_menu_rewind);
							}
						}
					} else {
						int resumeTimeMillis = audioCacheService.getPosition(audio.getUri());
						if (resumeTimeMillis > 0) {
							menu.add(CONTEXT_MENU_GROUP_REWIND, info.position, 0,
									R.string.audio_context_menu_rewind);
						}
					}
					if (audio != null && audioCacheService.isCached(audio.getUri())) {
						menu.add(CONTEXT_MENU_GROUP_DELETE_DOWNLOADED_FILE, info.position, 0,
								R.string.audio_context_menu_delete);
					}
				}
			}
			if (shareEnabled) {
				menu.add(CONTEXT_MENU_GROUP_SHARE, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Dialogs are created once per id through showDialog's managed-dialog mechanism, and
	 * onPrepareDialog refreshes them each time they are shown.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_ABOUT_ID:
			dialog = AboutDialogHelper.create(this);
			break;
		case DIALOG_EDIT_TRACK_INFO_ID:
			LayoutInflater factory = LayoutInflater.from(this);
			// The inflated view is kept in trackInfoView so onPrepareDialog and
			// onSaveInstanceState can find its fields.
			trackInfoView = factory.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView).setPositiveButton(android.R.string.ok, new ResetOnClickListener(this))
					.setOnCancelListener(new ResetOnCancelListener(this)).create();
			break;
		case DIALOG_GET_TRACK_INFO_ID:
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new CancelLoadListener(this));
			dialog = progressDialog;
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Inflates the menu and, when enabled, wires the share provider with a freshly built share
	 * intent. The refresh item is kept only when needRefreshAction is set, and any spinner
	 * requested before the menu existed is replayed.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.podcast_list_options_menu, menu);
		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider sap = (ShareActionProvider) shareItem.getActionProvider();
				sap.setShareHistoryFileName("share_history.xml");
				Intent intent = buildShareIntent();
				sap.setShareIntent(intent);
			}
		} else {
			menu.removeItem(R.id.share);
		}
		ActionBarHelper.addMenuItems(menuInflater, menu, true);

		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressWhenReady) {
				showRefreshProgress();
			}
		} else {
			// Clearing the reference keeps showRefreshProgress and hideRefreshProgress away from a
			// removed item.
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels any outstanding track-info task and drops the track-info item and the service
	 * reference. It also releases the frosting view's drawables. Unbinding and unregistering
	 * happen in onStop, not here.
	 */
	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		AudioService audioService = this.audioService;
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		this.audioService = null;
		if (frostingView != null) {
			frostingView.setImageDrawable(null);
			frostingView.setBackgroundDrawable(null);
			frostingView = null;
		}
	}

	/**
	 * Opens the episode screen for the tapped track with the whole playlist as an extra. CLEAR_TOP
	 * returns to an episode screen already in the task rather than stacking another.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int trackIndex = position + playlistOffset;
		if (trackIndex >= 0) {
			Intent intent = new Intent(this, Podcast7899_Episode.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("TRACK_INDEX", trackIndex);
			intent.putExtra("PLAYLIST", playlist);
			startActivity(intent);
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Handled items return true; anything left unhandled is offered to ActionBarHelper and then to
	 * the superclass. The repeat choices need a playlist and show no toast.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			handled = true;
			break;

		case R.id.share:
			Intent share = buildShareIntent();
			startActivity(share);
			handled = true;
			break;

		case R.id.shuffle_mode_on: {
			ShuffleMode newShuffleMode = ShuffleMode.SHUFFLE;
			break;
		}
		case R.id.shuffle_mode_off: {
			ShuffleMode newShuffleMode = ShuffleMode.SEQUENTIAL;
			break;
		}
		case R.id.repeat_mode_off: {
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
		}
		case R.id.repeat_mode_single: {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		}
		case R.id.repeat_mode_all: {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
		}
		case R.id.refresh:
			// The scroll position is saved first so the refreshed list reopens at the same place.
			savePlaybackState();
			expandPlaylist();
			handled = true;
			break;

		case R.id.goto_current_track:
			if (playlist != null && audioService != null) {
				boolean inPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentTrack = playlist.getCurrentIndex();
				// The episode screen opens only when the service holds this playlist and the
				// playlist has a current track; onPrepareOptionsMenu hides the item otherwise.
				if (inPlaylist && currentTrack != -1) {
					Intent intent = new Intent(this, Podcast7899_Episode.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("TRACK_INDEX", currentTrack);
					intent.putExtra("PLAYLIST", playlist);
					startActivity(intent);
				} else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			}
			handled = true;
			break;

		case R.id.preferences:
			Intent intent = new Intent(this, PodcastPreferences.class);
			startActivity(intent);
			handled = true;
			break;
		}
		return handled || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	/**
	 * Saves the scroll position and playback state on every pause. retainingInstance is reset
	 * because onRetainNonConfigurationInstance sets it only for a configuration change.
	 */
	@Override
	protected void onPause() {
		LifecycleHelper.beforePause();
		LifecycleHelper.onPause(this);
		super.onPause();
		savePlaybackState();
		retainingInstance = false;
	}

	/**
	 * For the edit-info dialog, fills in the title and shows artist, album, year, shoutcast and
	 * description, each with its heading and rule, only when non-empty; otherwise all three are
	 * hidden. For the get-info dialog, starts the loader that fits trackInfoItem: a stream-info
	 * task for live items, a metadata task on the asset file for assets, and a URL task otherwise.
	 * Results come back through the callbacks.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_EDIT_TRACK_INFO_ID) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						textView.setText(trackInfoTitle);
					} else {
						// An empty or missing title shows the track_has_no_title string.
						textView.setText(getString(R.string.track_has_no_title));
					}
				}

				View captionView = trackInfoView.findViewById(R.id.artist_heading);
				View separatorView = trackInfoView.findViewById(R.id.artist_line);
				boolean isArtistEmpty = trackInfoArtist == null || trackInfoArtist.length() == 0;
				textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (!isArtistEmpty) {
					if (captionView != null) {
						captionView.setVisibility(View.VISIBLE);
					}
					if (separatorView != null) {
						separatorView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (captionView != null) {
						captionView.setVisibility(View.GONE);
					}
					if (separatorView != null) {
						separatorView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				captionView = trackInfoView.findViewById(R.id.album_heading);
				separatorView = trackInfoView.findViewById(R.id.album_line);
				boolean isAlbumEmpty = trackInfoAlbum == null || trackInfoAlbum.length() == 0;
				textView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (!isAlbumEmpty) {
					if (captionView != null) {
						captionView.setVisibility(View.VISIBLE);
					}
					if (separatorView != null) {
						separatorView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (captionView != null) {
						captionView.setVisibility(View.GONE);
					}
					if (separatorView != null) {
						separatorView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				captionView = trackInfoView.findViewById(R.id.year_heading);
				separatorView = trackInfoView.findViewById(R.id.year_line);
				boolean isYearEmpty = trackInfoYear == null || trackInfoYear.length() == 0;
				textView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (!isYearEmpty) {
					if (captionView != null) {
						captionView.setVisibility(View.VISIBLE);
					}
					if (separatorView != null) {
						separatorView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (captionView != null) {
						captionView.setVisibility(View.GONE);
					}
					if (separatorView != null) {
						separatorView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				captionView = trackInfoView.findViewById(R.id.shoutcast_heading);
				separatorView = trackInfoView.findViewById(R.id.shoutcast_line);
				boolean isShoutcastEmpty = trackInfoShoutcast == null || trackInfoShoutcast.length() == 0;
				textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (!isShoutcastEmpty) {
					if (captionView != null) {
						captionView.setVisibility(View.VISIBLE);
					}
					if (separatorView != null) {
						separatorView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (captionView != null) {
						captionView.setVisibility(View.GONE);
					}
					if (separatorView != null) {
						separatorView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				captionView = trackInfoView.findViewById(R.id.description_heading);
				separatorView = trackInfoView.findViewById(R.id.description_line);
				boolean isDescriptionEmpty = trackInfoDescription == null || trackInfoDescription.length() == 0;
				textView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (!isDescriptionEmpty) {
					if (captionView != null) {
						captionView.setVisibility(View.VISIBLE);
					}
					if (separatorView != null) {
						separatorView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted, so it runs on a later main-thread pass after this method
							// returns.
							scrollView.post(new Podcast7899ScrollRunnable(this, scrollView));
						}
					}
				} else {
					if (captionView != null) {
						captionView.setVisibility(View.GONE);
					}
					if (separatorView != null) {
						separatorView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_GET_TRACK_INFO_ID) {
			AudioItem audioItem = trackInfoItem;
			if (audioItem != null) {
				if (audioItem.getSourceType().isLive()) {
					trackInfoItem = audioItem;
					StreamInfoCallback callback = new StreamInfoCallback(this, audioItem);
					InfoTask task = new InfoTask(callback);
					trackInfoTask = task;
					task.execute(audioItem.getUri());
				} else {
					trackInfoItem = audioItem;
					TrackInfoCallback callback = new TrackInfoCallback(this, audioItem);
					if (audioItem.isAsset()) {
						MetadataLoadTask task = new MetadataLoadTask(callback);
						trackInfoTask = task;
						try {
							String assetPath = audioItem.getUri();
							String root = (playlist != null) ? playlist.getFolder() : null;
							if (root != null && !"".equals(root)) {
								// Asset paths are relative to the playlist folder, so a non-empty
								// folder is prefixed: folder "F" and URI "a.mp3" open "F/a.mp3".
								assetPath = root + "/" + assetPath;
							}
							task.execute(getAssets().openFd(assetPath));
						} catch (IOException e) {
							// If the asset cannot be opened, the task and item are cleared and
							// TrackLoadedRunnable is posted with the item.
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new TrackLoadedRunnable(this, audioItem));
							}
						}
					} else {
						UrlLoadTask task = new UrlLoadTask(callback);
						trackInfoTask = task;
						task.execute(audioItem.getUri());
					}
				}
			} else {
				if (handler != null) {
					// With no item to look up, an error runnable is posted instead.
					handler.post(new ToastErrorRunnable(this));
				}
			}
		}
	}

	/**
	 * Shows goto_current_track only when the service holds this playlist and the playlist has a
	 * current index.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem gotoCurrentTrackItem = menu.findItem(R.id.goto_current_track);
		if (gotoCurrentTrackItem != null) {
			if (playlist != null && audioService != null) {
				boolean inPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentTrack = playlist.getCurrentIndex();
				gotoCurrentTrackItem.setVisible(inPlaylist && currentTrack != -1);
			} else {
				gotoCurrentTrackItem.setVisible(false);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For expandable playlists, re-reads the manager's last stored status. EXPANDED re-runs the
	 * expansion and SAVED reloads the saved file with a one-day limit; any other status does
	 * nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
			ErrorType error = Podcast7899_PlaylistManager.readStatus(this);
			if (error == ErrorType.EXPANDED) {
				expandPlaylist();
			} else if (error == ErrorType.SAVED) {
				loadPlaylist(DateUtils.DAY_IN_MILLIS);
			}
		}
	}

	/**
	 * The list state is held until onResume, which applies it once and then clears it.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		listState = state.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		LifecycleHelper.onResume(this);
	}

	/**
	 * Only marks that a configuration change is retaining the instance; onPause clears the flag.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves the list scroll state and everything the track-info dialogs and the refresh spinner
	 * need; onCreate reads the same keys back. The dialog's scroll offset is saved only while the
	 * dialog is showing.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds the playback and cache services and registers the four receivers. Each step is guarded
	 * so a repeated onStart does not bind or register twice, and onStop undoes each one. The
	 * preferred play mode is re-read here, so preference changes apply when the user returns.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);
		ActionBarHelper.updateActionBar(getSupportActionBar(), screenIndex);
		streamMode = PodcastPreferences.getDefaultPlayMode(this);
		startAudioService();

		// audioCacheBinding blocks a second bind while this one is pending.
		if (!audioCacheBound && !audioCacheBinding) {
			audioCacheBinding = true;
			Intent intent = new Intent("net.mivorio.dev285528.app313612.AudioCache.action.START", null, this,
					AudioCacheService.class);
			bindService(intent, audioCacheConnection, BIND_AUTO_CREATE);
		}

		if (audioCacheReceiver == null) {
			IntentFilter filter = new IntentFilter("net.mivorio.dev285528.app313612.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("net.mivorio.dev285528.app313612.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("net.mivorio.dev285528.app313612.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("net.mivorio.dev285528.app313612.AudioCache.broadcast.DELETED");
			filter.addAction("net.mivorio.dev285528.app313612.AudioCache.broadcast.LOADED");
			filter.addAction("net.mivorio.dev285528.app313612.AudioCache.broadcast.CANCELLED");
			filter.addAction("net.mivorio.dev285528.app313612.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheReceiver = new Podcast7899$AudioCacheServiceReceiver(this);
			if (audioCacheReceiver != null) {
				registerReceiver(audioCacheReceiver, filter);
			}
		}

		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("net.mivorio.dev285528.app313612.broadcast.STATE_CHANGED");
			filter.addAction("net.mivorio.dev285528.app313612.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("net.mivorio.dev285528.app313612.broadcast.POSITION_CHANGED");
			filter.addAction("net.mivorio.dev285528.app313612.broadcast.TRACK_CHANGED");
			filter.addAction("net.mivorio.dev285528.app313612.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Podcast7899$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("net.mivorio.dev285528.app313612.SetRingtoneService.RINGTONE_SET");
			filter.addAction("net.mivorio.dev285528.app313612.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Podcast7899$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"net.mivorio.dev285528.app313612.Podcast7899.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("net.mivorio.dev285528.app313612.Podcast7899.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("net.mivorio.dev285528.app313612.Podcast7899.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("net.mivorio.dev285528.app313612.Podcast7899.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("net.mivorio.dev285528.app313612.Podcast7899.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Podcast7899$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
	 * cache refresh, and unbinds both services. It also detaches the adapter from the cache
	 * service, unregisters every receiver and drops the cached views. Each step is guarded so it
	 * runs only if the matching onStart step did.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (playlistExpandable) {
			if (!Podcast7899_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}
		cancelCacheCheck();
		if (audioServiceBound) {
			unbindService(audioServiceConnection);
			audioServiceBound = false;
			audioServiceBinding = false;
		}
		PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
		if (adapter != null) {
			// The adapter stops reading from the cache service before that service is unbound.
			adapter.setStatusSource(null);
		}
		if (audioCacheBound) {
			unbindService(audioCacheConnection);
			audioCacheBound = false;
			audioCacheBinding = false;
		}
		if (audioCacheReceiver != null) {
			unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver = null;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		trackTitleView = null;
		progressBar = null;
		// hideRefreshProgress also resets progressWhenReady, so the next menu build does not
		// replay the spinner.
		hideRefreshProgress();
		LifecycleHelper.afterStop();
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService audioService = this.audioService;
	}
}
