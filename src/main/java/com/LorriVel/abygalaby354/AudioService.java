package com.LorriVel.abygalaby354;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.IOException;

/**
 * Plays the playlist handed to it with one MediaPlayer. Started intents carry the transport
 * actions and every change is broadcast to the activity. The position of a paused or stopped
 * track is kept on its item in AudioCacheService.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
   MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
   private Playlist playlist;
   private MediaPlayer player;
   private boolean prepared;              // The player may report position and duration
   private AudioItem currentItem;         // Item loaded in the player, kept after a stop
   private int startPosition;             // Where the item being prepared starts
   private PlayerState state = PlayerState.Stopped;
   private RepeatMode repeatMode = RepeatMode.OFF;
   /**
    * When set, a track starts at the position kept for it. Cleared by setResumePlayback(false)
    * for the next start only.
    */
   private boolean resumePlayback = true;
   private AudioCacheService cacheService;

   private final ServiceConnection cacheConnection = new ServiceConnection() {
      @Override
      public void onServiceConnected(ComponentName name, IBinder binder) {
         cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
      }

      @Override
      public void onServiceDisconnected(ComponentName name) {
         cacheService = null;
      }
   };

   public String getPlayAction() {
      return "com.example.audioapp.audio.action.PLAY";
   }

   public String getPauseAction() {
      return "com.example.audioapp.audio.action.PAUSE";
   }

   public String getStopAction() {
      return "com.example.audioapp.audio.action.STOP";
   }

   public String getPreviousAction() {
      return "com.example.audioapp.audio.action.PREVIOUS";
   }

   public String getNextAction() {
      return "com.example.audioapp.audio.action.NEXT";
   }

   @Override
   public void onCreate() {
      super.onCreate();
      // The kept playback positions live in the cache map
      Intent intent = new Intent("com.ExampleDev.abygalaby354.AudioCache.action.START",
         null, this, AudioCacheService.class);
      bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE);
   }

   @Override
   public IBinder onBind(Intent intent) {
      return new ServiceBinder(this);
   }

   @Override
   public int onStartCommand(Intent intent, int flags, int startId) {
      String action = intent.getAction();
      // START only brings the service up
      if (getPlayAction().equals(action)) {
         play(intent.getIntExtra("com.example.audioapp.extra.TRACK_INDEX", -1));
      } else if (getPauseAction().equals(action)) {
         if (state == PlayerState.Playing) {
            keepPosition();
            player.pause();
            setState(PlayerState.Paused);
         }
      } else if (getStopAction().equals(action)) {
         if (state != PlayerState.Stopped) {
            keepPosition();
            releasePlayer();
            setState(PlayerState.Stopped);
         }
      } else if (getPreviousAction().equals(action)) {
         if (playlist != null && playlist.previous()) {
            startTrack();
         }
      } else if (getNextAction().equals(action)) {
         if (playlist != null && playlist.next(TrackChangeReason.MANUAL)) {
            startTrack();
         }
      }
      return Service.START_NOT_STICKY;
   }

   @Override
   public void onDestroy() {
      releasePlayer();
      unbindService(cacheConnection);
      super.onDestroy();
   }

   /**
    * A paused track asked for again carries on where it is, unless resume is off. Any other
    * index starts its track; an invalid one starts the first track.
    */
   private void play(int index) {
      if (playlist != null) {
         if (!playlist.isValidIndex(index)) {
            index = 0;
         }
         if (state == PlayerState.Paused && resumePlayback && playlist.isCurrentIndex(index)
            && AudioItem.areEqual(playlist.getItem(index), currentItem)) {
            player.start();
            setState(PlayerState.Playing);
         } else {
            if (playlist.isValidIndex(index)) {
               playlist.setCurrentIndex(index);
            }
            startTrack();
         }
      }
   }

   // Loads the playlist's current item and prepares it; onPrepared starts it
   private void startTrack() {
      releasePlayer();
      currentItem = playlist.getCurrentItem();
      startPosition = 0;
      if (resumePlayback && cacheService != null && currentItem != null) {
         startPosition = cacheService.getPosition(currentItem.getUri());
      }
      // setResumePlayback(false) holds for this start only
      resumePlayback = true;
      broadcast(new Intent("com.example.audioapp.broadcast.TRACK_CHANGED"));
      broadcast(new Intent("com.example.audioapp.broadcast.NOW_PLAYING_TEXT_CHANGED")
         .putExtra("com.example.audioapp.extra.NOW_PLAYING_TEXT", getNowPlayingText()));
      if (currentItem == null) {
         setState(PlayerState.Stopped);
         return;
      }
      player = new MediaPlayer();
      player.setAudioStreamType(AudioManager.STREAM_MUSIC);
      player.setOnPreparedListener(this);
      player.setOnCompletionListener(this);
      player.setOnErrorListener(this);
      setState(PlayerState.Preparing);
      try {
         if (currentItem.isAsset()) {
            // Asset tracks lie in the playlist's folder
            AssetFileDescriptor afd = getAssets().openFd(playlist.getFolder() + "/" + currentItem.getUri());
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
         } else if (cacheService != null && cacheService.isCached(currentItem.getUri())) {
            // A remote file downloaded into the cache is read from there
            player.setDataSource(cacheService.getPath(currentItem.getUri()));
         } else {
            // Other remote files and live streams are read by URI
            player.setDataSource(currentItem.getUri());
         }
         player.prepareAsync();
      } catch (IOException e) {
         fail(e.toString());
      }
   }

   @Override
   public void onPrepared(MediaPlayer mp) {
      // A track stopped or replaced while preparing is not started
      if (mp == player && state == PlayerState.Preparing) {
         prepared = true;
         if (startPosition > 0 && !currentItem.getType().isLiveStream()) {
            player.seekTo(startPosition);
         }
         player.start();
         setState(PlayerState.Playing);
      }
   }

   // The playlist's repeat and shuffle modes decide what plays next
   @Override
   public void onCompletion(MediaPlayer mp) {
      // A track played to its end starts from the beginning next time
      if (cacheService != null && currentItem != null) {
         cacheService.setPosition(currentItem.getUri(), 0);
      }
      if (playlist != null && playlist.next(TrackChangeReason.TRACK_ENDED)) {
         startTrack();
      } else {
         releasePlayer();
         setState(PlayerState.Stopped);
      }
   }

   @Override
   public boolean onError(MediaPlayer mp, int what, int extra) {
      fail("Playback error " + what + " (" + extra + ")");
      return true;
   }

   // Stops first, so the Stopped broadcast does not clear the error text that follows it
   private void fail(String message) {
      releasePlayer();
      setState(PlayerState.Stopped);
      broadcast(new Intent("com.example.audioapp.broadcast.ERROR")
         .putExtra("com.example.audioapp.extra.ERROR_MESSAGE", getNowPlayingText() + ": " + message));
   }

   private void keepPosition() {
      if (prepared && cacheService != null && currentItem != null) {
         cacheService.setPosition(currentItem.getUri(), player.getCurrentPosition());
      }
   }

   private void releasePlayer() {
      if (player != null) {
         player.release();
         player = null;
      }
      prepared = false;
   }

   private void setState(PlayerState newState) {
      state = newState;
      if (playlist != null) {
         playlist.setPlayerState(newState);
      }
      broadcast(new Intent("com.example.audioapp.broadcast.STATE_CHANGED")
         .putExtra("com.example.audioapp.extra.STATE", newState.name()));
   }

   private void broadcast(Intent intent) {
      intent.setPackage(getPackageName());
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      sendBroadcast(intent);
   }

   public Playlist getPlaylist() {
      return playlist;
   }

   public void setPlaylist(Playlist playlist) {
      this.playlist = playlist;
   }

   // Gives the playlist the player's state, as a newly handed playlist does not have it
   public void refresh() {
      if (playlist != null) {
         playlist.setPlayerState(state);
      }
   }

   public PlayerState getState() {
      return state;
   }

   public boolean isPlaying() {
      return state == PlayerState.Playing;
   }

   public boolean isPaused() {
      return state == PlayerState.Paused;
   }

   public boolean isStopped() {
      return state == PlayerState.Stopped;
   }

   // A track is loaded in the player
   public boolean hasTrack() {
      return player != null;
   }

   public AudioItem getCurrentItem() {
      return currentItem;
   }

   public String getNowPlayingText() {
      if (currentItem == null) {
         return getString(R.string.no_track);
      }
      String title = currentItem.getTitle();
      return title != null && title.length() > 0 ? title : currentItem.getUri();
   }

   public int getPosition() {
      return prepared ? player.getCurrentPosition() : -1;
   }

   public int getDuration() {
      return prepared ? player.getDuration() : -1;
   }

   public void seekTo(int millis) {
      if (prepared) {
         player.seekTo(millis);
         broadcast(new Intent("com.example.audioapp.broadcast.POSITION_CHANGED")
            .putExtra("com.example.audioapp.extra.SEEK_POSITION", millis));
      }
   }

   public void setResumePlayback(boolean resumePlayback) {
      this.resumePlayback = resumePlayback;
   }

   public RepeatMode getRepeatMode() {
      return repeatMode;
   }

   public void setRepeatMode(RepeatMode repeatMode) {
      this.repeatMode = repeatMode;
      if (playlist != null) {
         playlist.setRepeatMode(repeatMode);
      }
   }

   public ShuffleMode getShuffleMode() {
      return playlist != null ? playlist.getShuffleMode() : ShuffleMode.SEQUENTIAL;
   }
}
