package com.LorriVel.abygalaby354;

// The states the playlist manager passes through, sent by name in its ERROR broadcast
public enum PlaylistStatus {
   IDLE,
   LOADING,
   LOADED,
   NOT_LOADED,
   EXPANDING,
   EXPANDED,
   SAVING,
   SAVED,
   ERROR_EXPANDING,
   ERROR_SAVING
}
