/*
 * Turns FileDownloader broadcasts into updates of the service's cache map and into the service's
 * own AudioCache broadcasts. Each action is acted on only for a non-empty FROM_URI that the
 * current map holds. Reports for items the map does not contain, for example after a load replaced
 * the map, change nothing.
 */
package com.LorriVel.abygalaby354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class FileDownloaderReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public FileDownloaderReceiver(AudioCacheService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.ExampleDev.abygalaby354.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
            String fromUri = intent.getStringExtra("com.ExampleDev.abygalaby354.extra.FROM_URI");
            // DOWNLOADING marks the item and passes the downloader's target path on unchanged in
            // the outward broadcast.
            if (fromUri != null && fromUri.length() > 0 && this.service.cache.hasItem(fromUri)) {
                String toFile = intent.getStringExtra("com.ExampleDev.abygalaby354.extra.TO_PATH");
                this.service.cache.setStatus(fromUri, CacheStatus.DOWNLOADING);
                this.service.broadcastDownloading(fromUri, toFile);
            }
        }
        if ("com.ExampleDev.abygalaby354.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
            // this broadcast received after a file has been downloaded to cache
            String fromUri = intent.getStringExtra("com.ExampleDev.abygalaby354.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0 && this.service.cache.hasItem(fromUri)) {
                String toFile = intent.getStringExtra("com.ExampleDev.abygalaby354.extra.TO_PATH");
                // The item is flagged complete before its status turns DOWNLOADED. AUTOPLAY is
                // echoed from the downloader's broadcast, with false when it is absent.
                this.service.cache.setComplete(fromUri, true);
                this.service.cache.setStatus(fromUri, CacheStatus.DOWNLOADED);
                boolean autoplay = intent.getBooleanExtra("com.ExampleDev.abygalaby354.extra.AUTOPLAY", false);
                this.service.broadcastDownloaded(fromUri, toFile, autoplay);
            }
        }
        else if ("com.ExampleDev.abygalaby354.FileDownloader.broadcast.CANCELLED".equals(action)) {
            String fromUri = intent.getStringExtra("com.ExampleDev.abygalaby354.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0 && this.service.cache.hasItem(fromUri)) {
                // A cancelled download only changes the status; no AudioCache broadcast is sent
                // for it.
                this.service.cache.setStatus(fromUri, CacheStatus.CANCELLED);
            }
        }
        else if ("com.ExampleDev.abygalaby354.FileDownloader.broadcast.ERROR".equals(action)) {
            String fromUri = intent.getStringExtra("com.ExampleDev.abygalaby354.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0 && this.service.cache.hasItem(fromUri)) {
                // The item is marked ERROR whether or not a message came with the report. A
                // non-empty ERROR_MESSAGE is passed to broadcastFileError, which puts it in the
                // FILE extra; otherwise broadcastError sends FILE as an empty string.
                this.service.cache.setStatus(fromUri, CacheStatus.ERROR);
                String error = intent.getStringExtra("com.ExampleDev.abygalaby354.extra.ERROR_MESSAGE");
                if (error != null && error.length() > 0){
                    // got a specific error message
                    this.service.broadcastFileError(error);
                }
                else {
                    // got unspecified error
                    this.service.broadcastError();
                }
            }
        }
    }
}
