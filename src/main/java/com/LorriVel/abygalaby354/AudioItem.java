/*
 * A fixed record of one track, created by playlist parsing and loading and never changed
 * afterwards. It travels between components as a Parcelable whose fields are written and read in
 * one fixed order, with the type stored by enum name. Two items count as the same track when their
 * URI and type match; title and tags are ignored.
 */
package com.LorriVel.abygalaby354;

import android.os.Parcel;
import android.os.Parcelable;

// One track of a playlist
public class AudioItem implements Parcelable {
   private final String uri;
   private final String title;
   private final String description;
   private final String album;
   private final String artist;
   private final String year;
   private final TrackType type;

   public AudioItem(String uri, String title, String description, String album, String artist, String year, TrackType type) {
      this.uri = uri;
      this.title = title;
      this.description = description;
      this.album = album;
      this.artist = artist;
      this.year = year;
      this.type = type;
   }

   public String getUri() {
      return uri;
   }

   public String getTitle() {
      return title;
   }

   public String getDescription() {
      return description;
   }

   public String getAlbum() {
      return album;
   }

   public String getArtist() {
      return artist;
   }

   public String getYear() {
      return year;
   }

   public TrackType getType() {
      return type;
   }

   public boolean isRemote() {
      return uri != null && (uri.startsWith("http://") || uri.startsWith("https://"));
   }

   public boolean isAsset() {
      return type == TrackType.ASSET;
   }

   public boolean isDownloadable() {
      return type == TrackType.REMOTE_FILE;
   }

   // Both null, or the same URI and type
   public static boolean areEqual(AudioItem a, AudioItem b) {
      if (a == null || b == null) {
         return a == b;
      }
      // A null uri matches only another null uri; the same uri under ASSET and REMOTE_FILE counts
      // as different.
      return a.type == b.type && (a.uri == null ? b.uri == null : a.uri.equals(b.uri));
   }

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(Parcel out, int flags) {
      // The order must match the constructor arguments in createFromParcel; null strings survive
      // writeString and readString, but the type must be set for name() to work.
      out.writeString(uri);
      out.writeString(title);
      out.writeString(description);
      out.writeString(album);
      out.writeString(artist);
      out.writeString(year);
      out.writeString(type.name());
   }

   public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
      public AudioItem createFromParcel(Parcel in) {
         return new AudioItem(in.readString(), in.readString(), in.readString(), in.readString(),
            in.readString(), in.readString(), TrackType.valueOf(in.readString()));
      }

      public AudioItem[] newArray(int size) {
         return new AudioItem[size];
      }
   };
}
