/*
 * Holds one status-page reading as an immutable value. It is built with the counts in the page's
 * order and read through getters, and a single shared EMPTY instance stands for no data.
 */
package net.mivorio.dev285528.app313612;

/**
 * One reading of a stream server's status page: its status and listener counts, the bitrate and
 * the song playing.
 */
public final class ListenerStats {

    /**
     * Callers test for this instance with ==, so an all-zero reading built by the constructor
     * elsewhere is a distinct object and is not taken as empty.
     */
    private static final ListenerStats EMPTY = new ListenerStats(0, 0, 0, 0, 0, 0, "");

    final int currentListeners;
    final int status;
    final int peakListeners;
    final int maxListeners;
    final int uniqueListeners;
    final int bitrate;
    final String songTitle;

    /**
     * The arguments come in the order of the server's page.
     */
    ListenerStats(int currentListeners, int status, int peakListeners, int maxListeners,
            int uniqueListeners, int bitrate, String songTitle) {
        this.currentListeners = currentListeners;
        this.status = status;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.uniqueListeners = uniqueListeners;
        this.bitrate = bitrate;
        // A null title is stored as an empty string, so getSongTitle never returns null.
        this.songTitle = songTitle != null ? songTitle : "";
    }

    /**
     * The shared result for "no reading", compared by identity.
     */
    public static ListenerStats empty() {
        return EMPTY;
    }

    /**
     * 1 while a source feeds the server, 0 when the stream is offline.
     */
    public final int getStatus() {
        return status;
    }

    public final boolean isOnline() {
        // Any nonzero status counts as online, not only 1; for example a status of 2 also gives
        // true.
        return status != 0;
    }

    public final int getCurrentListeners() {
        return currentListeners;
    }

    public final int getUniqueListeners() {
        return uniqueListeners;
    }

    public final int getPeakListeners() {
        return peakListeners;
    }

    public final int getMaxListeners() {
        return maxListeners;
    }

    public final int getBitrate() {
        return bitrate;
    }

    public final String getSongTitle() {
        return songTitle;
    }
}
