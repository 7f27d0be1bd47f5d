package com.LorriVel.abygalaby354;

// Sent by name in broadcasts and read back with valueOf
public enum PlayerState {
   Playing,
   Paused,
   Preparing,
   Stopped
}
