/*
 * Playback lifecycle: stopped, preparing, playing, paused.
 */
package net.mivorio.dev285528.app313612;

enum PlaybackState {
    Stopped,
    Preparing,
    Playing,
    Paused
}
