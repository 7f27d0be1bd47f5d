package com.LorriVel.abygalaby354;

// Kinds of track, named by the Audio102508_track_types array
public enum TrackType {
   ASSET,
   REMOTE_FILE,
   LIVE_STREAM,
   REMOTE_PLAYLIST;

   public boolean isLiveStream() {
      return this == LIVE_STREAM;
   }

   // A remote playlist file is replaced by its tracks when the playlist is expanded
   public boolean isExpandable() {
      return this == REMOTE_PLAYLIST;
   }
}
