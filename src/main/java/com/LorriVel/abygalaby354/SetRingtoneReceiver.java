package com.LorriVel.abygalaby354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Receives results from SetRingtoneService
public class SetRingtoneReceiver extends BroadcastReceiver {

   /**
    * Activity that created this receiver. It is registered in onStart and unregistered in onStop,
    * so results arrive only while it is started.
    */
   final Audio102508 activity;

   public SetRingtoneReceiver(Audio102508 activity) {
      super();
      this.activity = activity;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      // Neither RINGTONE_SET nor ERROR is shown on the screen
   }
}
