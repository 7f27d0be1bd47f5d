package com.LorriVel.abygalaby354;

// Passes status changes of the service's own map on as broadcasts
public class ServiceCacheListener implements CacheListener {
    final AudioCacheService service;

    public ServiceCacheListener(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onStatusChange(String uri, CacheStatus status) {
        this.service.broadcastStatusChange(uri, status);
    }
}
