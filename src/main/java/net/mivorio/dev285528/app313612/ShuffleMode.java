/*
 * Playback order: through the list in sequence, or shuffled.
 */
package net.mivorio.dev285528.app313612;

enum ShuffleMode {
    SEQUENTIAL,
    SHUFFLE
}
