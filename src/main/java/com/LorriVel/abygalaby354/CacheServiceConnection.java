/*
 * Keeps the activity's audioCacheService field in step with the binding: it is set from the binder
 * on connect and is null after a disconnect.
 */
package com.LorriVel.abygalaby354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Joins the bound AudioCacheService to the activity
public class CacheServiceConnection implements ServiceConnection {
   final Audio102508 activity;

   public CacheServiceConnection(Audio102508 activity) {
      this.activity = activity;
   }

   @Override
   public void onServiceConnected(ComponentName name, IBinder binder) {
      // Throws ClassCastException unless the binder is a ServiceBinder holding an
      // AudioCacheService.
      activity.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
   }

   @Override
   public void onServiceDisconnected(ComponentName name) {
      activity.audioCacheService = null;
   }
}
