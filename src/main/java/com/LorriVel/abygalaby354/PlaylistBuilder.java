/*
 * Collects a playlist's settings through chained setters and turns them into a Playlist in build.
 * When an activity is set, build finds four string arrays named after the activity's class and
 * makes one AudioItem per entry. Without an activity the playlist starts empty. Modes that are
 * never set keep their defaults.
 */
package com.LorriVel.abygalaby354;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

// Builds a playlist; with an activity, its items come from that activity's track arrays
public class PlaylistBuilder {
   private String path;
   private Activity activity;
   /**
    * The defaults give an automatic playlist that plays in order and does not repeat.
    */
   private PlaylistType type = PlaylistType.AUTOMATIC;
   private ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
   private RepeatMode repeatMode = RepeatMode.OFF;
   private String activityClassName;

   public PlaylistBuilder(Context context) {
   }

   public PlaylistBuilder setPath(String path) {
      this.path = path;
      return this;
   }

   public PlaylistBuilder setActivity(Activity activity) {
      this.activity = activity;
      return this;
   }

   public PlaylistBuilder setType(PlaylistType type) {
      this.type = type;
      return this;
   }

   public PlaylistBuilder setShuffleMode(ShuffleMode shuffleMode) {
      this.shuffleMode = shuffleMode;
      return this;
   }

   public PlaylistBuilder setRepeatMode(RepeatMode repeatMode) {
      this.repeatMode = repeatMode;
      return this;
   }

   public PlaylistBuilder setActivityClassName(String activityClassName) {
      this.activityClassName = activityClassName;
      return this;
   }

   public Playlist build() {
      List<AudioItem> items = new ArrayList<AudioItem>();
      if (activity != null) {
         items = readItems(activity.getResources(), arrayId(activity, "files"), arrayId(activity, "titles"),
            arrayId(activity, "descriptions"), arrayId(activity, "types"));
      }
      return new Playlist(path, type, shuffleMode, repeatMode, activityClassName, items);
   }

   // The activity's own track array, e.g. Audio102508_track_files
   static int arrayId(Context activity, String part) {
      // getIdentifier returns 0 when no array has that name.
      return activity.getResources().getIdentifier(activity.getClass().getSimpleName() + "_track_" + part,
         "array", activity.getPackageName());
   }

   // One item for each entry of the four arrays
   static List<AudioItem> readItems(Resources res, int filesId, int titlesId, int descriptionsId, int typesId) {
      String[] files = res.getStringArray(filesId);
      String[] titles = res.getStringArray(titlesId);
      String[] descriptions = res.getStringArray(descriptionsId);
      String[] types = res.getStringArray(typesId);
      List<AudioItem> items = new ArrayList<AudioItem>();
      // The files array sets the count, so the other three arrays need at least as many entries;
      // the same index in each array describes one track.
      for (int i = 0; i < files.length; i++) {
         // Each types entry must match a TrackType name exactly, e.g. LIVE_STREAM, or valueOf
         // throws; the three empty strings leave those item fields blank.
         items.add(new AudioItem(files[i], titles[i], descriptions[i], "", "", "", TrackType.valueOf(types[i])));
      }
      return items;
   }
}
