package net.mivorio.dev285528.app313612;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;

/**
 * An {@link android.app.IntentService} subclass for handling asynchronous file downloading
 * requests in a service on a separate handler thread.
 */
public class FileDownloader extends IntentService {

    /**
     * Sent through onStartCommand, where it is acted on at once instead of waiting behind the
     * queued download.
     */
    public static final String ACTION_CANCEL_DOWNLOAD = "net.mivorio.dev285528.app313612.FileDownloader.action.CANCEL";

    private static final String BROADCAST_PREFIX = "net.mivorio.dev285528.app313612.FileDownloader.broadcast.";
    public static final String BROADCAST_DOWNLOADING = BROADCAST_PREFIX + "DOWNLOADING";
    public static final String BROADCAST_DOWNLOADED = BROADCAST_PREFIX + "DOWNLOADED";
    public static final String BROADCAST_PROGRESS = BROADCAST_PREFIX + "PROGRESS";
    public static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
    public static final String BROADCAST_CANCELLED = BROADCAST_PREFIX + "CANCELLED";

    private static final String EXTRA_PREFIX = "net.mivorio.dev285528.app313612.extra.";
    public static final String EXTRA_FROM_URI = EXTRA_PREFIX + "FROM_URI";
    public static final String EXTRA_TO_PATH = EXTRA_PREFIX + "TO_PATH";
    public static final String EXTRA_ACCEPT_HEADER = EXTRA_PREFIX + "ACCEPT_HEADER";
    public static final String EXTRA_UNACCEPTABLE_MIME_TYPES = EXTRA_PREFIX + "UNACCEPTABLE_MIME_TYPES";
    public static final String EXTRA_OVERWRITE = EXTRA_PREFIX + "OVERWRITE";
    public static final String EXTRA_AUTOPLAY = EXTRA_PREFIX + "AUTOPLAY";
    public static final String EXTRA_PROGRESS_BYTES = EXTRA_PREFIX + "PROGRESS_BYTES";
    public static final String EXTRA_TOTAL_BYTES = EXTRA_PREFIX + "TOTAL_BYTES";
    public static final String EXTRA_ERROR_MESSAGE = EXTRA_PREFIX + "ERROR_MESSAGE";

    /**
     * Written on the main thread by onStartCommand and onDestroy while onHandleIntent reads them
     * on the worker thread, hence volatile.
     */
    private volatile boolean cancelled = false;
    private volatile String sourceUri = null;

    DownloadProgressListener progressListener;

    public FileDownloader() {
        super(FileDownloader.class.getSimpleName());
        cancelled = false;
    }

    /**
     * Downloads a file from the given url to the specified file (or to the given directory with a filename generated
     * from given url).
     * @param fromUrl the file url to download
     * @param acceptHeader Accept header to be sent with download request
     * @param toPath the destination path - either a directory, in which case the destination file's name will generated
     * from url or a full file path name with or without extension
     * @param unacceptableMimeTypesList mime types that cause download attempt to fail with FileNotFoundException
     * @param overwrite if false, an existing file is returned without downloading; if true, an existing file
     * is overwritten
     * @return the downloaded file, or null if the download failed
     */
    private File downloadFile(String fromUrl, String toPath, String acceptHeader,
                              Collection unacceptableMimeTypesList, boolean overwrite) {
        // Null arguments return null without broadcasting anything.
        if (fromUrl != null && toPath != null) {

            // prepare the destination file
            File toFile = new File(toPath);
            // A non-directory path is used as the full destination file name.
            if (toFile.isDirectory()) {
                String filename = URLUtil.guessFileName(fromUrl, null, null);
                if (filename == null) {
                    throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
                }
                toFile = new File(toFile, filename);
            }

            // return if the destination file already exists and we're not supposed to overwrite
            if (!overwrite && toFile.exists()) {
                // An existing file is returned without a DOWNLOADING broadcast; onHandleIntent
                // still reports it as DOWNLOADED.
                return toFile;
            }

            // obtain the wifi lock so that the download does not timeout or fail when the
            // device goes to sleep
            WifiManager.WifiLock wifiLock = ((WifiManager) getSystemService(Context.WIFI_SERVICE))
                    .createWifiLock(WifiManager.WIFI_MODE_FULL, "Mivorio-FileDownloader");

            // start downloading
            try {
                // acquire the wifi lock
                if (wifiLock != null) {
                    // With reference counting off, the single release in finally frees the lock
                    // however often acquire ran.
                    wifiLock.setReferenceCounted(false);
                    try {
                        wifiLock.acquire();
                    } catch (UnsupportedOperationException e) { //ignore
                        e.printStackTrace();
                    }
                }

                // broadcast the downloading event
                String toPathString = toFile.getAbsolutePath();
                Intent downloadingBroadcast = new Intent();
                downloadingBroadcast.setAction(BROADCAST_DOWNLOADING);
                // Every broadcast here carries CATEGORY_DEFAULT, so a receiver's filter must list
                // it to match.
                downloadingBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                downloadingBroadcast.putExtra(EXTRA_FROM_URI, fromUrl);
                downloadingBroadcast.putExtra(EXTRA_TO_PATH, toPathString);
                sendBroadcast(downloadingBroadcast);

                // set the progress listener
                progressListener = new DownloadProgressListener(this, fromUrl);
                DownloadProgressListener listener = progressListener;

                if (fromUrl == null) {
                    throw new IllegalArgumentException("spec cannot be null");
                }

                // download
                HttpURLConnection connection = DownloadHelper.openConnection(fromUrl, acceptHeader, null, 30000, 60000);
                if (connection != null) {
                    if (unacceptableMimeTypesList != null
                            && DownloadHelper.hasContentTypeIn(connection, unacceptableMimeTypesList)) {
                        // This is an IOException, so it lands in the catch below and becomes an
                        // ERROR broadcast with this message.
                        connection.disconnect();
                        throw new FileNotFoundException("Unacceptable content-type.");
                    }
                    DownloadHelper.writeToFile(connection, toFile, listener);
                }

            } catch (IOException e) {
                e.printStackTrace();
                broadcastError(fromUrl, e.getMessage());
                // Null tells onHandleIntent not to send DOWNLOADED, since the error was already
                // broadcast.
                toFile = null;
            } finally {
                // release the wifi lock
                if (wifiLock != null && wifiLock.isHeld()) {
                    wifiLock.release();
                }
            }

            return toFile;
        } else {
            return null;
        }
    }

    final void broadcastProgress(String fromUrl, long progressBytes, long totalBytes) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_PROGRESS);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FROM_URI, fromUrl);
        broadcast.putExtra(EXTRA_PROGRESS_BYTES, progressBytes);
        broadcast.putExtra(EXTRA_TOTAL_BYTES, totalBytes);
        sendBroadcast(broadcast);
    }

    private void broadcastError(String fromUrl, String message) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FROM_URI, fromUrl);
        broadcast.putExtra(EXTRA_ERROR_MESSAGE, message);
        sendBroadcast(broadcast);
    }

    private void broadcastCancelled(String fromUrl) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_CANCELLED);
        broadcast.putExtra(EXTRA_FROM_URI, fromUrl);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(broadcast);
    }

    @Override
    public void onDestroy() {
        // Stops any running download when the service is torn down, for example after stopSelf
        // from a cancel.
        cancelled = true;
        if (progressListener != null) {
            progressListener.cancelled = true;
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A cancel was acted on in onStartCommand and has no TO_PATH: it is not a failed download.
        if (ACTION_CANCEL_DOWNLOAD.equals(intent.getAction())) {
            return;
        }

        // get the URL
        sourceUri = intent.getStringExtra(EXTRA_FROM_URI);
        String toPath = intent.getStringExtra(EXTRA_TO_PATH);
        String acceptHeader = intent.getStringExtra(EXTRA_ACCEPT_HEADER);

        // prepare the list of unacceptable mime types
        ArrayList<String> unacceptableMimeTypesList
                = intent.getStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES);

        // should we overwrite?
        boolean overwrite = intent.getBooleanExtra(EXTRA_OVERWRITE, true);

        // download the file
        if (sourceUri != null && toPath != null) {
            File file = downloadFile(sourceUri, toPath, acceptHeader, unacceptableMimeTypesList, overwrite);

            // if download has been cancelled in the process, broadcast cancelled event
            if (cancelled) {
                broadcastCancelled(sourceUri);
            } else {
                // else if file was obtained successfully, broadcast downloaded event with file path in extras
                if (file != null) {
                    boolean autoplay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);

                    Intent doneBroadcast = new Intent();
                    doneBroadcast.setAction(BROADCAST_DOWNLOADED);
                    doneBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    doneBroadcast.putExtra(EXTRA_FROM_URI, sourceUri);
                    doneBroadcast.putExtra(EXTRA_TO_PATH, file.getAbsolutePath());
                    doneBroadcast.putExtra(EXTRA_AUTOPLAY, autoplay);
                    sendBroadcast(doneBroadcast);
                }
            }

        } else {
            // alert sender of invalid data
            broadcastError(sourceUri, getString(R.string.error_invalid_parameters));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {

            final String action = intent.getAction();

            if (action != null) {
                if (action.equals(ACTION_CANCEL_DOWNLOAD)) {
                    String desiredSourceUri = intent.getStringExtra(EXTRA_FROM_URI);
                    // && binds tighter than ||: a null URI cancels whatever is running, an empty
                    // one cancels nothing, and any other value must equal the current source.
                    if (desiredSourceUri == null || desiredSourceUri.length() > 0
                            && desiredSourceUri.equals(sourceUri)) {
                        cancelled = true;
                        if (progressListener != null) {
                            progressListener.cancelled = true;
                        }
                        broadcastCancelled(sourceUri);
                        stopSelf();
                    }
                }
            }
        }
        // Every intent, cancel requests included, is passed on and queued for onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }
}
