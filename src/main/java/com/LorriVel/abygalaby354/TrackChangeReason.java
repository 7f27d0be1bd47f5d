/*
 * Why the current track changed: user action, or the track reaching its end.
 */
package com.LorriVel.abygalaby354;

public enum TrackChangeReason {
   MANUAL,
   TRACK_ENDED
}
