/*
 * Robolectric tests of the track info dialog: each test launches Audio102508 through AppHost,
 * waits for its six-entry playlist, opens Track info from the context menu and waits until the
 * info dialog shows with its reading task finished. Asset tracks get their tags from
 * ShadowMediaMetadataRetriever, keyed through the DataSource transform set in setUp. The stream
 * entry is checked against the local stub server's status page, both while it runs and after it is
 * stopped. Two tests recreate the activity with a configuration change and then call showDialog
 * themselves, because Robolectric does not restore managed dialogs.
 */
package com.LorriVel.abygalaby354;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import java.io.FileDescriptor;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {
   static final String STREAM = "http://127.0.0.1:8765/stream";
   private AppHost host;
   private Audio102508 activity;

   @Before
   public void setUp() throws Exception {
      AppHost.startStubServer();
      // An asset's descriptor is keyed by its place in the package
      DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
      host = new AppHost();
      activity = host.launch();
      // The tests look entries up by position, so they start only once all six are loaded; the
      // setup fails if pumpUntil returns false within 10 seconds.
      assertTrue(host.pumpUntil(() -> activity.playlist != null && activity.playlist.size() == 6, 10000));
   }

   @After
   public void tearDown() throws Exception {
      // Runs after every test, including serverDownShowsTheTitleAloneAndDoesNotAskAgain, which
      // stops the server partway through.
      AppHost.startStubServer();
   }

   // Long-presses the track's row and chooses Track info
   private void choose(String uri) {
      // The item's id carries the row's position in the playlist, so a uri that is not in the
      // playlist gives id -1.
      RoboMenuItem menuItem = new RoboMenuItem(activity.playlist.indexOf(uri));
      menuItem.setGroupId(6);
      activity.onContextItemSelected(menuItem);
   }

   // The info dialog, once it shows
   private Dialog shown() {
      // Requiring title_text tells the info dialog apart from the progress dialog, and a null
      // trackInfoTask means the read has finished.
      assertTrue(host.pumpUntil(() -> activity.showingTrackInfo && activity.trackInfoTask == null
         && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
         && ShadowDialog.getLatestDialog().findViewById(R.id.title_text) != null, 10000));
      return ShadowDialog.getLatestDialog();
   }

   private static String text(Dialog dialog, int id) {
      TextView view = (TextView) dialog.findViewById(id);
      // A row the dialog hides reads as null, so the assertEquals(null, ...) checks below mean
      // that row was hidden.
      return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
   }

   @Test
   public void assetShowsItsTagsAndKeepsThemOnRotation() throws Exception {
      AssetFileDescriptor afd = activity.getAssets().openFd("Audio102508/track1.ogg");
      // With the transform from setUp, this source's key depends only on the asset's start offset,
      // so it matches the source the activity builds from its own descriptor of the same asset.
      DataSource source = DataSource.toDataSource(new FileDescriptor(), afd.getStartOffset(), afd.getLength());
      afd.close();
      ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_TITLE, "Tagged one");
      ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "The Band");
      ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");

      choose("track1.ogg");
      Dialog dialog = shown();
      assertEquals("Tagged one", text(dialog, R.id.title_text));
      assertEquals("The Band", text(dialog, R.id.artist_text));
      assertEquals(null, text(dialog, R.id.album_text));
      assertEquals("1999", text(dialog, R.id.year_text));
      assertEquals(null, text(dialog, R.id.shoutcast_text));
      // No album or stream status was added for this asset, and the description does not come from
      // the added metadata.
      assertEquals("First clip", text(dialog, R.id.description_text));

      // Turned sideways, the new activity has the same info to show. Robolectric's activity keeps
      // no managed dialogs across recreation, so the platform's restore of dialog 2 is done here.
      RuntimeEnvironment.setQualifiers("+land");
      host.controller.configurationChange();
      host.pump();
      Audio102508 rotated = host.controller.get();
      assertTrue(rotated != activity && rotated.showingTrackInfo);
      rotated.showDialog(2);
      Dialog again = ShadowDialog.getLatestDialog();
      // A different, showing dialog proves the new activity built its own from the state it kept,
      // not the old activity's dialog.
      assertTrue(again != dialog && again.isShowing());
      assertEquals("Tagged one", text(again, R.id.title_text));
      assertEquals("The Band", text(again, R.id.artist_text));
      assertEquals("First clip", text(again, R.id.description_text));

      // OK closes it
      ((android.app.AlertDialog) again).getButton(Dialog.BUTTON_POSITIVE).performClick();
      host.pump();
      assertTrue(!rotated.showingTrackInfo && !again.isShowing());
   }

   @Test
   public void rotatedWhileAnAssetsInfoIsReadTheInfoStillShows() throws Exception {
      AssetFileDescriptor afd = activity.getAssets().openFd("Audio102508/track2.ogg");
      DataSource source = DataSource.toDataSource(new FileDescriptor(), afd.getStartOffset(), afd.getLength());
      afd.close();
      ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_TITLE, "Tagged two");

      // The read is held back, so the screen is turned while it runs. The new screen gets the
      // progress dialog back while its playlist is still loading, and prepares it again.
      CountDownLatch held = new CountDownLatch(1);
      // This task occupies AsyncTask's serial executor until the latch opens, so tasks queued
      // after it wait behind it.
      AsyncTask.SERIAL_EXECUTOR.execute(() -> {
         try {
            held.await();
         } catch (InterruptedException e) {
            throw new RuntimeException(e);
         }
      });
      choose("track2.ogg");
      RuntimeEnvironment.setQualifiers("+land");
      host.controller.configurationChange();
      activity = host.controller.get();
      // A null playlist shows the recreated activity is still loading when the progress dialog (id
      // 3) is restored.
      assertEquals(null, activity.playlist);
      activity.showDialog(3);
      // Released only after the restore, so the read completes while the new activity is showing.
      held.countDown();
      assertEquals("Tagged two", text(shown(), R.id.title_text));
      assertTrue(host.pumpUntil(() -> activity.playlist != null && activity.playlist.size() == 6, 10000));
   }

   @Test
   public void liveStreamShowsTheServersStatus() throws Exception {
      // One listener on the stream
      InputStream listener = new URL(STREAM).openStream();
      try {
         // The stub counts a listener before sending any bytes, so once a read returns, the status
         // page already includes this one.
         listener.read(new byte[1000]);
         choose(STREAM);
         Dialog dialog = shown();
         String title = text(dialog, R.id.title_text);
         // The song part follows the stream's position, which moves with time, so either file name
         // is accepted.
         assertTrue(title, title.matches("Live stream\\s+remote[12]"));
         String status = text(dialog, R.id.shoutcast_text);
         assertTrue(status, status.matches("(?s)Status: online\\s+Listeners: [1-9]\\d* \\(1 unique\\)\\s+"
            + "Peak listeners: [1-9]\\d*\\s+Max listeners: 32\\s+Bitrate: 128 kbps"));
      } finally {
         listener.close();
      }
   }

   @Test
   public void serverDownShowsTheTitleAloneAndDoesNotAskAgain() throws Exception {
      AppHost.stopStubServer();
      choose(STREAM);
      Dialog dialog = shown();
      assertEquals("Live stream", text(dialog, R.id.title_text));
      assertEquals(null, text(dialog, R.id.shoutcast_text));
      assertEquals("Stream radio", text(dialog, R.id.description_text));
      dialog.cancel();
      host.pump();
      // Cancelling must clear showingTrackInfo just as OK does.
      assertTrue(!activity.showingTrackInfo);

      // With the server back, the stream's page is not asked for again
      AppHost.startStubServer();
      choose(STREAM);
      // No task is started for the second request: the failed lookup's result is reused rather
      // than the page being fetched again.
      assertEquals(null, activity.trackInfoTask);
      dialog = shown();
      assertEquals("Live stream", text(dialog, R.id.title_text));
      assertEquals(null, text(dialog, R.id.shoutcast_text));
   }
}
