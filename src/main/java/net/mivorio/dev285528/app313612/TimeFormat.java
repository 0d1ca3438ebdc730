/*
 * Static helpers that turn raw counts into display values. Play times in milliseconds or seconds
 * become clock strings, a position becomes a whole percentage, and byte counts become localized
 * size text or kilobyte ints for progress bars.
 */
package net.mivorio.dev285528.app313612;

import android.content.Context;
import android.text.format.Formatter;

import java.util.Locale;

/** Formats play times as "m:ss" ("h:mm:ss" from one hour) and download sizes. */
final class TimeFormat {

    private TimeFormat() {
    }

    static String formatMillis(int millis) {
        // Integer division drops the remainder, so 1999 ms shows as "0:01".
        return formatSeconds(millis / 1000);
    }

    /** Negative times show as "0:00". */
    static String formatSeconds(int seconds) {
        int s = Math.max(seconds, 0);
        if (s >= 3600) {
            // Locale.US keeps the digits ASCII whatever the device language. For example, 3725 s
            // is 1 hour, 2 minutes and 5 seconds, giving "1:02:05".
            return String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
        }
        // Below an hour the minutes are not padded: 125 s gives "2:05" and 59 s gives "0:59".
        return String.format(Locale.US, "%d:%02d", s / 60, s % 60);
    }

    /** The position as a percentage (0 to 100) of the duration; 0 when the duration is unknown. */
    static int percent(int positionSecs, int durationSecs) {
        if (durationSecs <= 0) {
            return 0;
        }
        // The 100L makes the product a long, so a large position cannot overflow before the
        // division. 30 of 120 seconds gives 25, and a position past the end clamps to 100.
        return Math.max(0, Math.min(100, (int) (100L * positionSecs / durationSecs)));
    }

    /** The format with the downloaded and the total size, e.g. "1.2 MB of 3.4 MB". */
    static String formatProgress(Context context, long bytes, long total, String format) {
        // The format needs two string slots, downloaded size first; both sizes are rendered in the
        // context's locale.
        return String.format(format, Formatter.formatFileSize(context, bytes), Formatter.formatFileSize(context, total));
    }

    /** The format with the downloaded size, when the total is unknown. */
    static String formatProgress(Context context, long bytes, String format) {
        return String.format(format, Formatter.formatFileSize(context, bytes));
    }

    /** Bytes scaled to kilobytes, because ProgressBar takes an int. */
    static int toKilobytes(long bytes) {
        // Truncates toward zero, so 1,500,000 bytes gives 1464.
        return (int) (bytes / 1024);
    }
}
