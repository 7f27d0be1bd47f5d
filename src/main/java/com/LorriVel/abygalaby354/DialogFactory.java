package com.LorriVel.abygalaby354;

import android.app.Activity;
import android.app.Dialog;

// Nothing in the files shows dialog 0 or says what it holds, so there is none.
public class DialogFactory {
   public static Dialog createDialog(Activity activity) {
      return null;
   }
}
