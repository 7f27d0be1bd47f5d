/*
 * Applies the outcome of a background cache save to AudioCacheService. A SAVED, CANCELLED or ERROR
 * broadcast is acted on only when its FILENAME matches savingFilename. It is then re-broadcast to
 * the app, the saving state is cleared, and any load that requestLoad queued behind the save is
 * started.
 */
package com.LorriVel.abygalaby354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheSaverReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheSaverReceiver(AudioCacheService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.ExampleDev.abygalaby354.AudioCacheSaver.broadcast.SAVED".equals(action)) {
            // this broadcast is received after the cache map has been saved to file
            String filename = intent.getStringExtra("com.ExampleDev.abygalaby354.extra.FILENAME");
            // Matching on savingFilename drops results for a save that is no longer current.
            // savingFilename is also what startSave checks to refuse a second save of the same
            // file, so clearing it here allows that file to be saved again.
            if (filename != null && filename.equals(this.service.savingFilename)) {
                this.service.broadcastSaved(filename);
                this.service.saving = false;
                this.service.savingFilename = "";
                // A queued load runs whatever the save's outcome. Example: requestLoad("b.dat")
                // while "a.dat" is loaded sets pendingLoadFilename to "b.dat" and saves "a.dat";
                // this SAVED for "a.dat" then starts the load of "b.dat".
                if (this.service.pendingLoadFilename != null && this.service.pendingLoadFilename.length() > 0) {
                    this.service.startLoad(this.service.pendingLoadFilename);
                    this.service.pendingLoadFilename = "";
                }
            }
        }
        else if ("com.ExampleDev.abygalaby354.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
            String filename = intent.getStringExtra("com.ExampleDev.abygalaby354.extra.FILENAME");
            if (filename != null && filename.equals(this.service.savingFilename)) {
                this.service.broadcastCancelled(filename);
                this.service.saving = false;
                this.service.savingFilename = "";
                if (this.service.pendingLoadFilename != null && this.service.pendingLoadFilename.length() > 0) {
                    this.service.startLoad(this.service.pendingLoadFilename);
                    this.service.pendingLoadFilename = "";
                }
            }
        }
        else if ("com.ExampleDev.abygalaby354.AudioCacheSaver.broadcast.ERROR".equals(action)) {
            String filename = intent.getStringExtra("com.ExampleDev.abygalaby354.extra.FILENAME");
            if (filename != null && filename.equals(this.service.savingFilename)) {
                this.service.broadcastError();
                this.service.saving = false;
                this.service.savingFilename = "";
                if (this.service.pendingLoadFilename != null && this.service.pendingLoadFilename.length() > 0) {
                    this.service.startLoad(this.service.pendingLoadFilename);
                    this.service.pendingLoadFilename = "";
                }
            }
        }
    }
}
