package com.LorriVel.abygalaby354;

import android.content.Context;
import android.content.Intent;

/**
 * Action provider of the share menu item: ActionBarSherlock's share provider, which shows the
 * share targets in the action bar, with the two setters that the activity calls.
 */
public class ShareActionProvider extends com.actionbarsherlock.widget.ShareActionProvider {

   public ShareActionProvider(Context context) {
      super(context);
   }

   // Sets the share history file name
   public void a(String historyFileName) {
      setShareHistoryFileName(historyFileName);
   }

   // Sets the intent to share
   public void a(Intent shareIntent) {
      setShareIntent(shareIntent);
   }
}
