package com.LorriVel.abygalaby354;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

/**
 * Asks a live stream's server for its Shoutcast-style status page, /7.html on the stream's host
 * and port. The page's body is
 * "currentlisteners,status,peaklisteners,maxlisteners,uniquelisteners,bitrate,songtitle", where
 * the song title may itself hold commas. The result is null when the page can't be read or
 * parsed.
 */
public class StreamInfoTask extends TrackInfoTask<String, StreamMetadata> {
   private final StreamInfoCallback callback;

   public StreamInfoTask(StreamInfoCallback callback) {
      super();
      this.callback = callback;
   }

   @Override
   protected StreamMetadata doInBackground(String... params) {
      HttpURLConnection connection = null;
      try {
         URI streamUri = new URI(params[0]);
         URL url = new URL(streamUri.getScheme(), streamUri.getHost(), streamUri.getPort(), "/7.html");
         connection = (HttpURLConnection) url.openConnection();
         connection.setConnectTimeout(10000);
         connection.setReadTimeout(10000);
         // Shoutcast servers send the page only to browsers, the stream itself to anyone else
         connection.setRequestProperty("User-Agent", "Mozilla/5.0");
         if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            return null;
         }

         // The page is one short line; stop early if the server sends audio after all
         StringBuilder page = new StringBuilder();
         Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8");
         try {
            char[] buffer = new char[1024];
            int count;
            while (!isCancelled() && page.length() < 8192 && (count = reader.read(buffer)) != -1) {
               page.append(buffer, 0, count);
            }
         } finally {
            reader.close();
         }
         return parse(page.toString());
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      } finally {
         if (connection != null) {
            connection.disconnect();
         }
      }
   }

   // Takes the text between the tags apart; a NumberFormatException means an unusable page
   private static StreamMetadata parse(String page) {
      String[] fields = page.replaceAll("<[^>]*>", "").trim().split(",", 7);
      if (fields.length < 7) {
         return null;
      }
      return new StreamMetadata(Integer.parseInt(fields[0].trim()), Integer.parseInt(fields[1].trim()),
         Integer.parseInt(fields[2].trim()), Integer.parseInt(fields[3].trim()),
         Integer.parseInt(fields[4].trim()), Integer.parseInt(fields[5].trim()), fields[6]);
   }

   @Override
   protected void onPostExecute(StreamMetadata metadata) {
      callback.onStreamInfo(metadata);
   }
}
