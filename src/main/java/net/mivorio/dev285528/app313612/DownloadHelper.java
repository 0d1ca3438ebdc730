/*
 * Provides FileDownloader's HTTP steps in the order it uses them. openConnection resolves
 * redirects down to a 2xx response, hasContentTypeIn checks the body's type, and writeToFile
 * streams the body to disk, reporting progress and watching the listener's cancel flag.
 * writeToFile always disconnects the connection it is given, so it must come last.
 */
package net.mivorio.dev285528.app313612;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.Collection;
import java.util.Locale;

/**
 * HTTP steps of FileDownloader. Every failure is an IOException, its only error path.
 */
final class DownloadHelper {

    private DownloadHelper() {
    }

    /**
     * Opens the URL (through the proxy, if one is given), following up to five redirects, also
     * between http and https, which HttpURLConnection does not do itself. A response other than
     * 2xx throws.
     */
    static HttpURLConnection openConnection(String url, String accept, Proxy proxy, int connectTimeout,
                                            int readTimeout) throws IOException {
        URL location = new URL(url);
        for (int redirects = 0; ; redirects++) {
            HttpURLConnection connection = (HttpURLConnection) (proxy != null
                    ? location.openConnection(proxy) : location.openConnection());
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            // Redirects are followed here by hand, so each hop gets the same proxy, timeouts and
            // Accept header.
            connection.setInstanceFollowRedirects(false);
            if (accept != null) {
                connection.setRequestProperty("Accept", accept);
            }
            int code = connection.getResponseCode();
            String next = connection.getHeaderField("Location");
            // A 3xx without Location, or a sixth redirect, falls through to the next branch and
            // throws, since 3xx lies outside 200 to 299.
            if (code >= 300 && code < 400 && next != null && redirects < 5) {
                connection.disconnect();
                // Resolved against the current URL, so a relative Location such as "/file.mp3"
                // keeps the host of the previous hop.
                location = new URL(location, next);
            } else if (code < 200 || code >= 300) {
                String message = code + " " + connection.getResponseMessage() + ": " + location;
                connection.disconnect();
                throw new IOException(message);
            } else {
                return connection;
            }
        }
    }

    /**
     * The response's MIME type, without parameters, is one of the given types.
     */
    static boolean hasContentTypeIn(HttpURLConnection connection, Collection types) {
        String type = connection.getContentType();
        if (type == null) {
            return false;
        }
        int end = type.indexOf(';');
        // Example: "audio/MPEG; q=1" is cut at the semicolon, trimmed and lowercased to
        // "audio/mpeg", so the given types must be lowercase.
        return types.contains((end >= 0 ? type.substring(0, end) : type).trim().toLowerCase(Locale.US));
    }

    /**
     * Streams the body into the file with progress. A cancel or an error leaves no partial file,
     * which a later download would take for the whole one.
     */
    static void writeToFile(HttpURLConnection connection, File file, DownloadProgressListener listener)
            throws IOException {
        boolean complete = false;
        // getContentLength gives -1 when the length is unknown, which the listener treats as an
        // unknown total.
        long total = connection.getContentLength();
        try {
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[16384];
                long done = 0;
                int count;
                // The cancel flag is checked before each read, so a cancel stops the loop within
                // one 16 KB buffer.
                while (!listener.cancelled && (count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    done += count;
                    listener.onProgress(done, total);
                }
                // Set only after the loop ends, so an exception from read or write leaves it false
                // and the outer finally deletes the file.
                complete = !listener.cancelled;
            } finally {
                out.close();
                in.close();
            }
        } finally {
            connection.disconnect();
            if (!complete) {
                file.delete();
            }
        }
    }
}
