/*
 * Abstract base activity that puts the device wallpaper behind its window at creation, so
 * subclasses such as the widget preview are drawn over the home screen image.
 */
package day.cloudy.apps.mru.activities;

import android.app.WallpaperManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

public abstract class WallpaperedActivity extends BaseActivity
{
    /**
     * Sets wallpaper as window background
     */
    private void setWallpaperBackground()
    {
        // Any exception while reading or applying the wallpaper is swallowed, leaving the theme's
        // window background in place.
        try
        {
            Drawable wallpaperDrawable = WallpaperManager.getInstance(this).getDrawable();
            getWindow().setBackgroundDrawable(wallpaperDrawable);
        } catch (Exception ignored)
        {
            // Keep the default background
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Set wallpaper as essential background
        setWallpaperBackground();
    }
}
