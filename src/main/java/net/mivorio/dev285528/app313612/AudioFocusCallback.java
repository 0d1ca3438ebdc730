/*
 * Receives audio focus gains and losses, with whether ducking is allowed.
 */
package net.mivorio.dev285528.app313612;

public interface AudioFocusCallback {
    void onFocusGained();

    void onFocusLost(boolean canDuck);
}
