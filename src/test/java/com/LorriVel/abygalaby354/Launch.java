/*
 * Launches the app, waits for rows, prints each row's title, the now-playing title and which
 * transport buttons are visible, then draws the whole window into a bitmap and saves it as a PNG.
 * Native graphics mode and the fixed w400dp-h700dp-mdpi qualifiers make the drawing render at a
 * set size.
 */
package com.LorriVel.abygalaby354;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start: opens the app as its user would, under Robolectric as the host, prints what
 * the screen shows and writes a screenshot to target/screen.png. Not run by a plain `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h700dp-mdpi")
public class Launch {
   @Test
   public void run() throws Exception {
      AppHost.startStubServer();
      AppHost host = new AppHost();
      Audio102508 activity = host.launch();
      // The result is not asserted, so the printout still runs if no rows arrive; that is why the
      // loop also checks rows for null.
      host.pumpUntil(() -> activity.getListAdapter() != null && activity.getListAdapter().getCount() > 0, 10000);

      ListAdapter rows = activity.getListAdapter();
      System.out.println("Rows:");
      for (int i = 0; rows != null && i < rows.getCount(); i++) {
         // Each adapter item is an AudioItem, so the cast holds for every row.
         System.out.println("  " + i + ": " + ((AudioItem) rows.getItem(i)).getTitle());
      }
      System.out.println("Now playing: " + ((TextView) activity.findViewById(R.id.track_title)).getText());
      System.out.print("Buttons shown:");
      for (int id : new int[] {R.id.prev, R.id.play, R.id.pause, R.id.stop, R.id.next}) {
         View button = activity.findViewById(id);
         // Buttons absent from the layout, GONE or INVISIBLE are left out of the list.
         if (button != null && button.getVisibility() == View.VISIBLE) {
            System.out.print(" " + activity.getResources().getResourceEntryName(id));
         }
      }
      System.out.println();

      View screen = activity.getWindow().getDecorView();
      // Sized from the laid-out decor view; the screen is set to 400x700 dp, and at mdpi one dp is
      // one pixel.
      Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
      screen.draw(new Canvas(bitmap));
      // Creates the folder so the write works when target does not exist yet; the result is not
      // checked.
      new File("target").mkdirs();
      try (OutputStream out = new FileOutputStream("target/screen.png")) {
         // PNG is lossless, so the quality argument 100 has no effect.
         bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
      }
      System.out.println("Screenshot: target/screen.png");
   }
}
