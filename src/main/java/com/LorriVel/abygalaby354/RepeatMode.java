/*
 * Repeat choices a playlist carries: none, the current track, or all tracks.
 */
package com.LorriVel.abygalaby354;

public enum RepeatMode {
   OFF,
   ONE_TRACK,
   ALL_TRACKS
}
