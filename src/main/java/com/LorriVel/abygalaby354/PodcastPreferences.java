package com.LorriVel.abygalaby354;

import android.content.Context;

// Nothing in the files sets a player type, so the only one is returned.
public class PodcastPreferences {
   public static PlayerType getPlayerType(Context context) {
      return PlayerType.STREAM;
   }
}
