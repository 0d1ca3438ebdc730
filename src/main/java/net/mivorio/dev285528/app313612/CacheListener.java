/*
 * Notified with an entry's id and its new cache state.
 */
package net.mivorio.dev285528.app313612;

public interface CacheListener {
    void onCacheChanged(String id, CacheState state);
}
