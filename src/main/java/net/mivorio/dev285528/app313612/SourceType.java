/*
 * isLive is true only for STREAM, so callers can treat live streams apart from files and assets.
 */
package net.mivorio.dev285528.app313612;

/**
 * What an AudioItem's URI names: a file (on the web or on the device), a live stream, or a file
 * in the playlist's assets folder.
 */
enum SourceType {
    URI,
    STREAM,
    ASSET;

    boolean isLive() {
        return this == STREAM;
    }
}
