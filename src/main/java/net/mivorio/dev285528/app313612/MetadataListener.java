/*
 * Callback that a stream-server reader calls with each ListenerStats it obtains.
 */
package net.mivorio.dev285528.app313612;

/**
 * Receives the statistics read from a stream server.
 */
public interface MetadataListener {
    void onStreamInfo(ListenerStats stats);
}
