/*
 * Clears the activity's showingTrackInfo flag when the track info dialog is cancelled, so the
 * activity no longer counts it as open.
 */
package com.LorriVel.abygalaby354;

import android.content.DialogInterface;

// Back on the track info dialog closes it
public class TrackInfoCancelListener implements DialogInterface.OnCancelListener {
   final Audio102508 activity;

   public TrackInfoCancelListener(Audio102508 activity) {
      super();
      this.activity = activity;
   }

   @Override
   public void onCancel(DialogInterface dialog) {
      activity.showingTrackInfo = false;
   }
}
