/*
 * Runs one listener-stats query per execute. doInBackground uses the first URL only, readStats
 * fetches and splits the status page, and onPostExecute hands the result to the listener on the
 * main thread. A cancel drops the listener, so a cancelled task reports nothing.
 */
package net.mivorio.dev285528.app313612;

import android.os.AsyncTask;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

/**
 * Reads a stream server's status page on a background thread and passes the result to the
 * listener unless the task was cancelled.
 */
public final class InfoTask extends AsyncTask<String, Void, ListenerStats> implements CancellableTask {
    private MetadataListener listener;

    public InfoTask(MetadataListener listener) {
        this.listener = listener;
    }

    /**
     * The page is /7.html on the stream's host and port. Its body holds CURRENTLISTENERS,
     * STREAMSTATUS, PEAKLISTENERS, MAXLISTENERS, UNIQUELISTENERS, BITRATE and SONGTITLE, split on
     * the first six commas only because the title may hold commas. Any failure yields
     * ListenerStats.empty().
     */
    private static ListenerStats readStats(String uri) {
        HttpURLConnection connection = null;
        try {
            URI stream = new URI(uri);
            // getPort() is -1 when the URI has no port, which makes URL use the scheme's default
            // port; the stream address's own path and query are dropped.
            connection = (HttpURLConnection) new URL(stream.getScheme(), stream.getHost(), stream.getPort(), "/7.html").openConnection();
            // Without a browser agent the server sends the audio instead of the page.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android)");
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // The page is short; a server that streams anyway is cut off.
                StringBuilder page = new StringBuilder();
                // ISO-8859-1 maps every byte to one char, so no input can fail to decode.
                Reader reader = new InputStreamReader(connection.getInputStream(), "ISO-8859-1");
                char[] buffer = new char[1024];
                int n;
                // The limit is checked before each read, so the page can reach 8192 plus up to
                // 1023 chars before the loop stops.
                while (page.length() < 8192 && (n = reader.read(buffer)) > 0) {
                    page.append(buffer, 0, n);
                }
                String lower = page.toString().toLowerCase();
                // Tags are found in a lowercased copy so <BODY> matches too, while the fields are
                // cut from the original text so the title keeps its case.
                int start = lower.indexOf("<body>");
                int end = lower.indexOf("</body>", start);
                if (start >= 0 && end >= 0) {
                    // start + 6 skips the six chars of <body>. Example: "3,1,10,100,5,128,Band -
                    // Song, Live" gives seven fields, the last being "Band - Song, Live".
                    String[] fields = page.substring(start + 6, end).split(",", 7);
                    // A body with fewer than seven fields skips the return, and a non-numeric
                    // count throws and is caught below.
                    if (fields.length == 7) {
                        return new ListenerStats(Integer.parseInt(fields[0].trim()), Integer.parseInt(fields[1].trim()),
                                Integer.parseInt(fields[2].trim()), Integer.parseInt(fields[3].trim()),
                                Integer.parseInt(fields[4].trim()), Integer.parseInt(fields[5].trim()), fields[6]);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return ListenerStats.empty();
    }

    @Override
    protected ListenerStats doInBackground(String... urls) {
        return readStats(urls[0]);
    }

    @Override
    protected void onCancelled() {
        // With the listener dropped, a result that still arrives is never delivered.
        listener = null;
    }

    @Override
    protected void onPostExecute(ListenerStats result) {
        if (!isCancelled() && null != listener) {
            listener.onStreamInfo(result);
        }
    }
}
