/*
 * An enum with one constant, STREAM, for the player kind.
 */
package com.LorriVel.abygalaby354;

public enum PlayerType {
   STREAM
}
