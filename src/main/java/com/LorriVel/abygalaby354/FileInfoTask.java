package com.LorriVel.abygalaby354;

import android.media.MediaMetadataRetriever;

import java.io.IOException;
import java.util.HashMap;

// Reads the tags of a local file (by path) or a remote file (by URI)
public class FileInfoTask extends TrackInfoTask<String, String[]> {
   private final FileInfoCallback callback;

   public FileInfoTask(FileInfoCallback callback) {
      super();
      this.callback = callback;
   }

   @Override
   protected String[] doInBackground(String... params) {
      String uri = params[0];
      MediaMetadataRetriever retriever = new MediaMetadataRetriever();
      try {
         if (uri.startsWith("http://") || uri.startsWith("https://")) {
            retriever.setDataSource(uri, new HashMap<String, String>());
         } else {
            retriever.setDataSource(uri);
         }
         return readTags(retriever);
      } catch (RuntimeException e) {
         // Unreadable file: the callback falls back to the item's own text
         e.printStackTrace();
         return null;
      } finally {
         try {
            retriever.release();
         } catch (IOException e) {
            e.printStackTrace();
         }
      }
   }

   @Override
   protected void onPostExecute(String[] tags) {
      callback.onTrackInfo(tags);
   }
}
