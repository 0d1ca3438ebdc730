/*
 * Handles a stream stats result. A non-empty song title becomes the current item's artist, then
 * the next stats query is scheduled with an interval chosen by connection type. Missing stats or
 * an empty title fall back to a title query on the service's stream, if one is set. The pending
 * stats task is cleared first in every case.
 */
package net.mivorio.dev285528.app313612;

final class StreamInfoListener implements MetadataListener {

    final AudioService service;

    StreamInfoListener(AudioService service) {
        this.service = service;
    }

    @Override
    public final void onStreamInfo(ListenerStats listenerStats) {
        service.clearStatsTask();
        if (null != listenerStats && ListenerStats.empty() != listenerStats) {
            String songTitle = listenerStats.getSongTitle();
            if (null != songTitle && !"".equals(songTitle)) {
                // The reported song title goes to the item's artist. The notification and metadata
                // are refreshed only when that value changes.
                if (null == service.currentItem || !songTitle.equals(service.currentItem.getArtist())) {
                    AudioItemBuilder builder = new AudioItemBuilder(service.currentItem);
                    builder.artist = songTitle;
                    service.currentItem = builder.build();
                    service.updateNotification(service.buildNotification());
                    service.publishMetadata();
                }
                // Separate Wi-Fi and mobile intervals; the Wi-Fi check is made again each time
                // stats arrive.
                long delayMillis;
                if (ConnectionHelper.isWifiConnected(service)) {
                    delayMillis = AudioService.statsIntervalWifi;
                } else {
                    delayMillis = AudioService.statsIntervalMobile;
                }
                // Uses currentItem after any rebuild above, so the next query targets the item now
                // playing.
                service.scheduleStreamStats(service.currentItem.getUri(), delayMillis);
                return;
            }
        }
        // No usable stats: fall back to querying the stream title
        if (null != service.stream) {
            service.queryStreamTitle(service.stream.getUri());
        }
    }
}
