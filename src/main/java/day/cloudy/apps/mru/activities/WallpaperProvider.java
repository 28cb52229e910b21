/*
 * Contract for objects that supply the current wallpaper as a BitmapDrawable.
 */
package day.cloudy.apps.mru.activities;

import android.graphics.drawable.BitmapDrawable;

public interface WallpaperProvider {
  BitmapDrawable getWallpaper();
}
