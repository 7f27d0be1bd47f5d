package com.LorriVel.abygalaby354;

// The playlist metadata task the screen cancels on stop: the app never starts one, so cancel stops nothing.
public class PlaylistMetadataTask {
   public boolean cancel(boolean mayInterruptIfRunning) {
      return false;
   }
}
