package com.LorriVel.abygalaby354;

// Shows what StreamInfoTask got from a live stream's server
public class StreamInfoCallback {
   final Audio102508 activity;
   final AudioItem item;

   public StreamInfoCallback(Audio102508 activity, AudioItem item) {
      super();
      this.activity = activity;
      this.item = item;
   }

   /**
    * Called on the main thread. A null result means the status page could not be read or parsed:
    * the stream's URI is remembered so the next request for it shows empty metadata at once.
    */
   void onStreamInfo(StreamMetadata metadata) {
      if (metadata == null) {
         activity.lastBad7HtmlUri = item.getUri();
         metadata = StreamMetadata.empty();
      }
      activity.showTrackInfo(item, metadata);
   }
}
