/*
 * A two-value tag passed along with a track change; it carries no data of its own.
 */
package net.mivorio.dev285528.app313612;

/** Why the playlist moves on: the user asked (MANUAL), or the track ended (AUTOMATIC). */
enum TrackAdvance {
    MANUAL,
    AUTOMATIC
}
