/*
 * Runnable that calls runPendingStart on its AudioService each time it runs.
 */
package net.mivorio.dev285528.app313612;

final class PendingStartRunnable implements Runnable {

    final AudioService service;

    PendingStartRunnable(AudioService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        service.runPendingStart();
    }
}
