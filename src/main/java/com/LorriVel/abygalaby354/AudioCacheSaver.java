/*
 * Persists an AudioCacheMap by having it write itself into a Parcel and storing the raw marshalled
 * bytes, the reverse of what AudioCacheLoader reads. The work runs inside onStartCommand on the
 * main thread, and the service stops for that start id once the broadcast is sent.
 */
package com.LorriVel.abygalaby354;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the map in AUDIO_CACHE, marshalled from a Parcel, to FILENAME in the app's files
 * directory, then broadcasts SAVED or ERROR with FILENAME for AudioCacheSaverReceiver.
 */
public class AudioCacheSaver extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String filename = intent.getStringExtra("com.ExampleDev.abygalaby354.extra.FILENAME");
        AudioCacheMap cache = intent.getParcelableExtra("com.ExampleDev.abygalaby354.extra.AUDIO_CACHE");
        // Appended to the broadcast prefix, so the action ends in SAVED unless writing the file
        // fails.
        String result = "SAVED";
        Parcel parcel = Parcel.obtain();
        try {
            cache.writeToParcel(parcel, 0);
            // Replaces any earlier file of this name in the private files directory.
            FileOutputStream out = new FileOutputStream(new File(getFilesDir(), filename));
            try {
                // These bytes are what AudioCacheLoader unmarshalls, so both sides depend on the
                // map's parcel field order.
                out.write(parcel.marshall());
            } finally {
                out.close();
            }
        } catch (IOException e) {
            result = "ERROR";
        } finally {
            parcel.recycle();
        }
        Intent broadcastIntent = new Intent("com.ExampleDev.abygalaby354.AudioCacheSaver.broadcast." + result);
        broadcastIntent.setPackage(getPackageName());
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.ExampleDev.abygalaby354.extra.FILENAME", filename);
        sendBroadcast(broadcastIntent);
        stopSelf(startId);
        // The service is not restarted if the system kills it before this save finishes.
        return Service.START_NOT_STICKY;
    }
}
