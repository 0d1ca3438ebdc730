/*
 * Passes every read, skip and close straight to the wrapped stream, changing nothing.
 */
package net.mivorio.dev285528.app313612;

import java.io.FilterInputStream;
import java.io.InputStream;

/** The feed's network stream as RssService reads it. */
final class FeedInputStream extends FilterInputStream {

    FeedInputStream(InputStream in) {
        super(in);
    }
}
