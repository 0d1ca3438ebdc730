/*
 * Audio focus conditions: none without ducking, none with ducking, or focused.
 */
package net.mivorio.dev285528.app313612;

enum AudioFocusState {
    NoFocusNoDuck,
    NoFocusCanDuck,
    Focused
}
