package com.LorriVel.abygalaby354;

import android.os.Handler;

// Holds the runnable that blinks the current time; the activity posts and removes it
public class BlinkTimer {
   final Handler handler = new Handler();
   final Runnable blinkRunnable;
   boolean running = false;
   long intervalMillis = 500L;

   public BlinkTimer(Runnable blinkRunnable) {
      this.blinkRunnable = blinkRunnable;
   }
}
