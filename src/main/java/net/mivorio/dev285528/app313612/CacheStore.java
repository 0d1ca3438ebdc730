/*
 * Keyed store of cache entries, each with a position, state, ready flag and path. It also offers
 * listener registration, the store's directory, and per-key artist and download-path lookups.
 */
package net.mivorio.dev285528.app313612;

public interface CacheStore {

    String getDirectory();

    CacheItem getItem(String key);

    void setPosition(String key, int position);

    void putItem(String key, int position, CacheState state);

    void setPath(String key, String path);

    void setState(String key, CacheState state);

    void setReady(String key, boolean ready);

    void addListener(CacheListener listener);

    boolean isCached(String key);

    boolean hasEntry(String key);

    int getPosition(String key);

    CacheState getState(String key);

    String getPath(String key);

    String getArtist(String key);

    String getDownloadPath(String key);
}
