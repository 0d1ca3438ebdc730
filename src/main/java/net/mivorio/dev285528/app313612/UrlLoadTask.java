/*
 * Loads tag metadata for one media source off the main thread. doInBackground delegates to
 * extractMetadata, which points a MediaMetadataRetriever at the path or web address and lets
 * MetadataLoadTask.readTags build a StationInfo from it. onPostExecute delivers that result to the
 * listener on the main thread. Cancelling clears the listener, so nothing is delivered afterwards.
 */
package net.mivorio.dev285528.app313612;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads tag metadata from a file path or a web address on a background thread and passes the
 * result to the listener unless the task was cancelled.
 */
public final class UrlLoadTask extends AsyncTask<String, Void, StationInfo> implements CancellableTask {
    private InfoCallbackListener listener;

    public UrlLoadTask(InfoCallbackListener listener) {
        this.listener = listener;
    }

    /**
     * Only the first uri is read. A null uri, or a runtime failure while reading, yields
     * StationInfo.empty() instead of an exception.
     */
    private static StationInfo extractMetadata(String... urls) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        // A null uri skips the retriever setup and falls straight through to the empty result.
        if (null != urls[0]) {
            try {
                // Web addresses go through the overload that takes headers, here an empty map, so
                // no extra request headers are sent. Anything else is treated as a local path.
                if (urls[0].startsWith("http:") || urls[0].startsWith("https:")) {
                    mmr.setDataSource(urls[0], new HashMap<String, String>());
                } else {
                    mmr.setDataSource(urls[0]);
                }
                // The tags are read before the finally block releases the retriever, so all
                // reading must happen inside readTags.
                return MetadataLoadTask.readTags(mmr);
            } catch (RuntimeException ex) {
                // Failures to open or read the source land here and fall through to
                // StationInfo.empty().
                ex.printStackTrace();
            } finally {
                try {
                    // Frees the retriever's native resources on both the success and failure
                    // paths; a failing release is only logged.
                    mmr.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return StationInfo.empty();
    }

    @Override
    protected StationInfo doInBackground(String... urls) {
        return extractMetadata(urls);
    }

    @Override
    protected void onCancelled() {
        // Clearing the listener drops the task's reference to its receiver once the task is
        // cancelled.
        listener = null;
    }

    @Override
    protected void onPostExecute(StationInfo result) {
        // Skipped for a cancelled task or a null listener, so the callback fires at most once, and
        // only for a task that was not cancelled.
        if (!isCancelled() && null != listener) {
            listener.onMetadataLoaded(result);
        }
    }
}
