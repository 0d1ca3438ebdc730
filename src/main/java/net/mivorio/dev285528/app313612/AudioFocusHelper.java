/*
 * Wraps AudioManager focus requests on the music stream and passes focus changes on to an
 * AudioFocusCallback as gain or loss calls.
 */
package net.mivorio.dev285528.app313612;

import android.content.Context;
import android.media.AudioManager;

public final class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {

    AudioManager audioManager;
    AudioFocusCallback callback;

    public AudioFocusHelper(Context context, AudioFocusCallback callback) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.callback = callback;
    }

    public boolean abandonFocus() {
        // Returns true only when the call was granted.
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.abandonAudioFocus(this);
    }

    /**
     * Returns true only when the system grants focus immediately; focusType goes straight to
     * requestAudioFocus.
     */
    public boolean requestFocus(int focusType) {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, focusType);
    }

    @Override
    public void onAudioFocusChange(int focusState) {
        // With a null callback every focus change is ignored.
        if (null != callback) {
            switch (focusState) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    callback.onFocusGained();
                    break;

                case AudioManager.AUDIOFOCUS_LOSS:
                // Permanent and transient losses both report canDuck false; only the can-duck loss
                // reports true. Any other state, such as a transient gain, triggers no call.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    callback.onFocusLost(false);
                    break;

                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    callback.onFocusLost(true);
            }
        }

    }
}
