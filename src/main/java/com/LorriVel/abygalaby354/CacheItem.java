package com.LorriVel.abygalaby354;

/**
 * One uri's entry in the cache map. The path is set when a download is queued; complete is set
 * once the file is fully there. position is the kept playback position in ms, or -1.
 */
public class CacheItem {
    String path = "";
    boolean complete;
    int progress;
    CacheStatus status = CacheStatus.NONE;
    int position = -1;

    // A new item with no file, no status and no position
    public static CacheItem empty() {
        return new CacheItem();
    }
}
