/*
 * Carries a message from RssService to the main thread, where run shows it as a long toast, using
 * the service as the context.
 */
package net.mivorio.dev285528.app313612;

import android.widget.Toast;

/** Shows a feed download's message, posted by RssService to the main thread. */
final class MessageRunnable implements Runnable {
    private final RssService service;
    private final String message;

    MessageRunnable(RssService service, String message) {
        this.service = service;
        this.message = message;
    }

    @Override
    public void run() {
        Toast.makeText(service, message, Toast.LENGTH_LONG).show();
    }
}
