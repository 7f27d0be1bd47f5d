package com.LorriVel.abygalaby354;

import android.app.Activity;

// The tasks the screen runs once it is created: there are none, so run does nothing.
public class StartupTasks {
   public static void run(Activity activity) {
   }
}
