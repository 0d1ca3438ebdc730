/*
 * Callback that receives a StationInfo once a track's tags are read.
 */
package net.mivorio.dev285528.app313612;

/**
 * Receives the tags read from a track.
 */
public interface InfoCallbackListener {
    void onMetadataLoaded(StationInfo info);
}
