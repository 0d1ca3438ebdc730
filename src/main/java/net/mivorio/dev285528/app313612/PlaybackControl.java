/*
 * Stops playback and reports whether playback is active.
 */
package net.mivorio.dev285528.app313612;

public interface PlaybackControl {
    void stop();

    boolean isPlaying();
}
