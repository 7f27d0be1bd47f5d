/*
 * Tests how the playlist manager expands the playlist's remote entries from the local server and
 * saves the result as JSON in the files directory. A later start loads that file while it is less
 * than a day old, and the tests also cover parsing PLS and M3U text. Each step is checked through
 * the application's broadcast log, which is cleared between launches so sent() sees only the
 * newest one. setUp and tearDown both start the server, so a test that stops it leaves it running
 * for the next.
 */
package com.LorriVel.abygalaby354;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
   /**
    * sent() removes this prefix; actions without it are kept whole.
    */
   static final String BROADCAST = "com.example.audioapp.Audio102508.PlaylistManager.broadcast.";
   /**
    * The remote playlist entry's URI, which expansion must take out of the list.
    */
   static final String M3U = "http://127.0.0.1:8765/playlist.m3u";

   @Before
   public void setUp() throws Exception {
      AppHost.startStubServer();
   }

   @After
   public void tearDown() throws Exception {
      AppHost.startStubServer();
   }

   private static List<String> sent() {
      List<String> actions = new ArrayList<String>();
      for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
         // replace strips the prefix but keeps every intent, so positions in this list match the
         // raw broadcast list.
         actions.add(intent.getAction().replace(BROADCAST, ""));
      }
      return actions;
   }

   private static List<String> uris(Audio102508 activity) {
      List<String> uris = new ArrayList<String>();
      for (AudioItem item : activity.playlist.getItems()) {
         uris.add(item.getUri());
      }
      return uris;
   }

   private static Audio102508 launchExpanded(AppHost host) throws Exception {
      Audio102508 activity = host.launch();
      // Waits for both the broadcast and the SAVED status, so the JSON file exists when the test
      // reads it.
      assertTrue(host.pumpUntil(() -> sent().contains("PLAYLIST_EXPANDED")
         && Audio102508_PlaylistManager.getStatus(activity) == PlaylistStatus.SAVED, 10000));
      return activity;
   }

   private static MenuItem refreshItem(Audio102508 activity) {
      // Private field read by reflection; its action view is the spinner while a refresh runs.
      return ReflectionHelpers.getField(activity, "refreshMenuItem");
   }

   @Test
   public void firstStartExpandsAndSavesThenRestartLoadsTheFile() throws Exception {
      AppHost host = new AppHost();
      Audio102508 activity = launchExpanded(host);
      // The remote playlist is replaced by the tracks the server lists, among the asset ones
      List<String> uris = uris(activity);
      // 6 rows: the asset tracks plus the tracks the server lists, with the M3U row itself gone.
      assertEquals(6, activity.getListAdapter().getCount());
      assertTrue(uris.contains("track1.ogg"));
      assertTrue(uris.contains("http://127.0.0.1:8765/files/remote2.ogg"));
      assertFalse(uris.contains(M3U));
      AudioItem fetched = activity.playlist.getItem(uris.indexOf("http://127.0.0.1:8765/files/remote2.ogg"));
      assertEquals("remote2", fetched.getTitle());
      assertEquals(TrackType.REMOTE_FILE, fetched.getType());

      File file = new File(activity.getFilesDir(), "Audio102508_playlist.json");
      JSONObject json = new JSONObject(new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8"));
      assertEquals(Audio102508.PLAYLIST_NAME, json.getString("path"));
      assertEquals(6, json.getJSONArray("items").length());

      // Leave, then start again within 24 h with the server down: the file is loaded, nothing fetched
      host.controller.pause().stop().destroy();
      host.pump();
      // With the server down, any fetch would end in ERROR, which the checks below rule out.
      AppHost.stopStubServer();
      // Cleared so sent() only sees the second launch's broadcasts.
      shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
      AppHost second = new AppHost();
      Audio102508 again = second.launch();
      assertTrue(second.pumpUntil(() -> again.playlist != null && again.playlist.size() == 6, 10000));
      // Same URIs in the same order as on the first start.
      assertEquals(uris, uris(again));
      assertTrue(sent().contains("PLAYLIST_LOADED"));
      assertFalse(sent().contains("PLAYLIST_EXPANDED") || sent().contains("ERROR"));

      // A file older than the maximum age is not loaded: the list is expanded again
      second.controller.pause().stop().destroy();
      second.pump();
      AppHost.startStubServer();
      // 25 h back, one hour past the limit: 25 * 3600 * 1000 = 90000000 ms, worked in long because
      // of the L.
      assertTrue(file.setLastModified(System.currentTimeMillis() - 25 * 3600 * 1000L));
      shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
      Audio102508 third = launchExpanded(new AppHost());
      // Fetched again, the list matches the first expansion.
      assertEquals(uris, uris(third));
      assertTrue(sent().contains("PLAYLIST_NOT_LOADED"));
   }

   @Test
   public void refreshExpandsAgainWithTheSpinner() throws Exception {
      AppHost host = new AppHost();
      Audio102508 activity = launchExpanded(host);
      // No spinner is left once the first expansion is done.
      assertNull(refreshItem(activity).getActionView());
      shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();

      shadowOf(activity).clickMenuItem(R.id.refresh);
      // The spinner is set as soon as the item is clicked, before any pump.
      assertNotNull(refreshItem(activity).getActionView());
      assertTrue(host.pumpUntil(() -> sent().contains("PLAYLIST_EXPANDED"), 10000));
      assertNull(refreshItem(activity).getActionView());
      assertEquals(6, activity.getListAdapter().getCount());
   }

   @Test
   public void serverDownEndsInErrorAndRemovesTheSpinner() throws Exception {
      AppHost.stopStubServer();
      AppHost host = new AppHost();
      Audio102508 activity = host.launch();
      // The message includes sent(), so a failure shows what did arrive.
      assertTrue("another server on 8765? " + sent(), host.pumpUntil(() -> sent().contains("ERROR"), 10000));
      // sent() keeps one entry per broadcast in the same order, so its index picks the same intent
      // in the raw list.
      Intent error = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(sent().indexOf("ERROR"));
      assertEquals("ERROR_EXPANDING", error.getStringExtra("com.example.audioapp.PlaylistManager.extra.STATUS"));
      assertFalse(sent().contains("PLAYLIST_EXPANDED"));
      assertNull(refreshItem(activity).getActionView());
      assertFalse((Boolean) ReflectionHelpers.getField(activity, "progressPending"));
   }

   @Test
   public void remotePlaylistFilesListTheirTracks() throws Exception {
      AudioItem entry = new AudioItem("http://host/lists/a.pls", "List", "Clips", "", "", "", TrackType.REMOTE_PLAYLIST);
      List<AudioItem> pls = Audio102508_PlaylistManager.parsePlaylist(entry,
         "[playlist]\nNumberOfEntries=2\nFile2=http://other/b.ogg\nTitle2=Bee\nFile1=a.ogg\nTitle1=Ay\nLength1=-1\n");
      assertEquals("http://host/lists/a.ogg", pls.get(0).getUri());
      assertEquals("Ay", pls.get(0).getTitle());
      assertEquals("http://other/b.ogg", pls.get(1).getUri());
      assertEquals("Bee", pls.get(1).getTitle());
      // An entry with no description of its own gets the playlist entry's, Clips.
      assertEquals("Clips", pls.get(1).getDescription());

      List<AudioItem> m3u = Audio102508_PlaylistManager.parsePlaylist(entry,
         "#EXTM3U\r\n#EXTINF:-1,Ay\r\n/c/a.ogg\r\n\r\n# a comment\r\nhttp://other/b.ogg\r\n");
      assertEquals(2, m3u.size());
      assertEquals("http://host/c/a.ogg", m3u.get(0).getUri());
      assertEquals("Ay", m3u.get(0).getTitle());
      // Without #EXTINF, the title is the file name taken from the URI.
      assertEquals("b.ogg", m3u.get(1).getTitle());
      assertEquals(TrackType.REMOTE_FILE, m3u.get(1).getType());
   }
}
