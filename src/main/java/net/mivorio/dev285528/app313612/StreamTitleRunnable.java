/*
 * Wraps a service and a url so a queryStreamTitle call can be posted as a Runnable and run later,
 * on whatever thread executes it.
 */
package net.mivorio.dev285528.app313612;

final class StreamTitleRunnable implements Runnable {

    final AudioService service;
    final String url;

    StreamTitleRunnable(AudioService service, String url) {
        this.service = service;
        this.url = url;
    }

    @Override
    public final void run() {
        // Runs the stream title query for the stored url when the posted callback fires.
        service.queryStreamTitle(url);
    }
}
