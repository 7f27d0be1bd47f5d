package com.LorriVel.abygalaby354;

/**
 * The cache of downloaded audio files and kept playback positions, keyed by uri.
 */
public interface AudioCacheStore {
    boolean hasItem(String uri);

    // True once the item's file is fully downloaded
    boolean isCached(String uri);

    String getPath(String uri);

    // The path of an item whose file is not complete yet, or ""
    String getPendingPath(String uri);

    CacheItem getItem(String uri);

    CacheStatus getStatus(String uri);

    // A new file path in the cache directory for the uri
    String createPath(String uri);

    void setComplete(String uri, boolean complete);

    void setFilePath(String uri, String path);

    void setProgress(String uri, int percent);

    void setStatus(String uri, CacheStatus status);

    void setProgressStatus(String uri, int percent, CacheStatus status);

    // Playback position in ms, -1 when none is kept
    void setPosition(String uri, int ms);

    int getPosition(String uri);

    void setListener(CacheListener listener);

    String getCacheDirectory();
}
