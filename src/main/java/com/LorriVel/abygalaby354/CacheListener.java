package com.LorriVel.abygalaby354;

/**
 * Told by the cache map each time an item's status is set.
 */
public interface CacheListener {
    void onStatusChange(String uri, CacheStatus status);
}
