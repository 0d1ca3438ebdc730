/*
 * A MediaPlayer subclass that adds one capability query based on the loaded source's duration.
 */
package net.mivorio.dev285528.app313612;

import android.media.MediaPlayer;

/**
 * The service's media player, which also tells what the loaded source allows.
 */
final class PlayerController extends MediaPlayer {

    /**
     * Only a prepared source with a known length can seek; a live stream has none.
     */
    final boolean supports(PlayerCapability capability) {
        // Any capability other than SEEK_TO always gives false, and SEEK_TO gives false whenever
        // getDuration is zero or negative.
        return capability == PlayerCapability.SEEK_TO && getDuration() > 0;
    }
}
