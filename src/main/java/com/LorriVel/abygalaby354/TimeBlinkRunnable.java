package com.LorriVel.abygalaby354;

import android.view.View;

// Shows and hides the current time in turn while the player is paused
public class TimeBlinkRunnable implements Runnable {
   final Audio102508 activity;

   public TimeBlinkRunnable(Audio102508 activity) {
      this.activity = activity;
   }

   @Override
   public void run() {
      BlinkTimer timer = activity.blinkTimer;
      if (activity.timeCurrentView != null) {
         if (activity.timeCurrentView.getVisibility() == View.VISIBLE) {
            activity.timeCurrentView.setVisibility(View.INVISIBLE);
         } else {
            activity.timeCurrentView.setVisibility(View.VISIBLE);
         }
      }
      // stopBlinking removes the posted runnable and clears running
      if (timer.running) {
         timer.handler.postDelayed(this, timer.intervalMillis);
      }
   }
}
