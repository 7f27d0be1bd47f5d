/*
 * Runs on the IntentService's worker thread, one request at a time. onHandleIntent reads the item,
 * asset folder and sound type from the intent. addSound copies the audio into a public media
 * folder and registers it, and that entry then becomes the system default for the type. Any
 * exception, or a missing entry, leaves the broadcast action as ERROR.
 */
package com.LorriVel.abygalaby354;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Copies a track to the public ringtone, notification or alarm folder of external storage, adds
 * it to the MediaStore marked as that kind of sound and makes it the system's default of that
 * kind. Answers with a RINGTONE_SET or ERROR broadcast to this package.
 */
public class SetRingtoneService extends IntentService {

   public SetRingtoneService() {
      super("SetRingtoneService");
   }

   @Override
   protected void onHandleIntent(Intent intent) {
      AudioItem item = intent.getParcelableExtra("com.example.audioapp.SetRingtoneService.AUDIO_ITEM");
      String folder = intent.getStringExtra("com.example.audioapp.SetRingtoneService.AUDIO_FOLDER");
      // With no type extra, the track becomes the ringtone.
      int type = intent.getIntExtra("com.example.audioapp.SetRingtoneService.RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
      // Starts as ERROR and changes only after the default has been set.
      String action = "com.example.audioapp.SetRingtoneService.ERROR";
      try {
         Uri uri = addSound(item, folder, type);
         if (uri != null) {
            RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
            action = "com.example.audioapp.SetRingtoneService.RINGTONE_SET";
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
      Intent broadcast = new Intent(action);
      // Limited to this package, so only the app's own receivers get the result.
      broadcast.setPackage(getPackageName());
      broadcast.addCategory(Intent.CATEGORY_DEFAULT);
      sendBroadcast(broadcast);
   }

   // Copies the asset (folder/file) or the track's file and returns its new MediaStore entry
   private Uri addSound(AudioItem item, String folder, int type) throws IOException {
      String uri = item.getUri();
      // The file name is the last path segment, e.g. "tracks/bell.mp3" gives "bell.mp3"; it names
      // the copy and supplies the extension used for the MIME type.
      String name = uri.substring(uri.lastIndexOf('/') + 1);
      String directory;
      // Any type other than notification or alarm is stored in the ringtones folder.
      if (type == RingtoneManager.TYPE_NOTIFICATION) {
         directory = Environment.DIRECTORY_NOTIFICATIONS;
      } else if (type == RingtoneManager.TYPE_ALARM) {
         directory = Environment.DIRECTORY_ALARMS;
      } else {
         directory = Environment.DIRECTORY_RINGTONES;
      }
      ContentValues values = new ContentValues();
      values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
      String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(name));
      // An extension that MimeTypeMap does not know falls back to the generic audio type.
      values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType != null ? mimeType : "audio/*");
      // Exactly one flag is true for each of the three known types, e.g. TYPE_ALARM sets only
      // IS_ALARM.
      values.put(MediaStore.Audio.Media.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
      values.put(MediaStore.Audio.Media.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
      values.put(MediaStore.Audio.Media.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
      values.put(MediaStore.Audio.Media.IS_MUSIC, false);

      InputStream in;
      // Assets are read from the folder plus the item's URI, remote items from their URL, and
      // anything else as a local file path.
      if (item.isAsset()) {
         in = getAssets().open(folder + "/" + uri);
      } else if (item.isRemote()) {
         in = new URL(uri).openStream();
      } else {
         in = new FileInputStream(uri);
      }
      ContentResolver resolver = getContentResolver();
      Uri newUri = null;
      try {
         OutputStream out;
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Scoped storage: the MediaStore makes the file in the public folder and opens it
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
            newUri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            out = resolver.openOutputStream(newUri);
         } else {
            // Before scoped storage the file is written straight into the public folder, which is
            // created if missing, and its absolute path goes into the DATA column.
            File dir = Environment.getExternalStoragePublicDirectory(directory);
            dir.mkdirs();
            File file = new File(dir, name);
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            out = new FileOutputStream(file);
         }
         try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
               out.write(buffer, 0, count);
            }
         } finally {
            // Closing the output finishes the write before the entry is inserted or returned.
            out.close();
         }
         if (newUri == null) {
            // The file is complete before the MediaStore reads it
            newUri = resolver.insert(MediaStore.Audio.Media.getContentUriForPath(values.getAsString(MediaStore.MediaColumns.DATA)), values);
         }
      } finally {
         // The input is closed whether the copy succeeds or throws.
         in.close();
      }
      return newUri;
   }
}
