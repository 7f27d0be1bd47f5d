package com.LorriVel.abygalaby354;

import android.widget.ScrollView;

// Scrolls the track info dialog back to where it was before the activity was recreated
public class ScrollRestoreRunnable implements Runnable {
   final Audio102508 activity;
   final ScrollView scrollView;

   public ScrollRestoreRunnable(Audio102508 activity, ScrollView scrollView) {
      super();
      this.activity = activity;
      this.scrollView = scrollView;
   }

   @Override
   public void run() {
      scrollView.scrollTo(0, activity.trackInfoScrollY);
   }
}
