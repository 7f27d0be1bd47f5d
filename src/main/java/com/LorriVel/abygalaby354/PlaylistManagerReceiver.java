package com.LorriVel.abygalaby354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Receives JSON playlist file notifications from the playlist manager service
public class PlaylistManagerReceiver extends BroadcastReceiver {

   final Audio102508 activity;

   public PlaylistManagerReceiver(Audio102508 activity) {
      super();
      this.activity = activity;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      // LOADED and EXPANDED share the same steps. LOADED also saves the list and resyncs the seek
      // bar, while EXPANDED hides the progress spinner.
      if ("com.example.audioapp.Audio102508.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
         // Check whether the service is playing this list before it is replaced
         boolean playingThisList = activity.audioService != null
                  && (activity.audioService.getPlaylist() == null
                  || activity.audioService.getPlaylist().matches(activity.playlist));

         // Preserve the playlist player mode before the playlist is refreshed
         RepeatMode repeatMode = activity.getRepeatMode();
         // Modes are read from preferences before the swap and reapplied, so the persisted choice
         // wins over whatever the new list carries.
         ShuffleMode shuffleMode = activity.getShuffleMode();

         // Get the refreshed playlist - the singleton object is set by the load method
         Playlist newPlaylist = Audio102508_PlaylistManager.getPlaylist();
         // A null list leaves the current one in place. A service with no list still counts as
         // playing this one.
         if (newPlaylist != null) {
            activity.playlist = newPlaylist;
            activity.playlist.setRepeatMode(repeatMode);
            activity.playlist.setShuffleMode(shuffleMode);
            activity.updateServicePlaylist(activity.playlist);
            activity.refreshList(activity.getListView());
            activity.updateIndicators();

            // Save the refreshed playlist
            activity.savePlaylist();

            // If refreshing playlist, update current track in AudioService
            if (playingThisList) {
               // Installed again here because updateServicePlaylist returns early, without
               // installing, when the lists do not match.
               activity.audioService.setPlaylist(activity.playlist);
               activity.audioService.refresh();
            }
            activity.updateSeekBar();
            // Blinking resumes only when this list is the one paused in the service.
            if (activity.audioService != null && activity.isPlayingPlaylist()
                     && activity.audioService.getState() == PlayerState.Paused) {
               // Blink the current time while paused
               activity.startBlinking();
            }
         }
      } else if ("com.example.audioapp.Audio102508.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
         // The saved playlist couldn't be loaded, so expand it again
         activity.expandPlaylist();
      } else if ("com.example.audioapp.Audio102508.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
         // Check whether the service is playing this list before it is replaced
         boolean playingThisList = activity.audioService != null
                  && (activity.audioService.getPlaylist() == null
                  || activity.audioService.getPlaylist().matches(activity.playlist));

         // Preserve the playlist player mode before the playlist is refreshed
         RepeatMode repeatMode = activity.getRepeatMode();
         ShuffleMode shuffleMode = activity.getShuffleMode();

         // Get the refreshed playlist - the singleton object is set by the expand method
         Playlist newPlaylist = Audio102508_PlaylistManager.getPlaylist();
         // Unlike LOADED, the expanded list is not saved here, because the expand request already
         // asks the manager to save.
         if (newPlaylist != null) {
            activity.playlist = newPlaylist;
            activity.playlist.setRepeatMode(repeatMode);
            activity.playlist.setShuffleMode(shuffleMode);
            activity.updateServicePlaylist(activity.playlist);
            activity.refreshList(activity.getListView());
            activity.updateIndicators();

            // If refreshing playlist, update current track in AudioService
            if (playingThisList) {
               activity.audioService.setPlaylist(activity.playlist);
               activity.audioService.refresh();
            }
         }

         // Remove the progress bar
         activity.hideExpandingProgress();
      } else if ("com.example.audioapp.Audio102508.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
         // Nothing to do when the playlist was saved
      } else if ("com.example.audioapp.Audio102508.PlaylistManager.broadcast.ERROR".equals(action)) {
         String statusText = intent.getStringExtra("com.example.audioapp.PlaylistManager.extra.STATUS");
         if (statusText != null) {
            // A STATUS that is not a PlaylistStatus name makes valueOf throw. Only ERROR_EXPANDING
            // is acted on.
            PlaylistStatus status = PlaylistStatus.valueOf(statusText);
            switch (status) {
               case ERROR_EXPANDING:
                  // Remove the progress bar
                  activity.hideExpandingProgress();
                  break;
               default:
                  break;
            }
         }
      }
   }
}
