/*
 * Opens a stream once over HTTP in the background to learn two names: the icy-name header and the
 * title in the first metadata block. doInBackground fills a two-slot array, title first and
 * station name second. onPostExecute then hands both slots to the listener on the main thread.
 * Cancelling clears the listener, so a result that arrives late is dropped.
 */
package net.mivorio.dev285528.app313612;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads the now-playing title carried inside a stream (its first metadata block) on a background
 * thread, with the station name as the fallback, and passes both to the listener unless the task
 * was cancelled.
 */
final class StreamTitleTask extends AsyncTask<String, Void, String[]> implements CancellableTask {
    private UrlResolveListener listener;

    StreamTitleTask(UrlResolveListener listener) {
        this.listener = listener;
    }

    /**
     * Asked with "Icy-MetaData: 1", the server names the block interval in icy-metaint: after that
     * many audio bytes, one length byte times 16 bytes of "StreamTitle='...';". Any failure leaves
     * a title null.
     */
    @Override
    protected String[] doInBackground(String... urls) {
        // Slot 0 holds the stream title and slot 1 the station name. A slot that is never filled
        // stays null, and that null is what the listener gets after any failure.
        String[] titles = new String[2];
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            // Request headers must be set before the connection opens, and the header read below
            // is what opens it, so this line must stay above that read.
            connection.setRequestProperty("Icy-MetaData", "1");
            // Both timeouts are in milliseconds, so a silent server ends the task after 15 seconds
            // instead of stalling it.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // This read sends the request; when the header is absent, the station name stays null.
            titles[1] = connection.getHeaderField("icy-name");
            // A missing header, or a value of 0, means the body is never read, so only the station
            // name comes back.
            int interval = connection.getHeaderFieldInt("icy-metaint", 0);
            if (interval > 0) {
                DataInputStream in = new DataInputStream(new BufferedInputStream(connection.getInputStream()));
                // Skips exactly one interval of audio; if the stream ends first, readFully throws
                // and the catch leaves the title null.
                in.readFully(new byte[interval]);
                // The length byte counts 16-byte units: a byte of 3 gives a 48-byte block, and a
                // byte of 0 gives an empty block and so no title.
                byte[] block = new byte[in.readUnsignedByte() * 16];
                in.readFully(block);
                String meta = new String(block, "UTF-8");
                int start = meta.indexOf("StreamTitle='");
                if (start >= 0) {
                    int end = meta.indexOf("';", start + 13);
                    // 13 is the length of "StreamTitle='". For "StreamTitle='Song';" the start is
                    // 0, the end is 17 and the title is "Song". Without the closing "';" the title
                    // runs to the end of the block.
                    titles[0] = meta.substring(start + 13, end >= 0 ? end : meta.length());
                }
            }
        } catch (Exception e) {
            // Every failure, from a malformed url to a short read, ends here, so the task still
            // returns the array.
            e.printStackTrace();
        } finally {
            if (connection != null) {
                // Runs on both success and failure.
                connection.disconnect();
            }
        }
        return titles;
    }

    @Override
    protected void onCancelled() {
        // Clears the listener so that a cancelled task delivers nothing.
        listener = null;
    }

    @Override
    protected void onPostExecute(String[] titles) {
        // Skips delivery for a cancelled task, and also when the listener is null, whether it was
        // passed in that way or cleared by onCancelled.
        if (!isCancelled() && null != listener) {
            listener.onTitlesRead(titles[0], titles[1]);
        }
    }
}
