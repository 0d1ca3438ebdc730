/*
 * Wraps AudioService.publishPosition as a Runnable so a timer or handler can drive it; it holds
 * the service and no other state.
 */
package net.mivorio.dev285528.app313612;

final class PositionRunnable implements Runnable {

    final AudioService service;

    PositionRunnable(AudioService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        // Broadcasts the playing position each time the service's timer fires.
        service.publishPosition();
    }
}
