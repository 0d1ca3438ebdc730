package net.mivorio.dev285528.app313612;

final class ReleaseRunnable implements Runnable {

    final AudioService service;
    final String key;

    ReleaseRunnable(AudioService service, String key) {
        this.service = service;
        this.key = key;
    }

    @Override
    public final void run() {
        // Runs the stream title query for the stored key when the posted callback fires.
        service.queryStreamTitle(key);
    }
}
