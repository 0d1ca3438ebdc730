/*
 * Repeat settings: off, the current track, or all tracks.
 */
package net.mivorio.dev285528.app313612;

enum RepeatMode {
    OFF,
    ONE_TRACK,
    ALL_TRACKS
}
