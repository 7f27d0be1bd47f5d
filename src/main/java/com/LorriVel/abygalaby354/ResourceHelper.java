package com.LorriVel.abygalaby354;

import android.content.Context;

// Finds resources by name
public class ResourceHelper {
   // The drawable's id, or 0 when there is none by that name
   public int getId(Context context, String name) {
      return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
   }
}
