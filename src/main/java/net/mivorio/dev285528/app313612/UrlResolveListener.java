/*
 * A single-method callback, so a lambda can serve as the listener; StreamTitleTask calls it with
 * either title possibly null.
 */
package net.mivorio.dev285528.app313612;

/**
 * Receives the two candidate now-playing titles of a stream: the stream title and a fallback.
 */
public interface UrlResolveListener {
    void onTitlesRead(String primary, String backup);
}
