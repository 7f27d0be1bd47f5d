/*
 * Turns a saved cache file back into an AudioCacheMap by unmarshalling its bytes into a Parcel and
 * reading the map through CREATOR. All of it runs within one onStartCommand call on the main
 * thread, after which the service reports the result and stops for that start id.
 */
package com.LorriVel.abygalaby354;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads the map that AudioCacheSaver wrote to FILENAME in the app's files directory, then
 * broadcasts LOADED with FILENAME and AUDIO_CACHE, or ERROR with FILENAME, for
 * AudioCacheLoaderReceiver.
 */
public class AudioCacheLoader extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; the service works only through started intents.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String filename = intent.getStringExtra("com.ExampleDev.abygalaby354.extra.FILENAME");
        Intent broadcastIntent = new Intent("com.ExampleDev.abygalaby354.AudioCacheLoader.broadcast.LOADED");
        Parcel parcel = Parcel.obtain();
        try {
            File file = new File(getFilesDir(), filename);
            // The whole file is read at once; a missing file makes FileInputStream throw
            // FileNotFoundException, so the result is ERROR.
            byte[] data = new byte[(int) file.length()];
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            try {
                in.readFully(data);
            } finally {
                in.close();
            }
            parcel.unmarshall(data, 0, data.length);
            // Rewinds after unmarshall so createFromParcel starts at the first field the saver
            // wrote.
            parcel.setDataPosition(0);
            broadcastIntent.putExtra("com.ExampleDev.abygalaby354.extra.AUDIO_CACHE", AudioCacheMap.CREATOR.createFromParcel(parcel));
        } catch (IOException e) {
            // Only the action changes on failure, so an ERROR broadcast carries FILENAME but no
            // AUDIO_CACHE.
            broadcastIntent.setAction("com.ExampleDev.abygalaby354.AudioCacheLoader.broadcast.ERROR");
        } finally {
            parcel.recycle();
        }
        broadcastIntent.setPackage(getPackageName());
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.ExampleDev.abygalaby354.extra.FILENAME", filename);
        sendBroadcast(broadcastIntent);
        // Stops only if no newer start has arrived; START_NOT_STICKY keeps the system from
        // restarting it after it is killed.
        stopSelf(startId);
        return Service.START_NOT_STICKY;
    }
}
