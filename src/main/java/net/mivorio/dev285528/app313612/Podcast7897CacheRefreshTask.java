/*
 * Runs as an AsyncTask: it walks the activity's playlist on a background thread and rewrites
 * entries in the audio cache service. It clears the ready flag of entries whose cached file is
 * unreachable, starts downloads of queued remote entries, resets stale playing or streaming
 * states, and copies the live player state onto the current entry. doInBackground returns a
 * boolean. onPostExecute receives it on the UI thread and calls notifyDataSetChanged on the list
 * adapter only when it is true. All state lives on the Podcast7897 instance passed to the
 * constructor.
 */
package net.mivorio.dev285528.app313612;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that brings each playlist entry's cache flags and state in line with the storage
 * and playback service. It returns whether anything changed, so the list is redrawn only when
 * needed.
 */
final class Podcast7897CacheRefreshTask extends AsyncTask {
    /**
     * Source of the playlist, both services and the list adapter. Its fields are read at each use,
     * not copied when the task starts.
     */
    private final Podcast7897 podcast;

    public Podcast7897CacheRefreshTask(Podcast7897 podcast) {
        this.podcast = podcast;
    }

    // Brings the cache states of the playlist items in line with the storage and playback state.
    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed = false;
        // With no playlist or no cache service, nothing is checked and false is returned.
        if (podcast.playlist != null && podcast.audioCacheService != null) {
            // Storage is checked once per pass, before any loop, so every item is judged against
            // the same two answers.
            final boolean storageAvailable = StorageUtils.isExternalStorageAvailable();
            final boolean downloadAllowed = StorageUtils.isDownloadAllowed();
            if (podcast.audioService != null) {
                // isLoaded means the service holds this playlist. Otherwise current is the empty
                // item, so no entry counts as current.
                final boolean isLoaded = podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist());
                final AudioItem current = isLoaded ? podcast.audioService.getCurrentItem() : AudioItem.empty();
                // The count is taken once before the loop. An index whose getItem returns null is
                // skipped by the check below.
                final int size = podcast.playlist.size();
                for (int i = 0; i < size; i++) {
                    // Cancellation is checked per item and stops the loop early. Changes already
                    // written stay in place.
                    if (isCancelled()) {
                        break;
                    }
                    final AudioItem playlistItem = podcast.playlist.getItem(i);
                    if (playlistItem != null) {
                        final String key = playlistItem.getUri();
                        // isCurrent is acted on only together with isLoaded below.
                        final boolean isCurrent = playlistItem.isSameTrack(current);
                        if (podcast.audioCacheService.hasEntry(key)) {
                            // getItem is called only after hasEntry returned true for this key.
                            final CacheItem cacheItem = podcast.audioCacheService.getItem(key);
                            final boolean isReady = cacheItem.isReady();
                            if (isReady) {
                                // A ready entry stays ready only while storage is readable and its
                                // file is there.
                                final boolean shouldBeReady = storageAvailable && Podcast7897.isCachedFileAvailable(podcast, key);
                                if (!shouldBeReady) {
                                    changed = true;
                                    podcast.audioCacheService.setReady(key, false);
                                }
                            }
                            // State comes from the CacheItem fetched above. The QUEUED case and
                            // the PLAYING/STREAMING case exclude each other, so one entry either
                            // downloads or is stopped, not both.
                            final CacheState state = cacheItem.getState();
                            // When storage is writable, a queued remote entry is downloaded. This
                            // does not set changed.
                            if (downloadAllowed && state == CacheState.QUEUED) {
                                // Only items that are remote and not local are downloaded. Both
                                // boolean flags passed to download are false here.
                                if (playlistItem.isRemote() && !playlistItem.isLocal()) {
                                    podcast.audioCacheService.download(playlistItem.getUri(), false, false);
                                }
                            } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                                // PLAYING or STREAMING on any entry other than the loaded current
                                // one is reset to STOPPED.
                                if (!isLoaded || !isCurrent) {
                                    // Example: item 3 is cached as STREAMING while the service is
                                    // on item 5 of this playlist. isCurrent is false, so item 3 is
                                    // written STOPPED and changed becomes true.
                                    changed = true;
                                    podcast.audioCacheService.setState(key, CacheState.STOPPED);
                                }
                            }
                        }
                        // The loaded current entry gets its live state even when it is not cached.
                        // changed is set even if the state was already the same, and a stopped
                        // service leaves the entry untouched.
                        if (isLoaded && isCurrent) {
                            if (podcast.audioService.isPlaying()) {
                                // isStreaming is consulted only while playing, so a paused stream
                                // is written PAUSED rather than STREAMING.
                                if (podcast.audioService.isStreaming()) {
                                    changed = true;
                                    podcast.audioCacheService.setState(key, CacheState.STREAMING);
                                } else {
                                    changed = true;
                                    podcast.audioCacheService.setState(key, CacheState.PLAYING);
                                }
                            } else if (podcast.audioService.isPaused()) {
                                changed = true;
                                podcast.audioCacheService.setState(key, CacheState.PAUSED);
                            }
                        }
                    }
                }
            } else {
                // Without a playback service, only the ready flag is checked.
                final int size = podcast.playlist.size();
                // Cancellation and null items are handled as in the loop above.
                for (int i = 0; i < size; i++) {
                    if (isCancelled()) {
                        break;
                    }
                    final AudioItem playlistItem = podcast.playlist.getItem(i);
                    if (playlistItem != null) {
                        final String key = playlistItem.getUri();
                        if (podcast.audioCacheService.hasEntry(key)) {
                            boolean isReady = podcast.audioCacheService.getItem(key).isReady();
                            if (isReady) {
                                final boolean shouldBeReady = storageAvailable && Podcast7897.isCachedFileAvailable(podcast, key);
                                if (!shouldBeReady) {
                                    changed = true;
                                    podcast.audioCacheService.setReady(key, false);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Autoboxed to Boolean for AsyncTask's Object result, which onPostExecute casts back.
        return changed;
    }

    @Override
    protected final void onPostExecute(Object result) {
        // The result is the Boolean returned by doInBackground.
        boolean changed = (boolean) result;
        // A cancelled task never notifies the adapter.
        if (!isCancelled()) {
            if (changed) {
                final BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
                if (adapter != null) {
                    // The adapter redraws its rows, reading the ready flags and states written in
                    // doInBackground.
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    protected final void onCancelled() {
    }
}
