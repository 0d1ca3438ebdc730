/*
 * Loads, expands and saves podcast playlists one request at a time on the IntentService worker
 * thread, and reports each outcome by broadcast. onHandleIntent dispatches on the intent action:
 * LOAD goes through loadPlaylist, EXPAND builds a playlist from four string-array resources with a
 * PlaylistExpander and may chain into savePlaylist, and SAVE goes straight to savePlaylist. Every
 * step records its progress through setStatus, which also writes it to private SharedPreferences,
 * so the static readStatus helpers can check progress without binding to the service. Cancellation
 * arrives through onStartCommand on the main thread while work may be running, which is why the
 * shared fields are volatile.
 */
package net.mivorio.dev285528.app313612;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast7899_PlaylistManager extends IntentService {
	
	/**
	 * Replaced by each load or save, and marked cancelled from onStartCommand or onDestroy, so it
	 * is touched by both threads.
	 */
	private volatile PlaylistStore playlistStore;
	/**
	 * Holds the expander from the latest EXPAND request, and keeps it across later requests.
	 */
	private volatile PlaylistExpander expander;
	/**
	 * Only a CANCEL intent sets this, and nothing clears it, so every LOAD or EXPAND handled
	 * afterwards by this instance reports cancellation.
	 */
	private volatile boolean cancelled;
	/**
	 * Last value passed to setStatus, and the value that broadcastError and the NOT_LOADED
	 * broadcast send.
	 */
	private volatile ErrorType status;


	public Podcast7899_PlaylistManager() {
		super("Podcast7899_PlaylistManager");
		
		// This assignment does not go through setStatus, so readStatus keeps returning the
		// previous persisted value until the first request runs.
		status = ErrorType.UNKNOWN;
	}

	/**
	 * Returns null when the stored playlist is stale, missing or unreadable, and also when the
	 * store reports cancellation or an error. An error gives ERROR_LOADING; on a cancellation the
	 * status is left as the caller set it.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist playlist = null;
		
		playlistStore = new PlaylistStore();
		if (playlistStore == null) return null;
		
		try {
			// The time is read before loading starts, so the time spent loading is not counted in
			// the playlist's age.
			long now = System.currentTimeMillis();
			playlistStore.load(this, filename);
		
			// Only use the stored playlist if loading was neither cancelled nor failed
			if (!playlistStore.isCancelled() && !playlistStore.hasError()) {
				long age = now - playlistStore.timestamp;
			
				// A maxAgeMillisecs of zero or less turns the age check off. With the one-day
				// default, a playlist saved two days ago gives an age of 172800000, which exceeds
				// 86400000, so it is STALE. A timestamp in the future gives a negative age and is
				// also treated as stale.
				if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {

					// Stored playlist is too old
					setStatus(ErrorType.STALE);
					return null;
				
				}

				playlist = playlistStore.getPlaylist(this);
				setStatus(ErrorType.FRESH);
			} else if (playlistStore.hasError()) {
				setStatus(ErrorType.ERROR_LOADING);
			}

		} catch (FileNotFoundException e) {
			
			// File not found
			setStatus(ErrorType.NOT_FOUND);
			return null;
		
		} catch (IOException e) {
			
			// Failed to load the saved playlist
			e.printStackTrace();
			setStatus(ErrorType.ERROR_LOADING);
			return null;
		}
		
		return playlist;
	}
	
	/**
	 * Returns whatever setStatus last persisted, or UNKNOWN if nothing has been written yet. The
	 * stored text must match an ErrorType constant name for valueOf to succeed.
	 */
	static ErrorType readStatus(ContextWrapper context) {
		
		ErrorType status = ErrorType.UNKNOWN;
		
		// Read status from preferences
		SharedPreferences prefs = context.getSharedPreferences(
				"net.mivorio.dev285528.app313612.Podcast7899.PlaylistManager", 
				Context.MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains("STATUS")) {
				String statusText = prefs.getString("STATUS", ErrorType.UNKNOWN.name());
				status = ErrorType.valueOf(statusText);
				return status;
			}
		}
		
		return status;

	}
	
	/**
	 * Sends the current status field, so callers call setStatus before this. A null filename or
	 * playlistId is left out of the intent rather than sent as a null extra.
	 */
	private void broadcastError(String filename, String playlistId) {
		// Send broadcast to notify UI
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("net.mivorio.dev285528.app313612.Podcast7899.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		
		broadcastIntent.putExtra("net.mivorio.dev285528.app313612.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) broadcastIntent.putExtra("net.mivorio.dev285528.app313612.PlaylistManager.extra.FILENAME", filename);
		if (playlistId != null) broadcastIntent.putExtra("net.mivorio.dev285528.app313612.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		
		sendBroadcast(broadcastIntent);
	}

	/**
	 * Sets SAVING itself, so both the SAVE action and the save that can follow an EXPAND show it.
	 * Success ends with SAVED and a PLAYLIST_SAVED broadcast; invalid input or an IOException ends
	 * with ERROR_SAVING and an ERROR broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {

		// Nothing to save or no file to save to
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(ErrorType.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
        
		setStatus(ErrorType.SAVING);
     
		playlistStore = new PlaylistStore(playlist);
		if (playlistStore == null) return;
		
		try {
			playlistStore.save(this, filename);
			setStatus(ErrorType.SAVED);

			// Send broadcast to notify UI
			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction("net.mivorio.dev285528.app313612.Podcast7899.PlaylistManager.broadcast.PLAYLIST_SAVED");
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			broadcastIntent.putExtra("net.mivorio.dev285528.app313612.PlaylistManager.extra.FILENAME", filename);
			sendBroadcast(broadcastIntent);

			
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(ErrorType.ERROR_SAVING);
			broadcastError(filename, null);
		}

	}
	
	/**
	 * commit() writes synchronously, so the persisted status is already updated when a broadcast
	 * sent right after this call arrives.
	 */
	private void setStatus(ErrorType status) {
		this.status = status;
		
		// Save status in preferences
		SharedPreferences prefs = getSharedPreferences(
				"net.mivorio.dev285528.app313612.Podcast7899.PlaylistManager", 
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putString("STATUS", status.name());
				edit.commit();
			}
		}
	}
	
	/**
	 * These checks reflect the last persisted status, not whether the service is actually running.
	 */
	static boolean isExpanding(ContextWrapper context) {
		ErrorType status = readStatus(context);
		return (status == ErrorType.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		ErrorType status = readStatus(context);
		return (status == ErrorType.LOADING || status == ErrorType.EXPANDING);
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		ErrorType status = readStatus(context);
		return (status == ErrorType.SAVING || status == ErrorType.EXPANDING);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		// A store that is saving is left alone so its write is not marked cancelled. In every
		// other state, a pending or running store is cancelled by setting its state directly.
		if (status != ErrorType.SAVING) {
			if (playlistStore != null) {
				if (playlistStore.isPending() || playlistStore.isRunning()) {
					playlistStore.state = CancelState.CANCELLED;
				}
			}
		}
		
		if (expander != null) {
			if (expander.isPending() || expander.isRunning()) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		
		if (intent != null) {
			final String action = intent.getAction();
            // When the MAX_AGE extra is missing, the age limit defaults to one day.
            if ("net.mivorio.dev285528.app313612.Podcast7899.PlaylistManager.action.LOAD".equals(action)) {
            	
            	// Set status
            	setStatus(ErrorType.LOADING);
            	
            	// Extract the files parameter
            	String filename = intent.getStringExtra("net.mivorio.dev285528.app313612.PlaylistManager.extra.FILENAME");
            	long maxAgeMillisecs = intent.getLongExtra("net.mivorio.dev285528.app313612.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
            	
            	if (filename == null || "".equals(filename)) {
            		
            		// Broadcast error
            		setStatus(ErrorType.ERROR_LOADING);
            		broadcastError(filename, null);
            	
            	} else {

            		// Load the playlist
            		Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
            		
                	// Cancellation is checked before the result, so a playlist that finished
                	// loading before a cancel arrived is discarded. The expander checked here may
                	// be left over from an earlier EXPAND.
                	if (cancelled || 
                		(playlistStore != null && 
                	     playlistStore.isCancelled()) ||
                		(expander != null &&
                		 expander.isCancelled())) {
                		
                		// Process was cancelled either through the cancelled flag or a cancelled store or expander
                		setStatus(ErrorType.CANCELLED_LOADING);
                		broadcastError(filename, null);
                		
                	} else if (playlist != null) {
                		
                		if (playlist != null) {

    	            		// Send broadcast to notify UI
    	            		Intent broadcastIntent = new Intent();
    	        			broadcastIntent.setAction("net.mivorio.dev285528.app313612.Podcast7899.PlaylistManager.broadcast.PLAYLIST_LOADED");
    	        			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

    	        			broadcastIntent.putExtra("net.mivorio.dev285528.app313612.PlaylistManager.extra.PLAYLIST", playlist);
    	        			broadcastIntent.putExtra("net.mivorio.dev285528.app313612.PlaylistManager.extra.FILENAME", filename);

	    					sendBroadcast(broadcastIntent);
                		}
                		
                		
                	} else {

                		// Could not load the file
	            		Intent broadcastIntent = new Intent();
	        			// Reached when loadPlaylist returned null without a cancellation.
	        			broadcastIntent.setAction("net.mivorio.dev285528.app313612.Podcast7899.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	        			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

	        			// The status here is the one loadPlaylist set: STALE, NOT_FOUND or
	        			// ERROR_LOADING.
	        			broadcastIntent.putExtra("net.mivorio.dev285528.app313612.PlaylistManager.extra.STATUS", status.name());
	        			broadcastIntent.putExtra("net.mivorio.dev285528.app313612.PlaylistManager.extra.FILENAME", filename);

    					sendBroadcast(broadcastIntent);

                	}

            	}

            } else if ("net.mivorio.dev285528.app313612.Podcast7899.PlaylistManager.action.EXPAND".equals(action)) {
 
            	// Set status
            	setStatus(ErrorType.EXPANDING);

            	// Extract base playlist
            	Playlist base = intent.getParcelableExtra("net.mivorio.dev285528.app313612.PlaylistManager.extra.PLAYLIST");
            	// Without a base playlist there is no id to report, so the error broadcast carries
            	// neither a filename nor a playlist id.
            	if (base != null) {
	            	String playlistId = base.getId();
	            	    	
	            	// Extract the required parameters; a missing one is 0, which names no array
	            	int filesResId = intent.getIntExtra("net.mivorio.dev285528.app313612.PlaylistManager.extra.FILES_RES_ID", 0);
	            	int titlesResId = intent.getIntExtra("net.mivorio.dev285528.app313612.PlaylistManager.extra.TITLES_RES_ID", 0);
	            	int descriptionsResId = intent.getIntExtra("net.mivorio.dev285528.app313612.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
	            	int trackTypesResId = intent.getIntExtra("net.mivorio.dev285528.app313612.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
	            	
	            	// Extract the optional parameters
	            	String filename = intent.getStringExtra("net.mivorio.dev285528.app313612.PlaylistManager.extra.FILENAME");
	            	// Saving needs both the flag and a filename other than the empty string. A
	            	// null filename passes this test, and savePlaylist then reports ERROR_SAVING
	            	// for it.
	            	boolean save = !"".equals(filename) && intent.getBooleanExtra("net.mivorio.dev285528.app313612.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
	            	
	            	Playlist playlist = null;
	            	if (cancelled) {
	            		
	            		// Process was cancelled through the cancelled flag
	                	setStatus(ErrorType.CANCELLED_EXPANDING);
	                	broadcastError(null, base.getId());
	            		
	            	} else {
		            	if (base != null) {
		                	Resources resources = getResources();
		                	if (resources != null) {
		            			expander = new PlaylistExpander(base.getId(), base.getTitle());
		                    	// Expansion runs only when all four resource ids are non-zero;
		                    	// otherwise playlist stays null and the request ends in
		                    	// ERROR_EXPANDING below.
		                    	if (expander != null && filesResId != 0 && titlesResId != 0 && descriptionsResId != 0 && trackTypesResId != 0) {
		                    		
		                    		String[] files = resources.getStringArray(filesResId);
		                    		String[] titles = resources.getStringArray(titlesResId);
		                    		String[] descriptions = resources.getStringArray(descriptionsResId);
		                    		String[] trackTypes = resources.getStringArray(trackTypesResId);
		                    		
		                    		// Expand the template
		                        	playlist = expander
		                        			.setDescription(base.getDescription())
		                        			.setAuthor(base.getAuthor())
		                        			.setImageUrl(base.getImageUrl())
		                        			.setLink(base.getLink())
		        	            			.addTracks(files, titles, descriptions, trackTypes)
		        	            			.build();
		                    	}
		                	}
		            	}
	            	}

	            	// A cancelled expander takes precedence over any playlist it may have
	            	// produced.
	            	if (expander != null && expander.isCancelled()) {

	            		// The expansion was cancelled
	                	setStatus(ErrorType.CANCELLED_EXPANDING);
	                	broadcastError(null, playlistId);

	        		} else if (playlist != null) {

	                    // The file expanded fine 
	                    setStatus(ErrorType.EXPANDED);

	            		if (playlist != null) {

	        	    		// Send broadcast to notify UI
	        	    		Intent broadcastIntent = new Intent();
	        				broadcastIntent.setAction("net.mivorio.dev285528.app313612.Podcast7899.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	        				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
	        				broadcastIntent.putExtra("net.mivorio.dev285528.app313612.PlaylistManager.extra.PLAYLIST", playlist);
	        				broadcastIntent.putExtra("net.mivorio.dev285528.app313612.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
	        				sendBroadcast(broadcastIntent);
	        				
	            		}

	            		// The save runs after the PLAYLIST_EXPANDED broadcast, so listeners get
	            		// that before any PLAYLIST_SAVED or ERROR broadcast from the save.
	            		if (save) {
	            			
	            			savePlaylist(playlist, filename);

	            		}
	        		
	            	} else if (!cancelled) {

	                    // There was an error in expanding the file
	                	setStatus(ErrorType.ERROR_EXPANDING);
	                	broadcastError(null, playlistId);
	                	
	            	}
            	} else {

            		// No base playlist to expand
            		setStatus(ErrorType.ERROR_EXPANDING);
            		broadcastError(null, null);

            	}
            	
            } else if ("net.mivorio.dev285528.app313612.Podcast7899.PlaylistManager.action.SAVE".equals(action)) {
            	
            	// Set status
            	setStatus(ErrorType.SAVING);

            	// Extract the parameters
    			Playlist playlist = intent.getParcelableExtra("net.mivorio.dev285528.app313612.PlaylistManager.extra.PLAYLIST");
            	String filename = intent.getStringExtra("net.mivorio.dev285528.app313612.PlaylistManager.extra.FILENAME");

            	// A missing playlist or filename extra reaches savePlaylist as null and ends in
            	// ERROR_SAVING there.
            	savePlaylist(playlist, filename);

            } else if ("net.mivorio.dev285528.app313612.Podcast7899.PlaylistManager.action.CANCEL".equals(action)) {
            
            }
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		if (intent != null) {
        	String action = intent.getAction();
			// This runs on the main thread while onHandleIntent may still be busy, so the flag and
			// the cancelled store or expander take effect on work already in progress. stopSelf
			// then leads to onDestroy.
			if ("net.mivorio.dev285528.app313612.Podcast7899.PlaylistManager.action.CANCEL".equals(action)) {
				
				// Set the cancelled flag
				cancelled = true;
				
				if (playlistStore != null) playlistStore.state = CancelState.CANCELLED;
				if (expander != null) expander.cancel();
				stopSelf();
			} 
		}
		
		// CANCEL intents are still passed to the superclass and queued, and their onHandleIntent
		// branch does nothing.
		return super.onStartCommand(intent, flags, startId);
	}
	
}
