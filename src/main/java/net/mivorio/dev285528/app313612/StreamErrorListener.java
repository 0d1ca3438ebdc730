/*
 * Reacts to stream stats after a playback problem. An offline stream shows the offline error. An
 * online stream that has not yet been retried gets a restart posted 100 ms later, with the player
 * reset and marked Stopped. Otherwise, or with missing stats, the generic access error is shown.
 */
package net.mivorio.dev285528.app313612;

final class StreamErrorListener implements MetadataListener {

    final AudioService service;

    StreamErrorListener(AudioService service) {
        this.service = service;
    }

    @Override
    public final void onStreamInfo(ListenerStats listenerStats) {
        // Identity comparison: only the exact ListenerStats.empty() instance counts as empty.
        if (listenerStats != null && ListenerStats.empty() != listenerStats) {
            if (!listenerStats.isOnline()) {
                AudioService.showError(service, service.getString(R.string.shoutcast_stream_offline));
            } else if (!service.retried) {
                // The restart is posted before the reset below, but its 100 ms delay keeps it from
                // running before the reset and the stop notification.
                service.handler.postDelayed(service.restartRunnable, 100L);
                service.player.reset();
                service.playbackState = PlaybackState.Stopped;
                AudioService.notifyStopped(service);
            } else {
                AudioService.showError(service, service.getString(R.string.error_accessing_audio_file));
            }
        } else {
            AudioService.showError(service, service.getString(R.string.error_accessing_audio_file));
        }
    }
}
