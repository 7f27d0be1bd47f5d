/*
 * Kinds of playlist; AUTOMATIC, the builder's default, is the only one.
 */
package com.LorriVel.abygalaby354;

public enum PlaylistType {
   AUTOMATIC
}
