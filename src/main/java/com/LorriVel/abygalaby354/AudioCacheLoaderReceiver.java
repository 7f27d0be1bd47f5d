/*
 * Applies the outcome of a background cache load to AudioCacheService. Each of the three actions
 * is acted on only when its FILENAME extra matches the service's loadingFilename, so a result for
 * any other file is dropped. A matching result is re-broadcast to the app and clears the loading
 * state. Only a LOADED result replaces the service's map.
 */
package com.LorriVel.abygalaby354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheLoaderReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheLoaderReceiver(AudioCacheService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.ExampleDev.abygalaby354.AudioCacheLoader.broadcast.LOADED".equals(action)) {
            // this broadcast is received after the cache map has been loaded from file
            String filename = intent.getStringExtra("com.ExampleDev.abygalaby354.extra.FILENAME");
            // On success the loaded file becomes pendingSaveFilename, the file that onDestroy, and
            // a later requestLoad for another file, write the map back to.
            if (filename != null && filename.equals(this.service.loadingFilename)) {
                this.service.pendingSaveFilename = filename;
                this.service.cache = (AudioCacheMap)intent.getParcelableExtra("com.ExampleDev.abygalaby354.extra.AUDIO_CACHE");
                if (filename.equals(this.service.pendingLoadFilename)) {
                    this.service.pendingLoadFilename = "";
                }
                // The map parcelled from the loader replaces the service's map and gets a
                // LoadedCacheListener built on this receiver, set before the LOADED broadcast goes
                // out.
                this.service.cache.setListener(new LoadedCacheListener(this));
                this.service.broadcastLoaded(filename);
                this.service.loading = false;
                this.service.loadingFilename = "";
            }
        }
        else if ("com.ExampleDev.abygalaby354.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
            String filename = intent.getStringExtra("com.ExampleDev.abygalaby354.extra.FILENAME");
            if (filename != null && filename.equals(this.service.loadingFilename)) {
                this.service.broadcastCancelled(filename);
                this.service.loading = false;
                this.service.loadingFilename = "";
            }
        }
        else if ("com.ExampleDev.abygalaby354.AudioCacheLoader.broadcast.ERROR".equals(action)) {
            String filename = intent.getStringExtra("com.ExampleDev.abygalaby354.extra.FILENAME");
            if (filename != null && filename.equals(this.service.loadingFilename)) {
                this.service.broadcastError();
                this.service.loading = false;
                this.service.loadingFilename = "";
            }
        }
    }
}
