/*
 * Each start request either marks a uri as cancelled or starts a thread that runs download and
 * then stops its own start id. download fetches the uri over HTTP, rejects listed content types,
 * streams the body into the target file and reports each outcome as a broadcast. The synchronized
 * cancelled set is the only state shared between the main thread and the download threads.
 */
package com.LorriVel.abygalaby354;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Downloads FROM_URI to TO_PATH on a thread of its own per request and reports through
 * FileDownloader broadcasts, which FileDownloaderReceiver handles. The CANCEL action stops the
 * running download of FROM_URI, and the partly written file is deleted.
 */
public class FileDownloader extends Service {
    // Uris whose running download is to stop
    private final Set<String> cancelled = Collections.synchronizedSet(new HashSet<String>());

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so binds are refused.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // This is read before the action check because cancel and download requests both name
        // their uri in FROM_URI.
        final String fromUri = intent.getStringExtra("com.ExampleDev.abygalaby354.extra.FROM_URI");
        if ("com.ExampleDev.abygalaby354.FileDownloader.action.CANCEL".equals(intent.getAction())) {
            // The running loop removes this entry at its next buffer check and stops; a cancel
            // request starts no thread of its own.
            this.cancelled.add(fromUri);
            return Service.START_NOT_STICKY;
        }
        // A cancel that came when no download of this uri ran does not stop the new one.
        this.cancelled.remove(fromUri);
        final String toPath = intent.getStringExtra("com.ExampleDev.abygalaby354.extra.TO_PATH");
        final String accept = intent.getStringExtra("com.ExampleDev.abygalaby354.extra.ACCEPT_HEADER");
        final boolean autoplay = intent.getBooleanExtra("com.ExampleDev.abygalaby354.extra.AUTOPLAY", false);
        final ArrayList<String> unacceptable = intent.getStringArrayListExtra("com.ExampleDev.abygalaby354.extra.UNACCEPTABLE_MIME_TYPES");
        // Each request gets its own thread, so several uris can download at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(fromUri, toPath, accept, autoplay, unacceptable);
                // stopSelf(startId) stops the service only if startId is the latest start it
                // received, so a thread that finishes early does not end later downloads.
                stopSelf(startId);
            }
        }).start();
        // If the process is killed, the system does not restart the service to redo the download.
        return Service.START_NOT_STICKY;
    }

    private void download(String fromUri, String toPath, String accept, boolean autoplay, ArrayList<String> unacceptable) {
        File file = new File(toPath);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(fromUri).openConnection();
            // This must come before getContentType, which opens the connection, because headers
            // cannot be set once it is open.
            connection.setRequestProperty("Accept", accept);
            // The type without parameters such as charset
            String type = String.valueOf(connection.getContentType()).split(";")[0].trim();
            // A header of "text/html; charset=UTF-8" is checked as "text/html"; with no header,
            // String.valueOf yields "null".
            if (unacceptable != null && unacceptable.contains(type)) {
                connection.disconnect();
                broadcast("ERROR", fromUri, toPath, autoplay, "Unacceptable content type " + type);
                return;
            }
            broadcast("DOWNLOADING", fromUri, toPath, autoplay, null);
            boolean stopped;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int count;
                // Cancellation is checked before every read, and remove consumes the mark so it
                // stops this download once; stopped stays false when the stream ends normally.
                while (!(stopped = this.cancelled.remove(fromUri)) && (count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } finally {
                // The file and connection are closed even when a read or write throws.
                out.close();
                connection.disconnect();
            }
            if (stopped) {
                // A cancelled download leaves no partial file behind.
                file.delete();
                broadcast("CANCELLED", fromUri, toPath, autoplay, null);
            } else {
                broadcast("DOWNLOADED", fromUri, toPath, autoplay, null);
            }
        } catch (IOException e) {
            // Any I/O failure, including a malformed URL, connection error or write failure,
            // deletes the partial file and sends ERROR with the exception text.
            file.delete();
            broadcast("ERROR", fromUri, toPath, autoplay, e.toString());
        }
    }

    // Sends com.ExampleDev.abygalaby354.FileDownloader.broadcast.<name> to this app only
    private void broadcast(String name, String fromUri, String toPath, boolean autoplay, String error) {
        Intent broadcastIntent = new Intent("com.ExampleDev.abygalaby354.FileDownloader.broadcast." + name);
        // setPackage limits delivery to receivers in this app.
        broadcastIntent.setPackage(getPackageName());
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.ExampleDev.abygalaby354.extra.FROM_URI", fromUri);
        broadcastIntent.putExtra("com.ExampleDev.abygalaby354.extra.TO_PATH", toPath);
        broadcastIntent.putExtra("com.ExampleDev.abygalaby354.extra.AUTOPLAY", autoplay);
        // The message is null for every broadcast except ERROR.
        broadcastIntent.putExtra("com.ExampleDev.abygalaby354.extra.ERROR_MESSAGE", error);
        sendBroadcast(broadcastIntent);
    }
}
