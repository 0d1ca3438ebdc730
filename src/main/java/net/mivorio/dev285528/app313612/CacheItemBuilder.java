/*
 * Builder for CacheItem. A new builder has a null state, is not ready, and has an empty path and
 * position zero; the copy constructor takes all four fields from an item.
 */
package net.mivorio.dev285528.app313612;

public final class CacheItemBuilder {

    CacheState state;
    boolean ready;
    String path;
    int position;

    public CacheItemBuilder() {
        ready = false;
        path = "";
        position = 0;
    }

    public CacheItemBuilder(CacheItem item) {
        position = item.position;
        state = item.state;
        ready = item.ready;
        path = item.path;
    }

    public final CacheItem build() {
        return new CacheItem(this);
    }
}
