/*
 * Sound player built on AudioService that maps intent actions to play, pause, skip, stop, rewind
 * and URL playback. A play request for a track that is already playing restarts it from the start,
 * and playback begins once preparation finishes. It uses fixed values: service type 2,
 * notification id 1, and action strings under the audio.action prefix. Its player lifecycle and
 * track hooks are left empty.
 */
package net.mivorio.dev285528.app313612;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

public class SoundboardService extends AudioService {

    @Override
    final void play(final Intent i) {
        // When already playing, seeks to 0 if the player supports seeking, so super.play starts
        // the sound over.
        if (playbackState == PlaybackState.Playing) {
            if (player != null) {
                // Restart from the beginning when already playing
                if (player.supports(PlayerCapability.SEEK_TO)) {
                    player.seekTo(0);
                }
            }
        }

        super.play(i);
    }

    /* (non-Javadoc)
    * @see android.app.Service#onBind(android.content.Intent)
    */
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new binder that wraps this service.
        return new ServiceBinder<AudioService>(this);
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        // The state is set first so the notification matches it, and only then does the player
        // start.
        setState(PlaybackState.Playing);
        //Update notification entry
        updateNotification(getNotificationTitle() + " (" + getString(R.string.audio_notification_playing) + ")");
        startPlayer();
    }

    @Override
    final int getServiceType() {
        // A fixed type code for this service.
        return 2;
    }

    @Override
    final int getNotificationId() {
        return 1;
    }

    /* (non-Javadoc)
     * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Get action from intent
        if (intent != null) {
            // A null intent does nothing; the service is still marked not to be restarted.
            final String action = intent.getAction();
            // Calling equals on the constant avoids a NullPointerException when the action is
            // null; unknown actions are ignored.
            if (getPlayAction().equals(action)) {
                // Start playback
                play(intent);
            } else if (getPauseAction().equals(action)) {
                // Pause playback
                pause(true);
            } else if (getSkipAction().equals(action)) {
                skip();
            } else if (getStopAction().equals(action)) {
                stop();
            } else if (getRewindAction().equals(action)) {
                rewind();
            } else if ("net.mivorio.dev285528.app313612.soundboard.action.URL".equals(action)) {
                // This action uses the soundboard.action prefix instead of a getter, unlike the
                // other audio actions.
                playUrl(intent);
            }
        }
        // Explicitly ask that the service *not* be restarted
        return Service.START_NOT_STICKY;
    }

    /**
     * These hooks are no-ops in this service.
     */
    @Override
    protected final void onPlayerStarted() {
    }

    @Override
    protected final void onPlayerPaused() {
    }

    @Override
    protected final void onPlayerStopped() {
    }

    @Override
    protected final void onPlayerReleased() {
    }

    @Override
    final void requestAudioFocus() {
        // If the helper is missing or the request is denied, the state stays unfocused, so a later
        // call asks again.
        if (audioFocusState != AudioFocusState.Focused) {
            if (audioFocusHelper != null) {
                if (audioFocusHelper.requestFocus(AudioManager.AUDIOFOCUS_GAIN)) {
                    audioFocusState = AudioFocusState.Focused;
                }
            }
        }
    }

    @Override
    public final String getPlayAction() {
        return "net.mivorio.dev285528.app313612.audio.action.PLAY";
    }

    @Override
    public final String getPauseAction() {
        return "net.mivorio.dev285528.app313612.audio.action.PAUSE";
    }

    @Override
    public final String getStopAction() {
        return "net.mivorio.dev285528.app313612.audio.action.STOP";
    }

    @Override
    public final String getSkipAction() {
        return "net.mivorio.dev285528.app313612.audio.action.SKIP";
    }

    @Override
    public final String getRewindAction() {
        return "net.mivorio.dev285528.app313612.audio.action.REWIND";
    }

    @Override
    protected final void onTrackLoaded(final String uri, final long seekTo) {
    }

    @Override
    protected final void onTrackChanged(final String uri) {
    }
}
