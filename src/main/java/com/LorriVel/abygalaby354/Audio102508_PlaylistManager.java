/*
 * Runs playlist work for the activity on the IntentService's single worker thread. A LOAD intent
 * rebuilds the playlist from a JSON file, an EXPAND intent builds it from resource arrays and
 * downloads remote playlist files, and a SAVE intent writes it back as JSON. The playlist itself
 * does not travel in intents but through the static synchronized getter and setter, so expand and
 * save need one to be set beforehand. A static status field records the step in progress and how
 * it ended, and each step ends with a broadcast to the app's own package.
 */
package com.LorriVel.abygalaby354;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

// Expands, saves and loads the Audio102508 playlist off the main thread, one request at a time
public class Audio102508_PlaylistManager extends IntentService {
   /**
    * Action, broadcast and extra names are these prefixes with a suffix such as LOAD,
    * PLAYLIST_SAVED or FILENAME appended, so senders and receivers must build the same string.
    */
   private static final String ACTION = "com.example.audioapp.Audio102508.PlaylistManager.action.";
   private static final String BROADCAST = "com.example.audioapp.Audio102508.PlaylistManager.broadcast.";
   private static final String EXTRA = "com.example.audioapp.PlaylistManager.extra.";

   // The playlist being worked on, handed over by the activity (it may restart meanwhile)
   private static Playlist playlist;
   // Kept across activity restarts so a new activity knows what the manager is doing
   private static volatile PlaylistStatus status = PlaylistStatus.IDLE;

   /**
    * IntentService queues the intents and handles them one after another on a worker thread named
    * by this string.
    */
   public Audio102508_PlaylistManager() {
      super("Audio102508_PlaylistManager");
   }

   /**
    * Static and synchronized because the activity's main thread and the worker thread both reach
    * the playlist through this pair.
    */
   public static synchronized Playlist getPlaylist() {
      return playlist;
   }

   public static synchronized void setPlaylist(Playlist newPlaylist) {
      playlist = newPlaylist;
   }

   /**
    * Reads the volatile static status, so a change made on the worker thread is seen here without
    * locking; the context plays no part.
    */
   public static PlaylistStatus getStatus(Context context) {
      return status;
   }

   /**
    * Only the three in-progress states count as working; any other status, such as IDLE or a
    * finished or error status, answers false.
    */
   public static boolean isWorking(Context context) {
      return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING
         || status == PlaylistStatus.SAVING;
   }

   public static boolean isExpanding(Context context) {
      return status == PlaylistStatus.EXPANDING;
   }

   public static boolean isSaving(Context context) {
      return status == PlaylistStatus.SAVING;
   }

   @Override
   protected void onHandleIntent(Intent intent) {
      // An action other than LOAD, EXPAND or SAVE is ignored; calling equals on the built string
      // keeps a null action from throwing.
      String action = intent.getAction();
      String filename = intent.getStringExtra(EXTRA + "FILENAME");
      if ((ACTION + "LOAD").equals(action)) {
         // A missing max age defaults to 0, which makes any saved file count as too old, so the
         // load reports not loaded.
         load(filename, intent.getLongExtra(EXTRA + "MAX_AGE_MILLISECS", 0L));
      } else if ((ACTION + "EXPAND").equals(action)) {
         expand(intent, filename);
      } else if ((ACTION + "SAVE").equals(action)) {
         save(filename);
      }
   }

   // Fills the held playlist from the track arrays, replacing remote playlist files by their tracks
   private void expand(Intent intent, String filename) {
      status = PlaylistStatus.EXPANDING;
      try {
         List<AudioItem> items = new ArrayList<AudioItem>();
         for (AudioItem item : PlaylistBuilder.readItems(getResources(),
               intent.getIntExtra(EXTRA + "FILES_RES_ID", 0),
               intent.getIntExtra(EXTRA + "TITLES_RES_ID", 0),
               intent.getIntExtra(EXTRA + "DESCRIPTIONS_RES_ID", 0),
               intent.getIntExtra(EXTRA + "TRACK_TYPES_RES_ID", 0))) {
            // An expandable entry is downloaded and replaced by the tracks it lists; a failed
            // download or parse anywhere aborts the whole expansion through the catch below.
            if (item.getType().isExpandable()) {
               items.addAll(parsePlaylist(item, fetch(item.getUri())));
            } else {
               items.add(item);
            }
         }
         // The held playlist only gets the new items and keeps its other settings; with no
         // playlist held this throws and the expansion ends as ERROR_EXPANDING.
         getPlaylist().setItems(items);
      } catch (Exception e) {
         status = PlaylistStatus.ERROR_EXPANDING;
         broadcastError(status);
         return;
      }
      status = PlaylistStatus.EXPANDED;
      // Saving runs before the expanded broadcast, so status ends as SAVED or ERROR_SAVING and the
      // save's broadcast goes out before PLAYLIST_EXPANDED.
      if (intent.getBooleanExtra(EXTRA + "SAVE_AFTER_EXPANDING", false)) {
         save(filename);
      }
      sendBroadcast(BROADCAST + "PLAYLIST_EXPANDED");
   }

   /**
    * Reads the whole body as UTF-8 text and disconnects even when reading throws; an HTTP error
    * status makes getInputStream throw an IOException.
    */
   private static String fetch(String uri) throws IOException {
      HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
      try {
         return readText(connection.getInputStream());
      } finally {
         connection.disconnect();
      }
   }

   /**
    * Copies in 4096-byte chunks until read returns -1 and decodes only at the end, so a multi-byte
    * character split across chunks still decodes correctly; the stream is closed even on failure.
    */
   private static String readText(InputStream in) throws IOException {
      try {
         ByteArrayOutputStream out = new ByteArrayOutputStream();
         byte[] buffer = new byte[4096];
         for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
         }
         return out.toString("UTF-8");
      } finally {
         in.close();
      }
   }

   // Reads the tracks an M3U (#EXTINF title + URL lines) or PLS (FileN/TitleN) file lists. The
   // tracks keep the playlist entry's description, album, artist and year.
   static List<AudioItem> parsePlaylist(AudioItem entry, String text) throws IOException {
      TreeMap<Integer, String> uris = new TreeMap<Integer, String>();
      TreeMap<Integer, String> titles = new TreeMap<Integer, String>();
      // The format is chosen by the first non-blank text: "[playlist]" in any letter case means
      // PLS, anything else is read as M3U.
      boolean pls = text.trim().toLowerCase().startsWith("[playlist]");
      String title = null;
      for (String line : text.split("\r?\n")) {
         line = line.trim();
         if (pls) {
            int equals = line.indexOf('=');
            String key = line.toLowerCase();
            // equals > 4 needs a number between "file" and "=", so "File2=a.mp3" stores a.mp3
            // under 2; a non-numeric number throws NumberFormatException, which reaches expand's
            // catch.
            if (key.startsWith("file") && equals > 4) {
               uris.put(Integer.parseInt(line.substring(4, equals).trim()), line.substring(equals + 1).trim());
            } else if (key.startsWith("title") && equals > 5) {
               titles.put(Integer.parseInt(line.substring(5, equals).trim()), line.substring(equals + 1).trim());
            }
         } else if (line.startsWith("#EXTINF:")) {
            // The title is the text after the first comma, so "#EXTINF:120,Song" gives "Song"; it
            // belongs to the next URL line only and is cleared there.
            title = line.indexOf(',') >= 0 ? line.substring(line.indexOf(',') + 1).trim() : null;
         } else if (line.length() > 0 && !line.startsWith("#")) {
            // M3U entries are numbered 0, 1, 2 in file order, so after the put uris.size() - 1 is
            // the number just used.
            uris.put(uris.size(), line);
            titles.put(uris.size() - 1, title);
            title = null;
         }
      }
      List<AudioItem> items = new ArrayList<AudioItem>();
      // TreeMap keys iterate in ascending order, so PLS tracks come out by number, e.g. File2
      // before File10, whatever order the file lists them in.
      for (Integer n : uris.keySet()) {
         String uri = new URL(new URL(entry.getUri()), uris.get(n)).toString();
         title = titles.get(n);
         if (title == null || title.length() == 0) {
            title = uri.substring(uri.lastIndexOf('/') + 1);
         }
         items.add(new AudioItem(uri, title, entry.getDescription(), entry.getAlbum(), entry.getArtist(),
            entry.getYear(), TrackType.REMOTE_FILE));
      }
      return items;
   }

   // Writes the held playlist to the JSON file in the app's private files
   private void save(String filename) {
      status = PlaylistStatus.SAVING;
      // Read once here; with no playlist held the first access throws, and the catch below turns
      // that into ERROR_SAVING.
      Playlist list = getPlaylist();
      try {
         JSONObject json = new JSONObject();
         json.put("path", list.getPath());
         // Enums are stored by name() so load can restore them with valueOf.
         json.put("type", list.getType().name());
         json.put("activityClassName", list.getActivityClassName());
         json.put("currentIndex", list.getCurrentIndex());
         json.put("shuffleMode", list.getShuffleMode().name());
         json.put("repeatMode", list.getRepeatMode().name());
         // playerState is written only when set, matching load's has("playerState") check.
         if (list.getPlayerState() != null) {
            json.put("playerState", list.getPlayerState().name());
         }
         JSONArray items = new JSONArray();
         for (AudioItem item : list.getItems()) {
            JSONObject jsonItem = new JSONObject();
            jsonItem.put("uri", item.getUri());
            // org.json drops a key whose value is null, so null tags are left out and load reads
            // them back as null through optString with a null default.
            jsonItem.put("title", item.getTitle());
            jsonItem.put("description", item.getDescription());
            jsonItem.put("album", item.getAlbum());
            jsonItem.put("artist", item.getArtist());
            jsonItem.put("year", item.getYear());
            jsonItem.put("type", item.getType().name());
            items.put(jsonItem);
         }
         json.put("items", items);
         // FileOutputStream replaces any earlier file of this name in the private files directory.
         OutputStream out = new FileOutputStream(new File(getFilesDir(), filename));
         try {
            out.write(json.toString().getBytes("UTF-8"));
         } finally {
            out.close();
         }
      } catch (Exception e) {
         status = PlaylistStatus.ERROR_SAVING;
         broadcastError(status);
         return;
      }
      status = PlaylistStatus.SAVED;
      sendBroadcast(BROADCAST + "PLAYLIST_SAVED");
   }

   // Rebuilds the held playlist from the JSON file when it is younger than maxAgeMilliSecs
   private void load(String filename, long maxAgeMilliSecs) {
      status = PlaylistStatus.LOADING;
      File file = new File(getFilesDir(), filename);
      // A missing file, or one last modified maxAgeMilliSecs or more ago, goes straight to
      // NOT_LOADED; with a one-hour max age, a file saved 90 minutes ago is ignored.
      if (file.exists() && System.currentTimeMillis() - file.lastModified() < maxAgeMilliSecs) {
         try {
            JSONObject json = new JSONObject(readText(new FileInputStream(file)));
            JSONArray jsonItems = json.getJSONArray("items");
            List<AudioItem> items = new ArrayList<AudioItem>();
            for (int i = 0; i < jsonItems.length(); i++) {
               JSONObject item = jsonItems.getJSONObject(i);
               // uri and type are required, so a missing one throws JSONException and the load
               // ends as not loaded; the other fields may be absent.
               items.add(new AudioItem(item.getString("uri"), item.optString("title", null),
                  item.optString("description", null), item.optString("album", null),
                  item.optString("artist", null), item.optString("year", null),
                  TrackType.valueOf(item.getString("type"))));
            }
            Playlist list = new Playlist(json.getString("path"), PlaylistType.valueOf(json.getString("type")),
               ShuffleMode.valueOf(json.getString("shuffleMode")), RepeatMode.valueOf(json.getString("repeatMode")),
               json.getString("activityClassName"), items);
            list.setCurrentIndex(json.getInt("currentIndex"));
            if (json.has("playerState")) {
               list.setPlayerState(PlayerState.valueOf(json.getString("playerState")));
            }
            // The held playlist is replaced only after every field has been read, so a failed load
            // leaves the previous one in place.
            setPlaylist(list);
            status = PlaylistStatus.LOADED;
            sendBroadcast(BROADCAST + "PLAYLIST_LOADED");
            return;
         } catch (IOException | JSONException e) {
            // An unreadable file counts as not loaded, so the activity expands the playlist again
         }
      }
      status = PlaylistStatus.NOT_LOADED;
      sendBroadcast(BROADCAST + "PLAYLIST_NOT_LOADED");
   }

   private void sendBroadcast(String action) {
      Intent intent = new Intent(action);
      // Limits delivery to this app's package; the default category must also be listed in a
      // receiver's filter for the intent to match.
      intent.setPackage(getPackageName());
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      sendBroadcast(intent);
   }

   private void broadcastError(PlaylistStatus errorStatus) {
      Intent intent = new Intent(BROADCAST + "ERROR");
      intent.setPackage(getPackageName());
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      // The status goes by name so the receiver can restore it with PlaylistStatus.valueOf.
      intent.putExtra(EXTRA + "STATUS", errorStatus.name());
      sendBroadcast(intent);
   }
}
