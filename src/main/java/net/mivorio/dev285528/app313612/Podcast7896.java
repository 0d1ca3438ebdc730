/*
 * Podcast episode list screen. It builds its playlist directly from resource arrays, or for
 * expandable playlists loads or expands it through a playlist-manager service, and shows it in a
 * PlaylistAdapter. Playback, downloads, ringtones and sharing are all driven by intents to started
 * services. onStart binds the audio and cache services and registers four broadcast receivers,
 * which call back into the package-visible fields and methods here. onStop saves the playlist,
 * unbinds and unregisters. Per-item actions come from a context menu whose group id picks the
 * action and whose item id carries the list position. Dialog and list state survive recreation
 * through the saved-instance bundle.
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
import android.content.res.AssetFileDescriptor;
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

public class Podcast7896 extends SherlockListActivity implements View.OnClickListener 
{
	/**
	 * Shared by every instance; onCreate uses it only to resolve the action bar's theme.
	 */
	private static ThemeHelper themeHelper = new ThemeHelper();
	
	/**
	 * Package-visible so the receivers can use it. This class only reads it and clears it in
	 * onDestroy, so every use checks it for null first.
	 */
	AudioService audioService;
	private Podcast7896$AudioServiceReceiver audioServiceReceiver;
	CacheStore adapterListener;
	/**
	 * -1 means not resolved yet; onCreate then asks ActionBarHelper for the index, and it is later
	 * used for the action bar and for the fallback share text.
	 */
	int screenIndex = -1;
	/**
	 * Keeps the refresh item in the options menu; set for expandable playlists and saved across
	 * recreation.
	 */
	private boolean needRefreshAction;
	private boolean playlistExpandable;
	/**
	 * Set in onRetainNonConfigurationInstance and reset in onPause.
	 */
	private boolean retainingInstance;
	boolean blinkVisible = false;
	
	/* Dialog state variables */
	AudioItem trackInfoItem;
	/**
	 * The running metadata fetch for the track-info dialog; onDestroy cancels it, and it is
	 * cleared when opening the asset fails.
	 */
	Cancellable trackInfoTask;
	private View trackInfoView;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Scroll position of the track-info description, saved only while that dialog is showing and
	 * restored from the bundle with a default of 0.
	 */
	int trackInfoScrollY;
	boolean showingTrackInfo;
	/**
	 * List view state taken from the saved bundle; onResume applies it once and then clears it, so
	 * a later resume does not jump back.
	 */
	private Parcelable listState;
	/**
	 * When true, refreshListAdapter plays track 0 as soon as both a playlist and the audio service
	 * are present; onCreate always resets it.
	 */
	boolean autoPlayPending;
	Playlist playlist;
	private MenuItem refreshItem;
	/**
	 * Remembers a request to show the expand spinner that arrived before the refresh menu item
	 * existed; onCreateOptionsMenu honours it.
	 */
	private boolean progressWhenReady;
	private String statusText;
	/**
	 * Added to list positions to turn them into playlist indices in the click and context-menu
	 * handlers.
	 */
	private int indexOffset;
	
	private ImageView frostingView;
	private TextView trackTitleView;
	TextView timeCurrentView;
	SeekBar seekBar;

	AudioCacheService cacheService;
	/**
	 * The Binding flag is set when bindService is called, so onStart does not bind twice while a
	 * connection is pending; onStop resets both flags after unbinding.
	 */
	boolean cacheServiceBound;
	private boolean cacheServiceBinding;
	/**
	 * The cache check started on the LOADED broadcast, kept so cancelCacheCheck can stop it.
	 */
	CheckCacheTask cacheLoadTask;
	private Podcast7896$AudioCacheServiceReceiver cacheReceiver;
	
	/**
	 * Reloaded from preferences on every onStart.
	 */
	private PlayMode streamMode = PlayMode.STREAM;
	 
	/**
	 * A single toast that is reused, so rapid repeat-mode taps replace the text instead of
	 * queueing several toasts.
	 */
	private Toast statusToast = null;

	boolean audioServiceBound = false;
	private boolean audioServiceBinding = false;
	
	private boolean ringtoneEnabled = false;
	private Podcast7896$SetRingtoneReceiver ringtoneReceiver;

	private boolean notificationEnabled = false;
	
	private boolean alarmEnabled = false;

	private boolean shareEnabled = true;
	private boolean shareAvailable = false;
	
	private Podcast7896$PlaylistManagerReceiver playlistReceiver;

	/**
	 * Static gate for the download entries in the context menu, shared by all instances.
	 */
	static boolean showDownloadMenu = true;
	
	/**
	 * Created on the thread that builds the activity, so posted dialog updates run on that thread.
	 */
	final private Handler handler = new Handler();

	/**
	 * Both connections and the timer and update runnable below hold this activity; they are
	 * created once per instance.
	 */
	private ServiceConnection audioServiceConnection = new PlaylistServiceConnection(this);

	private ServiceConnection cacheServiceConnection = new CacheServiceConnection(this);
	
	private RepeatingTimer blinkTimer = new RepeatingTimer(new BlinkRunnable(this));
	
	Runnable updateRunnable = new ProgressUpdateRunnable(this);
	
	/**
	 * Builds the "listening to" text: the title, an optional parenthesised list of album, artist
	 * and formatted date, and then the URI. Album comes first, a comma goes before each later
	 * part, and the date is shown with an abbreviated month in the device's format. For example,
	 * title "Ep 1", album "Show", no artist and a date give "Ep 1 (Show, <date>) <uri>". Without a
	 * title, only the URI is used. A null item, or one with neither title nor URI, gives an empty
	 * description that is still wrapped by the listening_to string.
	 */
	private String describeItem(AudioItem item)
	{
		String description = "";
		
		if (item != null)
		{
			String title = item.getTitle();
			if ((title != null) && (title.length() > 0))
			{					
				description = title;
				String album = item.getAlbum();
				String artist = item.getArtist();
				String dateFragment = item.getDate();
				boolean hasAlbum = (album != null) && (album.length() > 0);
				boolean hasArtist = (artist != null) && (artist.length() > 0);
				boolean hasDate = (dateFragment != null) && (dateFragment.length() > 0);
				if (hasAlbum || hasArtist || hasDate)
				{
					description += " (";
					if (hasAlbum)
					{
						description += album;
						if (hasArtist)
							description += ", " + artist;
						if (hasDate)
						{
							// The date string is parsed into a time in milliseconds before
							// formatting; the same three-line formatting appears in each branch.
							long timeInMillisecs = DateParser.parse(dateFragment).getTime();
							String dateAsString = DateUtils.formatDateTime(this, timeInMillisecs, DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
							description += ", " + dateAsString;
						}
					}
					else if (hasArtist)
					{
						description += artist;
						if (hasDate)
						{
							long timeInMillisecs = DateParser.parse(dateFragment).getTime();
							String dateAsString = DateUtils.formatDateTime(this, timeInMillisecs, DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
							description += ", " + dateAsString;
						}
					}
					else if (hasDate)
					{
						long timeInMillisecs = DateParser.parse(dateFragment).getTime();
						String dateAsString = DateUtils.formatDateTime(this, timeInMillisecs, DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
						description += dateAsString;
					}
					description += ")";
				}
				// Append the item's uri
				description += " " + item.getUri();
			}
			else
			{
				String audioSource = item.getUri();
				if ((audioSource != null) && (audioSource.length() > 0))
				{
					description = item.getUri();
				}
			}
		}
	
		description = getString(R.string.listening_to, description);
		
		return description;
	}

	/**
	 * Maps a RingtoneManager type to its localized label for toasts; any other value throws
	 * IllegalArgumentException, so callers must pass only the three types handled here.
	 */
	private String ringtoneTypeName(int ringtoneType)
	{
		String toastText;
		switch (ringtoneType)
		{
			case RingtoneManager.TYPE_RINGTONE:
				toastText = getString(R.string.ringtone);
				break;

			case RingtoneManager.TYPE_NOTIFICATION:
				toastText = getString(R.string.notification_sound);
				break;

			case RingtoneManager.TYPE_ALARM:
				toastText = getString(R.string.alarm_sound);
				break;

			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}

		return toastText;
	}

	/**
	 * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
	 * item is not live, and, for TYPE_RINGTONE, that the device has a phone radio. Every failure
	 * ends in a toast. On success the item, the playlist folder and the type go to
	 * SetRingtoneService, which does the work in the background.
	 */
	private void setRingtone(int index, int ringtoneType)
	{
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state))
		{
			if (playlist != null)
			{
				AudioItem item = null;
				// Does position refer to a real item?
				if (playlist.isValidIndex(index))
				{
					item = playlist.getItem(index);
				}
				if (item != null)
				{
					if (item.getSourceType().isLive())
					{
						// Live streams cannot be set as ringtones
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					}
					else
					{
						// Notification and alarm sounds are always permitted; only the ringtone
						// type is checked against the phone type.
						boolean permitted = true;
	
						// Check for Ringtone against phone type
						if (ringtoneType == RingtoneManager.TYPE_RINGTONE)
						{
							TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
							// PHONE_TYPE_NONE means no telephony radio; if no TelephonyManager is
							// returned, the ringtone is still permitted.
							if ((telephonyManager != null) && (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE))
								permitted = false;
						}
						if (permitted)
						{
							// Use background service to actually set the ringtone
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("net.mivorio.dev285528.app313612.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("net.mivorio.dev285528.app313612.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("net.mivorio.dev285528.app313612.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(intent);
						}
						else
						{
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}	

	/**
	 * Asks the playlist manager to read the cached JSON playlist if it is no older than
	 * maxAgeMillisecs; the answer comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED. onCreate
	 * and onRestart pass DAY_IN_MILLIS (86,400,000 ms), and 0 is passed while track-info dialog
	 * state is being restored.
	 */
	private void loadPlaylist(long maxAgeMillisecs)
	{
		Intent intent = new Intent("net.mivorio.dev285528.app313612.Podcast7896.PlaylistManager.action.LOAD", null, this, Podcast7896_PlaylistManager.class);
		intent.putExtra("net.mivorio.dev285528.app313612.PlaylistManager.extra.FILENAME", "Podcast7896_playlist.json");
		intent.putExtra("net.mivorio.dev285528.app313612.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
		startService(intent);
	}
	
	/**
	 * Creates the adapter on the first call and afterwards only swaps in the current playlist. The
	 * cache service is passed to an existing adapter only when it is non-null, so a null service
	 * never clears a status source already set. It then restores the scroll position written by
	 * saveListPosition, and finally fires a pending autoplay.
	 */
	void refreshListAdapter(ListView listView)
	{
        if (listView != null)
        {
		    if (getListAdapter() == null)
		    {
		    	setListAdapter(new PlaylistAdapter(this, playlist, cacheService, R.layout.podcast_list_row_podcast7896));
		    }
		    else
		    {
		    	PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
		    	if (adapter != null)
		    	{
		    		adapter.setPlaylist(playlist);
		    		if (cacheService != null)
		    			adapter.setStatusSource(cacheService);
		    	}
		    }
		    
	        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
	        if (preferences != null)
	        {
			    int index = preferences.getInt("listIndex", 0);
			    int top = preferences.getInt("listTop", 0);
			    // The saved row index and pixel offset default to 0, so the first run starts at
			    // the top of the list.
			    getListView().setSelectionFromTop(index, top);
	        }
	        
        	if (autoPlayPending)
			{
	        	if ((playlist != null) && (audioService != null))
	        	{
					// The pending flag is cleared only after playTrack runs; if the service is not
					// bound yet it stays set for a later call.
					playTrack(0);
					autoPlayPending = false;
				}
			}
        }
	}

	/**
	 * The text is also kept in statusText so it can be saved and restored; the view is looked up
	 * lazily because playTrack and onStop clear trackTitleView.
	 */
	void setStatusText(String text)
	{
		statusText = text;
		if (trackTitleView == null)
			trackTitleView = (TextView)findViewById(R.id.track_title);
	    if (trackTitleView != null)
		    trackTitleView.setText(text);
	}
	
	/**
	 * Applies the mode to both the service and the playlist so they agree, then persists its name
	 * under REPEAT_MODE in a named preferences file separate from the activity's own preferences.
	 * A null or empty message, as passed from the options menu, shows no toast.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message)
	{
	    if (audioService != null)
	    {
	    	audioService.setRepeatMode(repeatMode);
	    }
	    if (playlist != null)
	    {
	    	playlist.setRepeatMode(repeatMode);
	    }

		// Save repeat mode
	    SharedPreferences preferences = getSharedPreferences("net.mivorio.dev285528.app313612.SoundBoardActivity", Context.MODE_PRIVATE);
	    if (preferences != null)
	    {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", repeatMode.name());
				// commit writes synchronously; its boolean result is not checked.
				editor.commit();
			}
	    }
	    
	    if (message != null && message.length() > 0)
		{
		    if (message != null && message.length() > 0)
			{
			    if (statusToast == null)
			    	statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			    if (statusToast != null)
			    {
			    	statusToast.setText(message);
			    	statusToast.show();
			    }
			}
		}
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty, and a file exists at the
	 * path the service maps the URI to.
	 */
	boolean isFileCached(String uri)
	{
		return (cacheService != null) && (uri != null) && (uri.length() > 0) && new File(cacheService.getPath(uri)).exists();
	}
	
	/**
	 * Pushes the activity's playlist to the audio service unless the service holds a different
	 * playlist. If the service holds another object for the same playlist, the activity's copy
	 * first takes the service's current track. The service's own index is used if it still points
	 * at the item being played; otherwise the item is searched for by identity, then by URI.
	 * Example: the service index is 4 but the item playing is found at 6 in the activity's list,
	 * so the activity's current index becomes 6.
	 */
	void syncPlaylist(Playlist activityPlaylist)
	{
		if ((audioService != null) && (activityPlaylist != null))
		{
	        Playlist servicePlaylist = audioService.getPlaylist();
	        if (servicePlaylist != null)
	        {
	        	// Only replace playlist in service if it is the same playlist
				if (servicePlaylist != playlist)
				{
					// A different playlist is left alone: the service keeps playing it and the
					// activity's playlist is not pushed.
					if (!servicePlaylist.isSamePlaylist(activityPlaylist))
						return;
					
					// Select current item
					int index = servicePlaylist.getCurrentIndex();
					if ((index == -1) || !AudioItem.areEqual(servicePlaylist.getItem(index), audioService.getCurrentItem()))
			        {
		        		AudioItem currentItem = audioService.getCurrentItem();
		        		// Search for the current item
		        		if (currentItem != null)
		        		{
			        		index = activityPlaylist.indexOf(currentItem);
			        		// If not found search for matching uri.
			        		if (index == -1)
			        			index = activityPlaylist.indexOfUri(currentItem.getUri());
		        		}
		        		else
		        		{
		        			index = -1;
		        		}
			        }
					
					// When the item cannot be found, the index stays -1 and the activity keeps its
					// own current index.
					if (activityPlaylist.isValidIndex(index))
					{
						activityPlaylist.setCurrentIndex(index);
					}
				}
				// Whenever the service already had a playlist, its repeat mode wins over the
				// activity's.
				activityPlaylist.setRepeatMode(audioService.getRepeatMode());
	        }		

			audioService.setPlaylist(activityPlaylist);
			audioService.applyPlaylist();
		}
	}

	/**
	 * Makes index current, pushes the playlist to the service, and sends the play action with
	 * TRACK_INDEX and, when the cache has one, the saved resume position. The adapter must already
	 * be set, because the item is read through getListAdapter(). A null item or unbound service
	 * changes only the playlist's current index.
	 */
	final void playTrack(int index)
	{
		if (playlist != null)
			playlist.setCurrentIndex(index);

		AudioItem item = (AudioItem)getListAdapter().getItem(index);
		if ((item != null) && (audioService != null))
		{
			audioService.setPlaylist(playlist);
			audioService.applyPlaylist();
			audioService.setActive(true);

			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("net.mivorio.dev285528.app313612.extra.TRACK_INDEX", index);
			// Resume from the saved position, if there is one
			if (cacheService != null)
			{
				// A negative position means nothing is saved and no SEEK_TO is sent; a value of 0
				// sends SEEK_TO 0.
				int seekTo = cacheService.getPosition(item.getUri());
				if (seekTo >= 0)
					intent.putExtra("net.mivorio.dev285528.app313612.extra.SEEK_TO", seekTo);
			}
			startService(intent);
			// Forces setStatusText to look up the title view again.
			trackTitleView = null;

			if (!audioServiceBound)
			{
				// Binding reuses the play intent and marks the bind as in progress, so
				// bindAudioService will not issue a second bind.
				audioServiceBinding = true;
				bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			}
		}
	}

	/**
	 * Builds an empty template playlist (folder, manual mode, current shuffle order, repeat off,
	 * episode activity class). It then asks the manager to fill it from the four resource arrays
	 * and save the result. The outcome comes back as PLAYLIST_EXPANDED, or as ERROR with
	 * ERROR_EXPANDING, and both hide the spinner shown here. If the builder returns null, the list
	 * is refreshed with the existing playlist.
	 */
	final void expandPlaylist()
	{
		Intent intent = new Intent("net.mivorio.dev285528.app313612.Podcast7896.PlaylistManager.action.EXPAND", null, this, Podcast7896_PlaylistManager.class);
		Playlist newPlaylist = new PlaylistExpander(this).setFolder("Podcast7896/podcast_playlist_313612_285528_7896")
			.setMode(PlaylistMode.MANUAL)
			.setShuffleMode(getPlayOrder())
			.setRepeatMode(RepeatMode.OFF)
			.setActivityClassName("net.mivorio.dev285528.app313612.Podcast7896_Episode")
			.build();
		if (newPlaylist != null)
		{
			intent.putExtra("net.mivorio.dev285528.app313612.PlaylistManager.extra.PLAYLIST", newPlaylist);
			intent.putExtra("net.mivorio.dev285528.app313612.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast7896_track_files);
			intent.putExtra("net.mivorio.dev285528.app313612.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast7896_track_titles);
			intent.putExtra("net.mivorio.dev285528.app313612.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast7896_track_descriptions);
			intent.putExtra("net.mivorio.dev285528.app313612.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast7896_track_types);
			intent.putExtra("net.mivorio.dev285528.app313612.PlaylistManager.extra.FILENAME", "Podcast7896_playlist.json");
			intent.putExtra("net.mivorio.dev285528.app313612.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showExpandProgress();
		}
		else
		{
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshListAdapter(getListView());
		}
	}

	/**
	 * Compares with isSamePlaylist rather than by reference, so a parcelled copy of the same
	 * playlist counts; false while the service is unbound or no playlist is loaded.
	 */
	final boolean isPlayingPlaylist()
	{
    	return (audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist());
	}
	
	/**
	 * Prefers the service's now-playing text, skipping the "no track" placeholder, followed by the
	 * current item's URI. Without an active service it describes the playlist's current item, and
	 * as a last resort it names the screen. The result is a plain-text ACTION_SEND intent.
	 */
	private Intent buildShareIntent()
	{
		// Announce what we are listening to (or what we are going to listen to)
		// Service may have a more accurate description than the playlist itself.
		String whatListeningTo = "";
		if ((audioService != null) && audioService.isInUse())
		{
	        String title = audioService.getNowPlayingText();
			if ((title != null) && (title.length() > 0) && !title.equals(getString(R.string.no_track)))
			{					
				whatListeningTo = getString(R.string.listening_to, title);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null)
			{
				if (whatListeningTo.length() > 0)
					whatListeningTo += " ";
				whatListeningTo += item.getUri();
			}
		}
        else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) 
        {
    		whatListeningTo = describeItem(playlist.getCurrentItem());
        }
		
		if (whatListeningTo.length() == 0)
		{
			String appName = ActionBarHelper.getScreenTitle(this, screenIndex);
	    	whatListeningTo = getString(R.string.listening_to, appName);
		}
		
		// Build share intent
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, whatListeningTo);
        return shareIntent;
	}
	
	/**
	 * If the refresh item does not exist yet, the request is stored in progressWhenReady and
	 * onCreateOptionsMenu calls back here once it does.
	 */
	private void showExpandProgress()
	{
		if (refreshItem != null) 
		{
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
        	progressWhenReady = false;
		}
		else
			progressWhenReady = true;
	}

	/**
	 * Clears any pending request too, so a menu created later will not bring the spinner back.
	 */
	final void hideExpandProgress()
	{
		if (refreshItem != null)         
			refreshItem.setActionView(null);         
		progressWhenReady = false;
	}

    /**
     * Sends the whole playlist as a parcel to the manager, which writes it to the playlist JSON
     * file; nothing here waits for the result.
     */
    final void savePlaylist()
    {
		// Save playlist to cache
        Intent intent = new Intent("net.mivorio.dev285528.app313612.Podcast7896.PlaylistManager.action.SAVE", null, this, Podcast7896_PlaylistManager.class);
		intent.putExtra("net.mivorio.dev285528.app313612.PlaylistManager.extra.FILENAME", "Podcast7896_playlist.json");
		intent.putExtra("net.mivorio.dev285528.app313612.PlaylistManager.extra.PLAYLIST", playlist);
		startService(intent);
    }

    /**
     * Guarded by both flags, so repeated onStart calls or calls from the cache receiver start at
     * most one bind; onStop resets the flags after unbinding.
     */
    final void bindAudioService()
    {
		if (!audioServiceBound && !audioServiceBinding)
		{
			audioServiceBinding = true;
			Intent intent = new Intent("net.mivorio.dev285528.app313612.audio.action.START", null, this, SoundboardService.class);
			intent.putExtra("net.mivorio.dev285528.app313612.extra.PLAYER_TYPE", 2);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
    }
    
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
	public void onBackPressed()
    {
    	// The lifecycle helper is told first, then the default back handling finishes the
    	// activity.
    	LifecycleHelper.onBackPressed(this);
    	super.onBackPressed();
    }
    
    @Override
	public void onClick(View view)
	{
		// Read once up front, because the prev and next branches need it to redraw after moving
		// the cursor.
		BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
		
       	if (view != null)
    	{
    		final int viewId = view.getId();
    		
    		if (viewId == R.id.play)
    		{
    	        if (audioService != null)
    	        {
    	 			// The playlist is pushed before the play intent so the track index refers to
    	 			// this playlist; the index is the playlist's current one, or 0 when there is
    	 			// none.
    	 			audioService.setPlaylist(playlist);
    				audioService.applyPlaylist();
    	        	
    	        	// Invoke Play method of service
    	 			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
    	 			intent.putExtra("net.mivorio.dev285528.app313612.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
    	 			intent.putExtra("net.mivorio.dev285528.app313612.extra.PLAYER_TYPE", 2);
    	 			startService(intent);
    	        }
        	}
    		else if (viewId == R.id.pause)
    		{
    			if (audioService != null)
    			{
    				Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
    				startService(intent);
    			}
    		}
    		else if (viewId == R.id.stop)
        	{
    			if (audioService != null)
    			{
    				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
    				startService(intent);
    			}
        	}
    		else if (viewId == R.id.prev)
    		{
    			// When the service plays this playlist it handles prev and next itself; otherwise
    			// only the playlist cursor moves and the list is redrawn, with no playback.
    			if (isPlayingPlaylist())
    			{
    				Intent intent = new Intent(audioService.getRewindAction(), null, this, audioService.getClass());
    				startService(intent);
    			}
    			else if (playlist != null)
    			{
    				playlist.previous();
        			if (listAdapter != null)
    	    		{
    	    			listAdapter.notifyDataSetChanged();
    	    		}
    			}
    			else
    			{
    				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    			}
    		}
    		else if (viewId == R.id.next)
    		{
    			if (isPlayingPlaylist())
    			{
    				Intent intent = new Intent(audioService.getSkipAction(), null, this, audioService.getClass());
    				startService(intent);
    			}
    			else if (playlist != null)
    			{
    				playlist.next(TrackAdvance.MANUAL);
        			if (listAdapter != null)
    	    		{
    	    			listAdapter.notifyDataSetChanged();
    	    		}
    			}
    			else
    			{
    				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    			}
    		}
    		else if (viewId == R.id.indicator_shuffle_box)
    		{
    			ShuffleMode newOrder = (getPlayOrder() == ShuffleMode.SEQUENTIAL) ? ShuffleMode.SHUFFLE : ShuffleMode.SEQUENTIAL;
    		}
    		else if (viewId == R.id.indicator_repeat_box)
    		{
    			// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; with no playlist the
    			// cycle starts from OFF, so the first tap selects ONE_TRACK.
    			RepeatMode newMode = (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;
    			switch (newMode)
    			{
					case OFF:
		    	        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
						
					case ONE_TRACK:
		    	        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
						
					case ALL_TRACKS:
    	    	        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
						
					default:
						break;
    			}
    		}
    	}
	}

    /**
     * Falls back in order: the playlist's shuffle mode, then the service's, then SEQUENTIAL when
     * neither exists.
     */
    final ShuffleMode getPlayOrder()
	{
	    ShuffleMode shuffleMode = null;
		if (shuffleMode == null)
		{
			// Grab play order from playlist, if there is one
			if (playlist != null)
			{
				shuffleMode = playlist.getShuffleMode();
			}
			else if (audioService != null)
			{
				shuffleMode = audioService.getShuffleMode();
			}
			else
			{
				shuffleMode = ShuffleMode.SEQUENTIAL;
			}
		}
		return shuffleMode;
	}

	/**
	 * The item id is the adapter position stored by onCreateContextMenu, and the group id selects
	 * the action. The playlist index is that position plus indexOffset, so position 3 with an
	 * offset of 0 is index 3. Every handled group returns true even when its feature flag is off,
	 * so the event is consumed either way. Unknown groups, and an invalid position, go to the
	 * superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
    {
		boolean processed = false;
		
		final int position = item.getItemId();
    	if (position != ListView.INVALID_POSITION)	
    	{
            final int index = position + indexOffset;
            
			final int groupId = item.getGroupId();
			switch (groupId)
			{
				case 1:
					if (ringtoneEnabled)
					{
						setRingtone(index, RingtoneManager.TYPE_RINGTONE);
					}
					processed = true;
					break;

				case 2:
					if (notificationEnabled)
					{
						setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
					}
					processed = true;
					break;

				case 3:
					if (alarmEnabled)
					{
						setRingtone(index, RingtoneManager.TYPE_ALARM);
					}
					processed = true;
					break;

				case 4:
					if (shareEnabled)
					{
						Intent shareIntent = null;
	
						if (playlist != null)
						{
				    		AudioItem audioItem = playlist.getItem(index);
				    		if (audioItem != null)
				    		{
				    			String description = describeItem(audioItem);
				    			if (description.length() == 0)
				    			{
					    			String appName = ActionBarHelper.getScreenTitle(this, screenIndex);
					    			description = getString(R.string.listening_to, appName);
				    			}
		
				    			shareIntent = new Intent(android.content.Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, description);
				    		}
				    		else
							{
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						}
						else
						{
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
		
						if (shareIntent != null)
							 startActivity(shareIntent);
					}
					processed = true;
					break;

				case 6:
            		if (playlist != null)
    				{
    					AudioItem audioItem = playlist.getItem(index);
    					if (audioItem != null)
    					{
	                		boolean isShoutcast = audioItem.getSourceType().isLive();
	                		trackInfoItem = audioItem;
	                		// Dialog 3 is the progress dialog; onPrepareDialog(3) starts the
	                		// metadata fetch for trackInfoItem.
	                		showDialog(3);
    					}
    				}
					processed = true;
					break;

				case 11:
            		if (playlist != null)
    				{
    					AudioItem audioItem = playlist.getItem(index);
    					// Only remote, non-live items can be downloaded.
    					if ((audioItem != null) && audioItem.isRemote() && !audioItem.getSourceType().isLive())
    					{
							if (cacheService != null)
							{
								// With the cache service bound, the download is requested
								// directly. Otherwise a DOWNLOAD intent starts the service, and
								// the result comes back through AudioCacheServiceReceiver, which
								// plays the track because AUTOPLAY is true. Group 12 is identical
								// except that it does not autoplay.
								cacheService.download(audioItem.getUri(), false, true);
							}
							else
							{
								Intent intent = new Intent("net.mivorio.dev285528.app313612.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
								intent.putExtra("net.mivorio.dev285528.app313612.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("net.mivorio.dev285528.app313612.extra.AUTOPLAY", true);
								startService(intent);
							}
    					}
    				}
					processed = true;
					break;

				case 12:
            		if (playlist != null)
    				{
    					AudioItem audioItem = playlist.getItem(index);
    					if ((audioItem != null) && audioItem.isRemote() && !audioItem.getSourceType().isLive())
    					{
							if (cacheService != null)
							{
								cacheService.download(audioItem.getUri(), false, false);
							}
							else
							{
								Intent intent = new Intent("net.mivorio.dev285528.app313612.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
								intent.putExtra("net.mivorio.dev285528.app313612.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("net.mivorio.dev285528.app313612.extra.AUTOPLAY", false);
								startService(intent);
							}
    					}
    				}
					processed = true;
					break;

				case 13:
                    // Cancelling requires a bound cache service; without one the entry does
                    // nothing.
                    if ((playlist != null) && (cacheService != null))
                    {
	            		AudioItem audioItem = playlist.getItem(index);
	    				if (audioItem != null)
						{
	                        cacheService.cancelDownload(audioItem.getUri());
						}
	    			}
					processed = true;
					break;

				case 14:
					// Groups 14 (stream) and 15 (play) both just play the row's track.
					playTrack(index);
					processed = true;
					break;

				case 15:
					playTrack(index);
					processed = true;
					break;

				case 16:
					if ((audioService != null) && (playlist != null))
					{
			        	boolean isPlayingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
						// Pause and stop act only on the row that is the current track of the
						// playlist the service is playing.
						if (isPlayingThisPlaylist && playlist.isCurrentIndex(index))
						{
                			audioService.applyPlaylist();
		           			audioService.setActive(true);
           					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
           					startService(intent);
						}
					}
					processed = true;
					break;

				case 17:
					if ((audioService != null) && (playlist != null))
					{
			        	boolean isPlayingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
						if (isPlayingThisPlaylist && playlist.isCurrentIndex(index))
						{
	                		audioService.applyPlaylist();
	            			audioService.setActive(true);
	            			Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
	    					startService(intent);
						}
					}
					processed = true;
					break;

				case 18:
					if ((audioService != null) && (playlist != null))
					{
						boolean trackWasMovedToStart = false;
			        	boolean isPlayingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
						// For the track now playing, the service seeks to 0 and the saved resume
						// position is reset. For any other track, only the saved position is
						// reset, so the next playTrack sends SEEK_TO 0. The list is redrawn only
						// when something changed.
						if (isPlayingThisPlaylist && playlist.isCurrentIndex(index))
						{
	                		audioService.applyPlaylist();
	            			audioService.setActive(true);
	            			audioService.seekTo(0);
	    					if (cacheService != null)
	    					{
	    						cacheService.setPosition(playlist.getUri(index), 0);
	    					}
	    					trackWasMovedToStart = true;
						}
						else if (cacheService != null)
						{
							cacheService.setPosition(playlist.getUri(index), 0);
							trackWasMovedToStart = true;
						}
						
		    			if (trackWasMovedToStart)
			    		{
			    			BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
			    			if (listAdapter != null)
			    			{
			    				listAdapter.notifyDataSetChanged();
			    			}
			    		}
					}
					processed = true;
					break;

				case 19:
            		if (playlist != null)
    				{
    					AudioItem audioItem = playlist.getItem(index);
    					if (audioItem != null)
    					{
							// Deletion goes through the bound service or a DELETE intent; the
							// DELETED broadcast then shows a toast if the URI is in this playlist.
							if (cacheService != null)
							{
								cacheService.delete(audioItem.getUri());
							}
							else
							{
								Intent intent = new Intent("net.mivorio.dev285528.app313612.AudioCache.action.DELETE", null, this, AudioCacheService.class);
								intent.putExtra("net.mivorio.dev285528.app313612.extra.FROM_URI", audioItem.getUri());
								startService(intent);
							}
    					}
    				}
					processed = true;
					break;

				default:
					processed = super.onContextItemSelected(item);
					break;
			}
		}
    	else
    	{
			processed = super.onContextItemSelected(item);
    	}
		
		return processed;
	}

    @Override
    public void onCreate(Bundle savedInstanceState)
	{
		// Order: layout and action bar first, then registering the list for the context menu, then
		// restoring dialog state, and only then obtaining the playlist, because the load's max age
		// depends on that dialog state.
		super.onCreate(savedInstanceState);

		// Show the activity UI Layout
		setContentView(R.layout.audio_list);

		if (screenIndex == -1)
			screenIndex = ActionBarHelper.getScreenIndex(this);

		// Configure actionbar
		ActionBar actionbar = getSupportActionBar();
		if (actionbar != null)
		{
            ActionBarHelper.setupActionBar(actionbar, false, themeHelper.resolve(this, "gallery"));
			ActionBarHelper.showScreenList(actionbar, screenIndex);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);

		View frostedBackground = findViewById(R.id.background_frosting);
		// A fixed translucent colour is painted behind the list.
		if (frostedBackground != null)
			frostedBackground.setBackgroundColor(0x7F333333);

        boolean hasPreviousInstanceState = savedInstanceState != null;
		
        // Attempt to restore dialog state
        boolean restoringTrackInfo = false;
        if (hasPreviousInstanceState)
        {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // Track info is being restored if a fetch was in progress (an item was saved) or the
            // dialog was showing.
            restoringTrackInfo = (trackInfoItem != null) || showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText"); 
            // statusText was already assigned above; setStatusText also puts it into the title
            // view.
            if (statusText != null)
            	setStatusText(statusText);
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        
        autoPlayPending = false;
        // While the manager is not busy, the playlist is obtained now. An expandable playlist is
        // loaded from cache asynchronously; any other playlist is built from the resource arrays
        // and shown at once.
        if (!Podcast7896_PlaylistManager.isLoadingOrExpanding(this))
        {
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast7896_track_types, R.array.Podcast7896_track_files);
	        if (playlistExpandable)
	        {
	        	// Expandable playlists keep the refresh action in the options menu.
	        	needRefreshAction = true;
	        	// Load the cached playlist, forcing a fresh one while track info is involved
	        	loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? DateUtils.DAY_IN_MILLIS : 0L);
	        }
	        else
	        {
	            // Build playlist from resources
				playlist = new PlaylistExpander(this).setFolder("Podcast7896/podcast_playlist_313612_285528_7896")
	        		.addTracks(this, R.array.Podcast7896_track_files, R.array.Podcast7896_track_titles, R.array.Podcast7896_track_descriptions, R.array.Podcast7896_track_types)
	        		.setMode(PlaylistMode.MANUAL)
	        		.setShuffleMode(getPlayOrder())
					.setRepeatMode(RepeatMode.OFF)
	        		.setActivityClassName("net.mivorio.dev285528.app313612.Podcast7896_Episode")
					.build();
				
		    	refreshListAdapter(listView);
	        }
		}
		else
		{
			// The manager is busy, so its broadcast will bring the playlist; a fresh start
			// recomputes the flags, while a recreation keeps the ones just read from the bundle.
			if (!hasPreviousInstanceState)
			{
		        playlistExpandable = Playlist.isExpandable(this, R.array.Podcast7896_track_types, R.array.Podcast7896_track_files);
		        needRefreshAction = playlistExpandable;
			}
			// The spinner is shown again if the activity was recreated during an expansion.
			if (Podcast7896_PlaylistManager.isExpanding(this))
				showExpandProgress();
		}
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleHelper.attachToLayout(this, (LinearLayout)findViewById(R.id.contentLayout), Placement.NONE, false);
		UiHelper.initialize(this);		
	}

	/**
	 * Builds per-row actions from cache and playback state. The group ids match the cases in
	 * onContextItemSelected, and the item id is the adapter position, so the offset is added once,
	 * in the handler. Without a bound cache service only the share entry can appear. Remote,
	 * uncached items get download, cancel, stream, pause, stop and rewind entries. Local or cached
	 * items get play, pause, stop, rewind and delete.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo contextMenuInfo)
	{
		super.onCreateContextMenu(menu, view, contextMenuInfo);

		// Populate menu
		AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo)contextMenuInfo;
        final int positionInExpanded = acmi.position;
        final int index = positionInExpanded + indexOffset;
        if ((playlist != null) && playlist.isValidIndex(index))
        {
			AudioItem audioItem = playlist.getItem(index);
			
			if (audioItem != null)
        		menu.setHeaderTitle(audioItem.getTitle());
        	else
        		menu.setHeaderTitle(R.string.audio_context_menu_title);
	        
			if (cacheService != null)
			{
				if ((audioItem != null) && audioItem.isRemote() && !audioItem.isLocal() && !cacheService.isCached(audioItem.getUri()))
	            {
			    	if (showDownloadMenu)
			    	{
				        // Add download menu entry (if appropriate)
						String downloadUrl = audioItem.getUri();
						boolean canDownload = false;
						if (cacheService != null)
						{
							CacheState state = cacheService.getState(downloadUrl);
							// Downloads are offered only when the item is not queued, downloading,
							// downloaded or playing; "download and play" is also hidden while the
							// item is streaming.
							canDownload = (state != CacheState.QUEUED) &&
								(state != CacheState.DOWNLOADING) &&
								(state != CacheState.DOWNLOADED) &&
								(state != CacheState.PLAYING);
						}
		
						if (canDownload)
						{
							if (cacheService.getState(audioItem.getUri()) != CacheState.STREAMING)
							{
        						menu.add(11, acmi.position, 0, R.string.audio_context_menu_download_and_play);
							}
		
                            menu.add(12, acmi.position, 0, R.string.audio_context_menu_download);
						}
			    	}

					// Add cancel menu entry (if appropriate)
					String cancellableUrl = audioItem.getUri();
					if ((cacheService != null) && cacheService.getState(cancellableUrl) == CacheState.DOWNLOADING)
					{
						menu.add(13, acmi.position, 0, R.string.audio_context_menu_cancel_download);
					}

					// Add play menu entry (if appropriate)
					String streamingUrl = audioItem.getUri();
					boolean canStream = false;
					if (cacheService != null)
					{
						CacheState state = cacheService.getState(streamingUrl);
						// Streaming is offered only when the item is not already streaming,
						// downloading, downloaded or playing.
						canStream = (state != CacheState.STREAMING) &&
							(state != CacheState.DOWNLOADING) &&
							(state != CacheState.DOWNLOADED) &&
							(state != CacheState.PLAYING);
					}
		
					if (canStream)
					{
						menu.add(14, acmi.position, 0, R.string.audio_context_menu_stream);
					}

					// Add pause menu entry (if appropriate)
			        boolean isPlayingThisPlaylist = ((audioService != null) && playlist.isSamePlaylist(audioService.getPlaylist())) && playlist.isCurrentIndex(index);
					// For remote items the service's own isPlaying and isPaused decide; the cached
					// branch below uses the playlist's state instead.
					if (isPlayingThisPlaylist && audioService.isPlaying())
					{
        				menu.add(16, acmi.position, 0, R.string.audio_context_menu_pause);
					}

					// Add stop menu entry (if appropriate)
					if (isPlayingThisPlaylist && (audioService.isPlaying() || audioService.isPaused()))
					{
        				menu.add(17, acmi.position, 0, R.string.audio_context_menu_stop);
		
						// Add rewind menu entry (if appropriate)
						if ((audioService != null) && (audioService.getPosition() > 0))
            				menu.add(18, acmi.position, 0, R.string.audio_context_menu_rewind);
					}

                    // Add rewind (but not stop) menu entry (if appropriate) 
                    else if (cacheService.getPosition(audioItem.getUri()) > 0)
                    {
                    	menu.add(18, acmi.position, 0, R.string.audio_context_menu_rewind);
                    }
				}
				else
				{
					boolean isPlayingThisPlaylist = ((audioService != null) && playlist.isSamePlaylist(audioService.getPlaylist())) && playlist.isCurrentIndex(index);
					PlaybackState playbackState = playlist.getState();
					
		            // Add play menu entry (if appropriate)
					if (!isPlayingThisPlaylist || (playbackState != PlaybackState.Playing))
					{
	            		menu.add(15, acmi.position, 0, R.string.audio_context_menu_play);
					}

		            // Add pause menu entry (if appropriate)
                    if (isPlayingThisPlaylist)
                    {
    					// Pause is offered while Playing or Preparing, and stop in any state
    					// except Stopped.
    					if (playbackState == PlaybackState.Playing || playbackState == PlaybackState.Preparing)
    					{
        					menu.add(16, acmi.position, 0, R.string.audio_context_menu_pause);
    					}
    					if (playbackState != PlaybackState.Stopped)
    					{
        					menu.add(17, acmi.position, 0, R.string.audio_context_menu_stop);
    					}
		
						// Add rewind menu entry (if appropriate)
						if ((audioService != null) && (audioService.getPosition() > 0))
            				menu.add(18, acmi.position, 0, R.string.audio_context_menu_rewind);
                    }

                    // Add rewind (but not stop) menu entry (if appropriate) 
                    else if (cacheService.getPosition(audioItem.getUri()) > 0)
                    {
                    	menu.add(18, acmi.position, 0, R.string.audio_context_menu_rewind);
                    }
                    
					// Add delete menu entry (if appropriate)
					if ((audioItem != null) && cacheService.isCached(audioItem.getUri()))
					{
						menu.add(19, acmi.position, 0, R.string.audio_context_menu_delete);
					}
				}
			}

			if (shareEnabled)
				menu.add(4, acmi.position, 0, R.string.audio_context_menu_share);
        }
	}

	/**
	 * Dialog ids: 0 is About, 2 is track info, and 3 is the progress dialog shown while metadata
	 * is fetched. The track-info view is kept so onPrepareDialog can fill it and
	 * onSaveInstanceState can read its scroll position.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		switch (id)
		{
			case 0:
				return AboutDialogHelper.create(this);

			case 2:
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				AlertDialog.Builder builder = new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new OkClickListener(this))
						.setOnCancelListener(new CancelListener(this));

				return builder.create();

			case 3:
				ProgressDialog progressDlg = new ProgressDialog(this);
				progressDlg.setMessage(getString(R.string.getting_track_info));
				progressDlg.setIndeterminate(true);
				progressDlg.setOnCancelListener(new CancelFetchListener(this));
				return progressDlg;

			default:
				break;
		}
		return super.onCreateDialog(id);
	}

	/**
	 * The share provider gets a freshly built intent only when shareAvailable is set; otherwise
	 * the share item is removed. The refresh item is kept only when needRefreshAction is set, and
	 * any spinner requested earlier is shown now that the item exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu)
	{
	    MenuInflater inflater = getSupportMenuInflater();
	    inflater.inflate(R.menu.podcast_list_options_menu, menu);

	    // Show share button in action bar if share facility is available
		if (shareAvailable)
		{
	    	MenuItem shareItem = menu.findItem(R.id.share);
		    if (shareItem != null)
		    {
		    	ShareActionProvider actionProvider = (ShareActionProvider)shareItem.getActionProvider();
	            actionProvider.setShareHistoryFileName("share_history.xml");
	            actionProvider.setShareIntent(buildShareIntent());
		    }
		}
		else
		{
			menu.removeItem(R.id.share);
		}

	    ActionBarHelper.addMenuItems(inflater, menu, true);
	    
	    if (needRefreshAction)
	    {
	    	refreshItem = menu.findItem(R.id.refresh);
	        if (progressWhenReady)
	        	showExpandProgress();
	    }
	    else
	    {
	        refreshItem = null;
	        menu.removeItem(R.id.refresh);
	    }
	    
	    return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy()
	{
    	// The helper is notified before the superclass tears down the activity.
    	LifecycleHelper.onDestroy(this);

		super.onDestroy();

		AudioService oldAudioService = audioService;

    	// Release UI resources
        if (trackInfoTask != null)
        {
        	// Cancelling the metadata fetch and dropping the item keeps callbacks that arrive
        	// later from holding the dead activity's data.
        	trackInfoTask.cancel(true);
        	trackInfoTask = null;
        }
        trackInfoItem = null;

        // Be tidy: set data members to null
        audioService = null;

        if (frostingView != null)
        {
        	// Both drawables are detached from the frosting view before the reference is dropped.
        	frostingView.setImageDrawable(null);
        	frostingView.setBackgroundDrawable(null);
        	frostingView = null;
        }
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id)
	{
        // Any non-negative index opens the detail screen; the whole playlist travels as a parcel
        // along with the index.
        int index = position + indexOffset;

		if (index >= 0)
        {
			// Give Episode detail activity the playlist as well as the current index
			Intent intent = new Intent(this, Podcast7896_Episode.class);
			// CLEAR_TOP finishes any activities above an existing detail instance in the task
			// instead of stacking another copy.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("TRACK_INDEX", index);
			intent.putExtra("PLAYLIST", playlist);

			startActivity(intent);
		}
		super.onListItemClick(listView, view, position, id);
	}
	  
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean processed = false;

    	switch (item.getItemId())
    	{
    		case R.id.stop:
    			if (audioService != null)
    			{
    				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
    				startService(intent);
    			}
    			processed = true;
    			break;
    			
    		case R.id.preferences:
    			startActivity(new Intent(this, PodcastPreferences.class));
    			processed = true;
    			break;
    			
            case R.id.refresh:
    			// Perform action on click
                saveListPosition();
                expandPlaylist();
                processed = true;
                break;

            case R.id.share:
            	startActivity(buildShareIntent());
            	processed = true;
            	break;

            case R.id.shuffle_mode_on:
				ShuffleMode newOrder = ShuffleMode.SHUFFLE;
            	break;

            case R.id.shuffle_mode_off:
				newOrder = ShuffleMode.SEQUENTIAL;
            	break;

            case R.id.repeat_mode_off:
	    		// Repeat items are handled only when a playlist exists; otherwise processed stays
	    		// false and the item falls through to ActionBarHelper and the superclass.
	    		if (playlist != null)
	    		{
	    			setRepeatMode(RepeatMode.OFF, null);
	    			processed = true;
	    		}
	    		break;

            case R.id.repeat_mode_single:
	    		if (playlist != null)
	    		{
	    			setRepeatMode(RepeatMode.ONE_TRACK, null);
	    			processed = true;
	    		}
	    		break;

            case R.id.repeat_mode_all:
	    		if (playlist != null)
	    		{
	    			setRepeatMode(RepeatMode.ALL_TRACKS, null);
	    			processed = true;
	    		}
	    		break;

            case R.id.goto_current_track:
            	if ((playlist != null) && (audioService != null))
            	{
		            boolean isListeningToThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
		            int index = playlist.getCurrentIndex();
		            // Uses the same condition as onPrepareOptionsMenu, so the toast shows only if
		            // the visible menu state is out of date.
		            if (isListeningToThisPlaylist && (index != -1))
		            {
            			// Give Episode detail activity the playlist as well as the current index
            			Intent intent = new Intent(this, Podcast7896_Episode.class);
            			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            			intent.putExtra("TRACK_INDEX", index);
            			intent.putExtra("PLAYLIST", playlist);
            			startActivity(intent);
		            }
		            else
		            {
		            	Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
		            }
            	}
            	else
            	{
                	Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            	}
	            processed = true;
    			break;

            default:
        		break;
    	}

    	// Items not handled above get a chance in the shared action-bar helper before the
    	// superclass.
    	if (!processed)
    	{
    		if (ActionBarHelper.handleMenuItem(this, item))
    			processed = true;
    	}

    	return (processed || super.onOptionsItemSelected(item));
	}

	@Override
	protected void onPause()
	{
        LifecycleHelper.beforePause();
		LifecycleHelper.onPause(this);
		
		super.onPause();

		// Save list position
		saveListPosition();

		retainingInstance = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);

		// For each optional field (artist, album, year, shoutcast, description), its heading,
		// divider line and text are all shown when the value is non-empty and all hidden
		// otherwise. A missing title shows the "no title" string instead.
		if (id == 2)
		{
			if (showingTrackInfo && (trackInfoView != null))
			{
				TextView titleView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (titleView != null)
				{
					if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0))
					{
						titleView.setText(trackInfoTitle);
					}
					else
					{
						titleView.setText(getString(R.string.track_has_no_title));
					}
				}

				View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
				View artistLineView = trackInfoView.findViewById(R.id.artist_line);
				TextView artistTextView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0)
				{
					if (artistHeadingView != null)
						artistHeadingView.setVisibility(View.VISIBLE);
					if (artistLineView != null)
						artistLineView.setVisibility(View.VISIBLE);
					if (artistTextView != null)
					{
						artistTextView.setText(trackInfoArtist);
						artistTextView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (artistHeadingView != null)
						artistHeadingView.setVisibility(View.GONE);
					if (artistLineView != null)
						artistLineView.setVisibility(View.GONE);
					if (artistTextView != null)
						artistTextView.setVisibility(View.GONE);
				}

				View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
				View albumLineView = trackInfoView.findViewById(R.id.album_line);
				TextView albumTextView = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
				{
					if (albumHeadingView != null)
						albumHeadingView.setVisibility(View.VISIBLE);
					if (albumLineView != null)
						albumLineView.setVisibility(View.VISIBLE);
					if (albumTextView != null)
					{
						albumTextView.setText(trackInfoAlbum);
						albumTextView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (albumHeadingView != null)
						albumHeadingView.setVisibility(View.GONE);
					if (albumLineView != null)
						albumLineView.setVisibility(View.GONE);
					if (albumTextView != null)
						albumTextView.setVisibility(View.GONE);
				}

				View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
				View yearLineView = trackInfoView.findViewById(R.id.year_line);
				TextView yearTextView = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0)
				{
					if (yearHeadingView != null)
						yearHeadingView.setVisibility(View.VISIBLE);
					if (yearLineView != null)
						yearLineView.setVisibility(View.VISIBLE);
					if (yearTextView != null)
					{
						yearTextView.setText(trackInfoYear);
						yearTextView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (yearHeadingView != null)
						yearHeadingView.setVisibility(View.GONE);
					if (yearLineView != null)
						yearLineView.setVisibility(View.GONE);
					if (yearTextView != null)
						yearTextView.setVisibility(View.GONE);
				}

				View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastTextView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
				{
					if (shoutcastHeadingView != null)
						shoutcastHeadingView.setVisibility(View.VISIBLE);
					if (shoutcastLineView != null)
						shoutcastLineView.setVisibility(View.VISIBLE);
					if (shoutcastTextView != null)
					{
						shoutcastTextView.setText(trackInfoShoutcast);
						shoutcastTextView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (shoutcastHeadingView != null)
						shoutcastHeadingView.setVisibility(View.GONE);
					if (shoutcastLineView != null)
						shoutcastLineView.setVisibility(View.GONE);
					if (shoutcastTextView != null)
						shoutcastTextView.setVisibility(View.GONE);
				}

				View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionTextView = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0)
				{
					if (descriptionHeadingView != null)
						descriptionHeadingView.setVisibility(View.VISIBLE);
					if (descriptionLineView != null)
						descriptionLineView.setVisibility(View.VISIBLE);
					if (descriptionTextView != null)
					{
						descriptionTextView.setText(trackInfoDescription);
						descriptionTextView.setVisibility(View.VISIBLE);
						
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null)
						{
	    					// The scroll is posted so it runs after the description text has been
	    					// laid out.
	    					scrollView.post(new ScrollRunnable(this, scrollView));
						}
					}
				}
				else
				{
					if (descriptionHeadingView != null)
						descriptionHeadingView.setVisibility(View.GONE);
					if (descriptionLineView != null)
						descriptionLineView.setVisibility(View.GONE);
					if (descriptionTextView != null)
						descriptionTextView.setVisibility(View.GONE);
				}
			}
		}
		else if (id == 3)
	    {
	    	// Starts the fetch that fills the track-info fields. Live items use InfoTask on the
	    	// URI. Asset items use MetadataLoadTask on an asset file descriptor. Anything else
	    	// uses UrlLoadTask on the URI. A null item posts an error runnable instead.
	    	AudioItem item = trackInfoItem;
	    	if (item != null)
	    	{
	    		if (item.getSourceType().isLive())
	    		{
	                trackInfoItem = item;
	                MetadataCallback callback = new MetadataCallback(this, item);
                    InfoTask task = new InfoTask(callback);
	                trackInfoTask = task;
	                task.execute(item.getUri());
	    		}
	    		else
	    		{
	                trackInfoItem = item;
	                TrackInfoCallback callback = new TrackInfoCallback(this, item);
	            	if (item.isAsset())
	            	{
	            		// This audio URI references an asset
	                    MetadataLoadTask task = new MetadataLoadTask(callback);
                        trackInfoTask = task;
                        try
                        {
                            // Extract the file name from the item's URI
                            String assetFileName = item.getUri();
                            // Get the assets folder 
                            String assetsFolderName = (playlist != null) ? playlist.getFolder() : null;
                            // The playlist folder is prepended when present; for example a URI
                            // "ep1.mp3" in folder
                            // "Podcast7896/podcast_playlist_313612_285528_7896" opens
                            // "Podcast7896/podcast_playlist_313612_285528_7896/ep1.mp3".
                            if (assetsFolderName != null && !"".equals(assetsFolderName))
                            {
                            	// Prepend it to the file name
                            	assetFileName = assetsFolderName + "/" + assetFileName;
                            }
                            // Construct the file descriptor required for loading the item's metadata
                            AssetFileDescriptor fileDescriptor = getAssets().openFd(assetFileName);
                            task.execute(fileDescriptor);
                        }
                        catch (IOException ex)
                        {
                            ex.printStackTrace();
                            
                            // When the asset cannot be opened, the task state is cleared and the
                            // dialog update is posted to the handler's thread.
                            trackInfoTask = null;
                            trackInfoItem = null;
                            
                            // Update the dialog from the main thread
            				if (handler != null)
            				{
            					handler.post(new ShowInfoRunnable(this, item));
            				}
                        }
	            	}
	            	else
	            	{
	                    UrlLoadTask task = new UrlLoadTask(callback);
    	                trackInfoTask = task;
    	                task.execute(item.getUri());
	            	}
	    		}
	    	}
	        else
	        {
				if (handler != null)
				{
					handler.post(new ShowErrorRunnable(this));
				}
	        }
	    }
	}
	
	@Override
	public boolean onPrepareOptionsMenu(com.actionbarsherlock.view.Menu menu)
	{
    	MenuItem gotoCurrentTrackItem = menu.findItem(R.id.goto_current_track);
    	if (gotoCurrentTrackItem != null)
    	{
    		if ((playlist != null) && (audioService != null))
    		{
    	        boolean isListeningToThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
    	        int index = playlist.getCurrentIndex();
    			// Shown only when the service plays this playlist and the playlist has a current
    			// track.
    			gotoCurrentTrackItem.setVisible(isListeningToThisPlaylist && (index != -1));
    		}
    		else
    		{
    			gotoCurrentTrackItem.setVisible(false);
    		}
    	}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
        // Only expandable playlists check the manager's last recorded status: after an expansion
        // the playlist is expanded again, and after a save it is reloaded from cache with a
        // one-day limit. Other statuses do nothing.
        if (playlistExpandable)
        {
        	LifecycleHelper.onRestart();
		    ErrorType status = Podcast7896_PlaylistManager.readStatus(this);
		    if (status == ErrorType.EXPANDED)
		    {
		    	expandPlaylist();
		    }
		    else if (status == ErrorType.SAVED)
		    {
		    	loadPlaylist(DateUtils.DAY_IN_MILLIS);
		    }
        }
	}
    
    @Override
	protected void onRestoreInstanceState(Bundle state)
	{
    	super.onRestoreInstanceState(state);
    	// Stored now and applied in onResume, after the list has its adapter again.
    	listState = state.getParcelable("listState");
	}

    @Override
	protected void onResume()
	{
		super.onResume();

		// Restore list position
    	if (listState != null) 
    	{
    		getListView().onRestoreInstanceState(listState);
    		listState = null;
    	}
    	
		LifecycleHelper.onResume(this);
	}

    @Override
	public Object onRetainNonConfigurationInstance()
	{
    	// The flag is reset in onPause.
    	retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
        // The keys written here must match those read in onCreate and onRestoreInstanceState. The
        // description's scroll offset is saved only while the dialog is showing and its view
        // exists, and otherwise onCreate falls back to 0.
        super.onSaveInstanceState(outState);

		// Save list position
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        // Save the state of the dialog
        if (trackInfoItem != null)
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && (trackInfoView != null))
        {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null)
			{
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

	@Override
	protected void onStart()
	{
		super.onStart();

		LifecycleHelper.onStart(this);
		
		ActionBar actionbar = getSupportActionBar();
		// The action bar is updated again on every start.
		ActionBarHelper.updateActionBar(actionbar, screenIndex);

		// Get default play mode
		streamMode = PodcastPreferences.getDefaultPlayMode(this);

		// Bind to audio service
        bindAudioService();
		
		// Bind to cache service
		if (!cacheServiceBound && !cacheServiceBinding)
		{
			cacheServiceBinding = true;
			Intent intent = new Intent("net.mivorio.dev285528.app313612.AudioCache.action.START", null, this, AudioCacheService.class);
			bindService(intent, cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}

		// Register cache service broadcast receive
		if (cacheReceiver == null)
		{
			// Each receiver is registered only while its field is null, and onStop unregisters it
			// and nulls the field, so each start/stop pair registers exactly once.
			IntentFilter filter = new IntentFilter("net.mivorio.dev285528.app313612.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("net.mivorio.dev285528.app313612.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("net.mivorio.dev285528.app313612.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("net.mivorio.dev285528.app313612.AudioCache.broadcast.DELETED");
			filter.addAction("net.mivorio.dev285528.app313612.AudioCache.broadcast.LOADED");
			filter.addAction("net.mivorio.dev285528.app313612.AudioCache.broadcast.CANCELLED");
			filter.addAction("net.mivorio.dev285528.app313612.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			cacheReceiver = new Podcast7896$AudioCacheServiceReceiver(this);
	        if (cacheReceiver != null)
	            registerReceiver(cacheReceiver, filter);		
		}
		
		// Register audio service broadcast receiver
		if (audioServiceReceiver == null)
		{
	        IntentFilter filter = new IntentFilter("net.mivorio.dev285528.app313612.broadcast.STATE_CHANGED");
	        filter.addAction("net.mivorio.dev285528.app313612.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("net.mivorio.dev285528.app313612.broadcast.POSITION_CHANGED");
	        filter.addAction("net.mivorio.dev285528.app313612.broadcast.TRACK_CHANGED");
			filter.addAction("net.mivorio.dev285528.app313612.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Podcast7896$AudioServiceReceiver(this);
	        if (audioServiceReceiver != null)
	            registerReceiver(audioServiceReceiver, filter);		
		}

		if (ringtoneReceiver == null)
		{
			IntentFilter filter = new IntentFilter("net.mivorio.dev285528.app313612.SetRingtoneService.RINGTONE_SET");
	        filter.addAction("net.mivorio.dev285528.app313612.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new Podcast7896$SetRingtoneReceiver(this);
	        if (ringtoneReceiver != null)
	            registerReceiver(ringtoneReceiver, filter);		
		}
		
		if (playlistReceiver == null)
		{
	        IntentFilter filter = new IntentFilter("net.mivorio.dev285528.app313612.Podcast7896.PlaylistManager.broadcast.PLAYLIST_LOADED");
	        filter.addAction("net.mivorio.dev285528.app313612.Podcast7896.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("net.mivorio.dev285528.app313612.Podcast7896.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("net.mivorio.dev285528.app313612.Podcast7896.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	        filter.addAction("net.mivorio.dev285528.app313612.Podcast7896.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

	        playlistReceiver = new Podcast7896$PlaylistManagerReceiver(this);
	        if (playlistReceiver != null)
	            registerReceiver(playlistReceiver, filter);		
		}
	}

	@Override
	protected void onStop()
	{
		// Teardown order: save, cancel the cache check, unbind audio, detach the adapter's status
		// source before unbinding the cache service, unregister all receivers, then drop the
		// cached views and hide the spinner.
		super.onStop();

		// Save playlist to cache (if applicable)
		if (playlistExpandable && !Podcast7896_PlaylistManager.isSavingOrExpanding(this))
		{
			savePlaylist();
    	}
		
        cancelCacheCheck();
        		
		// Unbind from audio service
        if (audioServiceBound)
        {
        	unbindService(audioServiceConnection);
            // Both flags are reset so the next onStart can bind again.
            audioServiceBound = false;
            audioServiceBinding = false;
        }

        // Unregister from cache update events
		PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
		if (adapter != null)
			adapter.setStatusSource(null);
		
		// Unbind from cache service
        if (cacheServiceBound)
        {
        	unbindService(cacheServiceConnection);
            cacheServiceBound = false;
            cacheServiceBinding = false;
        }

		// Unregister receivers
		if (cacheReceiver != null)
		{
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		if (audioServiceReceiver != null)
		{
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null)
		{
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null)
		{
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// Views are looked up again after restart by setStatusText and syncProgressBar; a null
		// seekBar also makes AudioServiceReceiver drop position updates.
		trackTitleView = null;
    	seekBar = null;

    	hideExpandProgress();	    	

	    LifecycleHelper.afterStop();
	}
	
	@Override
	protected void onUserLeaveHint()
	{
		AudioService currentAudioService = audioService;
	}

    /**
     * Records the first visible row and its top's pixel offset; for example, row 12 scrolled 30 px
     * up is saved as listIndex 12 and listTop -30, which refreshListAdapter passes to
     * setSelectionFromTop. The playlist's state name and current index are stored alongside.
     */
    private void saveListPosition()
	{
		// Get list position and height of item at top of screen
        ListView listView = getListView();
        int index = listView.getFirstVisiblePosition();
        View view = listView.getChildAt(0);
        // With no child views, as on an empty list, the offset falls back to 0.
        int top = (view == null) ? 0 : view.getTop();

        // We need an Editor object to make preference changes.
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null)
        {
	        SharedPreferences.Editor editor = preferences.edit();
	        if (editor != null)
	        {
	        	// Save list position
		        editor.putInt("listIndex", index);
		        editor.putInt("listTop", top);

		        // Save playback state of playlist
		        if (playlist != null)
		        {
	        		editor.putString("playerState", playlist.getState().name());
	        		editor.putInt("currentTrack", playlist.getCurrentIndex());
		        }
		        
		    	editor.commit();
	        }
        }
	}
	
	/**
	 * Cancels with interruption allowed and drops the reference, so the next LOADED broadcast
	 * starts a fresh check.
	 */
	void cancelCacheCheck()
	{
        if (cacheLoadTask != null)
        {
        	cacheLoadTask.cancel(true);
        	cacheLoadTask = null;
        }
	}

	void syncProgressBar()
	{
		// The seek bar is looked up on every call; its max comes from the service's duration only
		// while the service is bound, and updateRunnable is posted to run on the bar's thread.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null)
		{
			if (audioService != null)
				seekBar.setMax(audioService.getDuration());
			seekBar.post(updateRunnable);
		}
	}

	void setCurrentTime(String currentTimeText)
	{
		// The label is cached after the first lookup; blinkCurrentTime relies on this field when
		// it restores visibility.
		if (timeCurrentView == null)
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		if (timeCurrentView != null)
			timeCurrentView.setText(currentTimeText);
	}

	// The current time blinks while playback is paused, and shows steady when it plays or stops.
	void blinkCurrentTime(boolean paused)
	{
		if (paused)
			blinkTimer.start();
		else
		{
			blinkTimer.stop();
			// After the timer stops, the label is forced visible so it ends up shown whatever
			// state the blinking left it in; before the first setCurrentTime the field may still
			// be null and nothing changes.
			if (timeCurrentView != null)
				timeCurrentView.setVisibility(View.VISIBLE);
		}
	}
}
