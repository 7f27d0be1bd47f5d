package com.LorriVel.abygalaby354;

import android.content.Context;

// The player type the screen reads on start: the app has one player, the stream player.
public class PodcastPreferences {
   public static PlayerType getPlayerType(Context context) {
      return PlayerType.STREAM;
   }
}
