package com.LorriVel.abygalaby354;

import android.app.Activity;

// Nothing in the files implies a startup task, so this does nothing.
public class StartupTasks {
   public static void run(Activity activity) {
   }
}
