/*
 * Tests the long-press entries that set a track as the ringtone, notification or alarm sound, and
 * the two share actions. setUp mounts external storage and waits for the 6-row playlist. choose()
 * finds a row by URI and calls the context handler with that group. The sound tests wait for the
 * SetRingtoneService broadcast and read the new default back through RingtoneManager and
 * MediaStore. The refusal test checks the toasts and that nothing started, and the share tests
 * read the SEND intents the activity starts.
 */
package com.LorriVel.abygalaby354;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class RingtoneShareTest {
   /**
    * The live stream row's URI.
    */
   static final String STREAM = "http://127.0.0.1:8765/stream";
   private AppHost host;
   private Audio102508 activity;

   @Before
   public void setUp() throws Exception {
      AppHost.startStubServer();
      // Mounted before launch; one test unmounts it to get a refusal.
      ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
      host = new AppHost();
      activity = host.launch();
      assertTrue(host.pumpUntil(() -> activity.playlist != null && activity.playlist.size() == 6, 10000));
   }

   // Long-presses the track's row and chooses the entry of the group
   private void choose(int group, String uri) {
      // The row is looked up in the playlist, so tests name tracks by URI rather than by position.
      RoboMenuItem menuItem = new RoboMenuItem(activity.playlist.indexOf(uri));
      menuItem.setGroupId(group);
      // No pump here: the refusals show their toasts at once, and the tests that start work pump
      // themselves.
      activity.onContextItemSelected(menuItem);
   }

   private long sent(String action) {
      return shadowOf(activity.getApplication()).getBroadcastIntents().stream()
         .filter(i -> ("com.example.audioapp.SetRingtoneService." + action).equals(i.getAction())).count();
   }

   @Test
   public void eachSoundTypeMakesTheAssetTheDefault() throws Exception {
      int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
      String[] dirs = {Environment.DIRECTORY_RINGTONES, Environment.DIRECTORY_NOTIFICATIONS, Environment.DIRECTORY_ALARMS};
      String[] flags = {MediaStore.Audio.Media.IS_RINGTONE, MediaStore.Audio.Media.IS_NOTIFICATION, MediaStore.Audio.Media.IS_ALARM};
      // The asset's length, to compare with the copy's size.
      AssetFileDescriptor afd = activity.getAssets().openFd("Audio102508/track2.ogg");
      long asset = afd.getLength();
      afd.close();
      for (int i = 0; i < 3; i++) {
         // Each pass adds one RINGTONE_SET, so pass i waits for a total of i + 1.
         final int done = i + 1;
         // Groups 1, 2 and 3 go with types[0], types[1] and types[2] in turn.
         choose(i + 1, "track2.ogg");
         assertTrue(host.pumpUntil(() -> sent("RINGTONE_SET") == done, 10000));

         // The default is the MediaStore entry of a copy in the kind's public folder
         Uri uri = RingtoneManager.getActualDefaultRingtoneUri(activity, types[i]);
         // Columns: file path, title, then the three flags at indexes 2 to 4.
         Cursor entry = activity.getContentResolver().query(uri, new String[] {MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.TITLE, flags[0], flags[1], flags[2]}, null, null, null);
         assertTrue(entry.moveToFirst());
         File copy = new File(entry.getString(0));
         assertEquals(new File(Environment.getExternalStorageDirectory(), dirs[i]), copy.getParentFile());
         assertEquals(asset, copy.length());
         assertEquals("Track two", entry.getString(1));
         for (int j = 0; j < 3; j++) {
            // Only this kind's flag is 1; for example pass 1, the notification, expects 0, 1, 0.
            assertEquals(i == j ? 1 : 0, entry.getInt(2 + j));
         }
         entry.close();
      }
      assertEquals(0, sent("ERROR"));
   }

   @Test
   public void refusalsSayWhyAndStartNothing() throws Exception {
      choose(2, STREAM);
      assertEquals("A live stream cannot be set as notification sound", ShadowToast.getTextOfLatestToast());

      // With storage unmounted, setting the alarm sound is refused before anything is copied.
      ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
      choose(3, "track1.ogg");
      assertEquals("No external storage to set the alarm sound", ShadowToast.getTextOfLatestToast());

      ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
      TelephonyManager phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
      // A device with no phone type gets no ringtone.
      shadowOf(phone).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
      choose(1, "track1.ogg");
      assertEquals("This device has no phone to set a ringtone for", ShadowToast.getTextOfLatestToast());

      // One toast per refusal, and the empty started-service queue shows none of them started
      // work.
      assertEquals(3, ShadowToast.shownToastCount());
      assertNull(shadowOf(activity.getApplication()).peekNextStartedService());
   }

   @Test
   public void longPressAndActionBarShareSendTheListeningToText() throws Exception {
      choose(4, "track1.ogg");
      Intent send = shadowOf(activity).getNextStartedActivity();
      assertEquals(Intent.ACTION_SEND, send.getAction());
      assertEquals("text/plain", send.getType());
      assertEquals("Listening to Track one", send.getStringExtra(Intent.EXTRA_TEXT));

      // clickMenuItem returns true when the activity handled the item.
      assertTrue(shadowOf(activity).clickMenuItem(R.id.share));
      send = shadowOf(activity).getNextStartedActivity();
      assertEquals(Intent.ACTION_SEND, send.getAction());
      assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Listening to "));
   }

   @Test
   public void theActionBarsShareButtonSendsWhatPlayedWhenTheMenuWasMade() throws Exception {
      // An activity registered with the package manager to take text/plain SEND, so the share list
      // has one entry.
      ComponentName target = new ComponentName("com.example.mail", "com.example.mail.Send");
      IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      filter.addDataType("text/plain");
      shadowOf(activity.getPackageManager()).addActivityIfNotPresent(target);
      shadowOf(activity.getPackageManager()).addIntentFilterForActivity(target, filter);
      // Track two is made current, the menu is rebuilt, and then group 17 stops it; the shared
      // text must still name Track two.
      choose(14, "track2.ogg");
      host.pump();
      activity.invalidateOptionsMenu();
      host.pump();
      choose(17, "track2.ogg");
      host.pump();

      // The share button lists the targets; the chosen one gets the text of the menu's making
      activity.getWindow().getDecorView().findViewById(com.actionbarsherlock.R.id.abs__expand_activities_button).performClick();
      host.pump();
      // The list appears in a new window, so the last window added is taken.
      List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
      View row = windows.get(windows.size() - 1).findViewById(com.actionbarsherlock.R.id.abs__list_item);
      ((ListView) row.getParent()).performItemClick(row, 0, 0);
      Intent send = shadowOf(activity).getNextStartedActivity();
      assertEquals(target, send.getComponent());
      assertEquals("Listening to Track two", send.getStringExtra(Intent.EXTRA_TEXT));
   }
}
