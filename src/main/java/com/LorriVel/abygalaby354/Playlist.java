package com.LorriVel.abygalaby354;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

// The tracks of a screen, with the current track, the play order and the player modes
public class Playlist {
   private static final Random random = new Random();

   private final String path;
   private final PlaylistType type;
   private final String activityClassName;
   private List<AudioItem> items;
   private int currentIndex = -1;
   private int[] order;                       // Play order: order[n] is an index into items
   private ShuffleMode shuffleMode;
   private RepeatMode repeatMode;
   private PlayerState playerState = PlayerState.Stopped;

   public Playlist(String path, PlaylistType type, ShuffleMode shuffleMode, RepeatMode repeatMode,
                   String activityClassName, List<AudioItem> items) {
      this.path = path;
      this.type = type;
      this.activityClassName = activityClassName;
      this.repeatMode = repeatMode;
      this.shuffleMode = shuffleMode;
      setItems(items);
   }

   // Nothing in the files says what is to be prepared, so this does nothing.
   public static void prepare() {
   }

   // True when the activity's track types hold an entry that is expanded into tracks
   public static boolean isExpandable(Context activity) {
      Resources res = activity.getResources();
      for (String type : res.getStringArray(PlaylistBuilder.arrayId(activity, "types"))) {
         if (TrackType.valueOf(type).isExpandable()) {
            return true;
         }
      }
      return false;
   }

   public String getPath() {
      return path;
   }

   // The path up to its last '/', where the asset tracks lie
   public String getFolder() {
      int slash = path == null ? -1 : path.lastIndexOf('/');
      return slash == -1 ? "" : path.substring(0, slash);
   }

   public PlaylistType getType() {
      return type;
   }

   public String getActivityClassName() {
      return activityClassName;
   }

   public List<AudioItem> getItems() {
      return items;
   }

   public void setItems(List<AudioItem> items) {
      this.items = items != null ? items : new ArrayList<AudioItem>();
      if (!isValidIndex(currentIndex)) {
         currentIndex = -1;
      }
      order = new int[this.items.size()];
      for (int i = 0; i < order.length; i++) {
         order[i] = i;
      }
      if (shuffleMode == ShuffleMode.SHUFFLE) {
         shuffle();
      }
   }

   public int size() {
      return items.size();
   }

   public boolean isValidIndex(int index) {
      return index >= 0 && index < items.size();
   }

   public boolean isCurrentIndex(int index) {
      return index != -1 && index == currentIndex;
   }

   public AudioItem getItem(int index) {
      return isValidIndex(index) ? items.get(index) : null;
   }

   public String getItemUri(int index) {
      AudioItem item = getItem(index);
      return item != null ? item.getUri() : null;
   }

   public AudioItem getCurrentItem() {
      return getItem(currentIndex);
   }

   public int indexOf(AudioItem item) {
      for (int i = 0; i < items.size(); i++) {
         if (AudioItem.areEqual(items.get(i), item)) {
            return i;
         }
      }
      return -1;
   }

   public int indexOf(String uri) {
      for (int i = 0; i < items.size(); i++) {
         if (uri != null && uri.equals(items.get(i).getUri())) {
            return i;
         }
      }
      return -1;
   }

   public int getCurrentIndex() {
      return currentIndex;
   }

   public void setCurrentIndex(int index) {
      currentIndex = index;
   }

   // Position of the current track in the play order, -1 when there is none
   private int orderPosition() {
      for (int i = 0; i < order.length; i++) {
         if (order[i] == currentIndex) {
            return i;
         }
      }
      return -1;
   }

   /**
    * Moves to the next track in the play order. A manual change wraps around. When a track ended,
    * ONE_TRACK stays on it, ALL_TRACKS wraps, and OFF returns false after the last track.
    */
   public boolean next(TrackChangeReason reason) {
      if (items.isEmpty()) {
         return false;
      }
      if (reason == TrackChangeReason.TRACK_ENDED && repeatMode == RepeatMode.ONE_TRACK && isValidIndex(currentIndex)) {
         return true;
      }
      int position = orderPosition() + 1;
      if (position >= order.length) {
         if (reason == TrackChangeReason.TRACK_ENDED && repeatMode != RepeatMode.ALL_TRACKS) {
            return false;
         }
         position = 0;
      }
      currentIndex = order[position];
      return true;
   }

   // Moves to the previous track in the play order, wrapping around
   public boolean previous() {
      if (items.isEmpty()) {
         return false;
      }
      int position = orderPosition();
      currentIndex = order[position <= 0 ? order.length - 1 : position - 1];
      return true;
   }

   // Makes a new random play order that starts with the current track
   public void shuffle() {
      for (int i = order.length - 1; i > 0; i--) {
         int j = random.nextInt(i + 1);
         int swap = order[i];
         order[i] = order[j];
         order[j] = swap;
      }
      int position = orderPosition();
      if (position > 0) {
         order[position] = order[0];
         order[0] = currentIndex;
      }
   }

   // The same playlist: both address the same path
   public boolean matches(Playlist other) {
      return other != null && path != null && path.equals(other.path);
   }

   public boolean isSameList(Playlist other) {
      return this == other;
   }

   public PlayerState getPlayerState() {
      return playerState;
   }

   public void setPlayerState(PlayerState playerState) {
      this.playerState = playerState;
   }

   public RepeatMode getRepeatMode() {
      return repeatMode;
   }

   public void setRepeatMode(RepeatMode repeatMode) {
      this.repeatMode = repeatMode;
   }

   public ShuffleMode getShuffleMode() {
      return shuffleMode;
   }

   // Switching to SEQUENTIAL restores the list order, switching to SHUFFLE makes a random one
   public void setShuffleMode(ShuffleMode shuffleMode) {
      if (this.shuffleMode != shuffleMode) {
         this.shuffleMode = shuffleMode;
         setItems(items);
      }
   }
}
