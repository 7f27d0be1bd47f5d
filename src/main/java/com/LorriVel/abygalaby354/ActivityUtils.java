package com.LorriVel.abygalaby354;

import android.app.Activity;
import android.content.Context;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

// Colour theme, action bar icons and shared menu items of the screen: one theme (0), icons left untinted.
public class ActivityUtils {
   public static int getColorTheme(Context context) {
      return 0;
   }

   public static void applyColorTheme(Activity activity, ActionBar actionBar, int colorTheme) {
   }

   public static void tintIcons(ActionBar actionBar, int colorTheme) {
   }

   // Shows the icon in the action bar's home position, with or without the up arrow
   public static void setHomeIcon(ActionBar actionBar, boolean homeAsUp, int iconId) {
      actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
      if (iconId != 0) {
         actionBar.setIcon(iconId);
      }
   }

   // The app's name, shown in the "listening to" text when no track is known
   public static String getStationName(Context context, int colorTheme) {
      return context.getString(R.string.app_name);
   }

   // No shared menu items exist, so nothing is handled here
   public static boolean onOptionsItemSelected(Activity activity, MenuItem item) {
      return false;
   }
}
