package com.LorriVel.abygalaby354;

// A live stream's status as its server's status page reports it
public class StreamMetadata {
   /**
    * Shared "nothing known" instance. setTrackInfo compares against it by reference and then
    * leaves out the stream section.
    */
   private static final StreamMetadata EMPTY = new StreamMetadata(0, 0, 0, 0, 0, 0, "");

   private final int currentListeners;
   private final int status;
   private final int peakListeners;
   private final int maxListeners;
   private final int uniqueListeners;
   private final int bitrate;
   private final String songTitle;

   public StreamMetadata(int currentListeners, int status, int peakListeners, int maxListeners,
      int uniqueListeners, int bitrate, String songTitle) {
      this.currentListeners = currentListeners;
      this.status = status;
      this.peakListeners = peakListeners;
      this.maxListeners = maxListeners;
      this.uniqueListeners = uniqueListeners;
      this.bitrate = bitrate;
      this.songTitle = songTitle;
   }

   public static StreamMetadata empty() {
      return EMPTY;
   }

   public int getCurrentListeners() {
      return currentListeners;
   }

   // Non-zero when the stream is on the air
   public int getStatus() {
      return status;
   }

   public int getPeakListeners() {
      return peakListeners;
   }

   public int getMaxListeners() {
      return maxListeners;
   }

   public int getUniqueListeners() {
      return uniqueListeners;
   }

   // In kbit/s
   public int getBitrate() {
      return bitrate;
   }

   public String getSongTitle() {
      return songTitle;
   }
}
