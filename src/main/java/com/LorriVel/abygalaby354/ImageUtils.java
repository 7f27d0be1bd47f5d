/*
 * Sets a view's image straight from a drawable resource id, loading it on the calling thread.
 */
package com.LorriVel.abygalaby354;

import android.content.res.Resources;
import android.widget.ImageView;

// Loads images into views
public class ImageUtils {
   public static void loadImage(ImageView view, Resources resources, int drawableId) {
      view.setImageDrawable(resources.getDrawable(drawableId));
   }
}
