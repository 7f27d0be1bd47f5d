package com.LorriVel.abygalaby354;

// Passes status changes of a map loaded from file on as the service's broadcasts
public class LoadedCacheListener implements CacheListener {
    final AudioCacheLoaderReceiver receiver;

    public LoadedCacheListener(AudioCacheLoaderReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onStatusChange(String uri, CacheStatus status) {
        this.receiver.service.broadcastStatusChange(uri, status);
    }
}
