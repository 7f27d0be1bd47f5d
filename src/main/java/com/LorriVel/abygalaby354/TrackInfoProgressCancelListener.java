/*
 * Stops the running fetch, if there is one, and drops both the task and the pending item when the
 * progress dialog is cancelled.
 */
package com.LorriVel.abygalaby354;

import android.content.DialogInterface;

// Cancelling the progress dialog cancels the track info fetch
public class TrackInfoProgressCancelListener implements DialogInterface.OnCancelListener {
   final Audio102508 activity;

   public TrackInfoProgressCancelListener(Audio102508 activity) {
      super();
      this.activity = activity;
   }

   @Override
   public void onCancel(DialogInterface dialog) {
      if (activity.trackInfoTask != null) {
         // cancel(true) may interrupt the worker thread, and a cancelled AsyncTask skips
         // onPostExecute.
         activity.trackInfoTask.cancel(true);
         activity.trackInfoTask = null;
      }
      activity.pendingTrackInfoItem = null;
   }
}
