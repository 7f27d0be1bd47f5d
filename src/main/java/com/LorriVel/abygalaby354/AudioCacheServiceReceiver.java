package com.LorriVel.abygalaby354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Receives broadcasts from AudioCacheService
public class AudioCacheServiceReceiver extends BroadcastReceiver {
   /**
    * Owning activity. No constructor here sets it, so its creator assigns it directly.
    */
   Audio102508 activity;

   @Override
   public void onReceive(Context context, Intent intent) {
      // A download asked for with autoplay plays its track once it is in the cache
      if (intent.getBooleanExtra("com.ExampleDev.abygalaby354.extra.AUTOPLAY", false) && activity.playlist != null) {
         int index = activity.playlist.indexOf(intent.getStringExtra("com.ExampleDev.abygalaby354.extra.FROM_URI"));
         if (index >= 0) {
            activity.playTrackAt(index);
         }
      }
   }
}
