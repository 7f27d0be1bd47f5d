package com.LorriVel.abygalaby354;

/**
 * Where a cache item stands. READY marks an item whose file is there (or was found missing)
 * after a download request or delete.
 */
public enum CacheStatus {
    NONE, QUEUED, DOWNLOADING, DOWNLOADED, READY, CANCELLED, ERROR
}
