package com.LorriVel.abygalaby354;

// Nothing in the files starts this task or says what it does, so there is nothing to cancel.
public class PlaylistMetadataTask {
   public boolean cancel(boolean mayInterruptIfRunning) {
      return false;
   }
}
