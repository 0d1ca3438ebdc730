/*
 * Sits between the download thread and FileDownloader. writeToFile reports every buffer here, and
 * FileDownloader sets cancelled from another thread.
 */
package net.mivorio.dev285528.app313612;

/**
 * Passes DownloadHelper's progress on to FileDownloader's PROGRESS broadcast, at most every
 * quarter second, and carries the cancel flag that FileDownloader sets.
 */
final class DownloadProgressListener {
    private final FileDownloader downloader;
    private final String fromUrl;
    /**
     * volatile, so the download loop sees a cancel set from another thread.
     */
    volatile boolean cancelled;
    private long lastBroadcast;

    DownloadProgressListener(FileDownloader downloader, String fromUrl) {
        this.downloader = downloader;
        this.fromUrl = fromUrl;
    }

    /**
     * A total of 0 or less means the size is unknown.
     */
    void onProgress(long bytes, long total) {
        long now = System.currentTimeMillis();
        // lastBroadcast starts at 0, so the first call always broadcasts. bytes == total lets the
        // final chunk through at once, which never happens with an unknown total of -1.
        if (now - lastBroadcast >= 250 || bytes == total) {
            lastBroadcast = now;
            downloader.broadcastProgress(fromUrl, bytes, total);
        }
    }
}
