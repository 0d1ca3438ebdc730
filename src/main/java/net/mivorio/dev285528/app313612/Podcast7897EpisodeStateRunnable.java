/*
 * Recomputes the episode's status and download menu through the receiver's episode field. The
 * status comes from the audio service when it is playing or paused, and from the cache service
 * otherwise.
 */
package net.mivorio.dev285528.app313612;

final class Podcast7897EpisodeStateRunnable implements Runnable {
    /**
     * Only the receiver's episode field is used. No method of the receiver is called.
     */
    private final Podcast7897_Episode$AudioCacheServiceReceiver receiver;

    Podcast7897EpisodeStateRunnable(Podcast7897_Episode$AudioCacheServiceReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        // Live service state wins over the cache. Playing and paused come from the service, and
        // otherwise the cached state for the current file is used.
        if (receiver.episode.audioService != null) {
            if (receiver.episode.audioService.isPlaying()) {
                receiver.episode.setStatus(CacheState.PLAYING);
            } else if (receiver.episode.audioService.isPaused()) {
                receiver.episode.setStatus(CacheState.PAUSED);
            } else if (receiver.episode.cacheService != null) {
                // Example: the service is bound but stopped, so the cached state for
                // getCurrentFileUri() is shown. If the cache service is also unbound, the status
                // is left as it was.
                receiver.episode.setStatus(receiver.episode.cacheService.getState(receiver.episode.getCurrentFileUri()));
            }
        } else if (receiver.episode.cacheService != null) {
            receiver.episode.setStatus(receiver.episode.cacheService.getState(receiver.episode.getCurrentFileUri()));
        }
        // Runs even when neither service is bound.
        receiver.episode.updateDownloadMenu();
    }
}
