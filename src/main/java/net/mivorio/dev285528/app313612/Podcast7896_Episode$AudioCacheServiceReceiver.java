/*
 * Turns the audio cache service's broadcasts into changes on the episode screen: the status text,
 * the download progress bar and the download menu items. On DOWNLOADED or ALREADY_IN_CACHE it
 * hides the progress bar and records the new state with the cache service. When the broadcast also
 * carries AUTOPLAY, it then starts playback of the displayed track through the sound service. The
 * receiver reads and writes the activity's package-private fields directly. The activity creates
 * and registers it in onStart and unregisters it in onStop, so it only acts while that screen is
 * started.
 */
package net.mivorio.dev285528.app313612;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

/**
 * Handles cache broadcasts for the displayed track only. Each one but LOADED is matched by
 * comparing its URL with getCurrentUrl.
 */
public class Podcast7896_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * The owning screen. Every branch reads its current URL and writes its views, fields and bound
     * cache service through this reference.
     */
    final Podcast7896_Episode activity;

    public Podcast7896_Episode$AudioCacheServiceReceiver(Podcast7896_Episode activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        // The file name compared here is the one the activity's onStop passes to saveCache. Only
        // loading that file refreshes the download menu, since cached states for this screen may
        // have changed.
        if ("net.mivorio.dev285528.app313612.AudioCache.broadcast.LOADED".equals(action)) {
            String file = intent.getStringExtra("net.mivorio.dev285528.app313612.extra.FILENAME");
            if (file != null && file.equals("Podcast7896_cache.dat")) {
                activity.updateDownloadMenu();
            }
        } else if ("net.mivorio.dev285528.app313612.AudioCache.broadcast.DOWNLOADING".equals(action)) {
            final String url = intent.getStringExtra("net.mivorio.dev285528.app313612.extra.FROM_URI");
            // A null or empty URL never matches, so broadcasts without a FROM_URI extra are
            // dropped. An empty getCurrentUrl, meaning no track is loaded, matches nothing either.
            if (url != null && url.length() > 0 && url.equals(activity.getCurrentUrl())) {
                activity.updateDownloadMenu();
            }
        } else if ("net.mivorio.dev285528.app313612.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                "net.mivorio.dev285528.app313612.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            final String url = intent.getStringExtra("net.mivorio.dev285528.app313612.extra.FROM_URI");
            if (url != null && url.length() > 0 && url.equals(activity.getCurrentUrl())) {
                // The progress bar is looked up once and cached in the activity field. The layout
                // may lack it, so the lookup is checked for null again before use.
                if (activity.downloadProgress == null)
                    activity.downloadProgress = (ProgressBar) activity.findViewById(R.id.download_progress);

                if (activity.downloadProgress != null)
                    activity.downloadProgress.setVisibility(View.GONE);

                activity.updateDownloadMenu();

                // AUTOPLAY is the extra a download-and-play request sets, either through
                // download's third argument or through the DOWNLOAD intent's AUTOPLAY extra. It
                // defaults to false, so a plain download only updates the status.
                if (intent.getBooleanExtra("net.mivorio.dev285528.app313612.extra.AUTOPLAY", false)) {
                    // This is the same PLAY action, TRACK_INDEX and PLAYER_TYPE 2 that
                    // playWithMode sends, so the sound service gets an ordinary play request for
                    // the displayed track.
                    final Intent playIntent = new Intent("net.mivorio.dev285528.app313612.audio.action.PLAY", null, activity, SoundboardService.class);
                    activity.showStatus(CacheState.PLAYING);
                    // The url test repeats the outer check. A missing cache service or playlist
                    // skips the bookkeeping but still starts playback below.
                    if (url != null && activity.cacheService != null && activity.playlist != null) {
                        // With a bound sound service, its current position is stored together with
                        // the state through putItem. Otherwise -1 makes only the state change, and
                        // the saved position is left as it was.
                        final int position = activity.audioService != null ? activity.audioService.getPosition() : -1;
                        if (position != -1) {
                            activity.cacheService.putItem(url, position, CacheState.PLAYING);
                        } else {
                            activity.cacheService.setState(url, CacheState.PLAYING);
                        }
                    }
                    playIntent.putExtra("net.mivorio.dev285528.app313612.extra.TRACK_INDEX", activity.trackIndex);
                    playIntent.putExtra("net.mivorio.dev285528.app313612.extra.PLAYER_TYPE", 2);
                    activity.startAudioService(playIntent);
                } else {
                    // Without autoplay the status shows DOWNLOADED, and the cache gets the same
                    // state and position record as in the autoplay branch.
                    activity.showStatus(CacheState.DOWNLOADED);
                    if (url != null && activity.cacheService != null && activity.playlist != null) {
                        final int position = activity.audioService != null ? activity.audioService.getPosition() : -1;
                        if (position != -1) {
                            activity.cacheService.putItem(url, position, CacheState.DOWNLOADED);
                        } else {
                            activity.cacheService.setState(url, CacheState.DOWNLOADED);
                        }
                    }
                }
            }
        } else if ("net.mivorio.dev285528.app313612.AudioCache.broadcast.DELETED".equals(action)) {
            final String url = intent.getStringExtra("net.mivorio.dev285528.app313612.extra.FROM_URI");
            if (url != null && url.length() > 0 && url.equals(activity.getCurrentUrl())) {
                activity.showStatusMessage(context.getString(R.string.status_deleted));
                if (activity.handler != null) {
                    // The handler is the activity's final Handler, so this null check always
                    // passes. The runnable is built from this receiver and runs 4500 ms later, so
                    // the deleted message stays on screen at least that long.
                    activity.handler.postDelayed(new EpisodeStateRunnable(this), 4500);
                }
                // The toast is shown together with the status line, so the deletion is reported
                // even when the status text view is missing from the layout.
                Toast.makeText(activity, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
            }
        } else if ("net.mivorio.dev285528.app313612.AudioCache.broadcast.CANCELLED".equals(action)) {
            final String url = intent.getStringExtra("net.mivorio.dev285528.app313612.extra.FROM_URI");
            if (url != null && url.length() > 0 && url.equals(activity.getCurrentUrl())) {
                activity.showStatus(CacheState.CANCELLED);
                activity.updateDownloadMenu();
            }
        } else if ("net.mivorio.dev285528.app313612.AudioCache.broadcast.ERROR".equals(action)) {
            final String url = intent.getStringExtra("net.mivorio.dev285528.app313612.extra.FROM_URI");
            if (url != null && url.length() > 0 && url.equals(activity.getCurrentUrl())) {
                // A non-empty message from the service is shown through the error_message format
                // string. A null or empty one falls back to the generic ERROR label.
                String message = intent.getStringExtra("net.mivorio.dev285528.app313612.extra.ERROR_MESSAGE");
                if (message != null && message.length() > 0) {
                    activity.showStatusMessage(context.getString(R.string.error_message, message));
                } else {
                    activity.showStatus(CacheState.ERROR);
                }
                activity.updateDownloadMenu();
            }
        } else if ("net.mivorio.dev285528.app313612.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            // STATUS_CHANGE names the track in the FILE extra rather than FROM_URI, but the same
            // URL comparison applies.
            final String file = intent.getStringExtra("net.mivorio.dev285528.app313612.extra.FILE");
            if (file != null && file.length() > 0 && file.equals(activity.getCurrentUrl())) {
                String stateString = intent.getStringExtra("net.mivorio.dev285528.app313612.extra.STATUS");
                if (stateString != null) {
                    // CacheState.valueOf throws IllegalArgumentException when the string names no
                    // constant. Nothing here catches it, so the sender must send an exact constant
                    // name such as DOWNLOADING.
                    final CacheState state = CacheState.valueOf(stateString);
                    activity.showStatus(state);
                    activity.updateDownloadMenu();
                }
            }
        }
    }
}
