package net.mivorio.dev285528.app313612;

final class PlayUrlRunnable implements Runnable {

    final AudioService service;
    final String url;

    PlayUrlRunnable(AudioService service, String url) {
        this.service = service;
        this.url = url;
    }

    @Override
    public final void run() {
        // Runs the stats query for the stored url when the posted callback fires.
        service.queryStreamStats(url);
    }
}
