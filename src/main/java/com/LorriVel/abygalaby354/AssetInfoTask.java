package com.LorriVel.abygalaby354;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

// Reads the tags of an asset file
public class AssetInfoTask extends TrackInfoTask<AssetFileDescriptor, String[]> {
   private final FileInfoCallback callback;

   public AssetInfoTask(FileInfoCallback callback) {
      super();
      this.callback = callback;
   }

   @Override
   protected String[] doInBackground(AssetFileDescriptor... params) {
      AssetFileDescriptor afd = params[0];
      MediaMetadataRetriever retriever = new MediaMetadataRetriever();
      try {
         // The asset is a slice of the package file
         retriever.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
         return readTags(retriever);
      } catch (RuntimeException e) {
         // Unreadable file: the callback falls back to the item's own text
         e.printStackTrace();
         return null;
      } finally {
         try {
            retriever.release();
            afd.close();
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
