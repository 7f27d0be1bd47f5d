/*
 * Updates the player panel of Audio102508 from AudioService broadcasts. Every broadcast is ignored
 * unless the service is playing the activity's own list. State changes switch the play and pause
 * buttons, the time blinking and the seek bar, and redraw the list rows. Position, now-playing
 * text and error broadcasts update the seek bar, time and title line.
 */
package com.LorriVel.abygalaby354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

// Receives state change notifications from the audio service
public class AudioServiceReceiver extends BroadcastReceiver {

   final Audio102508 activity;

   public AudioServiceReceiver(Audio102508 activity) {
      super();
      this.activity = activity;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();

      // Only respond to broadcasts if this object's list is playing
      if (activity.isPlayingPlaylist()) {
         if ("com.example.audioapp.broadcast.STATE_CHANGED".equals(action)) {
            String state = intent.getStringExtra("com.example.audioapp.extra.STATE");
            // The STATE extra holds a PlayerState constant name.
            PlayerState playerState = PlayerState.valueOf(state);

            switch (playerState) {
               case Playing: {
                  activity.updateSeekBar();
                  activity.updatePlayPauseButtons(true);
                  activity.stopBlinking();
                  break;
               }

               case Paused:
                  // Show the play button
                  activity.updatePlayPauseButtons(false);
                  activity.startBlinking();
                  break;

               // While preparing, the pause button is shown and the time is reset to "0:00", so
               // the panel looks like playback is already starting.
               case Preparing:
                  // Show the description of the selected track
                  if (activity.audioService != null) {
                     activity.setTrackTitle(activity.audioService.getNowPlayingText());
                  }

                  // Show the pause button while preparing to play
                  activity.updatePlayPauseButtons(true);

                  activity.stopBlinking();

                  if (activity.seekBar != null) {
                     activity.seekBar.setProgress(0);
                  }
                  activity.setTimeCurrent("0:00");
                  break;

               case Stopped:
                  // Reset the seek bar to the beginning
                  activity.resetSeekBar();
                  activity.updatePlayPauseButtons(false);
                  activity.stopBlinking();

                  // Clear the track description
                  if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                     activity.setTrackTitle("");
                  }
                  break;

               default:
                  break;
            }
            // The rows are redrawn after any state change, so the list shows the new player state.
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
               adapter.notifyDataSetChanged();
            }
         } else if ("com.example.audioapp.broadcast.POSITION_CHANGED".equals(action)) {
            if (activity.seekBar != null) {
               // A missing SEEK_POSITION extra is read as 0, which moves the bar to the start.
               int position = intent.getIntExtra("com.example.audioapp.extra.SEEK_POSITION", 0);
               activity.seekBar.setProgress(position);
               activity.setTimeCurrent(TimeFormatter.format(position));
            }
         } else if ("com.example.audioapp.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            String trackText = intent.getStringExtra("com.example.audioapp.extra.NOW_PLAYING_TEXT");
            String description;
            // Empty text shows the no_track string. Text that arrives while the player is stopped,
            // and another message is already shown, is blanked instead.
            if (trackText != null && trackText.length() != 0) {
               description = trackText;
               if (activity.audioService != null
                        && activity.audioService.getState() == PlayerState.Stopped
                        && activity.statusText != null
                        && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                  // The player is stopped and another message is shown: blank out the track text
                  description = "";
               }
            } else {
               description = activity.getString(R.string.no_track);
            }
            activity.setTrackTitle(description);
         } else if ("com.example.audioapp.broadcast.TRACK_CHANGED".equals(action)) {
            // Nothing to do when the track changes
         } else if ("com.example.audioapp.broadcast.ERROR".equals(action)) {
            String error = intent.getStringExtra("com.example.audioapp.extra.ERROR_MESSAGE");
            // A non-null error message replaces the track title.
            if (error != null) {
               activity.setTrackTitle(error);
            }
         }
      }
   }
}
