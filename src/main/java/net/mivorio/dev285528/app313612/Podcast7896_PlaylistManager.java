/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread and
 * reports each outcome by broadcast. Every step records a status through setStatus, which keeps it
 * in a field and in a private preferences file, so the static readers can tell other components
 * whether a load, expand or save is under way. A LOAD reads a saved playlist through PlaylistStore
 * and checks its age. An EXPAND builds a full playlist from a base playlist and four string-array
 * resources through PlaylistExpander, and may then save it. A SAVE writes a given playlist, and a
 * CANCEL is caught in onStartCommand on the calling thread, which flags the service, store and
 * expander so the worker can stop early.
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

public class Podcast7896_PlaylistManager extends IntentService {
	/**
	 * Set by a CANCEL in onStartCommand on the main thread and read by the worker thread, hence
	 * volatile; once set it stays true for this instance.
	 */
	private volatile boolean cancelled;
	/**
	 * Store of the current or last load or save, replaced for each operation; onStartCommand and
	 * onDestroy reach it from the main thread to cancel it.
	 */
	private volatile PlaylistStore store;
	/**
	 * Expander from the most recent EXPAND; it stays set after that request ends, so later
	 * isCancelled checks still see it.
	 */
	private volatile PlaylistExpander expander;

	/**
	 * In-memory copy of the last status given to setStatus; broadcastError and the not-loaded
	 * broadcast read it, so setStatus must be called before them.
	 */
	private volatile ErrorType status;

	public Podcast7896_PlaylistManager() {
		// The name given to super names the worker thread that runs onHandleIntent.
		super("Podcast7896_PlaylistManager");
		// Until the first setStatus the field holds UNKNOWN, the same value readStatus returns
		// when nothing has been stored.
		status = ErrorType.UNKNOWN;
	}

	/**
	 * Returns null unless a saved playlist was read and is fresh enough. A cancelled read leaves
	 * the status unchanged; a file the store cannot read gives ERROR_LOADING. Example: with maxAge
	 * 86400000, a save made 25 hours ago gives age 90000000, so the status becomes STALE.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist list = null;
		store = new PlaylistStore();
		if (store != null) {
			try {
				// The clock is read before the load, so the age is measured from when the request
				// started, not from when reading ended.
				long now = System.currentTimeMillis();
				store.load(this, filename);
				if (store.isCancelled() || store.hasError()) {
					if (store.hasError()) {
						setStatus(ErrorType.ERROR_LOADING);
					}
				} else {
					long age = now - store.timestamp;
					// A maxAge of 0 or less turns the check off, so a file of any age is accepted;
					// with maxAge 3600000, a timestamp ten minutes ahead of now gives a negative
					// age and is STALE as well.
					if (maxAge > 0 && (age < 0 || age > maxAge)) {
						// saved playlist is too old
						setStatus(ErrorType.STALE);
					} else {
						// load the playlist
						list = store.getPlaylist(this);
						setStatus(ErrorType.FRESH);
					}
				}
			} catch (FileNotFoundException e) {
				// FileNotFoundException is a subclass of IOException, so this catch must stay
				// first for a missing file to give NOT_FOUND rather than ERROR_LOADING.
				setStatus(ErrorType.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(ErrorType.ERROR_LOADING);
			}
		}
		return list;
	}
	
	/**
	 * Reads the status setStatus saved, from any context and without a service instance; the
	 * preferences file name and STATUS key must match those in setStatus. A stored name that is
	 * not an ErrorType constant makes valueOf throw IllegalArgumentException.
	 */
	static ErrorType readStatus(ContextWrapper cw) {
		ErrorType status = ErrorType.UNKNOWN;
		// get the status if any
		SharedPreferences sp = cw.getSharedPreferences("net.mivorio.dev285528.app313612.Podcast7896.PlaylistManager", Context.MODE_PRIVATE);
		if (sp != null) {
			if (sp.contains("STATUS")) {
				String statusStr = sp.getString("STATUS",
						ErrorType.UNKNOWN.name());
				status = ErrorType.valueOf(statusStr);
			}
		}
		return status;
	}

	/**
	 * The STATUS extra is the current status name, and filename and playlist id are added only
	 * when not null, so receivers must expect either to be absent.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent bintent = new Intent();
		bintent.setAction("net.mivorio.dev285528.app313612.Podcast7896.PlaylistManager.broadcast.ERROR");
		bintent.addCategory(Intent.CATEGORY_DEFAULT);
		bintent.putExtra("net.mivorio.dev285528.app313612.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			bintent.putExtra("net.mivorio.dev285528.app313612.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			bintent.putExtra("net.mivorio.dev285528.app313612.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(bintent);
	}

	/**
	 * Writes the list through a new PlaylistStore and broadcasts PLAYLIST_SAVED. A null list, a
	 * null or empty filename, or an IOException from save each leave error true and end in
	 * ERROR_SAVING plus one ERROR broadcast carrying the filename if there is one.
	 */
	private void savePlaylist(Playlist list, String filename) {
		boolean error = true;
		if (list != null && filename != null && !("").equals(filename)) {
			setStatus(ErrorType.SAVING);
			store = new PlaylistStore(list);
			if (store != null) {
				try {
					store.save(this, filename);
					// Cleared only after save returns, so an exception skips both the SAVED status
					// and the broadcast.
					error = false;
					setStatus(ErrorType.SAVED);
					// broadcast a message that we've saved the playlist
					Intent bintent = new Intent();
					bintent.setAction("net.mivorio.dev285528.app313612.Podcast7896.PlaylistManager.broadcast.PLAYLIST_SAVED");
					bintent.addCategory(Intent.CATEGORY_DEFAULT);
					bintent.putExtra("net.mivorio.dev285528.app313612.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(bintent);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		if (error) {
			setStatus(ErrorType.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * Each call overwrites the single STATUS entry and writes it with commit, which is
	 * synchronous, so the static readers see the new value once this returns.
	 */
	private void setStatus(ErrorType status) {
		this.status = status;
		// save the status to shared preferences
		SharedPreferences sp = getSharedPreferences(
				"net.mivorio.dev285528.app313612.Podcast7896.PlaylistManager", Context.MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor spe = sp.edit();
			if (spe != null) {
				spe.putString("STATUS", status.name());
				spe.commit();
			}
		}
	}

	static boolean isExpanding(ContextWrapper cw) {
		ErrorType status = readStatus(cw);
		return status == ErrorType.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper cw) {
		ErrorType status = readStatus(cw);
		return (status == ErrorType.LOADING)
				|| (status == ErrorType.EXPANDING);
	}

	/**
	 * SAVING is set both by the SAVE action and by a save that follows an EXPAND.
	 */
	static boolean isSavingOrExpanding(ContextWrapper cw) {
		ErrorType status = readStatus(cw);
		return (status == ErrorType.SAVING)
				|| (status == ErrorType.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// stop loading the playlist, but never interrupt a save
		if (status != ErrorType.SAVING && store != null) {
			if (store.isPending() || store.isRunning()) {
				store.state = CancelState.CANCELLED;
			}
		}
		// The expander is cancelled whatever the status.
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
			String action = intent.getAction();
			if ("net.mivorio.dev285528.app313612.Podcast7896.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(ErrorType.LOADING);

				String filename = intent.getStringExtra("net.mivorio.dev285528.app313612.PlaylistManager.extra.FILENAME");
				long maxAge = intent.getLongExtra("net.mivorio.dev285528.app313612.PlaylistManager.extra.MAX_AGE_MILLISECS",
						DateUtils.DAY_IN_MILLIS);
				// A null or empty filename fails before any store is made; when it is null the
				// ERROR broadcast carries no filename.
				if (filename == null || ("").equals(filename)) {
					setStatus(ErrorType.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					// load a playlist
					Playlist list = loadPlaylist(filename, maxAge);
					// Cancel is checked only after the load returns, through the service flag, the
					// store or an expander left from an earlier EXPAND; any of them gives
					// CANCELLED_LOADING and drops a list that may have been read.
					if (cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(ErrorType.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						if (list != null) {
							// we load a playlist successfully
							if (list != null) {
								// broadcast a message that we've loaded the
								// playlist
								Intent bintent = new Intent();
								bintent.setAction("net.mivorio.dev285528.app313612.Podcast7896.PlaylistManager.broadcast.PLAYLIST_LOADED");
								bintent.addCategory(Intent.CATEGORY_DEFAULT);
								bintent.putExtra("net.mivorio.dev285528.app313612.PlaylistManager.extra.PLAYLIST", list);
								// also add the filename
								bintent.putExtra("net.mivorio.dev285528.app313612.PlaylistManager.extra.FILENAME", filename);
								sendBroadcast(bintent);
							}

						} else {
							// we couldn't load a playlist

							// broadcast a message that the playlist wasn't
							// loaded
							Intent bintent = new Intent();
							bintent.setAction("net.mivorio.dev285528.app313612.Podcast7896.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							bintent.addCategory(Intent.CATEGORY_DEFAULT);
							// The status here is STALE, NOT_FOUND or ERROR_LOADING.
							bintent.putExtra("net.mivorio.dev285528.app313612.PlaylistManager.extra.STATUS", status.name());
							bintent.putExtra("net.mivorio.dev285528.app313612.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(bintent);
						}
					}

				}
				
			} else if ("net.mivorio.dev285528.app313612.Podcast7896.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(ErrorType.EXPANDING);

				// Without a base playlist nothing is built, and the final else reports
				// ERROR_EXPANDING with neither filename nor id.
				Playlist base = intent.getParcelableExtra("net.mivorio.dev285528.app313612.PlaylistManager.extra.PLAYLIST");
				if (base != null) {
					String id = base.getId();
					// Missing resource ids default to 0, which names no array: the list stays null
					// and ERROR_EXPANDING is reported.
					int filesId = intent.getIntExtra("net.mivorio.dev285528.app313612.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesId = intent.getIntExtra("net.mivorio.dev285528.app313612.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsId = intent.getIntExtra("net.mivorio.dev285528.app313612.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesId = intent.getIntExtra("net.mivorio.dev285528.app313612.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent.getStringExtra("net.mivorio.dev285528.app313612.PlaylistManager.extra.FILENAME");
					boolean save = false;
					// A null filename passes this test, so SAVE_AFTER_EXPANDING can still be true;
					// savePlaylist then rejects the null name and reports ERROR_SAVING.
					if (!("").equals(filename)) {
						save = intent.getBooleanExtra("net.mivorio.dev285528.app313612.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					}
					Playlist list = null;
					// When the flag is already set no expander is built, and the list stays null,
					// so the ERROR_EXPANDING branch below is skipped by its !cancelled test.
					if (cancelled) {
						setStatus(ErrorType.CANCELLED_EXPANDING);
						broadcastError(null, base.getId());
					} else if (base != null) {
						// expand the specified playlist
						Resources res = getResources();
						if (res != null) {
							// build the expander object and then expand
							expander = new PlaylistExpander(base.getId(), base.getTitle());
							// All four resource ids must be non-zero, since the four arrays are
							// passed to addTracks together.
							if (expander != null && filesId != 0 && titlesId != 0 && descriptionsId != 0 && trackTypesId != 0) {
								String[] files = res.getStringArray(filesId);
								String[] titles = res.getStringArray(titlesId);
								String[] descriptions = res.getStringArray(descriptionsId);
								String[] trackTypes = res.getStringArray(trackTypesId);
								list = expander.setDescription(base.getDescription()).setAuthor(base.getAuthor())
										.setImageUrl(base.getImageUrl()).setCategory(base.getCategory())
										.addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}

					// A cancel during the build outweighs any list build returned.
					if (expander != null && expander.isCancelled()) {
						setStatus(ErrorType.CANCELLED_EXPANDING);
						broadcastError(null, id);
					} else {
						if (list != null) {
							setStatus(ErrorType.EXPANDED);

							if (list != null) {
								// broadcast a message that we've expanded the
								// playlist
								Intent bintent = new Intent();
								bintent.setAction("net.mivorio.dev285528.app313612.Podcast7896.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
								bintent.addCategory(Intent.CATEGORY_DEFAULT);
								bintent.putExtra("net.mivorio.dev285528.app313612.PlaylistManager.extra.PLAYLIST", list);
								// also add the id so we can tell which was
								// expanded
								bintent.putExtra("net.mivorio.dev285528.app313612.PlaylistManager.extra.PLAYLIST_ID", list.getId());
								sendBroadcast(bintent);
							}
							
							// See if we need to save
							if (save) {
								savePlaylist(list, filename);
							}
						} else if (!cancelled) {
							setStatus(ErrorType.ERROR_EXPANDING);
							broadcastError(null, id);
						}
					}
				} else {
					setStatus(ErrorType.ERROR_EXPANDING);
					broadcastError(null, null);
				}
				
			} else if ("net.mivorio.dev285528.app313612.Podcast7896.PlaylistManager.action.SAVE".equals(action)) {
				// SAVING is set here and again inside savePlaylist; onDestroy does not cancel the
				// store while this status holds.
				setStatus(ErrorType.SAVING);

				Playlist list = intent.getParcelableExtra("net.mivorio.dev285528.app313612.PlaylistManager.extra.PLAYLIST");
				String filename = intent.getStringExtra("net.mivorio.dev285528.app313612.PlaylistManager.extra.FILENAME");
				// A missing playlist or filename extra arrives as null and ends in ERROR_SAVING.
				savePlaylist(list, filename);
				
			} else if ("net.mivorio.dev285528.app313612.Podcast7896.PlaylistManager.action.CANCEL".equals(action)) {
				// nothing to do; cancelling is handled in onStartCommand
			}
		}
	}

    @Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if ("net.mivorio.dev285528.app313612.Podcast7896.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				// cancel the loading/saving/expanding
				if (store != null) {
					store.state = CancelState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// stopSelf leads to onDestroy, which applies its own cancel rules to the store and
				// expander.
				stopSelf();
			}
		}
		// The CANCEL intent is still passed on and queued, so onHandleIntent later receives it and
		// does nothing.
		return super.onStartCommand(intent, flags, startId);
	}
}
