package com.LorriVel.abygalaby354;

import android.widget.SeekBar;

// Moves playback when the user drags the seek bar
public class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
   final Audio102508 activity;

   public SeekBarListener(Audio102508 activity) {
      this.activity = activity;
   }

   @Override
   public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      // Changes made by updateSeekBar are not from the user and are not sent back
      if (fromUser && activity.audioService != null) {
         activity.audioService.seekTo(progress);
         activity.setTimeCurrent(TimeFormatter.format(progress));
      }
   }

   @Override
   public void onStartTrackingTouch(SeekBar seekBar) {
   }

   @Override
   public void onStopTrackingTouch(SeekBar seekBar) {
   }
}
