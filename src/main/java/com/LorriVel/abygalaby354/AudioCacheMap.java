/*
 * Keeps download state and playback positions per uri in a HashMap. Reads through getItem answer
 * an unknown uri with a new empty item without adding it, while every setter goes through item()
 * and so creates the entry. Only setStatus notifies the listener. writeToParcel and the private
 * Parcel constructor share one field order: directory, count, then per entry uri, path, complete
 * flag, progress, status name and position.
 */
package com.LorriVel.abygalaby354;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The cache items keyed by uri and the directory their files go to. It travels as a Parcelable to
 * the saver and back from the loader; the listener stays behind. Setters add a missing item.
 */
public class AudioCacheMap implements AudioCacheStore, Parcelable {
    static final AudioCacheMap EMPTY = new AudioCacheMap();

    private final Map<String, CacheItem> items = new HashMap<String, CacheItem>();
    /**
     * Android sets java.io.tmpdir to the app's cache directory when the app starts, so the map
     * needs no context to find it.
     */
    private String cacheDirectory = new File(System.getProperty("java.io.tmpdir"), "audio_cache").getPath();
    private CacheListener listener;

    public AudioCacheMap() {
    }

    /**
     * Reads exactly the order writeToParcel wrote; a status name that CacheStatus does not know
     * makes valueOf throw IllegalArgumentException.
     */
    private AudioCacheMap(Parcel in) {
        this.cacheDirectory = in.readString();
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            String uri = in.readString();
            CacheItem item = CacheItem.empty();
            item.path = in.readString();
            item.complete = in.readInt() != 0;
            item.progress = in.readInt();
            item.status = CacheStatus.valueOf(in.readString());
            item.position = in.readInt();
            this.items.put(uri, item);
        }
    }

    // The uri's item, added when missing
    private CacheItem item(String uri) {
        CacheItem item = this.items.get(uri);
        if (item == null) {
            item = CacheItem.empty();
            this.items.put(uri, item);
        }
        return item;
    }

    @Override
    public boolean hasItem(String uri) {
        return this.items.containsKey(uri);
    }

    @Override
    public boolean isCached(String uri) {
        // An unknown uri is answered from an empty item and is not added to the map.
        return getItem(uri).complete;
    }

    @Override
    public String getPath(String uri) {
        return getItem(uri).path;
    }

    @Override
    public String getPendingPath(String uri) {
        CacheItem item = getItem(uri);
        return item.complete ? "" : item.path;
    }

    @Override
    public CacheItem getItem(String uri) {
        CacheItem item = this.items.get(uri);
        return item != null ? item : CacheItem.empty();
    }

    @Override
    public CacheStatus getStatus(String uri) {
        return getItem(uri).status;
    }

    @Override
    public String createPath(String uri) {
        // The hash keeps uris with the same file name apart
        return new File(this.cacheDirectory, Integer.toHexString(uri.hashCode()) + "_" + Uri.parse(uri).getLastPathSegment()).getPath();
    }

    @Override
    public void setComplete(String uri, boolean complete) {
        item(uri).complete = complete;
    }

    @Override
    public void setFilePath(String uri, String path) {
        item(uri).path = path;
    }

    @Override
    public void setProgress(String uri, int percent) {
        item(uri).progress = percent;
    }

    @Override
    public void setStatus(String uri, CacheStatus status) {
        item(uri).status = status;
        if (this.listener != null) {
            this.listener.onStatusChange(uri, status);
        }
    }

    @Override
    public void setProgressStatus(String uri, int percent, CacheStatus status) {
        // Progress is set first, so the listener called by setStatus already sees the new percent.
        setProgress(uri, percent);
        setStatus(uri, status);
    }

    @Override
    public void setPosition(String uri, int ms) {
        item(uri).position = ms;
    }

    @Override
    public int getPosition(String uri) {
        return getItem(uri).position;
    }

    @Override
    public void setListener(CacheListener listener) {
        this.listener = listener;
    }

    @Override
    public String getCacheDirectory() {
        return this.cacheDirectory;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.cacheDirectory);
        // The count comes first so the Parcel constructor knows how many entries follow.
        out.writeInt(this.items.size());
        for (Map.Entry<String, CacheItem> entry : this.items.entrySet()) {
            CacheItem item = entry.getValue();
            out.writeString(entry.getKey());
            out.writeString(item.path);
            out.writeInt(item.complete ? 1 : 0);
            out.writeInt(item.progress);
            out.writeString(item.status.name());
            out.writeInt(item.position);
        }
    }

    /**
     * Required by Parcelable; AudioCacheLoader also calls it directly on the unmarshalled Parcel.
     */
    public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
        @Override
        public AudioCacheMap createFromParcel(Parcel in) {
            return new AudioCacheMap(in);
        }

        @Override
        public AudioCacheMap[] newArray(int size) {
            return new AudioCacheMap[size];
        }
    };
}
