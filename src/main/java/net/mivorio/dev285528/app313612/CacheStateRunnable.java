/*
 * Refreshes an episode's status text from its audio service and cache, then refreshes its download
 * items. The service's playing or paused state takes precedence; otherwise the cache state for the
 * episode's current URL is shown.
 */
package net.mivorio.dev285528.app313612;

final class CacheStateRunnable implements Runnable {
    final Podcast7899_Episode$AudioCacheServiceReceiver receiver;
    
    CacheStateRunnable(final Podcast7899_Episode$AudioCacheServiceReceiver receiver) {
        this.receiver = receiver;
    }
    
    @Override
    public final void run() {
        // If a service exists but is neither playing nor paused and there is no cache, the status
        // text is left unchanged.
        if (receiver.episode.audioService != null) {
            if (receiver.episode.audioService.isPlaying()) {
                receiver.episode.setStatusText(CacheState.PLAYING);
            }
            else if (receiver.episode.audioService.isPaused()) {
                receiver.episode.setStatusText(CacheState.PAUSED);
            }
            else if (receiver.episode.audioCache != null) {
                receiver.episode.setStatusText(receiver.episode.audioCache.getState(receiver.episode.getCurrentUrl()));
            }
        }
        else if (receiver.episode.audioCache != null) {
            receiver.episode.setStatusText(receiver.episode.audioCache.getState(receiver.episode.getCurrentUrl()));
        }
        receiver.episode.updateDownloadItems();
    }
}
