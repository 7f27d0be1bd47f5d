package com.LorriVel.abygalaby354;

import android.widget.Toast;

// Takes the progress dialog away when there is no track to fetch info for
public class NoTrackInfoRunnable implements Runnable {
   final Audio102508 activity;

   public NoTrackInfoRunnable(Audio102508 activity) {
      super();
      this.activity = activity;
   }

   @Override
   public void run() {
      activity.removeDialog(3);
      Toast toast = Toast.makeText(activity, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
      toast.show();
   }
}
