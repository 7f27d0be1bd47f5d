/*
 * Shows one playlist of audio tracks with playback controls, and drives the background services
 * that do the work: AudioService (bound) plays tracks, AudioCacheService (bound) downloads and
 * caches files, a playlist manager service (started by intents) loads, expands and saves the
 * playlist as a JSON file, and SetRingtoneService installs system sounds. Answers come back as
 * broadcasts. Receivers registered in onStart and unregistered in onStop call package-private
 * methods such as refreshList, updateSeekBar and setTrackTitle. Shuffle and repeat modes are
 * stored in a shared preferences file and read back through getShuffleMode and getRepeatMode.
 * Track info is fetched through dialog 3 and shown in dialog 2, and its text and the list position
 * are saved in the instance state so they survive a rotation.
 */
package com.LorriVel.abygalaby354;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

/**
 * The list adapter's positions plus listOffset give playlist indexes. Everything that changes
 * playback sends an intent to AudioService instead of calling it directly; the service connection
 * objects fill in audioService and audioCacheService.
 */
public class Audio102508 extends SherlockListActivity implements View.OnClickListener {
   /**
    * Passed as the path to PlaylistBuilder. When no playlist is loaded yet, its parent folder is
    * also used to locate asset files for the track info dialog.
    */
   static final String PLAYLIST_NAME = "Audio102508/playlist_549450_341420_102508";

   private static boolean autoPlayEnabled = true;

   // Helpers
   private static ResourceHelper resourceHelper = new ResourceHelper();

   // user interface
   int colorTheme = -1;
   /**
    * Assigned only when dialog 2 is first created, so it stays null until then. onPrepareDialog
    * and onSaveInstanceState both check it before use.
    */
   private View trackInfoView;                    // Content view of the track info dialog
   /**
    * Read from the dialog's scroll view in onSaveInstanceState, and read back in onCreate with 0
    * as the default.
    */
   int trackInfoScrollY;                        // Scroll position of the dialog scroll view
   /**
    * Filled by setTrackInfo or restored from the saved bundle. onPrepareDialog hides the row of
    * any value that is null or empty, except the title, which falls back to a placeholder string.
    */
   String trackInfoTitle,
      trackInfoAlbum,
      trackInfoArtist,
      trackInfoYear,
      trackInfoShoutcast,
      trackInfoDescription;
   /**
    * Set by the track info context menu entry and used by onPrepareDialog(3) to start the fetch.
    * It is cleared when a result is shown or the asset cannot be opened. It is saved under
    * GettingTrackInfo, so after a rotation onCreate finds it and passes a max age of 0 to the
    * playlist load.
    */
   AudioItem pendingTrackInfoItem;
   /**
    * The fetch currently running for the track info dialog. onDestroy cancels it so a result does
    * not arrive after the activity is gone.
    */
   TrackInfoTask trackInfoTask;
   /**
    * URI of the last live stream whose status page (7.html) could not be read. Compared with a
    * stream's URI in differsFromLastBad7Html. When they are equal the dialog shows empty metadata
    * instead of fetching again. It is saved and restored under the key LastBad7Html.
    */
   volatile String lastBad7HtmlUri;
   /**
    * When true, the list is loaded, expanded and saved through the playlist manager service, and
    * saved again in onStop. When false, onCreate builds the playlist directly.
    */
   private boolean playlistExpandable;
   /**
    * refreshList starts playing track 0 once, and clears needsRefresh, when it finds this flag
    * set. showingTrackInfo tells onPrepareDialog and onSaveInstanceState whether the track info
    * dialog's fields must be filled in or saved.
    */
   boolean needsRefresh,
      showingTrackInfo,
      serviceConnected;
   /**
    * Saved from the list view in onSaveInstanceState, read back in onRestoreInstanceState, and
    * applied once and then cleared in onResume.
    */
   private Parcelable listState;
   /**
    * Null until the options menu is built, or when the refresh entry is removed.
    * showExpandingProgress defers its work through progressPending while this is null.
    */
   private MenuItem refreshMenuItem;
   private boolean progressPending; // The start progress method was called, but the menu item was not ready
   /**
    * Decides whether onCreateOptionsMenu keeps the refresh entry. It is saved across rotations
    * under NeedRefreshAction.
    */
   private boolean needRefreshAction;
   /**
    * Added to every list position to get the playlist index, both in list clicks and in the
    * context menu.
    */
   private int listOffset;
   Playlist playlist;
   private PlayerType playerType = PlayerType.STREAM;
   /**
    * A single toast is reused by showToast, so a new message replaces the text of the one on
    * screen instead of queueing behind it.
    */
   private Toast toast = null;
   AudioCacheStore playerTask;
   AudioService audioService;
   AudioCacheService audioCacheService;
   /**
    * True once AudioService is bound. playTrackAt and onStart check it before binding, and onStop
    * clears it when it unbinds.
    */
   boolean serviceBoundFlag = false;
   /**
    * Set as soon as bindService is called, before the connection callback arrives, so a repeated
    * onStart does not bind again. onStop unbinds and clears it even when no callback came yet.
    */
   private boolean bindRequested = false;
   /**
    * Set in onRetainNonConfigurationInstance and cleared in onPause.
    */
   private boolean retainingConfiguration;
   /**
    * These enable flags gate which context menu entries are added and which ones
    * onContextItemSelected acts on. shareMenuEnabled controls the share entry of the options menu.
    */
   private boolean ringtoneEnabled = true;
   private boolean notificationEnabled = true;
   private boolean alarmEnabled = true;
   private boolean shareEnabled = true;
   private boolean shareMenuEnabled = true;
   boolean forceRefresh = false;
   /**
    * Looked up again on every updateSeekBar call and set to null in onStop, because the view may
    * belong to an earlier layout.
    */
   SeekBar seekBar;
   /**
    * The last text passed to setTrackTitle. It is saved under StatusText and compared with the
    * no_track string by AudioServiceReceiver.
    */
   String statusText;
   private ImageView backgroundImage;
   private TextView trackTitleView;
   TextView timeCurrentView;
   private TextView timeTotalView;
   /**
    * The play and pause buttons are looked up lazily and cached. updatePlayPauseButtons keeps
    * exactly one of them visible.
    */
   private ImageButton playButton;
   private ImageButton pauseButton;

   // Service communication
   private AudioServiceReceiver audioServiceReceiver; // Receives broadcasts from AudioService
   private SetRingtoneReceiver setRingtoneReceiver; // Receives broadcasts from SetRingtoneService
   private PlaylistManagerReceiver playlistManagerReceiver; // Receives broadcasts from PlaylistManager
   private AudioCacheServiceReceiver audioCacheServiceReceiver; // Receives broadcasts from AudioCacheService

   // Async tasks
   private PlaylistMetadataTask metadataTask;

   /**
    * Created while the activity is constructed, so it posts to the main looper. Track info results
    * are posted through it.
    */
   private final Handler uiHandler = new Handler();

   /**
    * -1 until onCreate reads the default display's rotation.
    */
   private int displayRotation = -1;

   // Builds the "listening to" text for an item
   private String describeItem(AudioItem item) {
      // Builds "title (album, artist, year)" from whichever details are non-empty, then wraps it
      // in the listening_to string. For example, title "Song", no album, artist "Band" and year
      // "1999" give "Song (Band, 1999)". A remote item also gets a space and its URI appended. A
      // null item still yields the listening_to text, with an empty title.
      String title = "";
      if (item != null) {
         // Prefer the item's title
         title = item.getTitle();
         if (title != null && title.length() > 0) {
            // Add the details that are available
            String album = item.getAlbum();
            String artist = item.getArtist();
            String year = item.getYear();
            boolean hasAlbum = false, hasArtist = false, hasYear = false;
            if (album != null && album.length() > 0) {
               hasAlbum = true;
            }
            if (artist != null && artist.length() > 0) {
               hasArtist = true;
            }
            if (year != null && year.length() > 0) {
               hasYear = true;
            }
            // The parentheses are added only when at least one detail exists, so a title with no
            // details stays as it is.
            if (hasAlbum || hasArtist || hasYear) {
               title = title + " (";
               if (hasAlbum) {
                  title = title + album;
                  if (hasArtist) {
                     title = title + ", " + artist;
                  }
                  if (hasYear) {
                     title = title + ", " + year;
                  }
               } else if (hasArtist) {
                  title = title + artist;
                  if (hasYear) {
                     title = title + ", " + year;
                  }
               } else if (hasYear) {
                  title = title + year;
               }
               title = title + ")";
            }
            // The URI is appended only in the branch where the item has a title; an untitled item
            // already shows the URI alone.
            if (item.isRemote()) {
               if (title.length() > 0) {
                  title = title + " ";
               }
               title = title + item.getUri();
            }
         } else {
            // No title, use the URI
            title = item.getUri();
            if (title != null && title.length() > 0) {
               title = item.getUri();
            } else {
               title = "";
            }
         }
      }
      // R.string.listening_to takes the built title as its only format argument.
      return getString(R.string.listening_to, title);
   }

   // Service connection
   private ServiceConnection audioConnection = new AudioServiceConnection(this);

   // Service connection
   private ServiceConnection cacheConnection = new CacheServiceConnection(this);

   // Blinks the current time while the player is paused
   BlinkTimer blinkTimer = new BlinkTimer(new TimeBlinkRunnable(this));

   // Updates the seek bar while playing
   Runnable progressUpdater = new ProgressUpdater(this);

   // Sets the specified audio item as a system sound
   private void setAsSound(int position, int soundType) {
      // The checks run in order: external storage is mounted, a playlist exists, the index is
      // valid, the item is not a live stream, and a ringtone needs a phone radio. Each failure
      // shows its own toast and stops there.
      String state = Environment.getExternalStorageState();
      if (Environment.MEDIA_MOUNTED.equals(state)) {
         // Find the audio file whose ringtone was requested
         if (playlist != null) {
            AudioItem item = null;
            // An invalid position leaves item null, which leads to the could-not-get-selected-item
            // toast instead of an exception.
            if (playlist.isValidIndex(position)) {
               item = playlist.getItem(position);
            }
            if (item != null) {
               if (item.getType().isLiveStream()) {
                  Toast toast = Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundType)), Toast.LENGTH_LONG);
                  toast.show();
               } else if (!hasCellRadio() && soundType == RingtoneManager.TYPE_RINGTONE) {
                  Toast toast = Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG);
                  toast.show();
               } else {
                  // Copy the file to external storage and set it as the specified sound
                  Intent intent = new Intent(this, SetRingtoneService.class);
                  // The item, the playlist folder and the RingtoneManager type are passed as
                  // extras. The service's RINGTONE_SET and ERROR broadcasts reach
                  // SetRingtoneReceiver, which shows nothing.
                  intent.putExtra("com.example.audioapp.SetRingtoneService.AUDIO_ITEM", item);
                  intent.putExtra("com.example.audioapp.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                  intent.putExtra("com.example.audioapp.SetRingtoneService.RINGTONE_TYPE", soundType);
                  startService(intent);
               }
            } else {
               Toast toast = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
               toast.show();
            }
         } else {
            Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
            toast.show();
         }
      } else {
         Toast toast = Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType)), Toast.LENGTH_LONG);
         toast.show();
      }
   }

   // Loads the playlist asynchronously
   private void loadPlaylistService(long maxSavedAgeMilliSecs) {
      // maxSavedAgeMilliSecs bounds how old the saved JSON file may be. onCreate passes 0 when
      // track info state was restored and a day (24 h) otherwise. The outcome arrives as
      // PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
      Intent intent = new Intent("com.example.audioapp.Audio102508.PlaylistManager.action.LOAD",
         null, this, Audio102508_PlaylistManager.class);
      // This file name is shared with expandPlaylist and savePlaylist, so all three operations act
      // on the same saved JSON file.
      intent.putExtra("com.example.audioapp.PlaylistManager.extra.FILENAME", "Audio102508_playlist.json");
      intent.putExtra("com.example.audioapp.PlaylistManager.extra.MAX_AGE_MILLISECS", maxSavedAgeMilliSecs);
      startService(intent);
   }

   // Refreshes the list items from the playlist
   void refreshList(ListView l) {
      // A null list view makes this a no-op. Otherwise the adapter is created on the first call
      // and given the current playlist on later calls.
      if (l != null) {
         // Tell the adapter to redraw the list items
         if (getListAdapter() == null) {
            setListAdapter(new PlaylistAdapter(this, playlist));
         } else {
            PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
            if (adapter != null) {
               adapter.setPlaylist(playlist);
            }
         }

         // Restore saved scrolling position
         SharedPreferences settings = getPreferences(MODE_PRIVATE);
         if (settings != null) {
            int listIndex = settings.getInt("listIndex", 0);
            int topView = settings.getInt("listTop", 0);

            getListView().setSelectionFromTop(listIndex, topView);
         }

         // Autostart runs only when needsRefresh is set and both the playlist and the service
         // exist. It plays track 0 if the service is stopped, or if it is paused on another list,
         // and leaves a track of this list that is playing or paused alone.
         if (needsRefresh && playlist != null && audioService != null) {
            // Check if the player is playing a track from this list
            boolean playingThisList = playlist.matches(audioService.getPlaylist());

            if (audioService.isStopped() ||
               audioService.isPaused() && !playingThisList) { // Paused, but not on a track from this list
               // Start playing a track
               playTrackAt(0); // Starts AudioService
            }
            // Cleared here so the autostart happens only once per request.
            needsRefresh = false;
         }
      }
   }

   // Fills the track info fields from the item and the stream's metadata
   void setTrackInfo(AudioItem item, StreamMetadata metadata) {
      // Metadata is used only when it is not null and is not the shared StreamMetadata.empty()
      // instance. For example, item "Radio" with song title "Tune" gives the title "Radio", a
      // blank line, then "Tune".
      if (metadata != null && metadata != StreamMetadata.empty()) {
         String lineSeparator = System.getProperty("line.separator");
         if (metadata.getSongTitle().length() > 0) {
            trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
         } else {
            trackInfoTitle = item.getTitle();
         }
         // Five lines: online or offline (any non-zero status counts as online), current and
         // unique listeners, peak listeners, max listeners, then bitrate, separated by the
         // platform line separator.
         trackInfoShoutcast = new StringBuilder()
            .append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
               : getString(R.string.metadata_status_offline)).append(lineSeparator)
            .append(getString(R.string.metadata_current_listeners,
               metadata.getCurrentListeners(), metadata.getUniqueListeners()))
            .append(lineSeparator)
            .append(getString(R.string.metadata_peak_listeners,
               metadata.getPeakListeners())).append(lineSeparator)
            .append(getString(R.string.metadata_max_listeners,
               metadata.getMaxListeners())).append(lineSeparator)
            .append(getString(R.string.metadata_bitrate,
               metadata.getBitrate())).toString();
      } else {
         trackInfoTitle = item.getTitle();
         trackInfoShoutcast = "";
      }
      // Artist, album and year are always blanked here, so the track info dialog hides those three
      // rows for stream metadata.
      trackInfoArtist = "";
      trackInfoAlbum = "";
      trackInfoYear = "";
      trackInfoDescription = item.getDescription();
   }

   /**
    * Both task references are cleared before the result is shown, so a later rotation does not
    * restart the fetch. The dialog work is then posted to the main looper instead of being done
    * inline.
    */
   void showTrackInfo(AudioItem item, StreamMetadata metadata) {
      // Task is finished
      trackInfoTask = null;
      pendingTrackInfoItem = null;
      if (uiHandler != null) {
         uiHandler.post(new ShowTrackInfoRunnable(this, item, metadata));
      }
   }

   // Updates the shuffle indicator
   private void updateShuffleIndicator(ShuffleMode shuffleMode) {
      // Update the shuffle indicator
      ImageView image = (ImageView) findViewById(R.id.indicator_shuffle);
      if (image != null) {
         // Any mode other than SHUFFLE shows the shuffle-off icon.
         switch (shuffleMode) {
            case SHUFFLE:
               image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
               break;

            case SEQUENTIAL:
               image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
               break;
            default:
               image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
               break;
         }
      }
   }

   // Sets the shuffle mode
   private void setShuffleMode(ShuffleMode shuffleMode, String statusMessage) {
      // The activity's list is reordered right away when shuffle is switched on. Switching to
      // sequential only changes the mode flag.
      if (playlist != null) {
         playlist.setShuffleMode(shuffleMode);
         if (shuffleMode == ShuffleMode.SHUFFLE) {
            playlist.shuffle();
         }
      }
      // Get the track list from the service
      Playlist listOfTracks = null;
      if (audioService != null) {
         listOfTracks = audioService.getPlaylist();
      }
      // The service's list gets the same mode. It is shuffled only when it is not isSameList with
      // the activity's playlist, or when the activity has no playlist.
      if (listOfTracks != null) {
         listOfTracks.setShuffleMode(shuffleMode);
         if (shuffleMode == ShuffleMode.SHUFFLE) {
            if (playlist != null) {
               if (!listOfTracks.isSameList(playlist)) {
                  listOfTracks.shuffle();
               }
            } else {
               listOfTracks.shuffle();
            }
         }
      }

      // Update the shuffle indicator
      updateShuffleIndicator(shuffleMode);

      // Shuffle mode is saved in Preferences
      SharedPreferences settings =
         getSharedPreferences("com.example.audioapp.AudioActivity", MODE_PRIVATE);
      if (settings != null) {
         SharedPreferences.Editor editor = settings.edit();
         if (editor != null) {
            editor.putString("PLAYLIST_MODE", shuffleMode.name());
            editor.commit();
         }
      }

      // Show status message
      if (statusMessage != null && statusMessage.length() > 0) {
         showToast(statusMessage);
      }
   }

   // Updates the repeat indicator
   private void updateRepeatIndicator(RepeatMode repeatMode) {
      // Update the repeat indicator
      ImageView image = (ImageView) findViewById(R.id.indicator_repeat);
      if (image != null) {
         switch (repeatMode) {
            case ALL_TRACKS:
               image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
               break;

            case OFF:
               image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
               break;

            case ONE_TRACK:
               image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
               break;

            default:
               image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
               break;
         }
      }
   }

   // Sets the repeat mode
   private void setRepeatMode(RepeatMode repeatMode, String statusMessage) {
      // The service, the playlist and the stored preference each get the new mode. getRepeatMode
      // reads the preference, so the indicator and menus follow it.
      if (audioService != null) {
         audioService.setRepeatMode(repeatMode);
      }
      if (playlist != null) {
         playlist.setRepeatMode(repeatMode);
      }

      // Update the repeat indicator
      updateRepeatIndicator(repeatMode);

      // Repeat mode is saved in Preferences
      SharedPreferences settings =
         getSharedPreferences("com.example.audioapp.AudioActivity", MODE_PRIVATE);
      if (settings != null) {
         SharedPreferences.Editor editor = settings.edit();
         if (editor != null) {
            editor.putString("REPEAT_MODE", repeatMode.name());
            editor.commit();
         }
      }

      // Show status message
      if (statusMessage != null && statusMessage.length() > 0) {
         showToast(statusMessage);
      }
   }

   // Updates the Play/Pause buttons
   void updatePlayPauseButtons(boolean isPlaying) {
      // "Playing" counts only when the service is playing this activity's list. While another list
      // plays, the play button is shown here.
      isPlaying = isPlaying && isPlayingPlaylist();
      if (playButton == null) {
         playButton = (ImageButton) findViewById(R.id.play);
      }
      if (playButton != null) {
         if (isPlaying) {
            playButton.setVisibility(View.GONE);
         } else {
            playButton.setVisibility(View.VISIBLE);
         }
      }
      if (pauseButton == null) {
         pauseButton = (ImageButton) findViewById(R.id.pause);
      }
      if (pauseButton != null) {
         if (isPlaying) {
            pauseButton.setVisibility(View.VISIBLE);
         } else {
            pauseButton.setVisibility(View.GONE);
         }
      }
   }

   // Checks if a cached copy of the file exists
   boolean isCachedFileAvailable(String uri) {
      // False when the cache service is not bound or the URI is null or empty. Otherwise it checks
      // the file at the cache service's path for that URI.
      return audioCacheService != null && uri != null && uri.length() > 0
         && new File(audioCacheService.getPath(uri)).exists();
   }

   // Checks if the given stream URI is present and differs from the last one with a bad status page
   boolean differsFromLastBad7Html(String uri) {
      // A null URI returns false, so a stream without a URI shows empty metadata instead of being
      // fetched.
      return uri != null && !uri.equals(lastBad7HtmlUri);
   }

   /**
    * position is a playlist index. The playlist cursor is moved, the playlist is handed to the
    * service, resume is turned off, and a play intent carrying TRACK_INDEX starts the service.
    */
   void playTrackAt(int position) {
      if (playlist != null) {
         playlist.setCurrentIndex(position);
      }
      AudioItem item = (AudioItem) getListAdapter().getItem(position);
      if (item != null && audioService != null) {
         audioService.setPlaylist(playlist);
         audioService.refresh();
         audioService.setResumePlayback(false);

         Intent intent = new Intent(audioService.getPlayAction(),
            null, this, audioService.getClass());
         intent.putExtra("com.example.audioapp.extra.TRACK_INDEX", position);
         startService(intent);

         // Clearing the cached title view makes updateSeekBar (through its null check) set the
         // title again from the service's now-playing text.
         trackTitleView = null;

         // The first play binds with the same intent. Once bound, the seek bar is refreshed right
         // away.
         if (!serviceBoundFlag) {
            bindRequested = true;
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
         } else {
            updateSeekBar();
         }
      }
   }

   // Updates the service's playlist from the given playlist, keeping the current track
   void updateServicePlaylist(Playlist newPlaylist) {
      // Replaces the service's playlist with newPlaylist while keeping the service's current track
      // and player state. Nothing happens if the service is not bound or newPlaylist is null.
      if (audioService != null && newPlaylist != null) {
         Playlist servicePlaylist = audioService.getPlaylist();
         if (servicePlaylist != null) {
            Playlist.prepare();
            // When the service is playing a list other than this activity's, it is updated only if
            // that list matches newPlaylist; otherwise the method returns and leaves the service
            // alone.
            if (!servicePlaylist.isSameList(playlist)) {
               if (!servicePlaylist.matches(newPlaylist)) {
                  return;
               }
               // Find the service's current item in the new playlist
               int trackPos = servicePlaylist.getCurrentIndex();
               // The service's own index is trusted only if the item there equals the service's
               // current item. Otherwise the item is looked up in newPlaylist by object, then by
               // URI. For example, a stale index 3 whose item now differs leads to a search by
               // item.
               if (trackPos == -1 || !AudioItem.areEqual(servicePlaylist.getItem(trackPos), audioService.getCurrentItem())) {
                  AudioItem item = audioService.getCurrentItem();
                  if (item != null) {
                     trackPos = newPlaylist.indexOf(item);
                     if (trackPos == -1) {
                        trackPos = newPlaylist.indexOf(item.getUri());
                     }
                  } else {
                     trackPos = -1;
                  }
               }
               // If the item is not found (-1), newPlaylist keeps its own current index.
               if (newPlaylist.isValidIndex(trackPos)) {
                  newPlaylist.setCurrentIndex(trackPos);
               }
            }
            // Copies the service's player state so the new list shows the same playing, paused or
            // stopped state.
            newPlaylist.setPlayerState(audioService.getState());
         }
         audioService.setPlaylist(newPlaylist);
         audioService.refresh();
      }
   }

   // Show a toast notification
   private void showToast(String message) {
      // Null or empty messages are ignored. The toast is created once with empty text and then
      // retargeted.
      if (message != null && message.length() > 0) {
         if (toast == null) {
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
         }
         if (toast != null) {
            toast.setText(message);
            toast.show();
         }
      }
   }

   /**
    * Maps a RingtoneManager type to its display name for toasts. Any other value throws
    * IllegalArgumentException; setAsSound is called only with the ringtone, notification and alarm
    * types.
    */
   private String getSoundTypeName(int soundTypeFlag) {
      String result = null;
      switch (soundTypeFlag) {
         case RingtoneManager.TYPE_RINGTONE:
            result = getString(R.string.ringtone);
            break;

         case RingtoneManager.TYPE_NOTIFICATION:
            result = getString(R.string.notification_sound);
            break;
         case RingtoneManager.TYPE_ALARM:
            result = getString(R.string.alarm_sound);
            break;
         default:
            throw new IllegalArgumentException("Invalid type: " + soundTypeFlag);
      }
      return result;
   }

   // Sets the total time
   private void setTimeTotal(String time) {
      // The text view is looked up lazily and cached. If the layout lacks it, the call does
      // nothing.
      if (timeTotalView == null) {
         timeTotalView = (TextView) findViewById(R.id.time_total);
      }
      if (timeTotalView != null) {
         timeTotalView.setText(time);
      }
   }

   // Sets the current playback time
   final void setTimeCurrent(String time) {
      if (timeCurrentView == null) {
         timeCurrentView = (TextView) findViewById(R.id.time_current);
      }
      if (timeCurrentView != null) {
         timeCurrentView.setText(time);
      }
   }

   // Stops blinking the current time and shows it
   void stopBlinking() {
      // Needs the current-time view. It removes the pending blink step, marks the timer stopped
      // and forces the view visible, so the time does not stay hidden if the blink stopped during
      // a hidden phase.
      if (blinkTimer != null && timeCurrentView != null) {
         BlinkTimer timer = blinkTimer;
         timer.handler.removeCallbacks(timer.blinkRunnable);
         timer.running = false;
         timeCurrentView.setVisibility(View.VISIBLE);
      }
   }

   // Starts blinking the current time
   void startBlinking() {
      if (blinkTimer != null) {
         BlinkTimer timer = blinkTimer;
         // The running flag stops a second start from posting a duplicate runnable. The first
         // toggle comes after intervalMillis.
         if (!timer.running) {
            timer.handler.postDelayed(timer.blinkRunnable, timer.intervalMillis);
            timer.running = true;
         }
      }
   }

   // Resets the seek bar to the beginning
   void resetSeekBar() {
      // Used when the player stops: the bar goes to 0 and the current time to "0:00".
      if (seekBar == null) {
         seekBar = (SeekBar) findViewById(R.id.seekbar);
      }
      if (seekBar != null) {
         seekBar.setProgress(0);
      }
      setTimeCurrent("0:00");
   }

   // Updates the shuffle and repeat indicators
   void updateIndicators() {
      // Both indicators follow the stored preferences through the getters, not the playlist
      // object.
      updateShuffleIndicator(getShuffleMode());
      updateRepeatIndicator(getRepeatMode());
   }

   // Asks the playlist manager to expand the playlist
   final void expandPlaylist() {
      // Asks the playlist manager to rebuild the list from the resource arrays of file names,
      // titles, descriptions and track types, and to save it afterward. The PLAYLIST_EXPANDED
      // broadcast then makes PlaylistManagerReceiver swap the new list in and hide the progress.
      Intent intent = new Intent("com.example.audioapp.Audio102508.PlaylistManager.action.EXPAND",
         null, getApplicationContext(), Audio102508_PlaylistManager.class);

      // Begin loading tracks
      Playlist newPlaylist = new PlaylistBuilder(this)
         .setPath(PLAYLIST_NAME)
         .setType(PlaylistType.AUTOMATIC)
         .setShuffleMode(getShuffleMode())
         .setRepeatMode(getRepeatMode())
         .setActivityClassName(getClass().getName())
         .build();
      if (newPlaylist != null) {
         // Save in static variable temporarily until the save is done
         // (could be after the activity has restarted)
         Audio102508_PlaylistManager.setPlaylist(newPlaylist);

         intent.putExtra("com.example.audioapp.PlaylistManager.extra.FILES_RES_ID",
            R.array.Audio102508_track_files);
         intent.putExtra("com.example.audioapp.PlaylistManager.extra.TITLES_RES_ID",
            R.array.Audio102508_track_titles);
         intent.putExtra("com.example.audioapp.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
            R.array.Audio102508_track_descriptions);
         intent.putExtra("com.example.audioapp.PlaylistManager.extra.TRACK_TYPES_RES_ID",
            R.array.Audio102508_track_types);
         intent.putExtra("com.example.audioapp.PlaylistManager.extra.FILENAME", "Audio102508_playlist.json");
         intent.putExtra("com.example.audioapp.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
         startService(intent);

         // The refresh entry shows a spinner until hideExpandingProgress runs, on
         // PLAYLIST_EXPANDED, on an ERROR_EXPANDING status, or in onStop.
         showExpandingProgress();
      } else {
         // If the builder returns null, no expansion starts and the current playlist is redrawn as
         // it is.
         Toast toast = Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG);
         toast.show();
         // Refresh the existing playlist
         refreshList(getListView());
      }
   }

   // Sets the track title / description in the player panel
   final void setTrackTitle(String newStatusText) {
      // Save for use later
      statusText = newStatusText;
      // The text is stored in statusText before the view is touched, so it is saved across
      // rotations even when the view is missing.
      if (trackTitleView == null) {
         trackTitleView = (TextView) findViewById(R.id.track_title);
      }
      if (trackTitleView != null) {
         trackTitleView.setText(newStatusText);
      }
   }

   /**
    * The stored preference, defaulting to OFF, takes precedence. Because valueOf never returns
    * null, the playlist, service and OFF fallbacks are reached only when no preferences object is
    * returned.
    */
   final RepeatMode getRepeatMode() {
      // First, try repeat mode preference
      RepeatMode result = null;
      SharedPreferences settings =
         getSharedPreferences("com.example.audioapp.AudioActivity", MODE_PRIVATE);
      if (settings != null) {
         result = RepeatMode.valueOf(settings.getString("REPEAT_MODE", RepeatMode.OFF.name()));
      }
      if (result == null) {
         // Try playlist object
         if (playlist != null) {
            result = playlist.getRepeatMode();
         } else if (audioService != null) {
            result = audioService.getRepeatMode();
         } else {
            result = RepeatMode.OFF;
         }
      }
      return result;
   }

   /**
    * Same precedence as getRepeatMode: the PLAYLIST_MODE preference, defaulting to SEQUENTIAL, is
    * read first; the other sources are used only without a preferences object.
    */
   final ShuffleMode getShuffleMode() {
      // Try shuffle mode preference
      ShuffleMode result = null;
      SharedPreferences settings =
         getSharedPreferences("com.example.audioapp.AudioActivity", MODE_PRIVATE);
      if (settings != null) {
         result = ShuffleMode.valueOf(settings.getString("PLAYLIST_MODE", ShuffleMode.SEQUENTIAL.name()));
      }
      if (result == null) {
         // Try playlist object
         if (playlist != null) {
            result = playlist.getShuffleMode();
         } else if (audioService != null) {
            result = audioService.getShuffleMode();
         } else {
            result = ShuffleMode.SEQUENTIAL;
         }
      }
      return result;
   }

   // Saves the list scroll position
   private void saveListPosition() {
      // Stores the first visible row and its top pixel offset. For example, row 5 scrolled 20 px
      // off the top is stored as listIndex 5 and listTop -20, and refreshList passes both back to
      // setSelectionFromTop.
      int index = getListView().getFirstVisiblePosition();

      View v = getListView().getChildAt(0);
      int top = (v == null) ? 0 : v.getTop();
      SharedPreferences settings = getPreferences(MODE_PRIVATE);
      if (settings != null) {
         SharedPreferences.Editor editor = settings.edit();
         if (editor != null) {
            // Write selected position and offset
            editor.putInt("listIndex", index);
            editor.putInt("listTop", top);

            // The player state and current track index are stored next to the scroll position when
            // a playlist exists.
            if (playlist != null) {
               // Write current state of the playlist
               editor.putString("playerState", playlist.getPlayerState().name());
               editor.putInt("currentTrack", playlist.getCurrentIndex());
            }

            // Commit the values to persistent preference store
            editor.commit();
         }
      }
   }

   /**
    * True only when both the service and the playlist exist and the service's playlist matches
    * this one. Many controls and AudioServiceReceiver depend on this test.
    */
   final boolean isPlayingPlaylist() {
      return audioService != null
         && playlist != null
         && playlist.matches(audioService.getPlaylist());
   }

   /**
    * A missing TelephonyManager counts as having a radio. Only PHONE_TYPE_NONE makes this false.
    */
   private boolean hasCellRadio() {
      boolean result = false;
      TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
      if (telephonyManager == null
         || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
         result = true;
      }
      return result;
   }

   /**
    * The shared text is chosen in this order: the service's now-playing text (unless it equals
    * no_track), plus the URI of a remote item; or, when no track is loaded, describeItem of the
    * playlist's current item; or, if the text is still empty, listening_to with the station name.
    */
   private Intent createShareIntent() {
      String listeningToText = "";

      // Compose text message to share
      if (audioService != null && audioService.hasTrack()) {
         String trackDescription = audioService.getNowPlayingText();
         if (trackDescription != null && trackDescription.length() > 0 && !trackDescription.equals(getString(R.string.no_track))) {
            listeningToText = getString(R.string.listening_to, trackDescription);
         }
         AudioItem item = audioService.getCurrentItem();
         if (item != null) {
            if (item.isRemote()) {
               // Add the track's URI
               if (listeningToText.length() > 0) {
                  listeningToText += " ";
               }
               listeningToText += item.getUri();
            }
         }
      } else if (playlist != null && playlist.getCurrentIndex() != -1) {
         // No track is playing
         listeningToText = describeItem(playlist.getCurrentItem());
      }
      // This also covers a loaded track with no usable now-playing text that is not remote.
      if (listeningToText.length() == 0) {
         // Use general 'listening to' message and show the station name
         String stationName = ActivityUtils.getStationName(this, colorTheme);
         listeningToText = getString(R.string.listening_to, stationName);
      }
      Intent intent = new Intent(Intent.ACTION_SEND);
      intent.setType("text/plain");
      intent.putExtra(Intent.EXTRA_TEXT, listeningToText);
      return intent;
   }

   // Show progress indicator when expanding playlist
   private void showExpandingProgress() {
      // Before the menu exists, the request is remembered in progressPending and replayed by
      // onCreateOptionsMenu. It is also saved across rotations.
      if (refreshMenuItem != null) {
         refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
         progressPending = false;
      } else {
         // Remember for later
         progressPending = true;
      }
   }

   final void hideExpandingProgress() {
      // progressPending is cleared even when there is no menu item, so a later menu build does not
      // bring back a finished spinner.
      if (refreshMenuItem != null) {
         refreshMenuItem.setActionView(null);
      }
      progressPending = false;
   }

   /**
    * Enables the bar only while the service plays this list. The bar's maximum is the track
    * duration, and position or duration -1 shows "0:00".
    */
   final void updateSeekBar() {
      seekBar = (SeekBar) findViewById(R.id.seekbar);
      if (seekBar != null) {
         if (audioService != null && isPlayingPlaylist()) {
            seekBar.setEnabled(true);

            if (audioService.hasTrack()) {
               int total = audioService.getDuration();
               seekBar.setMax(total);
               if (trackTitleView == null) {
                  setTrackTitle(audioService.getNowPlayingText());
               }
               int position = audioService.getPosition();
               if (position != -1) {
                  seekBar.setProgress(position);
                  setTimeCurrent(TimeFormatter.format(position));
               } else {
                  seekBar.setProgress(0);
                  setTimeCurrent("0:00");
               }

               int duration = audioService.getDuration();
               if (duration != -1) {
                  setTimeTotal(TimeFormatter.format(duration));
               } else {
                  setTimeTotal("0:00");
               }

               // progressUpdater is scheduled one second later only while playing, so the loop
               // ends once playback pauses or stops.
               if (audioService.isPlaying()) {
                  // Update the seek bar again after a second
                  seekBar.postDelayed(progressUpdater, 1000L);
               }
            } else {
               seekBar.setProgress(0);
            }

            // The user can use this to move to another part of the track
            seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));

            updatePlayPauseButtons(audioService.isPlaying());
         } else {
            seekBar.setEnabled(false);
         }
      }
   }

   // Saves the playlist object to a JSON file
   final void savePlaylist() {
      // Write the list of tracks to a file
      Intent intent = new Intent("com.example.audioapp.Audio102508.PlaylistManager.action.SAVE",
         null, this, Audio102508_PlaylistManager.class);
      intent.putExtra("com.example.audioapp.PlaylistManager.extra.FILENAME", "Audio102508_playlist.json");
      // Hand the playlist object to the playlist manager
      Audio102508_PlaylistManager.setPlaylist(playlist);
      startService(intent);
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
   }

   @Override
   public void onBackPressed() {
      // ActivityLifecycle is told first, then the default back handling finishes the activity.
      ActivityLifecycle.onBackPressed(this);
      super.onBackPressed();
   }

   public void onClick(View view) {
      if (view != null) {
         int id = view.getId();
         // Play sends the playlist's current index, or 0 when there is no playlist, with
         // PLAYER_TYPE 0. Nothing happens until the service is bound.
         if (id == R.id.play) {
            if (audioService != null) {
               audioService.setPlaylist(playlist);
               audioService.refresh();
               Intent intent = new Intent(audioService.getPlayAction(),
                  null, this, audioService.getClass());
               int trackIndex = 0;
               if (playlist != null) {
                  trackIndex = playlist.getCurrentIndex();
               }
               intent.putExtra("com.example.audioapp.extra.TRACK_INDEX", trackIndex);
               intent.putExtra("com.example.audioapp.extra.PLAYER_TYPE", 0);
               startService(intent);
            }
         } else if (id == R.id.pause) {
            if (audioService != null) {
               Intent intent = new Intent(audioService.getPauseAction(),
                  null, this, audioService.getClass());
               startService(intent);
            }
         } else if (id == R.id.stop) {
            if (audioService != null) {
               Intent intent = new Intent(audioService.getStopAction(),
                  null, this, audioService.getClass());
               startService(intent);
            }
         } else if (id == R.id.prev) {
            // While this list is playing, the service changes the track. Otherwise only the
            // playlist cursor moves and the rows are redrawn; playback does not start.
            if (isPlayingPlaylist()) {
               // The player is playing a track from this playlist
               Intent intent = new Intent(audioService.getPreviousAction(),
                  null, this, audioService.getClass());
               startService(intent);
            } else if (playlist != null) {
               // Move the playlist to the previous track
               playlist.previous();
               BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
               if (adapter != null) {
                  adapter.notifyDataSetChanged();
               }
            } else {
               // No playlist
               Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
               toast.show();
            }
         } else if (id == R.id.next) {
            if (isPlayingPlaylist()) {
               Intent intent = new Intent(audioService.getNextAction(),
                  null, this, audioService.getClass());
               startService(intent);
            } else if (playlist != null) {
               // Move the playlist to the next track
               playlist.next(TrackChangeReason.MANUAL);
               BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
               if (adapter != null) {
                  adapter.notifyDataSetChanged();
               }
            } else {
               // No playlist
               Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
               toast.show();
            }
         } else if (id == R.id.indicator_shuffle_box) {
            // Toggles between SEQUENTIAL and SHUFFLE based on the stored mode and shows the
            // matching toast.
            ShuffleMode shuffleMode = getShuffleMode();
            if (shuffleMode == ShuffleMode.SEQUENTIAL) {
               // Switch to shuffle mode
               setShuffleMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
               // Switch to sequential mode
               setShuffleMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
         } else if (id == R.id.indicator_repeat_box) {
            // Toggle repeat mode - Off, Repeat one, then Repeat all
            RepeatMode repeatMode = getRepeatMode();
            // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast at each step.
            switch (repeatMode) {
               case OFF:
                  // Switch to repeat track mode
                  setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                  break;

               case ONE_TRACK:
                  // Switch to repeat list mode
                  setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                  break;

               case ALL_TRACKS:
                  // Switch to off mode
                  setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                  break;
            }
         }
      }
   }

   // Item in list was selected
   @Override
   public boolean onContextItemSelected(android.view.MenuItem menuItem) {
      boolean result = false;
      // The item id holds the row position given in onCreateContextMenu. listOffset turns it into
      // a playlist index, and the group id selects the action.
      int index = menuItem.getItemId();
      if (index != AdapterView.INVALID_POSITION) {
         result = true;
         index = index + listOffset;
         switch (menuItem.getGroupId()) {
            case 1:
               // Set ringtone
               if (ringtoneEnabled) {
                  setAsSound(index, RingtoneManager.TYPE_RINGTONE);
               }
               break;

            case 2:
               // Set notification sound
               if (notificationEnabled) {
                  setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
               }
               break;
            case 3:
               // Set alarm sound
               if (alarmEnabled) {
                  setAsSound(index, RingtoneManager.TYPE_ALARM);
               }
               break;

            case 4:
               // Share
               if (shareEnabled) {
                  Intent intent = null;
                  // Get the selected track from the playlist
                  if (playlist != null) {
                     // getItem is called without isValidIndex here. A null item gives the
                     // could-not-get-selected-item toast.
                     AudioItem item = playlist.getItem(index);
                     if (item != null) {
                        String listeningToText = describeItem(item);
                        if (listeningToText.length() == 0) {
                           // Use general 'listening to' message and show the station name
                           String stationName = ActivityUtils.getStationName(this, colorTheme);
                           listeningToText = getString(R.string.listening_to, stationName);
                        }

                        // Start 'share' activity
                        intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, listeningToText);
                     } else {
                        Toast toast = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
                        toast.show();
                     }
                  } else {
                     Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                     toast.show();
                  }
                  if (intent != null) {
                     startActivity(intent);
                  }
               }
               break;

            case 6:
               // Track info
               if (playlist != null) {
                  AudioItem item = playlist.getItem(index);
                  if (item != null) {
                     // Only records the item. showDialog(3) then runs onPrepareDialog, which
                     // starts the fetch and shows the result through dialog 2.
                     pendingTrackInfoItem = item;
                     // Show progress while getting the track info
                     showDialog(3);
                  }
               }
               break;

            case 11:
               // Download file to local file system and play it
               if (playlist != null) {
                  AudioItem item = playlist.getItem(index);
                  // Only downloadable items that are not live streams are fetched. The third
                  // argument to download, and the AUTOPLAY extra, say whether to play after
                  // download. AudioCacheServiceReceiver plays the track when a DOWNLOADED
                  // broadcast carries AUTOPLAY true.
                  if (item != null && item.isDownloadable() && !item.getType().isLiveStream()) {
                     if (audioCacheService != null) {
                        audioCacheService.download(item.getUri(), false, true);
                     } else {
                        // Use an intent and pass the URI to the service
                        Intent intent = new Intent("com.ExampleDev.abygalaby354.AudioCache.action.DOWNLOAD",
                           null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.ExampleDev.abygalaby354.extra.FROM_URI", item.getUri());
                        intent.putExtra("com.ExampleDev.abygalaby354.extra.AUTOPLAY", true);
                        startService(intent);
                     }
                  }
               }
               break;

            case 12:
               // Download file to local file system
               if (playlist != null) {
                  AudioItem item = playlist.getItem(index);
                  if (item != null && item.isDownloadable() && !item.getType().isLiveStream()) {
                     if (audioCacheService != null) {
                        audioCacheService.download(item.getUri(), false, false);
                     } else {
                        // Use an intent and pass the URI to the service
                        Intent intent = new Intent("com.ExampleDev.abygalaby354.AudioCache.action.DOWNLOAD",
                           null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.ExampleDev.abygalaby354.extra.FROM_URI", item.getUri());
                        intent.putExtra("com.ExampleDev.abygalaby354.extra.AUTOPLAY", false);
                        startService(intent);
                     }
                  }
               }
               break;

            case 13:
               // Cancel download to local file system
               if (playlist != null && audioCacheService != null) {
                  AudioItem item = playlist.getItem(index);
                  if (item != null) {
                     audioCacheService.cancelDownload(item.getUri());
                  }
               }
               break;

            case 14:
               playTrackAt(index);
               break;

            case 15:
               playTrackAt(index);
               break;
            case 16:
               // Pause
               if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                  audioService.refresh();
                  audioService.setResumePlayback(false);

                  Intent intent = new Intent(audioService.getPauseAction(),
                     null, this, audioService.getClass());
                  startService(intent);
               }
               break;
            case 17:
               // Stop
               if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                  audioService.refresh();
                  audioService.setResumePlayback(false);

                  Intent intent = new Intent(audioService.getStopAction(),
                     null, this, audioService.getClass());
                  startService(intent);
               }
               break;
            case 18: {
               // Rewind
               if (audioService != null && playlist != null) {
                  // The current track is rewound in the player and its cache position reset to 0.
                  // Any other track has only its cached position reset, which needs the cache
                  // service. The rows are redrawn only if something changed.
                  boolean refresh = false;
                  if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                     // Rewind the current track
                     audioService.refresh();
                     audioService.setResumePlayback(false);
                     audioService.seekTo(0);

                     // Update cache
                     if (audioCacheService != null) {
                        audioCacheService.setPosition(playlist.getItemUri(index), 0);
                     }
                     refresh = true;
                  } else if (audioCacheService != null) {
                     // Rewind the file in the cache
                     audioCacheService.setPosition(playlist.getItemUri(index), 0);
                     refresh = true;
                  }
                  if (refresh) {
                     BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                     if (adapter != null) {
                        adapter.notifyDataSetChanged();
                     }
                  }
               }
               break;
            }

            case 19:
               // Delete downloaded local file
               if (playlist != null) {
                  AudioItem item = playlist.getItem(index);
                  if (item != null) {
                     if (audioCacheService != null) {
                        audioCacheService.deleteItem(item.getUri());
                     } else {
                        // Use an intent and pass the URI to the service for deletion
                        Intent intent = new Intent("com.ExampleDev.abygalaby354.AudioCache.action.DELETE",
                           null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.ExampleDev.abygalaby354.extra.FROM_URI", item.getUri());
                        startService(intent);
                     }
                  }
               }
               break;

            default:
               // Groups not handled here go to the superclass, and so does an item whose id is
               // INVALID_POSITION.
               result = super.onContextItemSelected(menuItem);
               break;
         }
      } else {
         result = super.onContextItemSelected(menuItem);
      }
      return result;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The controls come from a ViewStub that is replaced by the music_controls layout. If
      // inflation yields nothing, the stub is hidden.
      setContentView(R.layout.audio_list);
      ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
      if (stub != null) {
         // Inflate the music controls
         stub.setLayoutResource(R.layout.music_controls);
         // View.NO_ID keeps the id from the music_controls layout instead of replacing it with the
         // stub's.
         stub.setInflatedId(View.NO_ID);

         View inflated = stub.inflate();
         if (inflated == null) {
            stub.setVisibility(View.GONE);
         } else {
            TextView trackTitle = (TextView) inflated.findViewById(R.id.track_title);
            if (trackTitle != null) {
               String trackTitleTextColor = "#34be19";
               try {
                  // Expand the short #RGB and #ARGB forms
                  String color;
                  // Short #RGB and #ARGB forms have each digit doubled, so "#abc" becomes
                  // "#aabbcc". The fixed value here has seven characters and passes through
                  // unchanged.
                  if (trackTitleTextColor.charAt(0) == '#') {
                     switch (trackTitleTextColor.length()) {
                        case 4:
                        case 5:
                           color = "#";
                           for (int i = 1; i < trackTitleTextColor.length(); i++) {
                              char digit = trackTitleTextColor.charAt(i);
                              color = color + digit + digit;
                           }
                           break;
                        default:
                           color = trackTitleTextColor;
                           break;
                     }
                  } else {
                     color = trackTitleTextColor;
                  }
                  // If parseColor rejects the string, the exception is swallowed and the title
                  // keeps its layout color.
                  trackTitle.setTextColor(Color.parseColor(color));
               } catch (IllegalArgumentException ex) {
               }
            }
         }
      }
      // This activity handles clicks on play, pause, previous, next and the two indicator boxes
      // through onClick. Missing views are skipped.
      if (playButton == null) {
         playButton = (ImageButton) findViewById(R.id.play);
      }
      if (playButton != null) {
         playButton.setOnClickListener(this);
      }
      if (pauseButton == null) {
         pauseButton = (ImageButton) findViewById(R.id.pause);
      }
      if (pauseButton != null) {
         pauseButton.setOnClickListener(this);
      }
      ImageButton previousButton = (ImageButton) findViewById(R.id.prev);
      if (previousButton != null) {
         previousButton.setOnClickListener(this);
      }
      ImageButton nextButton = (ImageButton) findViewById(R.id.next);
      if (nextButton != null) {
         nextButton.setOnClickListener(this);
      }
      View shuffleButton = findViewById(R.id.indicator_shuffle_box);
      if (shuffleButton != null) {
         shuffleButton.setOnClickListener(this);
      }
      View repeatButton = findViewById(R.id.indicator_repeat_box);
      if (repeatButton != null) {
         repeatButton.setOnClickListener(this);
      }

      // Get the selected tint
      if (colorTheme == -1) {
         colorTheme = ActivityUtils.getColorTheme(this);
      }

      // Tint the icons and apply the color theme
      ActionBar ab = getSupportActionBar();
      if (ab != null) {
         ActivityUtils.setHomeIcon(ab, false, resourceHelper.getId(this, "button_grid"));
         ActivityUtils.applyColorTheme(this, ab, colorTheme);
      }
      ListView listView = getListView();
      // Attach the menu to long-clicks
      registerForContextMenu(listView);

      backgroundImage = (ImageView) findViewById(R.id.background_image);
      if (backgroundImage != null) {
         ImageUtils.loadImage(backgroundImage, getResources(), R.drawable.audio102508_background_image);
      }
      View frosting = findViewById(R.id.background_frosting);
      if (frosting != null) {
         frosting.setBackgroundColor(0x7F333333);
      }

      boolean savedTrackInfoAvailable = false;
      // Track info fields, status text, progress and refresh flags are read back from the bundle
      // written by onSaveInstanceState. A restored pending item marks a fetch that a rotation
      // interrupted.
      if (savedInstanceState != null) {
         // Restore the saved state
         showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
         lastBad7HtmlUri = savedInstanceState.getString("LastBad7Html");
         pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
         if (pendingTrackInfoItem != null) {
            savedTrackInfoAvailable = true;
         }
         trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
         trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
         trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
         trackInfoYear = savedInstanceState.getString("TrackInfoYear");
         trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
         trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
         trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
         statusText = savedInstanceState.getString("StatusText");
         if (statusText != null) {
            setTrackTitle(statusText);
         }
         progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
         needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
         playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
      }

      needsRefresh = false;
      // If the playlist manager is idle, an expandable list is loaded from the saved JSON file,
      // and other lists are built directly and shown. If the manager is still working, no second
      // request is sent: the flags are set only on a fresh start, and the spinner is shown again
      // during an expansion.
      if (!Audio102508_PlaylistManager.isWorking(this)) {
         playlistExpandable = Playlist.isExpandable(this);
         if (playlistExpandable) {
            // Schedule refresh
            needRefreshAction = true;

            // Load the saved playlist if it is younger than the maximum age
            long maxAge;
            // A max age of 0 is passed while track info state is being restored. Otherwise a saved
            // list up to 24 hours old is reused.
            if (showingTrackInfo || savedTrackInfoAvailable) {
               maxAge = 0L;
            } else {
               maxAge = DateUtils.DAY_IN_MILLIS;
            }
            loadPlaylistService(maxAge);
         } else {
            playlist = new PlaylistBuilder(this)
               .setPath(PLAYLIST_NAME)
               .setActivity(this)
               .setType(PlaylistType.AUTOMATIC)
               .setShuffleMode(getShuffleMode())
               .setRepeatMode(getRepeatMode())
               .setActivityClassName(getClass().getName())
               .build();
            refreshList(listView);
         }
      } else {
         if (savedInstanceState == null) {
            playlistExpandable = Playlist.isExpandable(this);
            needRefreshAction = playlistExpandable;
         }
         if (Audio102508_PlaylistManager.isExpanding(this)) {
            // Still expanding
            showExpandingProgress();
         }
      }
      setVolumeControlStream(AudioManager.STREAM_MUSIC);

      ActivityLifecycle.attach(this, (LinearLayout) findViewById(R.id.contentLayout));

      StartupTasks.run(this);

      // The rotation is read from the default display and stored in displayRotation.
      Display defaultDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
      if (defaultDisplay != null) {
         displayRotation = defaultDisplay.getRotation();
      }
   }

   @Override
   public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
      // The item id of each entry is the unadjusted row position. onContextItemSelected adds
      // listOffset again. Nothing is added for an invalid index.
      super.onCreateContextMenu(menu, view, menuInfo);
      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
      int index = info.position + listOffset;
      if (playlist != null && playlist.isValidIndex(index)) {
         AudioItem item = playlist.getItem(index);
         if (item != null) {
            menu.setHeaderTitle(item.getTitle());
            // Track info is offered only when the item exists. Ringtone also needs a phone radio,
            // and the other entries depend only on their enable flags.
            menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
         } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
         }
         if (ringtoneEnabled && hasCellRadio()) {
            menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
         }
         if (notificationEnabled) {
            menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
         }
         if (alarmEnabled) {
            menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
         }
         if (shareEnabled) {
            menu.add(4, info.position, 0, R.string.audio_context_menu_share);
         }
      }
   }

   @Override
   protected Dialog onCreateDialog(int dialogType) {
      Dialog dialog = null;
      // Dialog ids: 0 comes from DialogFactory, 3 is the progress shown while track info loads,
      // and 2 is the track info view. These managed dialogs are created once per id, and
      // onPrepareDialog refills them each time they are shown.
      switch (dialogType) {
         case 0: {
            dialog = DialogFactory.createDialog(this);
            break;
         }
         case 3: {
            // Progress while getting the track info
            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(this.getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            // Cancelling the progress dialog is handled by TrackInfoProgressCancelListener.
            progressDialog.setOnCancelListener(new TrackInfoProgressCancelListener(this));
            dialog = progressDialog;
            break;
         }

         case 2: {
            // Track info
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
               .setTitle(R.string.track_info_dialog_title)
               .setView(trackInfoView)
               .setPositiveButton(android.R.string.ok, new TrackInfoOkListener(this))
               .setOnCancelListener(new TrackInfoCancelListener(this));
            dialog = builder.create();
            break;
         }
         default:
            dialog = super.onCreateDialog(dialogType);
            break;
      }
      return dialog;
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      MenuInflater inflater = getSupportMenuInflater();
      inflater.inflate(R.menu.audio_list_options_menu, menu);

      // Share menu option
      if (shareMenuEnabled) {
         MenuItem shareItem = menu.findItem(R.id.share);
         if (shareItem != null) {
            ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
            if (shareActionProvider != null) {
               // Configure ShareActionProvider
               shareActionProvider.setShareHistoryFileName("share_history.xml");

               // The share intent is built when the menu is created, so it reflects the track
               // known at that moment.
               shareActionProvider.setShareIntent(createShareIntent());
            }
         }
      } else {
         // Share feature removed
         menu.removeItem(R.id.share);
      }

      // Appended options menu items
      inflater.inflate(R.menu.default_options_menu, menu);

      // Refresh menu item
      if (needRefreshAction) {
         refreshMenuItem = menu.findItem(R.id.refresh);
         if (progressPending) {
            // Set the action view to an indeterminate ProgressBar widget to indicate activity
            showExpandingProgress();
         }
      } else {
         refreshMenuItem = null;
         menu.removeItem(R.id.refresh);
      }
      return super.onCreateOptionsMenu(menu);
   }

   @Override
   protected void onDestroy() {
      // Any running track info fetch is cancelled, and the service and pending item references are
      // dropped. The background image's drawables are detached from the view.
      ActivityLifecycle.onDestroy(this);
      super.onDestroy();
      if (trackInfoTask != null) {
         trackInfoTask.cancel(true);
         trackInfoTask = null;
      }

      pendingTrackInfoItem = null;
      this.audioService = null;

      // Release the background image
      if (backgroundImage != null) {
         backgroundImage.setImageDrawable(null);
         backgroundImage.setBackgroundDrawable(null);
         backgroundImage = null;
      }
   }

   @Override
   protected void onListItemClick(ListView l, View v, int position, long id) {
      // A negative index is ignored; any other index starts playback through playTrackAt.
      int index = position + listOffset;
      if (index >= 0) {
         playTrackAt(index);
      }
      super.onListItemClick(l, v, position, id);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      boolean result = false;
      // Shuffle entries leave result false, so ActivityUtils and the superclass also see them.
      // Repeat entries count as handled only when a playlist exists.
      switch (item.getItemId()) {
         case R.id.stop:
            if (audioService != null) {
               Intent intent = new Intent(audioService.getStopAction(),
                  null, this, audioService.getClass());
               startService(intent);
            }
            result = true;
            break;

         case R.id.refresh:
            // Expand the playlist again
            saveListPosition();
            expandPlaylist();
            result = true;
            break;
         case R.id.share:
            // Share this station
            Intent intent = createShareIntent();
            startActivity(intent);
            result = true;
            break;

         case R.id.shuffle_mode_on:
            setShuffleMode(ShuffleMode.SHUFFLE, null);
            break;

         case R.id.shuffle_mode_off:
            setShuffleMode(ShuffleMode.SEQUENTIAL, null);
            break;

         case R.id.repeat_mode_off:
            if (playlist != null) {
               setRepeatMode(RepeatMode.OFF, null);
               result = true;
            }
            break;

         case R.id.repeat_mode_single:
            if (playlist != null) {
               setRepeatMode(RepeatMode.ONE_TRACK, null);
               result = true;
            }
            break;

         case R.id.repeat_mode_all:
            if (playlist != null) {
               setRepeatMode(RepeatMode.ALL_TRACKS, null);
               result = true;
            }
            break;

         case R.id.goto_current_track:
            Toast toast = Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG);
            toast.show();
            result = true;
            break;
      }
      if (!result) {
         result = ActivityUtils.onOptionsItemSelected(this, item) || super.onOptionsItemSelected(item);
      }
      return result;
   }

   @Override
   protected void onPause() {
      ActivityLifecycle.onPause(this);
      super.onPause();
      // The list position is saved on every pause, so refreshList can restore it after the
      // activity is recreated.
      saveListPosition();
      retainingConfiguration = false;
   }

   @Override
   protected void onPrepareDialog(int id, Dialog dialog) {
      super.onPrepareDialog(id, dialog);
      // For dialog 2, each row (heading, divider line, text) is shown with its value or hidden
      // when the value is null or empty. An empty title is replaced by the track_has_no_title
      // string.
      if (id == 2) {
         // Restore the track info
         if (showingTrackInfo && trackInfoView != null) {
            TextView itemView;
            String itemText;
            View itemHeading, itemLine;

            itemView = (TextView) trackInfoView.findViewById(R.id.title_text);
            if (itemView != null) {
               if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                  itemText = trackInfoTitle;
                  itemView.setText(itemText);
               } else {
                  // The track has no title
                  itemText = getString(R.string.track_has_no_title);
                  itemView.setText(itemText);
               }
            }

            itemHeading = trackInfoView.findViewById(R.id.artist_heading);
            itemLine = trackInfoView.findViewById(R.id.artist_line);
            itemView = (TextView) trackInfoView.findViewById(R.id.artist_text);
            if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
               if (itemHeading != null) {
                  itemHeading.setVisibility(View.VISIBLE);
               }
               if (itemLine != null) {
                  itemLine.setVisibility(View.VISIBLE);
               }
               if (itemView != null) {
                  itemText = trackInfoArtist;
                  itemView.setText(itemText);
                  itemView.setVisibility(View.VISIBLE);
               }
            } else {
               // No artist
               if (itemHeading != null) {
                  itemHeading.setVisibility(View.GONE);
               }
               if (itemLine != null) {
                  itemLine.setVisibility(View.GONE);
               }
               if (itemView != null) {
                  itemView.setVisibility(View.GONE);
               }
            }

            itemHeading = trackInfoView.findViewById(R.id.album_heading);
            itemLine = trackInfoView.findViewById(R.id.album_line);
            itemView = (TextView) trackInfoView.findViewById(R.id.album_text);
            if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
               if (itemHeading != null) {
                  itemHeading.setVisibility(View.VISIBLE);
               }
               if (itemLine != null) {
                  itemLine.setVisibility(View.VISIBLE);
               }
               if (itemView != null) {
                  itemText = trackInfoAlbum;
                  itemView.setText(itemText);
                  itemView.setVisibility(View.VISIBLE);
               }
            } else {
               // No album
               if (itemHeading != null) {
                  itemHeading.setVisibility(View.GONE);
               }
               if (itemLine != null) {
                  itemLine.setVisibility(View.GONE);
               }
               if (itemView != null) {
                  itemView.setVisibility(View.GONE);
               }
            }

            itemHeading = trackInfoView.findViewById(R.id.year_heading);
            itemLine = trackInfoView.findViewById(R.id.year_line);
            itemView = (TextView) trackInfoView.findViewById(R.id.year_text);
            if (trackInfoYear != null && trackInfoYear.length() > 0) {
               if (itemHeading != null) {
                  itemHeading.setVisibility(View.VISIBLE);
               }
               if (itemLine != null) {
                  itemLine.setVisibility(View.VISIBLE);
               }
               if (itemView != null) {
                  itemText = trackInfoYear;
                  itemView.setText(itemText);
                  itemView.setVisibility(View.VISIBLE);
               }
            } else {
               // No release year
               if (itemHeading != null) {
                  itemHeading.setVisibility(View.GONE);
               }
               if (itemLine != null) {
                  itemLine.setVisibility(View.GONE);
               }
               if (itemView != null) {
                  itemView.setVisibility(View.GONE);
               }
            }

            itemHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
            itemLine = trackInfoView.findViewById(R.id.shoutcast_line);
            itemView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
            if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
               // Stream info is available
               if (itemHeading != null) {
                  itemHeading.setVisibility(View.VISIBLE);
               }
               if (itemLine != null) {
                  itemLine.setVisibility(View.VISIBLE);
               }
               if (itemView != null) {
                  itemText = trackInfoShoutcast;
                  itemView.setText(itemText);
                  itemView.setVisibility(View.VISIBLE);
               }
            } else {
               // No stream info
               if (itemHeading != null) {
                  itemHeading.setVisibility(View.GONE);
               }
               if (itemLine != null) {
                  itemLine.setVisibility(View.GONE);
               }
               if (itemView != null) {
                  itemView.setVisibility(View.GONE);
               }
            }

            itemHeading = trackInfoView.findViewById(R.id.description_heading);
            itemLine = trackInfoView.findViewById(R.id.description_line);
            itemView = (TextView) trackInfoView.findViewById(R.id.description_text);
            if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
               // Description is available
               if (itemHeading != null) {
                  itemHeading.setVisibility(View.VISIBLE);
               }
               if (itemLine != null) {
                  itemLine.setVisibility(View.VISIBLE);
               }
               if (itemView != null) {
                  itemText = trackInfoDescription;
                  itemView.setText(itemText);
                  itemView.setVisibility(View.VISIBLE);
                  // Posting waits until the new text has been laid out, so the saved
                  // trackInfoScrollY can be applied to content of the right height.
                  ScrollView scrollview = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                  if (scrollview != null) {
                     // Restore previous scroll position after waiting for re-flow
                     scrollview.post(new ScrollRestoreRunnable(this, scrollview));
                  }
               }
            } else {
               // No description
               if (itemHeading != null) {
                  itemHeading.setVisibility(View.GONE);
               }
               if (itemLine != null) {
                  itemLine.setVisibility(View.GONE);
               }
               if (itemView != null) {
                  itemView.setVisibility(View.GONE);
               }
            }
         }
      } else if (id == 3) {
         // Show progress and get the track info
         final AudioItem trackItem = pendingTrackInfoItem;
         if (trackItem != null) { // Track is needed
            // A live stream is fetched from its server only when its URI differs from
            // lastBad7HtmlUri. Otherwise empty metadata is shown at once.
            if (trackItem.getType().isLiveStream()) { // Live stream
               if (differsFromLastBad7Html(trackItem.getUri())) {
                  // Get the track info from the stream's server
                  StreamInfoCallback streamCallback = new StreamInfoCallback(this, trackItem);
                  StreamInfoTask streamInfoTask = new StreamInfoTask(streamCallback);
                  trackInfoTask = streamInfoTask;
                  streamInfoTask.execute(trackItem.getUri());
               } else {
                  // Show the default metadata
                  showTrackInfo(trackItem, StreamMetadata.empty());
               }
            } else {
               // File
               FileInfoCallback callback = new FileInfoCallback(this, trackItem);
               // Assets are opened by file descriptor, under the playlist folder when one is set,
               // or under PLAYLIST_NAME's while the list is still loading after a rotation.
               // Other files are read by URI.
               if (trackItem.isAsset()) {
                  // Read the metadata from the asset file
                  AssetInfoTask assetTask = new AssetInfoTask(callback);
                  trackInfoTask = assetTask;
                  try {
                     String fileName = trackItem.getUri();
                     // Example: folder "music" and file "a.mp3" give "music/a.mp3". An empty or
                     // null folder uses the file name alone.
                     String folder = playlist != null ? playlist.getFolder() : new File(PLAYLIST_NAME).getParent();
                     String resourcePath;
                     if (folder != null && !"".equals(folder)) {
                        resourcePath = folder + "/" + fileName;
                     } else {
                        resourcePath = fileName;
                     }

                     // Open the file from the assets folder
                     AssetFileDescriptor afd = getAssets().openFd(resourcePath);
                     assetTask.execute(afd);
                  } catch (IOException e) {
                     e.printStackTrace();

                     // Task is finished
                     trackInfoTask = null;
                     pendingTrackInfoItem = null;
                     if (uiHandler != null) {
                        uiHandler.post(new TrackInfoErrorRunnable(this, trackItem));
                     }
                  }
               } else {
                  // Read the metadata from the file
                  FileInfoTask fileInfoTask = new FileInfoTask(callback);
                  trackInfoTask = fileInfoTask;
                  fileInfoTask.execute(trackItem.getUri());
               }
            }
         } else {
            // No pending item
            if (uiHandler != null) {
               uiHandler.post(new NoTrackInfoRunnable(this));
            }
         }
      }
   }

   @Override
   public boolean onPrepareOptionsMenu(Menu menu) {
      // Checks the shuffle and repeat submenu entries that match the stored modes each time the
      // menu is shown. An unknown repeat mode checks "off".
      MenuItem mainMenuItem = menu.findItem(R.id.shuffle_mode);
      if (mainMenuItem != null) {
         SubMenu sub = mainMenuItem.getSubMenu();
         if (sub != null) {
            int checkedItemId;
            if (getShuffleMode() == ShuffleMode.SEQUENTIAL) {
               checkedItemId = R.id.shuffle_mode_off;
            } else {
               checkedItemId = R.id.shuffle_mode_on;
            }
            MenuItem menuItem = sub.findItem(checkedItemId);
            if (menuItem != null) {
               menuItem.setChecked(true);
            }
         }
      }
      mainMenuItem = menu.findItem(R.id.repeat_mode);
      if (mainMenuItem != null) {
         SubMenu sub = mainMenuItem.getSubMenu();
         if (sub != null) {
            int checkedItemId;
            RepeatMode repeatMode = getRepeatMode();
            switch (repeatMode) {
               case ALL_TRACKS:
                  checkedItemId = R.id.repeat_mode_all;
                  break;
               case OFF:
                  checkedItemId = R.id.repeat_mode_off;
                  break;
               case ONE_TRACK:
                  checkedItemId = R.id.repeat_mode_single;
                  break;
               default:
                  checkedItemId = R.id.repeat_mode_off;
                  break;
            }
            MenuItem menuItem = sub.findItem(checkedItemId);
            if (menuItem != null) {
               menuItem.setChecked(true);
            }
         }
      }
      return super.onPrepareOptionsMenu(menu);
   }

   @Override
   protected void onRestart() {
      super.onRestart();
      // Only expandable lists react. After an expansion, expandPlaylist runs again; after a save,
      // the file is reloaded with a 24 hour max age.
      if (playlistExpandable) {
         ActivityLifecycle.onRestart();
         // Check the playlist manager's status
         PlaylistStatus status = Audio102508_PlaylistManager.getStatus(this);

         // Handle playlist status
         if (status == PlaylistStatus.EXPANDED) {
            expandPlaylist();
         } else if (status == PlaylistStatus.SAVED) {
            // Load the playlist file asynchronously with a max age of 24 hours
            loadPlaylistService(DateUtils.DAY_IN_MILLIS);
         }
      }
   }

   @Override
   protected void onRestoreInstanceState(Bundle savedInstanceState) {
      super.onRestoreInstanceState(savedInstanceState);
      // Only the list state is taken here; onResume applies it.
      listState = savedInstanceState.getParcelable("listState");
   }

   @Override
   protected void onResume() {
      super.onResume();
      // The saved list state is applied once and then cleared, so later resumes keep the user's
      // own scrolling.
      if (listState != null) {
         getListView().onRestoreInstanceState(listState);
         listState = null;
      }
      ActivityLifecycle.onResume(this);
   }

   // Called when an activity is temporarily destroyed due to a configuration change
   @Override
   public Object onRetainNonConfigurationInstance() {
      // The flag is set here and onPause clears it.
      retainingConfiguration = true;
      return super.onRetainNonConfigurationInstance();
   }

   @Override
   public void onSaveInstanceState(Bundle savedInstanceState) {
      super.onSaveInstanceState(savedInstanceState);
      // The list state is saved together with the track info text and flags that onCreate reads
      // back. The pending item is saved only while a fetch is running, and the scroll offset only
      // while dialog 2 is showing.
      listState = getListView().onSaveInstanceState();
      savedInstanceState.putParcelable("listState", listState);
      if (pendingTrackInfoItem != null) {
         // Screen was rotated during track info task
         savedInstanceState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
      }
      savedInstanceState.putString("LastBad7Html", lastBad7HtmlUri);
      savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
      if (showingTrackInfo && trackInfoView != null) {
         // Track info dialog is visible
         View scrollView = trackInfoView.findViewById(R.id.scrollview);
         if (scrollView != null) {
            trackInfoScrollY = scrollView.getScrollY();
            savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
         }
      }
      savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
      savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
      savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
      savedInstanceState.putString("TrackInfoYear", trackInfoYear);
      savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
      savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
      savedInstanceState.putBoolean("StartProgressWhenActionReady", progressPending);
      savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
      savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
      savedInstanceState.putString("StatusText", statusText);
   }

   @Override
   protected void onStart() {
      super.onStart();
      ActivityLifecycle.onStart(this);
      // Tint the icons
      ActivityUtils.tintIcons(getSupportActionBar(), colorTheme);

      // Try to get a player type preference
      playerType = PodcastPreferences.getPlayerType(this);

      // Bind to the service
      if (!serviceBoundFlag && !bindRequested) {
         bindRequested = true;
         Intent intent = new Intent("com.example.audioapp.audio.action.START",
            null, this, AudioService.class);
         intent.putExtra("com.example.audioapp.extra.PLAYER_TYPE", 0);
         bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
      }
      // Bind to the cache service; onStop unbinds it
      bindService(new Intent("com.ExampleDev.abygalaby354.AudioCache.action.START", null, this, AudioCacheService.class),
         cacheConnection, Context.BIND_AUTO_CREATE);

      // Each receiver is created and registered only when its field is null. onStop unregisters
      // them and sets the fields back to null, so each start registers exactly once.
      if (audioServiceReceiver == null) {
         // Initialize the broadcast intent receiver
         IntentFilter filter = new IntentFilter("com.example.audioapp.broadcast.STATE_CHANGED");
         filter.addAction("com.example.audioapp.broadcast.NOW_PLAYING_TEXT_CHANGED");
         filter.addAction("com.example.audioapp.broadcast.POSITION_CHANGED");
         filter.addAction("com.example.audioapp.broadcast.TRACK_CHANGED");
         filter.addAction("com.example.audioapp.broadcast.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         audioServiceReceiver = new AudioServiceReceiver(this);
         if (audioServiceReceiver != null) {
            registerReceiver(audioServiceReceiver, filter);
         }
      }
      if (setRingtoneReceiver == null) {
         // Initialize the broadcast intent receiver
         IntentFilter filter = new IntentFilter("com.example.audioapp.SetRingtoneService.RINGTONE_SET");
         filter.addAction("com.example.audioapp.SetRingtoneService.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         setRingtoneReceiver = new SetRingtoneReceiver(this);
         if (setRingtoneReceiver != null) {
            registerReceiver(setRingtoneReceiver, filter);
         }
      }
      if (playlistManagerReceiver == null) {
         // Initialize the broadcast intent receiver
         IntentFilter filter = new IntentFilter("com.example.audioapp.Audio102508.PlaylistManager.broadcast.PLAYLIST_LOADED");
         filter.addAction("com.example.audioapp.Audio102508.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
         filter.addAction("com.example.audioapp.Audio102508.PlaylistManager.broadcast.PLAYLIST_SAVED");
         filter.addAction("com.example.audioapp.Audio102508.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
         filter.addAction("com.example.audioapp.Audio102508.PlaylistManager.broadcast.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         playlistManagerReceiver = new PlaylistManagerReceiver(this);
         if (playlistManagerReceiver != null) {
            registerReceiver(playlistManagerReceiver, filter);
         }
      }
      if (audioCacheServiceReceiver == null) {
         IntentFilter filter = new IntentFilter("com.ExampleDev.abygalaby354.AudioCache.broadcast.DOWNLOADED");
         filter.addAction("com.ExampleDev.abygalaby354.AudioCache.broadcast.ALREADY_IN_CACHE");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         audioCacheServiceReceiver = new AudioCacheServiceReceiver();
         audioCacheServiceReceiver.activity = this;
         registerReceiver(audioCacheServiceReceiver, filter);
      }
      // The seek bar is brought up to date right away, in case the service was already bound.
      updateSeekBar();
   }

   @Override
   protected void onStop() {
      // An expandable list is saved unless a save is already running. The activity then cancels
      // the metadata task, unbinds both services, unregisters all receivers and drops view
      // references, so onStart can set everything up again.
      super.onStop();

      // Save playlist to file
      if (playlistExpandable && !Audio102508_PlaylistManager.isSaving(this)) {
         savePlaylist();
      }
      if (metadataTask != null) {
         metadataTask.cancel(true);
         metadataTask = null;
      }

      // Unbind from the service
      if (serviceBoundFlag || bindRequested) {
         // Unbinds even when only the bind request was made and the callback has not come yet,
         // then clears both flags.
         unbindService(audioConnection);
         serviceBoundFlag = false;
         bindRequested = false;
      }
      // Matches the unconditional cache service bind in onStart.
      unbindService(cacheConnection);

      // Unregister broadcast receivers
      if (audioServiceReceiver != null) {
         unregisterReceiver(audioServiceReceiver);
         audioServiceReceiver = null;
      }
      if (setRingtoneReceiver != null) {
         unregisterReceiver(setRingtoneReceiver);
         setRingtoneReceiver = null;
      }
      if (playlistManagerReceiver != null) {
         unregisterReceiver(playlistManagerReceiver);
         playlistManagerReceiver = null;
      }
      if (audioCacheServiceReceiver != null) {
         unregisterReceiver(audioCacheServiceReceiver);
         audioCacheServiceReceiver = null;
      }

      trackTitleView = null;

      // Release the old seekbar
      seekBar = null;

      // The spinner is hidden on stop, and onCreateOptionsMenu restores it if an expansion is
      // still pending.
      hideExpandingProgress();
      ActivityLifecycle.onStop(this);
   }

   @Override
   protected void onUserLeaveHint() {
   }
}
