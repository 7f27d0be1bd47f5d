package com.LorriVel.abygalaby354;

import android.app.Activity;
import android.app.Dialog;

// Makes the screen's dialog 0: the app has no such dialog, so it gives null and none is shown.
public class DialogFactory {
   public static Dialog createDialog(Activity activity) {
      return null;
   }
}
