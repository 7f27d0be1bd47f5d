package com.LorriVel.abygalaby354;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

/**
 * Common type of the track info fetches, so the activity can keep and cancel whichever one runs.
 * A cancelled task never calls its callback.
 */
public abstract class TrackInfoTask<Params, Result> extends AsyncTask<Params, Void, Result> {

   // Reads title, artist, album and year; a missing tag is null
   static String[] readTags(MediaMetadataRetriever retriever) {
      return new String[] {
         retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE),
         retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST),
         retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM),
         retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR)
      };
   }
}
