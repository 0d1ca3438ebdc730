/*
 * Lists the cache states of an episode, each tied to a string resource that getLabel resolves
 * through the given Context, so the labels follow the app's current language.
 */
package net.mivorio.dev285528.app313612;

import android.content.Context;

/**
 * State of an episode in the audio cache, shown as its label in the list rows and on the episode
 * screens. name() and valueOf() carry it in the STATUS_CHANGE broadcast.
 */
public enum CacheState {
    NONE(R.string.cache_state_none),
    READY(R.string.cache_state_ready),
    QUEUED(R.string.cache_state_queued),
    DOWNLOADING(R.string.cache_state_downloading),
    DOWNLOADED(R.string.cache_state_downloaded),
    PLAYING(R.string.cache_state_playing),
    PAUSED(R.string.cache_state_paused),
    STOPPED(R.string.cache_state_stopped),
    STREAMING(R.string.cache_state_streaming),
    CANCELLED(R.string.cache_state_cancelled),
    ERROR(R.string.cache_state_error);

    private final int label;

    CacheState(int label) {
        this.label = label;
    }

    /**
     * Renaming a constant changes the name sent in broadcasts and parcels, where valueOf then
     * throws for a name it does not know.
     */
    public String getLabel(Context context) {
        return context.getString(label);
    }
}
