/*
 * Drives the audio screen as its user would. setUp launches through AppHost and waits until the
 * list has its 6 rows and the activity holds the audio service. Each test then taps rows, clicks
 * buttons or menu items or long-presses rows, and checks both the service's state and what the
 * panel shows. Every helper pumps after acting, so the calls and UI updates it triggers have run
 * before the asserts. Playback time moves forward by idling the main looper in play().
 */
package com.LorriVel.abygalaby354;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

// The audio screen driven as a user drives it: rows, buttons, seek bar, menus, recreation
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
   AppHost host;
   /**
    * Reassigned after recreate, since the controller then holds a new activity instance.
    */
   Audio102508 activity;
   AudioService service;

   @Before
   public void setUp() throws Exception {
      AppHost.startStubServer();
      host = new AppHost();
      activity = host.launch();
      // 6 is the count after the remote playlist is expanded; a non-null audioService shows the
      // activity has its service.
      assertTrue(host.pumpUntil(() -> activity.getListAdapter() != null
         && activity.getListAdapter().getCount() == 6 && activity.audioService != null, 10000));
      service = host.service(AudioService.class);
   }

   void tap(int row) {
      // Goes through the list's item click listener, as a tap would.
      shadowOf(activity.getListView()).performItemClick(row);
      host.pump();
   }

   void click(int id) {
      activity.findViewById(id).performClick();
      host.pump();
   }

   void menu(int id) {
      // Dispatches to the activity's options-menu handler by item id.
      shadowOf(activity).clickMenuItem(id);
      host.pump();
   }

   // The context menu lists no entries for groups 11-19: the item carries the group and row it reads
   void longPress(int group, int row) {
      // RoboMenu.add takes group, item id, order and title; the title is never read.
      activity.onContextItemSelected(new RoboMenu(activity).add(group, row, 0, "x"));
      host.pump();
   }

   void play(int millis) {
      // Advances the main looper's clock by millis, so the media player's position moves on by
      // that much.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
      host.pump();
   }

   String text(int id) {
      return ((TextView) activity.findViewById(id)).getText().toString();
   }

   int shown(int id) {
      return activity.findViewById(id).getVisibility();
   }

   // Drawables loaded from one resource share its cached state
   void assertIcon(int drawableId, int viewId) {
      assertSame(activity.getResources().getDrawable(drawableId).getConstantState(),
         ((ImageView) activity.findViewById(viewId)).getDrawable().getConstantState());
   }

   TextView row(int position) {
      // With no convert view the adapter builds a fresh row, whose text, style and colour can be
      // read.
      return (TextView) activity.getListAdapter().getView(position, null, activity.getListView());
   }

   @Test
   public void opensWithTheTracksThePlayerPanelAndTheMenu() {
      assertEquals("Track one", row(0).getText().toString());
      assertEquals("Live stream", row(3).getText().toString());
      assertEquals(View.VISIBLE, shown(R.id.play));
      assertEquals(View.GONE, shown(R.id.pause));
      // The seek bar stays disabled until a track is playing.
      assertFalse(activity.findViewById(R.id.seekbar).isEnabled());
      assertIcon(R.drawable.ic_indicator_shuffle_off, R.id.indicator_shuffle);
      assertIcon(R.drawable.ic_indicator_repeat_off, R.id.indicator_repeat);
      assertNotNull(((ImageView) activity.findViewById(R.id.background_image)).getDrawable());
      // The PopupMenu only supplies an empty Menu; onCreatePanelMenu fills it with the options
      // entries.
      Menu menu = new PopupMenu(activity, activity.getListView()).getMenu();
      activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
      assertNotNull(menu.findItem(R.id.goto_current_track));
      assertNotNull(menu.findItem(R.id.share));
   }

   @Test
   public void aTappedTrackPlaysAndThePanelFollowsIt() {
      tap(0);
      assertTrue(service.isPlaying());
      assertEquals("Track one", text(R.id.track_title));
      assertEquals(View.GONE, shown(R.id.play));
      assertEquals(View.VISIBLE, shown(R.id.pause));
      // 5500 ms shows as 0:05: the seconds are cut off, not rounded up.
      play(5500);
      assertEquals("0:05", text(R.id.time_current));
      // The first track lasts 30 s, which is why the end-of-track tests below wait 31000 ms.
      assertEquals("0:30", text(R.id.time_total));
      assertEquals(Typeface.BOLD, row(0).getTypeface().getStyle());
      assertEquals(Color.parseColor("#34be19"), row(0).getCurrentTextColor());
      // A remote file and a live stream play by their URIs
      tap(2);
      assertEquals("http://127.0.0.1:8765/files/remote1.ogg", service.getCurrentItem().getUri());
      tap(3);
      assertTrue(service.isPlaying());
      assertEquals("Live stream", text(R.id.track_title));
   }

   @Test
   public void transportButtonsAndTheStopMenuItemActOnTheService() {
      tap(0);
      click(R.id.pause);
      assertTrue(service.isPaused());
      assertEquals(View.VISIBLE, shown(R.id.play));
      click(R.id.play);
      assertTrue(service.isPlaying());
      click(R.id.next);
      assertEquals("Track two", text(R.id.track_title));
      click(R.id.prev);
      // After next and then prev, the current item is the first row's asset again.
      assertEquals("track1.ogg", service.getCurrentItem().getUri());
      click(R.id.stop);
      assertTrue(service.isStopped());
      // Playback is started again so the Stop menu entry has something to stop.
      click(R.id.play);
      menu(R.id.stop);
      assertTrue(service.isStopped());
   }

   @Test
   public void draggingTheSeekBarMovesPlayback() {
      tap(0);
      SeekBar bar = (SeekBar) activity.findViewById(R.id.seekbar);
      SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
      listener.onStartTrackingTouch(bar);
      // fromUser is true, as a real drag reports it.
      listener.onProgressChanged(bar, 12000, true);
      listener.onStopTrackingTouch(bar);
      host.pump();
      // 12000 ms shows as 0:12.
      assertEquals(12000, service.getPosition());
      assertEquals("0:12", text(R.id.time_current));
   }

   @Test
   public void shuffleIsSetFromTheIndicatorAndTheMenuAndKept() {
      click(R.id.indicator_shuffle_box);
      assertEquals(activity.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
      assertIcon(R.drawable.ic_indicator_shuffle_on, R.id.indicator_shuffle);
      assertEquals(ShuffleMode.SHUFFLE, activity.playlist.getShuffleMode());
      // recreate builds a new activity, so the shuffle icon must come from kept state.
      host.controller.recreate();
      activity = host.controller.get();
      host.pump();
      assertIcon(R.drawable.ic_indicator_shuffle_on, R.id.indicator_shuffle);
      menu(R.id.shuffle_mode_off);
      assertEquals(ShuffleMode.SEQUENTIAL, activity.getShuffleMode());
   }

   @Test
   public void repeatIsSetFromTheIndicatorAndTheMenuAndTheServiceFollowsIt() {
      // One click on the repeat indicator, starting from off, gives ONE_TRACK.
      click(R.id.indicator_repeat_box);
      assertEquals(activity.getString(R.string.repeating_current_song), ShadowToast.getTextOfLatestToast());
      assertIcon(R.drawable.ic_indicator_repeat_one, R.id.indicator_repeat);
      assertEquals(RepeatMode.ONE_TRACK, service.getRepeatMode());
      menu(R.id.repeat_mode_all);
      assertIcon(R.drawable.ic_indicator_repeat_all, R.id.indicator_repeat);
      assertEquals(RepeatMode.ALL_TRACKS, service.getRepeatMode());
   }

   @Test
   public void aTrackThatEndsFollowsTheRepeatMode() {
      tap(0);
      // 31000 ms passes the 30 s track's end; with repeat off, the next row plays.
      play(31000);
      assertEquals("Track two", service.getNowPlayingText());
      // Row 5 is the last; its end with repeat off stops the service.
      tap(5);
      play(31000);
      assertTrue(service.isStopped());
      menu(R.id.repeat_mode_all);
      tap(5);
      play(31000);
      // With repeat all, the end of row 5 wraps round to row 0's track1.ogg.
      assertEquals("track1.ogg", service.getCurrentItem().getUri());
      menu(R.id.repeat_mode_single);
      // Repeat single replays the same track, so it is still current and playing after its end.
      play(31000);
      assertEquals("track1.ogg", service.getCurrentItem().getUri());
      assertTrue(service.isPlaying());
   }

   @Test
   public void goToCurrentTrackShowsWhatTheCodeGives() {
      tap(1);
      menu(R.id.goto_current_track);
      assertEquals(activity.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
   }

   @Test
   public void recreationKeepsTheTitleListAndPlayback() {
      tap(1);
      // Recreated while row 1 plays; playback runs in the service, so it carries on across the new
      // activity.
      host.controller.recreate();
      activity = host.controller.get();
      host.pump();
      assertEquals("Track two", text(R.id.track_title));
      assertEquals(6, activity.getListAdapter().getCount());
      assertTrue(activity.audioService.isPlaying());
      assertEquals(View.VISIBLE, shown(R.id.pause));
   }

   @Test
   public void longPressPlayPauseAndStopActOnTheRowsTrack() {
      // Group 14 makes row 1's track current; only the item is checked here, not playback.
      longPress(14, 1);
      assertEquals("track2.ogg", service.getCurrentItem().getUri());
      // Group 16 leaves the service playing on row 0 and then pauses on row 1, so its effect
      // depends on the service's state.
      longPress(16, 0);
      assertTrue(service.isPlaying());
      longPress(16, 1);
      assertTrue(service.isPaused());
      longPress(15, 1);
      assertTrue(service.isPlaying());
      longPress(17, 1);
      assertTrue(service.isStopped());
   }

   @Test
   public void rewindStartsTheRowsTrackAtZero() {
      tap(0);
      play(10000);
      // Group 18 restarts row 0 at zero; under 1000 ms leaves room for the pump.
      longPress(18, 0);
      assertTrue(service.getPosition() < 1000);
      // A paused track that is no longer current starts at its kept position unless rewound
      play(10000);
      click(R.id.pause);
      tap(1);
      // Back on row 0, playback resumes at its kept position, about 10000 ms after the rewind.
      click(R.id.prev);
      assertTrue(service.getPosition() >= 10000);
      click(R.id.next);
      // Rewinding row 0 while row 1 is current drops row 0's kept position, so prev starts it near
      // zero.
      longPress(18, 0);
      click(R.id.prev);
      assertTrue(service.getPosition() < 1000);
   }

   @Test
   public void aTrackThatCannotBeOpenedShowsTheErrorAndStops() {
      // Makes the media player throw this IOException when that data source is set, so opening the
      // row fails.
      ShadowMediaPlayer.addException(DataSource.toDataSource("http://127.0.0.1:8765/files/remote1.ogg"),
         new IOException("refused"));
      tap(2);
      assertTrue(service.isStopped());
      // The exception's message reaches the panel's title.
      assertTrue(text(R.id.track_title).contains("refused"));
   }
}
