/*
 * Appends each binding to the caller's list in call order, keeping duplicates; the list passed in
 * is itself changed.
 */
package net.mivorio.dev285528.app313612;

import java.util.List;

/** Collects the bindings that RssService hands to the feed parser. */
final class FeedBindingRegistry {

    void addBinding(List<com.a.a.a.b> list, com.a.a.a.b binding, boolean media, boolean youTube, boolean sniffed) {
        list.add(binding);
    }
}
