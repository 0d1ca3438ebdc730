/*
 * Relays the cache service's broadcasts to the episode screen that owns this receiver. Every
 * action except LOADED is handled only when its URI extra equals the URI of the track the episode
 * shows. A missing or empty URI never matches, so a screen with no current item ignores these
 * broadcasts. Matching broadcasts update the status text, the download progress bar and the
 * download menu items. After a finished download or a cache hit, they also record the cache state
 * and can start playback. The receiver reads and writes the episode's package-private fields
 * directly: downloadProgress, cacheService, audioService, playlist, trackIndex and handler.
 */
package net.mivorio.dev285528.app313612;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast7897_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * The owning activity. It stays referenced for the receiver's lifetime, which the episode ends
     * by unregistering the receiver in onStop.
     */
    final Podcast7897_Episode episode;
    public Podcast7897_Episode$AudioCacheServiceReceiver(Podcast7897_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("net.mivorio.dev285528.app313612.AudioCache.broadcast.LOADED".equals(action)) {
            String filename = intent.getStringExtra("net.mivorio.dev285528.app313612.extra.FILENAME");
            // Only a load of the same cache file name that the episode saves to in onStop
            // refreshes the menu. Loads of any other file name are ignored.
            if (filename != null && filename.equals("Podcast7897_cache.dat")) {
                episode.updateDownloadMenu();
            }
        }
        else if ("net.mivorio.dev285528.app313612.AudioCache.broadcast.DOWNLOADING".equals(action)) {
            String fromUri = intent.getStringExtra("net.mivorio.dev285528.app313612.extra.FROM_URI");

            // getCurrentFileUri returns "" when no item is shown. The length check keeps that ""
            // from matching an empty extra.
            if ((fromUri != null) && (fromUri.length() > 0) && fromUri.equals(episode.getCurrentFileUri())) {
                episode.updateDownloadMenu();
            }
        }
        else if ("net.mivorio.dev285528.app313612.AudioCache.broadcast.DOWNLOADED".equals(action) || "net.mivorio.dev285528.app313612.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            String fromUri = intent.getStringExtra("net.mivorio.dev285528.app313612.extra.FROM_URI");

            if ((fromUri != null) && (fromUri.length() > 0) && fromUri.equals(episode.getCurrentFileUri())) {
                // The bar is looked up once and kept in the episode's field. If the layout has no
                // such view, the field stays null and hiding is skipped.
                if (episode.downloadProgress == null) {
                    episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
                }
                if (episode.downloadProgress != null) {
                    episode.downloadProgress.setVisibility(View.GONE);
                }

                episode.updateDownloadMenu();

                // A missing AUTOPLAY extra counts as false, so a plain download only marks the
                // file DOWNLOADED.
                boolean autoPlay = intent.getBooleanExtra("net.mivorio.dev285528.app313612.extra.AUTOPLAY", false);

                if (autoPlay) {
                    Intent playIntent = new Intent("net.mivorio.dev285528.app313612.audio.action.PLAY", null, episode, SoundboardService.class);
                    episode.setStatus(CacheState.PLAYING);

                    if ((episode.cacheService != null) && (episode.playlist != null)) {
                        // Without a bound audio service the position is -1, and only the state is
                        // recorded through setState. Otherwise putItem records the service's
                        // current position together with the state.
                        int playbackPosition = episode.audioService != null ? episode.audioService.getPosition() : -1;

                        if (playbackPosition != -1) {
                            episode.cacheService.putItem(fromUri, playbackPosition, CacheState.PLAYING);
                        }
                        else {
                            episode.cacheService.setState(fromUri, CacheState.PLAYING);
                        }
                    }

                    playIntent.putExtra("net.mivorio.dev285528.app313612.extra.TRACK_INDEX", episode.trackIndex);
                    // Player type 2 is the value the episode sends with every play request. It is
                    // also the only type its AudioServiceReceiver applies state changes for.
                    playIntent.putExtra("net.mivorio.dev285528.app313612.extra.PLAYER_TYPE", 2);

                    // startAudioService starts the service and, if the episode is not yet bound,
                    // binds to it with this same intent.
                    episode.startAudioService(playIntent);
                }
                else {
                    episode.setStatus(CacheState.DOWNLOADED);

                    if ((episode.cacheService != null) && (episode.playlist != null)) {
                        int playbackPosition = episode.audioService != null ? episode.audioService.getPosition() : -1;

                        if (playbackPosition != -1) {
                            // Same recording as in the autoplay branch, but with DOWNLOADED as the
                            // state.
                            episode.cacheService.putItem(fromUri, playbackPosition, CacheState.DOWNLOADED);
                        }
                        else {
                            episode.cacheService.setState(fromUri, CacheState.DOWNLOADED);
                        }
                    }
                }
            }
        }
        else if ("net.mivorio.dev285528.app313612.AudioCache.broadcast.DELETED".equals(action)) {
            String fromUri = intent.getStringExtra("net.mivorio.dev285528.app313612.extra.FROM_URI");

            if ((fromUri != null) && (fromUri.length() > 0) && fromUri.equals(episode.getCurrentFileUri())) {
                // The status text shows the deleted message first. The runnable posted below
                // replaces it later.
                episode.setStatusText(context.getString(R.string.status_deleted));

                if (episode.handler != null) {
                    // The deleted message stays up for 4500 ms before Podcast7897EpisodeStateRunnable runs.
                    episode.handler.postDelayed(new Podcast7897EpisodeStateRunnable(this), 4500);
                }

                // The toast uses the episode as its context, so it is tied to the activity rather
                // than the receiver's context.
                Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
            }
        }
        else if ("net.mivorio.dev285528.app313612.AudioCache.broadcast.CANCELLED".equals(action)) {
            String fromUri = intent.getStringExtra("net.mivorio.dev285528.app313612.extra.FROM_URI");

            if ((fromUri != null) && (fromUri.length() > 0) && fromUri.equals(episode.getCurrentFileUri())) {
                episode.setStatus(CacheState.CANCELLED);

                episode.updateDownloadMenu();
            }
        }
        else if ("net.mivorio.dev285528.app313612.AudioCache.broadcast.ERROR".equals(action)) {
            String fromUri = intent.getStringExtra("net.mivorio.dev285528.app313612.extra.FROM_URI");

            if ((fromUri != null) && (fromUri.length() > 0) && fromUri.equals(episode.getCurrentFileUri())) {
                String errorMessage = intent.getStringExtra("net.mivorio.dev285528.app313612.extra.ERROR_MESSAGE");

                // A non-empty message from the cache service is shown inside the error_message
                // format. Otherwise setStatus shows the generic ERROR label.
                if (errorMessage != null && errorMessage.length() > 0) {
                    episode.setStatusText(context.getString(R.string.error_message, errorMessage));
                }
                else {
                    episode.setStatus(CacheState.ERROR);
                }

                episode.updateDownloadMenu();
            }
        }
        else if ("net.mivorio.dev285528.app313612.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            String fileUri = intent.getStringExtra("net.mivorio.dev285528.app313612.extra.FILE");

            if ((fileUri != null) && (fileUri.length() > 0) && fileUri.equals(episode.getCurrentFileUri())) {
                String stateString = intent.getStringExtra("net.mivorio.dev285528.app313612.extra.STATUS");

                if (stateString != null) {
                    // The STATUS extra must be the exact name of a CacheState constant.
                    // Enum.valueOf throws IllegalArgumentException for any other string.
                    CacheState state = CacheState.valueOf(stateString);
                    episode.setStatus(state);

                    episode.updateDownloadMenu();
                }
            }
        }
    }
}
