/*
 * Wraps a service and a url so a queryStreamStats call can be posted as a Runnable and run later,
 * on whatever thread executes it.
 */
package net.mivorio.dev285528.app313612;

final class StreamStatsRunnable implements Runnable {

    final AudioService service;
    final String url;

    StreamStatsRunnable(AudioService service, String url) {
        this.service = service;
        this.url = url;
    }

    @Override
    public final void run() {
        // Runs the stats query for the stored url when the posted callback fires.
        service.queryStreamStats(url);
    }
}
