/*
 * Playback orders a playlist carries; the builder defaults to SEQUENTIAL.
 */
package com.LorriVel.abygalaby354;

public enum ShuffleMode {
   SHUFFLE,
   SEQUENTIAL
}
