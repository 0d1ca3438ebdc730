/*
 * Turns feed date text into a Date by trying each pattern in order and keeping the first that
 * consumes the whole trimmed text. formatRelative then renders that date for the podcast lists.
 */
package net.mivorio.dev285528.app313612;

import android.text.format.DateUtils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Reads the dates of podcast and news feeds: RFC 822 (RSS pubDate) and ISO 8601 / W3C-DTF (Atom, dc:date). */
public final class DateParser {

    private static final String[] PATTERNS = {
            "EEE, d MMM yyyy HH:mm:ss Z", "EEE, d MMM yyyy HH:mm:ss zzz", "EEE, d MMM yyyy HH:mm Z",
            "d MMM yyyy HH:mm:ss Z", "d MMM yyyy HH:mm:ss zzz", "EEE, d MMM yyyy",
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mmXXX",
            "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"};

    private DateParser() {
    }

    /** The date, or null when the text is empty or in none of the feed formats. */
    public static Date parse(String text) {
        if (text == null) {
            return null;
        }
        String trimmed = text.trim();
        for (String pattern : PATTERNS) {
            // A fresh formatter per pattern and per call, since SimpleDateFormat keeps parse state
            // and is not safe to share between threads.
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            // UTC applies only where the pattern has no zone, so "2015-03-03" becomes midnight
            // UTC.
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            format.setLenient(false);
            ParsePosition position = new ParsePosition(0);
            Date date = format.parse(trimmed, position);
            // The end check rejects prefix matches. For "2015-03-03T10:00", every zoned pattern
            // and every pattern with seconds fails, and "yyyy-MM-dd" stops at index 10 of 16, so
            // the text yields null.
            if (date != null && position.getIndex() == trimmed.length()) {
                return date;
            }
        }
        return null;
    }

    /** "5 min. ago", "Yesterday", "Mar 3"...: the date relative to now, as the podcast screens show it. */
    public static String formatRelative(Date date, Date now) {
        return DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS,
                DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
    }
}
