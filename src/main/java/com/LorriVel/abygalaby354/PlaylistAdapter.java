/*
 * Supplies the playlist's rows to a list view as single-line text rows and reuses any row view it
 * is handed. Each row shows a track title, bold when the playlist marks that index as current, and
 * green while the activity's audio service is playing that same item from this list. Other rows
 * get the theme's text colours back. setPlaylist swaps the data and asks the list to redraw.
 */
package com.LorriVel.abygalaby354;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

// The list rows: each track's title, the current one in bold, the playing one coloured
public class PlaylistAdapter extends BaseAdapter {
   final Audio102508 activity;
   private Playlist playlist;
   private ColorStateList defaultColors;

   public PlaylistAdapter(Audio102508 activity, Playlist playlist) {
      this.activity = activity;
      this.playlist = playlist;
   }

   public void setPlaylist(Playlist playlist) {
      this.playlist = playlist;
      // Without this the list keeps drawing its rows and count from the old playlist.
      notifyDataSetChanged();
   }

   @Override
   public int getCount() {
      return playlist != null ? playlist.size() : 0;
   }

   @Override
   public Object getItem(int position) {
      return playlist != null ? playlist.getItem(position) : null;
   }

   @Override
   public long getItemId(int position) {
      return position;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
      TextView view = (TextView) convertView;
      if (view == null) {
         // The row is inflated without attaching it to the parent, because the list view adds it
         // itself.
         view = (TextView) LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_1, parent, false);
      }
      if (defaultColors == null) {
         // Taken once from the first row, before any row is coloured, so a reused green row can be
         // set back to normal.
         defaultColors = view.getTextColors();
      }
      AudioItem item = (AudioItem) getItem(position);
      view.setText(item != null ? item.getTitle() : "");
      view.setTypeface(null, playlist.isCurrentIndex(position) ? Typeface.BOLD : Typeface.NORMAL);
      // The service's track is coloured while it plays from this list
      AudioService audioService = activity.audioService;
      if (item != null && activity.isPlayingPlaylist() && audioService.isPlaying()
         && AudioItem.areEqual(item, audioService.getCurrentItem())) {
         view.setTextColor(Color.parseColor("#34be19"));
      } else {
         view.setTextColor(defaultColors);
      }
      return view;
   }
}
