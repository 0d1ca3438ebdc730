package net.mivorio.dev285528.app313612;

final class StreamRetryListener implements UrlResolveListener {

    final AudioService service;

    StreamRetryListener(AudioService service) {
        this.service = service;
    }

    @Override
    public final void onUrlResolved(String primary, String backup) {
        boolean isLocal;
        long timeoutMillis;
        long timeoutMillis2;
        isLocal = ConnectionHelper.isWifiConnected(service);
        // The delay before the next title query depends on the connection and is raised to at
        // least 10 seconds.
        if (isLocal)
            timeoutMillis = AudioService.titleIntervalWifi;
        else
            timeoutMillis = AudioService.titleIntervalMobile;
        if (timeoutMillis < 10000L)
            timeoutMillis = 10000L;
        // A primary value that is empty or "unspecified" (in any case) counts as no result.
        if (primary != null && !"".equals(primary) && !"unspecified".equalsIgnoreCase(primary)) {
            if (service.currentItem == null || !primary.equals(service.currentItem.getArtist())) {
                AudioService audioservice = service;
                AudioItemBuilder audioitembuilder = new AudioItemBuilder(service.currentItem);
                audioitembuilder.artist = primary;
                audioservice.currentItem = audioitembuilder.build();
                service.updateNotification(service.buildNotification());
                service.publishMetadata();
            }
            // A usable primary value always triggers a playback retry, even when the item is
            // unchanged.
            AudioService.retryPlayback(service);
        } else {
            if (backup != null && !"".equals(backup) && !"unspecified".equalsIgnoreCase(backup) && (
                    service.currentItem == null || !backup.equals(service.currentItem.getArtist()))) {
                AudioService audioservice1 = service;
                AudioItemBuilder audioitembuilder1 = new AudioItemBuilder(service.currentItem);
                audioitembuilder1.artist = backup;
                audioservice1.currentItem = audioitembuilder1.build();
                service.updateNotification(service.buildNotification());
                service.publishMetadata();
            }
            // Each missing primary counts as one failure. The retry delay is capped at 60 seconds,
            // so a 90000 ms interval becomes 60000 ms.
            service.titleFailureCount = service.titleFailureCount + 1;
            if (isLocal)
                timeoutMillis2 = AudioService.titleRetryIntervalWifi;
            else
                timeoutMillis2 = AudioService.titleRetryIntervalMobile;
            if (timeoutMillis2 > 60000L)
                timeoutMillis2 = 60000L;
            timeoutMillis = timeoutMillis2;
        }
        service.clearTitleTask();
        int maxAttempts;
        if (isLocal)
            maxAttempts = AudioService.maxTitleFailuresWifi;
        else
            maxAttempts = AudioService.maxTitleFailuresMobile;
        // Queries stop being scheduled once the failure count reaches the limit for the connection
        // type, or while there is no current item to query. finishRetry runs either way.
        if (service.titleFailureCount < maxAttempts && service.currentItem != null)
            service.scheduleStreamTitle(service.currentItem.getUri(), timeoutMillis);
        AudioService.finishRetry(service);
    }
}
