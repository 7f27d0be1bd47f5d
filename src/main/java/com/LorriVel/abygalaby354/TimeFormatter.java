package com.LorriVel.abygalaby354;

// Formats milliseconds as minutes and seconds, e.g. 75000 gives "1:15"
public class TimeFormatter {
   public static String format(int millis) {
      int seconds = millis / 1000;
      int remainder = seconds % 60;
      return (seconds / 60) + (remainder < 10 ? ":0" : ":") + remainder;
   }
}
