package com.LorriVel.abygalaby354;

// Refreshes the seek bar; updateSeekBar posts it again while playing
public class ProgressUpdater implements Runnable {
   final Audio102508 activity;

   public ProgressUpdater(Audio102508 activity) {
      this.activity = activity;
   }

   @Override
   public void run() {
      activity.updateSeekBar();
   }
}
