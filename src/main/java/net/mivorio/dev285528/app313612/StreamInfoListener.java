package net.mivorio.dev285528.app313612;

final class StreamInfoListener implements MetadataListener {

    final AudioService service;

    StreamInfoListener(AudioService service) {
        this.service = service;
    }

    @Override
    public final void onStreamInfo(ListenerStats listenerStats) {
        // The finished stats task is cleared before any new one is scheduled.
        service.clearStatsTask();
        // The empty() sentinel is compared by identity, not by value.
        if (null != listenerStats && ListenerStats.empty() != listenerStats) {
            String newUrl = listenerStats.getSongTitle();
            if (null != newUrl && !"".equals(newUrl)) {
                // The reported song title goes to the item's artist. The notification and metadata
                // are refreshed only when that value changes.
                if (null == service.currentItem || !newUrl.equals(service.currentItem.getArtist())) {
                    AudioService audioservice = service;
                    AudioItemBuilder audioitembuilder = new AudioItemBuilder(service.currentItem);
                    audioitembuilder.artist = newUrl;
                    audioservice.currentItem = audioitembuilder.build();
                    service.updateNotification(service.buildNotification());
                    service.publishMetadata();
                }
                // Polling continues at the Wi-Fi interval or the mobile interval, depending on the
                // current connection.
                long timeout;
                if (ConnectionHelper.isWifiConnected(service)) {
                    timeout = AudioService.statsIntervalWifi;
                } else {
                    timeout = AudioService.statsIntervalMobile;
                }
                service.scheduleStreamStats(service.currentItem.getUri(), timeout);
                return;
            }
        }
        // No usable stats: fall back to querying the stream title
        if (null != service.stream) {
            service.queryStreamTitle(service.stream.getUri());
        }
    }
}
