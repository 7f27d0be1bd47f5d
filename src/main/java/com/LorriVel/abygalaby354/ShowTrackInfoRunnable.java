/*
 * Fills the activity's track info fields before the info dialog is shown and marks it as showing.
 * The progress dialog is removed rather than dismissed.
 */
package com.LorriVel.abygalaby354;

// Replaces the progress dialog with the track info dialog
public class ShowTrackInfoRunnable implements Runnable {
   final Audio102508 activity;
   final AudioItem item;
   final StreamMetadata metadata;

   public ShowTrackInfoRunnable(Audio102508 activity, AudioItem item, StreamMetadata metadata) {
      super();
      this.activity = activity;
      this.item = item;
      this.metadata = metadata;
   }

   @Override
   public void run() {
      activity.setTrackInfo(item, metadata);
      activity.showingTrackInfo = true;
      activity.removeDialog(3);
      activity.showDialog(2);
   }
}
