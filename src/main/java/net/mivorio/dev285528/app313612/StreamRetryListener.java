/*
 * Handles the primary and backup titles read from a stream. A usable primary becomes the current
 * item's artist and resets the failure count. Otherwise a differing usable backup may be applied,
 * the failure count rises, and the retry delay replaces the normal one. Delays and the failure
 * limit depend on whether Wi-Fi is connected, and finishTitleQuery always runs last.
 */
package net.mivorio.dev285528.app313612;

final class StreamRetryListener implements UrlResolveListener {

    final AudioService service;

    StreamRetryListener(AudioService service) {
        this.service = service;
    }

    @Override
    public final void onTitlesRead(String primary, String backup) {
        boolean onWifi;
        long delayMillis;
        long retryDelayMillis;
        onWifi = ConnectionHelper.isWifiConnected(service);
        if (onWifi)
            delayMillis = AudioService.titleIntervalWifi;
        else
            delayMillis = AudioService.titleIntervalMobile;
        // The normal interval has a 10 s floor; for example, a configured 5000 ms becomes 10000
        // ms.
        if (delayMillis < 10000L)
            delayMillis = 10000L;
        // Usable means non-null, non-empty and not "unspecified" in any letter case.
        if (primary != null && !"".equals(primary) && !"unspecified".equalsIgnoreCase(primary)) {
            if (service.currentItem == null || !primary.equals(service.currentItem.getArtist())) {
                AudioItemBuilder builder = new AudioItemBuilder(service.currentItem);
                builder.artist = primary;
                service.currentItem = builder.build();
                service.updateNotification(service.buildNotification());
                service.publishMetadata();
            }
            // A usable primary value always resets the failure count, even when the item is
            // unchanged.
            AudioService.resetTitleFailures(service);
        } else {
            // The backup is applied only when usable and different from the current artist, but
            // the failure count below rises in either case.
            if (backup != null && !"".equals(backup) && !"unspecified".equalsIgnoreCase(backup) && (
                    service.currentItem == null || !backup.equals(service.currentItem.getArtist()))) {
                AudioItemBuilder builder = new AudioItemBuilder(service.currentItem);
                builder.artist = backup;
                service.currentItem = builder.build();
                service.updateNotification(service.buildNotification());
                service.publishMetadata();
            }
            service.titleFailureCount = service.titleFailureCount + 1;
            if (onWifi)
                retryDelayMillis = AudioService.titleRetryIntervalWifi;
            else
                retryDelayMillis = AudioService.titleRetryIntervalMobile;
            // Retry delays are capped at 60 s, so 90000 ms becomes 60000 ms; because this value
            // replaces delayMillis, the 10 s floor above does not apply to retries.
            if (retryDelayMillis > 60000L)
                retryDelayMillis = 60000L;
            delayMillis = retryDelayMillis;
        }
        // Any pending title task is cleared before a new one may be scheduled.
        service.clearTitleTask();
        int maxAttempts;
        if (onWifi)
            maxAttempts = AudioService.maxTitleFailuresWifi;
        else
            maxAttempts = AudioService.maxTitleFailuresMobile;
        // Queries stop being scheduled once the failure count reaches the limit for the connection
        // type, or while there is no current item to query. finishTitleQuery runs either way.
        if (service.titleFailureCount < maxAttempts && service.currentItem != null)
            service.scheduleStreamTitle(service.currentItem.getUri(), delayMillis);
        // Example: with a limit of 3, the third consecutive failure brings the count to 3 and no
        // further query is scheduled, but this call still runs.
        AudioService.finishTitleQuery(service);
    }
}
