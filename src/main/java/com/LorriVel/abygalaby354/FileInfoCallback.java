package com.LorriVel.abygalaby354;

// Shows the tags read by AssetInfoTask or FileInfoTask in the track info dialog
public class FileInfoCallback {
   final Audio102508 activity;
   final AudioItem item;

   public FileInfoCallback(Audio102508 activity, AudioItem item) {
      super();
      this.activity = activity;
      this.item = item;
   }

   /**
    * Called on the main thread with title, artist, album and year, or null when the file could
    * not be read. A missing title falls back to the item's title.
    */
   void onTrackInfo(String[] tags) {
      String title = null, artist = null, album = null, year = null;
      if (tags != null) {
         title = tags[0];
         artist = tags[1];
         album = tags[2];
         year = tags[3];
      }
      activity.trackInfoTitle = (title != null && title.length() > 0) ? title : item.getTitle();
      activity.trackInfoArtist = artist != null ? artist : "";
      activity.trackInfoAlbum = album != null ? album : "";
      activity.trackInfoYear = year != null ? year : "";
      activity.trackInfoShoutcast = "";
      activity.trackInfoDescription = item.getDescription();
      activity.showingTrackInfo = true;

      // Task is finished
      activity.trackInfoTask = null;
      activity.pendingTrackInfoItem = null;
      activity.removeDialog(3);
      activity.showDialog(2);
   }
}
