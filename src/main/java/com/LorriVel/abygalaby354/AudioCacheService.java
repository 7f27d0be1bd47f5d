/*
 * Android service that owns the audio cache map and drives the work around it by starting other
 * services and reacting to their broadcasts. Start intents and bound callers ask it to save or
 * load the map, download a URI into the cache, delete a cached file or cancel a download. That
 * work runs in AudioCacheSaver, AudioCacheLoader, FileDownloader and DeleteFileTask, and the three
 * registered receivers apply the results back to the shared fields of this object. The saving and
 * loading flags, their filenames and the pending save and load filenames keep a second save or
 * load of the file already in flight from starting, and put a switch of files after the save of
 * the current one. Each AudioCacheStore call is forwarded to the map while one exists and returns
 * a fallback once onDestroy has dropped it.
 */
package com.LorriVel.abygalaby354;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements AudioCacheStore {
    /**
     * The map that the store calls and the receivers work on. It is package-private so the loader
     * receiver can replace it after a load, and onDestroy sets it to null.
     */
    AudioCacheStore cache = new AudioCacheMap();
    /**
     * saving and savingFilename describe the save in flight; savingFilename is "" when there is
     * none, and startSave refuses a filename equal to it.
     */
    boolean saving;
    String savingFilename;
    /**
     * loading and loadingFilename mirror the save fields for the load in flight, and the loader
     * receiver acts only on results for loadingFilename.
     */
    boolean loading;
    String loadingFilename;
    private final Handler handler = new Handler();
    /**
     * pendingSaveFilename is the file the current map was loaded from, set by the loader receiver
     * on LOADED. The map is written back there before another file is loaded and in onDestroy; ""
     * means there is none.
     */
    String pendingSaveFilename = "";
    /**
     * pendingLoadFilename is a load requested while the current map is being saved; the saver
     * receiver starts it once that save ends, in any outcome.
     */
    String pendingLoadFilename = "";
    /**
     * Listener given through setListener; it is only stored here and is not passed on to the map.
     */
    CacheListener listener;

    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        // Return the communication channel to the service.
        return new ServiceBinder(this);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true asks the system to call onRebind, rather than onBind, when a client binds
        // again after all have unbound.
        return true;
    }

    @Override
    public void onCreate() {
        // A null map, or the shared EMPTY instance, is replaced by a fresh AudioCacheMap before
        // the service's ServiceCacheListener is attached.
        if (this.cache == null || this.cache == AudioCacheMap.EMPTY) {
            this.cache = new AudioCacheMap();
        }
        this.cache.setListener(new ServiceCacheListener(this));

        // Each receiver is created and registered only while its field is null, and onDestroy
        // unregisters it and nulls the field again.
        if (this.downloaderReceiver == null) {
            // set up intent filter for receiving FileDownloader broadcasts
            IntentFilter downloaderFilter = new IntentFilter("com.ExampleDev.abygalaby354.FileDownloader.broadcast.DOWNLOADED");
            downloaderFilter.addAction("com.ExampleDev.abygalaby354.FileDownloader.broadcast.DOWNLOADING");
            downloaderFilter.addAction("com.ExampleDev.abygalaby354.FileDownloader.broadcast.CANCELLED");
            downloaderFilter.addAction("com.ExampleDev.abygalaby354.FileDownloader.broadcast.ERROR");
            downloaderFilter.addCategory(Intent.CATEGORY_DEFAULT);
            // register receiver
            this.downloaderReceiver = new FileDownloaderReceiver(this);
            if (this.downloaderReceiver != null) {
                registerAppReceiver(this.downloaderReceiver, downloaderFilter);
            }
        }
        if (this.saverReceiver == null) {
            // set up intent filter for receiving signals about the state of the cache saving operation
            IntentFilter saverFilter = new IntentFilter("com.ExampleDev.abygalaby354.AudioCacheSaver.broadcast.SAVED");
            saverFilter.addAction("com.ExampleDev.abygalaby354.AudioCacheSaver.broadcast.CANCELLED");
            saverFilter.addAction("com.ExampleDev.abygalaby354.AudioCacheSaver.broadcast.ERROR");
            saverFilter.addCategory(Intent.CATEGORY_DEFAULT);
            // register receiver
            this.saverReceiver = new AudioCacheSaverReceiver(this);
            if (this.saverReceiver != null) {
                registerAppReceiver(this.saverReceiver, saverFilter);
                // Registering the save and load receivers also starts their state as idle, with ""
                // filenames rather than null.
                this.saving = false;
                this.savingFilename = "";
            }
        }
        if (this.loaderReceiver == null) {
            // set up intent filter for receiving signals about the state of the cache loading operation
            IntentFilter loaderFilter = new IntentFilter("com.ExampleDev.abygalaby354.AudioCacheLoader.broadcast.LOADED");
            loaderFilter.addAction("com.ExampleDev.abygalaby354.AudioCacheLoader.broadcast.CANCELLED");
            loaderFilter.addAction("com.ExampleDev.abygalaby354.AudioCacheLoader.broadcast.ERROR");
            loaderFilter.addCategory(Intent.CATEGORY_DEFAULT);
            // register receiver
            this.loaderReceiver = new AudioCacheLoaderReceiver(this);
            if (this.loaderReceiver != null) {
                registerAppReceiver(this.loaderReceiver, loaderFilter);
                this.loading = false;
                this.loadingFilename = "";
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start intent whose action matches none of the branches is ignored, and START and
        // SET_ITEM only make sure the service is running.
        String action = intent.getAction();
        if (action.equals("com.ExampleDev.abygalaby354.AudioCache.action.START")) {
            // do nothing, intent is only here to start the service
        } else if (action.equals("com.ExampleDev.abygalaby354.AudioCache.action.SAVE_CACHE")) {
            // save cache map to file
            String filename = intent.getStringExtra("com.ExampleDev.abygalaby354.extra.FILENAME");
            // A missing or empty FILENAME extra falls back to the fixed default cache file, and
            // LOAD_CACHE below does the same.
            if (filename == null || filename.length() == 0) {
                filename = "com.ExampleDev.abygalaby354_cache.dat";
            }
            this.startSave(filename);
        } else if (action.equals("com.ExampleDev.abygalaby354.AudioCache.action.LOAD_CACHE")) {
            // load cache map from file
            String filename = intent.getStringExtra("com.ExampleDev.abygalaby354.extra.FILENAME");
            if (filename == null || filename.length() == 0) {
                filename = "com.ExampleDev.abygalaby354_cache.dat";
            }
            // LOAD_CACHE calls startLoad directly, so unlike requestLoad it does not first save
            // the map to the file it was loaded from.
            this.startLoad(filename);
        } else if (action.equals("com.ExampleDev.abygalaby354.AudioCache.action.SET_ITEM")) {
            // nothing to do for this action
        }
        else if (action.equals("com.ExampleDev.abygalaby354.AudioCache.action.DOWNLOAD")) {
            // download get values
            String fromUri = intent.getStringExtra("com.ExampleDev.abygalaby354.extra.FROM_URI");
            boolean autoplay = intent.getBooleanExtra("com.ExampleDev.abygalaby354.extra.AUTOPLAY", false);
            boolean overwrite = intent.getBooleanExtra("com.ExampleDev.abygalaby354.extra.OVERWRITE", false);
            // queue file for downloading
            this.download(fromUri, overwrite, autoplay);
        } else if (action.equals("com.ExampleDev.abygalaby354.AudioCache.action.DELETE")) {
            String fromUri = intent.getStringExtra("com.ExampleDev.abygalaby354.extra.FROM_URI");
            // delete file
            this.deleteItem(fromUri);
        }
        // With START_NOT_STICKY, the system does not restart the service after killing its process
        // unless start intents are still pending.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Receivers are unregistered first, so no broadcast handler can touch the map after it is
        // nulled below.
        if (this.downloaderReceiver != null) {
            unregisterReceiver(this.downloaderReceiver);
            this.downloaderReceiver = null;
        }
        if (this.saverReceiver != null) {
            unregisterReceiver(this.saverReceiver);
            this.saverReceiver = null;
            this.saving = false;
            this.savingFilename = "";
        }
        if (this.loaderReceiver != null) {
            unregisterReceiver(this.loaderReceiver);
            this.loaderReceiver = null;
            this.loading = false;
            this.loadingFilename = "";
        }
        // Writes the map back to the last loaded file before the map is dropped. This must come
        // before cache is nulled, because startSave does nothing without a map. It is skipped when
        // there is no save target. The save state was cleared above, so a save to that file that is
        // still running does not stop this one, and the changes made since that save are written.
        this.startSave(this.pendingSaveFilename);
        if (this.cache != null) {
            this.cache.setListener(null);
        }
        // From here on the store methods return their fallbacks, and startSave, startLoad,
        // download and deleteItem do nothing.
        this.cache = null;
    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // On API 33 and later the receiver is registered with RECEIVER_NOT_EXPORTED, so broadcasts
        // from other apps do not reach it; earlier versions lack that flag and use the
        // two-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    private void startSave(String filename) {
        // Nothing happens for an empty name, with no map, or when that same file is already being
        // saved. The whole map is parcelled into the saver intent, and the saving state is set
        // before the saver starts so a second call for that file is refused.
        if (filename != null && filename.length() > 0 && this.cache != null && !filename.equals(this.savingFilename)) {
            Intent saverIntent = new Intent(this, AudioCacheSaver.class);
            saverIntent.putExtra("com.ExampleDev.abygalaby354.extra.AUDIO_CACHE", (AudioCacheMap)this.cache);
            saverIntent.putExtra("com.ExampleDev.abygalaby354.extra.FILENAME", filename);
            this.saving = true;
            this.savingFilename = filename;
            // save cachemap to cacheFile
            this.startService(saverIntent);
        }
    }

    final void startLoad(String filename){
        // Same guards as startSave, checked against loadingFilename. The map is not sent; the
        // loaded one comes back in the LOADED broadcast. Starting the queued file clears
        // pendingLoadFilename so it is not started twice.
        if (filename != null && filename.length() > 0 && this.cache != null && !filename.equals(this.loadingFilename)) {
            Intent loaderIntent = new Intent(this, AudioCacheLoader.class);
            loaderIntent.putExtra("com.ExampleDev.abygalaby354.extra.FILENAME", filename);
            this.loading = true;
            this.loadingFilename = filename;
            // load cachemap from cacheFile
            this.startService(loaderIntent);
            if (filename.equals(this.pendingLoadFilename)) {
                this.pendingLoadFilename = "";
            }
        }
    }

    /**
     * Loads a file while keeping the current file's changes. With no current file it loads at
     * once. For another file it queues the new name and saves the current map first, and the saver
     * receiver then starts the load. A request for the current file only clears any queued load.
     * Example: with "a.dat" current, requestLoad("b.dat") saves "a.dat" and loads "b.dat" after
     * SAVED, CANCELLED or ERROR for "a.dat". A null or empty name is ignored.
     */
    public final void requestLoad(String filename) {
        if (filename != null && filename.length() > 0) {
            if (this.pendingSaveFilename == null || this.pendingSaveFilename.length() == 0) {
                this.startLoad(filename);
            }
            else if (!(filename.equals(this.pendingSaveFilename))) {
                this.pendingLoadFilename = filename;
                this.startSave(this.pendingSaveFilename);
            }
            else {
                this.pendingLoadFilename = "";
            }
        }
    }

    // complete a request to download a file and place it in the cache
    // return true if request can be completed, false otherwise
    // the request is completed only when the broadcast indicating download complete is received.
    public final boolean download(String fromUri, boolean overwrite, boolean autoplay) {
        boolean success = false;
        if (this.cache != null && fromUri != null && fromUri.length() > 0) {
            // Unless overwrite is set, an item the map lists as cached whose file is still on disk
            // is served from the cache: it is marked READY, ALREADY_IN_CACHE is broadcast with its
            // path and autoplay, and true is returned with no download. If the file is gone, the
            // code falls through and downloads it again.
            if (!overwrite && this.cache.isCached(fromUri)) {
                String path = this.cache.getPath(fromUri);
                if (new File(path).exists()) {
                    this.cache.setStatus(fromUri, CacheStatus.READY);
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("com.ExampleDev.abygalaby354.AudioCache.broadcast.ALREADY_IN_CACHE");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra("com.ExampleDev.abygalaby354.extra.FROM_URI", fromUri);
                    broadcastIntent.putExtra("com.ExampleDev.abygalaby354.extra.TO_PATH", path);
                    broadcastIntent.putExtra("com.ExampleDev.abygalaby354.extra.AUTOPLAY", autoplay);
                    sendBroadcast(broadcastIntent);
                    return true;
                }
            }
            // Without a network nothing is queued and false is returned, with no broadcast.
            if (NetworkUtil.isAvailable()) {
                // The item is marked QUEUED and given a new path under the cache directory, which
                // is created if missing. The downloader is then told to write to the path the map
                // now holds.
                this.cache.setStatus(fromUri, CacheStatus.QUEUED);
                String cachePath = this.cache.getCacheDirectory();
                new File(cachePath).mkdirs();
                String tempPath = this.cache.createPath(fromUri);
                this.cache.setFilePath(fromUri, tempPath);
                // start download
                Intent intent = new Intent(this, FileDownloader.class);
                intent.putExtra("com.ExampleDev.abygalaby354.extra.FROM_URI", fromUri);
                intent.putExtra("com.ExampleDev.abygalaby354.extra.TO_PATH", this.cache.getPath(fromUri));
                intent.putExtra("com.ExampleDev.abygalaby354.extra.ACCEPT_HEADER", "audio/*");
                intent.putExtra("com.ExampleDev.abygalaby354.extra.AUTOPLAY", autoplay);
                // The downloader always gets OVERWRITE false, whatever the caller passed;
                // overwrite only decides whether the cache check above is skipped.
                intent.putExtra("com.ExampleDev.abygalaby354.extra.OVERWRITE", false);
                ArrayList<String> mimeTypeList = new ArrayList<String>();
                mimeTypeList.add("text/html");
                intent.putStringArrayListExtra("com.ExampleDev.abygalaby354.extra.UNACCEPTABLE_MIME_TYPES", mimeTypeList);
                this.startService(intent);
                // true means the download was started; its completion is reported later through
                // FileDownloaderReceiver.
                success = true;
            }
        }
        return success;
    }

    /**
     * Returns true for any URI the map lists as cached, even when it has no path, and false
     * otherwise. An existing file is deleted in the background by DeleteFileTask with a
     * DeleteCallback for this URI and path. When the file is already gone, the item is set
     * incomplete and READY straight away.
     */
    public final boolean deleteItem(String uri) {
        boolean success = false;
        if (this.cache != null && uri != null && uri.length() > 0) {
            if (this.cache.isCached(uri)) {
                String filename = this.cache.getPath(uri);
                if (filename != null && filename.length() > 0) {
                    if (new File(filename).exists()) {
                        DeleteFileTask task = new DeleteFileTask(new DeleteCallback(this, uri, filename));
                        task.execute(filename);
                    } else {
                        this.cache.setComplete(uri, false);
                        this.cache.setStatus(uri, CacheStatus.READY);
                    }
                }
                success = true;
            }
        }
        return success;
    }

    /**
     * Only an item in DOWNLOADING state is cancelled, by sending a CANCEL intent for its URI to
     * FileDownloader. Calls without a map or URI, and items in any other state, change nothing.
     */
    public final void cancelDownload(String uri) {
        if (this.cache == null ||
                uri == null || uri.length() <= 0) {
        }
        else{
            CacheStatus status = this.cache.getStatus(uri);
            if (status == CacheStatus.QUEUED) {

            }
            else if (status == CacheStatus.DOWNLOADING) {
                Intent intent = new Intent("com.ExampleDev.abygalaby354.FileDownloader.action.CANCEL",
                        null,
                        getApplicationContext(),
                        FileDownloader.class);
                intent.putExtra("com.ExampleDev.abygalaby354.extra.FROM_URI", uri);
                this.startService(intent);
            }
        }
    }

    /**
     * Each store method from here on forwards to the map. Once onDestroy has nulled it, they
     * return false, "", CacheItem.empty(), CacheStatus.NONE or -1, or do nothing.
     */
    @Override
    public final boolean hasItem(String uri) {
        return this.cache != null ? this.cache.hasItem(uri) : false;
    }

    @Override
    public final boolean isCached(String uri) {
        return this.cache != null ? this.cache.isCached(uri) : false;
    }

    @Override
    public final String getPath(String uri) {
        return this.cache != null ? this.cache.getPath(uri) : "";
    }

    @Override
    public final String getPendingPath(String uri) {
        return this.cache != null ? this.cache.getPendingPath(uri) : "";
    }

    @Override
    public final CacheItem getItem(String uri) {
        return this.cache != null ? this.cache.getItem(uri) : CacheItem.empty();
    }

    @Override
    public final CacheStatus getStatus(String uri) {
        return this.cache != null ? this.cache.getStatus(uri) : CacheStatus.NONE;
    }

    @Override
    public final String createPath(String uri) {
        return this.cache != null ? this.cache.createPath(uri) : "";
    }

    @Override
    public final void setComplete(String uri, boolean complete) {
        if (this.cache != null) {
            this.cache.setComplete(uri, complete);
        }
    }

    @Override
    public final void setFilePath(String uri, String path) {
        if (this.cache != null) {
            this.cache.setFilePath(uri, path);
        }
    }

    @Override
    public final void setProgress(String uri, int percent) {
        if (this.cache != null) {
            this.cache.setProgress(uri, percent);
        }
    }

    @Override
    public final void setStatus(String uri, CacheStatus status) {
        if (this.cache != null) {
            this.cache.setStatus(uri, status);
        }
    }

    @Override
    public final void setProgressStatus(String uri, int percent, CacheStatus status) {
        if (this.cache != null) {
            this.cache.setProgressStatus(uri, percent, status);
        }
    }

    @Override
    public final void setPosition(String uri, int ms) {
        if (this.cache != null) {
            this.cache.setPosition(uri, ms);
        }
    }

    @Override
    public final int getPosition(String uri) {
        return this.cache != null ? this.cache.getPosition(uri) : -1;
    }

    @Override
    public final void setListener(CacheListener listener) {
        this.listener = listener;
    }

    @Override
    public final String getCacheDirectory() {
        return this.cache != null ? this.cache.getCacheDirectory() : "";
    }

    /**
     * The broadcast helpers below send the service's outward AudioCache broadcasts, all with
     * CATEGORY_DEFAULT. The three error helpers share the ERROR action and differ only in the FILE
     * and ERROR_MESSAGE extras they fill.
     */
    final void broadcastSaved(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.ExampleDev.abygalaby354.AudioCache.broadcast.SAVED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.ExampleDev.abygalaby354.extra.FILENAME", filename);
        sendBroadcast(broadcastIntent);
    }

    final void broadcastLoaded(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.ExampleDev.abygalaby354.AudioCache.broadcast.LOADED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.ExampleDev.abygalaby354.extra.FILENAME", filename);
        sendBroadcast(broadcastIntent);
    }

    final void broadcastCancelled(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.ExampleDev.abygalaby354.AudioCache.broadcast.CANCELLED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.ExampleDev.abygalaby354.extra.FILENAME", filename);
        sendBroadcast(broadcastIntent);
    }

    final void broadcastFileError(String file) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.ExampleDev.abygalaby354.AudioCache.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.ExampleDev.abygalaby354.extra.FILE", file);
        sendBroadcast(broadcastIntent);
    }

    final void broadcastError() {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.ExampleDev.abygalaby354.AudioCache.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // broadcastError sends FILE as an empty string rather than leaving it out, so receivers
        // reading FILE get "" and not null.
        broadcastIntent.putExtra("com.ExampleDev.abygalaby354.extra.FILE", "");
        sendBroadcast(broadcastIntent);
    }

    final void broadcastDownloading(String fromUri, String toFile) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.ExampleDev.abygalaby354.AudioCache.broadcast.DOWNLOADING");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.ExampleDev.abygalaby354.extra.FROM_URI", fromUri);
        broadcastIntent.putExtra("com.ExampleDev.abygalaby354.extra.TO_PATH", toFile);
        sendBroadcast(broadcastIntent);
    }

    final void broadcastDownloaded(String fromUri, String toFile, boolean autoplay) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.ExampleDev.abygalaby354.AudioCache.broadcast.DOWNLOADED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.ExampleDev.abygalaby354.extra.FROM_URI", fromUri);
        broadcastIntent.putExtra("com.ExampleDev.abygalaby354.extra.TO_PATH", toFile);
        broadcastIntent.putExtra("com.ExampleDev.abygalaby354.extra.AUTOPLAY", autoplay);
        sendBroadcast(broadcastIntent);
    }

    final void broadcastDeleted(String fromUri, String toFile) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.ExampleDev.abygalaby354.AudioCache.broadcast.DELETED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.ExampleDev.abygalaby354.extra.FROM_URI", fromUri);
        broadcastIntent.putExtra("com.ExampleDev.abygalaby354.extra.TO_PATH", toFile);
        sendBroadcast(broadcastIntent);
    }

    final void broadcastErrorMessage(String uri, String message) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.ExampleDev.abygalaby354.AudioCache.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.ExampleDev.abygalaby354.extra.ERROR_MESSAGE", message);
        broadcastIntent.putExtra("com.ExampleDev.abygalaby354.extra.FILE", uri);
        sendBroadcast(broadcastIntent);
    }

    final void broadcastStatusChange(String uri, CacheStatus status) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.ExampleDev.abygalaby354.AudioCache.broadcast.STATUS_CHANGE");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status travels as its enum name, so a receiver can turn it back with
        // CacheStatus.valueOf.
        broadcastIntent.putExtra("com.ExampleDev.abygalaby354.extra.STATUS", status.name());
        broadcastIntent.putExtra("com.ExampleDev.abygalaby354.extra.FILE", uri);
        sendBroadcast(broadcastIntent);
    }
}
