package com.LorriVel.abygalaby354;

import android.app.Activity;
import android.widget.LinearLayout;

// Hooks the screen calls at each step of its lifecycle: the app does nothing more there.
public class ActivityLifecycle {
   public static void attach(Activity activity, LinearLayout contentLayout) {
   }

   public static void onStart(Activity activity) {
   }

   public static void onResume(Activity activity) {
   }

   public static void onPause(Activity activity) {
   }

   public static void onStop(Activity activity) {
   }

   public static void onDestroy(Activity activity) {
   }

   public static void onRestart() {
   }

   public static void onBackPressed(Activity activity) {
   }
}
