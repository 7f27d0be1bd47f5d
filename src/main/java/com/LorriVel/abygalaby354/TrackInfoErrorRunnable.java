package com.LorriVel.abygalaby354;

// Takes the progress dialog away when a track's file could not be opened
public class TrackInfoErrorRunnable implements Runnable {
   final Audio102508 activity;

   // The item is the one whose file failed; the dialog needs no more than the activity
   public TrackInfoErrorRunnable(Audio102508 activity, AudioItem item) {
      super();
      this.activity = activity;
   }

   @Override
   public void run() {
      activity.removeDialog(3);
   }
}
