package com.LorriVel.abygalaby354;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.actionbarsherlock.view.ActionProvider;

/**
 * Action provider of the share menu item. It keeps the share history file name and the intent
 * that the activity hands it. It makes no view of its own, so the item stays a plain action item
 * and its clicks reach onOptionsItemSelected, which starts the share intent.
 */
public class ShareActionProvider extends ActionProvider {
   String historyFileName;
   Intent shareIntent;

   public ShareActionProvider(Context context) {
      super(context);
   }

   @Override
   public View onCreateActionView() {
      return null;
   }

   // Sets the share history file name
   public void a(String historyFileName) {
      this.historyFileName = historyFileName;
   }

   // Sets the intent to share
   public void a(Intent shareIntent) {
      this.shareIntent = shareIntent;
   }
}
