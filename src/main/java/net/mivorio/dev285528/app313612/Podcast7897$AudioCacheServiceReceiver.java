/*
 * Turns audio cache broadcasts into changes on the list screen of the Podcast7897 activity it was
 * built with, and reads and writes that activity's package-visible fields directly. A status
 * change, or the load of the screen's own cache file, redraws the list. A download that finished,
 * or a track that was already in the cache, starts playback only when the broadcast asked for
 * autoplay and the URI belongs to the shown playlist. A deletion or an error is shown as a toast.
 * The activity creates and registers one instance in onStart and unregisters it in onStop, so
 * these handlers run only while the screen is started.
 */
package net.mivorio.dev285528.app313612;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast7897$AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * The receiver keeps this activity for as long as it is registered, and every branch below
     * reaches through it to the playlist, the services and the list adapter.
     */
    public Podcast7897$AudioCacheServiceReceiver(Podcast7897 activity) {
        this.activity = activity;
    }

    private final Podcast7897 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Only the rows are rebound here. setupListAdapter gave the adapter the cache service as
        // its status source, so rebinding is how a new download state reaches the screen.
        if ("net.mivorio.dev285528.app313612.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            // The adapter is null until setupListAdapter has run, for example while the playlist
            // is still loading, so the redraw is skipped then.
            BaseAdapter adapter = (BaseAdapter) this.activity
                .getListAdapter();

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if ("net.mivorio.dev285528.app313612.AudioCache.broadcast.DOWNLOADED"
            .equals(action)
            || "net.mivorio.dev285528.app313612.AudioCache.broadcast.ALREADY_IN_CACHE"
            .equals(action)) {
            String fromUri = intent
                .getStringExtra("net.mivorio.dev285528.app313612.extra.FROM_URI");

            // A missing or empty URI cannot be matched to a row, so the broadcast is dropped.
            if (fromUri != null && fromUri.length() > 0) {
                int position = -1;

                // playlist is null until a load, an expansion or a direct build finishes, so
                // position stays -1 and nothing plays.
                if (this.activity.playlist != null) {
                    position = this.activity.playlist
                        .indexOfUri(fromUri);
                }

                // Only tracks of the shown playlist are acted on; a download for a URI that is not
                // in this list changes nothing.
                if (position != -1) {
                    boolean autoplay = intent
                        .getBooleanExtra("net.mivorio.dev285528.app313612.extra.AUTOPLAY",
                                         false);

                    // When the cache service is not bound, the activity's context menu sends
                    // AUTOPLAY true for "download and play" (group 11) and false for "download"
                    // (group 12), and that flag comes back on this broadcast.
                    if (autoplay) {
                        // When the playback service is bound, it first gets this playlist so that
                        // the TRACK_INDEX below points into the same list. When it is not bound,
                        // the play intent is still sent and startAudioService then binds.
                        if (this.activity.audioService != null) {
                            this.activity.audioService
                                .setPlaylist(this.activity.playlist);
                            this.activity.audioService
                                .applyPlaylist();
                            this.activity.audioService
                                .setActive(true);
                        }

                        // This follows playTrack but addresses SoundboardService directly, because
                        // audioService may be null at this point.
                        Intent playIntent = new Intent("net.mivorio.dev285528.app313612.audio.action.PLAY",
                                              null,
                                              this.activity,
                                              SoundboardService.class);

                        playIntent
                            .putExtra("net.mivorio.dev285528.app313612.extra.TRACK_INDEX",
                                      position);
                        playIntent.putExtra("net.mivorio.dev285528.app313612.extra.PLAYER_TYPE",
                                   2);
                        // startAudioService binds only when no binding exists and none is pending,
                        // so calling it after every autoplay never binds twice.
                        this.activity.startService(playIntent);
                        this.activity.startAudioService();
                    }
                }
            }
        } else if ("net.mivorio.dev285528.app313612.AudioCache.broadcast.DELETED"
            .equals(action)) {
            String fromUri = intent
                .getStringExtra("net.mivorio.dev285528.app313612.extra.FROM_URI");

            if (fromUri != null && fromUri.length() > 0) {
                // The toast appears only when the deleted file belongs to a track in this
                // playlist; deletions for other lists pass silently.
                if (this.activity.playlist != null
                    && this.activity.playlist
                    .indexOfUri(fromUri) != -1) {
                    Toast.makeText(this.activity,
                                   R.string.downloaded_file_deleted,
                                   Toast.LENGTH_LONG)
                        .show();
                }
            }
        } else if ("net.mivorio.dev285528.app313612.AudioCache.broadcast.LOADED"
            .equals(action)) {
            String filename = intent
                .getStringExtra("net.mivorio.dev285528.app313612.extra.FILENAME");

            // Only a LOADED broadcast for the cache file named here starts a refresh; LOADED
            // broadcasts for other files are ignored.
            if (filename != null
                && filename
                .equals("Podcast7897_cache.dat")) {
                // The new task becomes the activity's current cacheLoadTask, which is the one that
                // cancelCacheCheck cancels in onStop.
                this.activity.cacheLoadTask = new Podcast7897CacheRefreshTask(this.activity);

                if (this.activity.cacheLoadTask != null) {
                    this.activity.cacheLoadTask.execute();
                }

                BaseAdapter adapter = (BaseAdapter) this.activity
                    .getListAdapter();

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else if ("net.mivorio.dev285528.app313612.AudioCache.broadcast.CANCELLED"
            .equals(action)) {
            // Nothing to do on cancellation.
        } else if ("net.mivorio.dev285528.app313612.AudioCache.broadcast.ERROR"
            .equals(action)) {
            String message = intent
                .getStringExtra("net.mivorio.dev285528.app313612.extra.ERROR_MESSAGE");

            // A null or empty message produces no toast.
            if (message != null && message.length() > 0) {
                Toast.makeText(this.activity, message, Toast.LENGTH_LONG)
                    .show();
            }
        }
    }
}
