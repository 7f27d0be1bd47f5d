/*
 * Clears showingTrackInfo when OK is pressed, just as back does, so the activity no longer counts
 * the track info dialog as open.
 */
package com.LorriVel.abygalaby354;

import android.content.DialogInterface;

// OK on the track info dialog closes it
public class TrackInfoOkListener implements DialogInterface.OnClickListener {
   final Audio102508 activity;

   public TrackInfoOkListener(Audio102508 activity) {
      super();
      this.activity = activity;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      activity.showingTrackInfo = false;
   }
}
