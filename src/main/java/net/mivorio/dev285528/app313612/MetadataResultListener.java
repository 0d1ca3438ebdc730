/*
 * Applies loaded StationInfo to the service: the current item is rebuilt with the info's artist,
 * then the notification and published metadata are refreshed. finishMetadata runs whether or not
 * anything was applied.
 */
package net.mivorio.dev285528.app313612;

final class MetadataResultListener implements InfoCallbackListener {

    final AudioService service;

    MetadataResultListener(AudioService service) {
        this.service = service;
    }

    @Override
    public final void onMetadataLoaded(StationInfo stationInfo) {
        // Compared by identity, so only the exact StationInfo.empty() instance counts as empty.
        if (stationInfo != null && stationInfo != StationInfo.empty()) {
            AudioItemBuilder builder = new AudioItemBuilder(service.currentItem);
            // The artist from the loaded info goes to the item's artist.
            builder.artist = stationInfo.getArtist();
            service.currentItem = builder.build();
            service.updateNotification(service.buildNotification());
            service.publishMetadata();
        }
        AudioService.finishMetadata(service);
    }
}
