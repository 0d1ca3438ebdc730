/*
 * Runs as a background AsyncTask for a Podcast7899 activity, walking its playlist and reconciling
 * each entry in the audio cache service. Ready flags are cleared when the cached file is
 * unreachable, queued remote entries are sent to download, stale playing or streaming states
 * become STOPPED, and the player's current entry takes the live state. The Boolean result goes to
 * onPostExecute on the UI thread. There the list adapter is refreshed only when something changed
 * and the task was not cancelled. Playlist, services and adapter are all read from the activity
 * passed in.
 */
package net.mivorio.dev285528.app313612;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Checks the playlist against the cache and player, and returns whether any cache entry changed so
 * the list is redrawn only when needed.
 */
final class Podcast7899CacheRefreshTask extends AsyncTask {
    /**
     * Read at each use; the task keeps no copy of the playlist or services.
     */
    final Podcast7899 activity;
    
    public Podcast7899CacheRefreshTask(final Podcast7899 activity) {
        this.activity = activity;
    }
    
    @Override
    protected final Object doInBackground(final Object[] params) {
        // Any path that skips the checks returns false.
        boolean changed;
        if (activity.playlist != null && activity.audioCacheService != null) {
            // Storage is checked once per pass, and the same two answers apply to every item.
            final boolean storageAvailable = StorageUtils.isExternalStorageAvailable();
            final boolean downloadAllowed = StorageUtils.isDownloadAllowed();
            if (activity.audioService != null) {
                final boolean samePlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                // isCurrent is only used together with samePlaylist, so its value does not matter
                // for a different playlist.
                final AudioItem current = samePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                // Example: a playlist of 5 items cancelled while item 2 is handled leaves items 0
                // to 2 updated and items 3 and 4 untouched.
                final int count = activity.playlist.size();
                changed = false;
                // Cancellation is checked before each item; a cancelled run stops early, and its
                // result is ignored in onPostExecute.
                for (int i = 0; i < count && !this.isCancelled(); i++) {
                    final AudioItem item = activity.playlist.getItem(i);
                    if (item != null) {
                        final String url = item.getUri();
                        final boolean isCurrent = item.isSameTrack(current);
                        if (activity.audioCacheService.hasEntry(url)) {
                            final CacheItem cacheItem = activity.audioCacheService.getItem(url);
                            // A ready entry is marked not ready when storage is unavailable or its
                            // file cannot be found.
                            if (cacheItem.isReady() && !(storageAvailable && activity.hasCachedFile(url))) {
                                activity.audioCacheService.setReady(url, false);
                                changed = true;
                            }
                            final CacheState state = cacheItem.getState();
                            // Queued entries start downloading only when downloads are allowed and
                            // the media is not local.
                            if (downloadAllowed && state == CacheState.QUEUED) {
                                if (item.isRemote() && !item.isLocal()) {
                                    activity.audioCacheService.download(item.getUri(), false, false);
                                }
                            }
                            else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !isCurrent)) {
                                activity.audioCacheService.setState(url, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The item the player is on gets its state from the live player, whether
                        // or not the cache held it before.
                        if (samePlaylist && isCurrent) {
                            // isStreaming is checked only while playing, so a paused stream is
                            // written PAUSED. A service that is neither playing nor paused leaves
                            // the entry as it is.
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.audioCacheService.setState(url, CacheState.STREAMING);
                                    changed = true;
                                }
                                else {
                                    activity.audioCacheService.setState(url, CacheState.PLAYING);
                                    changed = true;
                                }
                            }
                            else if (activity.audioService.isPaused()) {
                                activity.audioCacheService.setState(url, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            }
            else {
                // With no audio service, only the readiness check runs. No states change and no
                // downloads start.
                final int count = activity.playlist.size();
                changed = false;
                for (int i = 0; i < count && !this.isCancelled(); i++) {
                    final AudioItem item = activity.playlist.getItem(i);
                    if (item != null) {
                        final String url = item.getUri();
                        // The && chain short-circuits: getItem runs only for keys that hasEntry
                        // confirmed, and hasCachedFile only when storage is available.
                        if (activity.audioCacheService.hasEntry(url) && activity.audioCacheService.getItem(url).isReady()
                                && !(storageAvailable && activity.hasCachedFile(url))) {
                            activity.audioCacheService.setReady(url, false);
                            changed = true;
                        }
                    }
                }
            }
        }
        else {
            changed = false;
        }
        // Boxed because AsyncTask passes the result to onPostExecute as an Object.
        return new Boolean(changed);
    }
    
    @Override
    protected final void onCancelled() {
    }
    
    @Override
    protected final void onPostExecute(final Object result) {
        // Cast to Boolean and unboxed in the condition below.
        final Boolean changed = (Boolean)result;
        // A cancelled task never refreshes the list, even if it changed entries.
        if (!this.isCancelled() && changed) {
            // notifyDataSetChanged makes the list redraw its rows with the new cache flags and
            // states.
            final BaseAdapter listAdapter = (BaseAdapter)activity.getListAdapter();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }
}
