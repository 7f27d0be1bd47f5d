package com.LorriVel.abygalaby354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Joins the bound AudioService to the activity and refreshes the player panel and list
public class AudioServiceConnection implements ServiceConnection {
   final Audio102508 activity;

   public AudioServiceConnection(Audio102508 activity) {
      this.activity = activity;
   }

   @Override
   public void onServiceConnected(ComponentName name, IBinder binder) {
      activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
      activity.serviceBoundFlag = true;
      activity.serviceConnected = true;
      // The service follows the stored repeat mode
      activity.audioService.setRepeatMode(activity.getRepeatMode());
      activity.updateSeekBar();
      activity.refreshList(activity.getListView());
      activity.updateIndicators();
   }

   @Override
   public void onServiceDisconnected(ComponentName name) {
      activity.audioService = null;
      activity.serviceBoundFlag = false;
      activity.serviceConnected = false;
   }
}
