/*
 * An enum with exactly two constants, so a switch over it needs only these two cases.
 */
package net.mivorio.dev285528.app313612;

/** How an episode plays by default (PodcastPreferences, DEFAULT_PLAY_MODE): streamed, or downloaded first. */
public enum PlayMode {
    STREAM,
    DOWNLOAD_AND_PLAY
}
