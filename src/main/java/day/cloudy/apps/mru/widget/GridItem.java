/*
 * Builds and holds what one app shows in the grid: its icon as a 384 pixel square bitmap, its name
 * drawn as a text bitmap, and a color sampled from the icon. The constructor does all the loading
 * at once, icon first and then label, so building an item does package-manager and bitmap work on
 * the calling thread. Builder supplies the text defaults and an optional icon-pack theme name.
 * Either bitmap may stay null when loading fails, so readers of the getters must allow for null.
 */
package day.cloudy.apps.mru.widget;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;

import androidx.palette.graphics.Palette;

import day.cloudy.apps.mru.models.Icon;
import day.cloudy.apps.mru.models.IconHelper;
import day.cloudy.apps.mru.utils.IconUtils;
import day.cloudy.apps.mru.utils.PackageUtils;
import day.cloudy.apps.mru.utils.ThemeUtils;

import java.util.List;

import timber.log.Timber;

public class GridItem
{
    protected Bitmap iconBitmap;
    protected Bitmap labelBitmap;

    /**
     * Used for dominantColor when no icon loads or the palette finds no swatch.
     */
    private final int defaultColor = Color.parseColor ("#a30d0d");
    private int dominantColor = defaultColor;

    private String packageName;

    public GridItem (final Context context, final String packageName, final String themeName, final float textSize, final int textColor, final Typeface typeface)
    {
        this.packageName = packageName;

        // A DummyGridItem has no package: it stays blank.
        if (packageName == null)
        {
            return;
        }

        loadIcon (context, themeName);
        loadLabel (context, textSize, textColor, typeface);
    }


    /**
     * Looks for an icon in three places in order: an entry from IconHelper, then the named icon
     * pack, then the package manager's own app icon; only the first two count as themed.
     */
    private void loadIcon (final Context context, final String themeName)
    {
        Drawable drawable = null;
        boolean isThemed = false;
        Bitmap iconBitmap = null;

        try
        {
            final Icon icon = IconHelper.findByPackageName (packageName);

            if (icon != null)
            {
                iconBitmap = IconUtils.toBitmap (icon.drawable);
                isThemed = true;
            }
            else
            {
                if (TextUtils.isEmpty (themeName))
                {
                    drawable = null;
                }
                else
                {
                    // Try to load the icon from the icon pack

                    drawable = ThemeUtils.getIconDrawable (context, themeName, packageName);
                    isThemed = drawable != null;
                }

                // Also reached when an icon pack is named but has no icon for this package.
                if (drawable == null)
                {
                    // Try to load default icon from package manager

                    drawable = context.getPackageManager ().getApplicationIcon (packageName);
                }

                if (drawable != null)
                {
                    iconBitmap = IconUtils.drawableToBitmap (drawable);
                }
            }
        }
        catch (final PackageManager.NameNotFoundException e)
        {
            Timber.e (e, "Error getting application icon from PackageManager");
        }

        if (iconBitmap != null)
        {
            // A fixed size makes every grid icon the same pixel size whatever its source.
            this.iconBitmap = Bitmap.createScaledBitmap (iconBitmap, 384, 384, true);

            // An unthemed icon is passed through the icon pack so it matches the themed ones.
            if (!TextUtils.isEmpty (themeName) && !isThemed)
            {
                // Apply the theme to an icon that did not come from it

                this.iconBitmap = ThemeUtils.applyIconPack (context, themeName, this.iconBitmap);
            }

            // Pick a color from the icon's palette, falling back to the default color.

            final Palette palette = Palette.from (this.iconBitmap).generate ();

            // Each getter returns its argument when that swatch is missing, so the first found of
            // vibrant, light vibrant, dark vibrant, muted, light muted and dark muted wins, and
            // defaultColor is used otherwise.
            dominantColor = palette
                    .getVibrantColor (palette
                            .getLightVibrantColor (palette
                                    .getDarkVibrantColor (palette
                                            .getMutedColor (palette
                                                    .getLightMutedColor (palette
                                                            .getDarkMutedColor (defaultColor))))));
        }
    }

    private void loadLabel (final Context context, final float textSize, final int textColor, final Typeface typeface)
    {
        final PackageManager packageManager = context.getPackageManager ();
        CharSequence appName = PackageUtils.getAppLabel (packageManager, packageName);


        // Falls back to the label of the first activity matching the launch intent, and then to
        // the package name itself.
        if (TextUtils.isEmpty (appName))
        {
            // Fall back to the label of the launchable activity

            final Intent intent = PackageUtils.getLaunchIntent (packageManager, packageName);

            if (intent != null)
            {
                final List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities (intent, 0);

                if (resolveInfoList != null && resolveInfoList.size () > 0)
                {
                    ResolveInfo info = resolveInfoList.get (0);
                    appName = info.activityInfo.loadLabel (packageManager);
                }
            }
        }

        labelBitmap = createLabelBitmap (TextUtils.isEmpty (appName) ? packageName : appName.toString (), textSize, textColor, typeface);
    }

    public String getPackageName ()
    {
        return packageName;
    }

    public int getDominantColor ()
    {
        return dominantColor;
    }

    /**
     * Returns null, after logging, when the measured size is not positive.
     */
    protected Bitmap createLabelBitmap (String label, final float textSize, final int textColor, final Typeface typeface)
    {
        // Strips a leading "Google " from names such as "Google Maps", which becomes "Maps"; names
        // containing a dot are left whole.
        if (label.startsWith ("Google") && !label.contains ("."))
        {
            label = label.replaceFirst ("Google ", "");
        }

        // Labels of 17 characters or more are cut to 13 plus "...", so "Calculator Pro Max" (18)
        // becomes "Calculator Pr...".
        if (label.length () >= 17)
        {
            label = label.subSequence (0, 13) + "...";
        }

        final Paint paint = new Paint ();
        paint.setAntiAlias (true);
        paint.setColor (textColor);
        paint.setTextSize (textSize);
        paint.setTypeface (typeface);

        // Sizes follow textSize: at 42 pixels the padding is 4 on each side and the height is 56,
        // with the text baseline at y = 42 and the rest of the height left for descenders.
        final int padding = (int) (textSize / 9);
        final int width = (int) (paint.measureText (label, 0, label.length ()) + (padding * 2));
        final int height = (int) (textSize / 0.75);

        if (width > 0 && height > 0)
        {
            // ARGB_4444 uses 2 bytes per pixel, half of ARGB_8888, which lowers each label's
            // weight in GridItemCache.
            final Bitmap bitmap = Bitmap.createBitmap (width, height, Bitmap.Config.ARGB_4444);
            final Canvas canvas = new Canvas (bitmap);
            canvas.drawText (label, padding, textSize, paint);

            return bitmap;
        }

        Timber.w ("Invalid text dimensions for package name, %s", label);

        return null;
    }

    public Bitmap getIconBitmap ()
    {
        return iconBitmap;
    }

    public Bitmap getLabelBitmap ()
    {
        return labelBitmap;
    }

    public static class Builder
    {
        private final Context context;
        /**
         * 14 sp converted to pixels with the system display metrics.
         */
        private float textSize = TypedValue.applyDimension (TypedValue.COMPLEX_UNIT_SP, 14, Resources.getSystem ().getDisplayMetrics ());
        private int textColor = Color.BLACK;
        private Typeface typeface = Typeface.DEFAULT;
        private String packageName;
        private String themeName;

        public Builder (final Context context)
        {
            this.context = context;
        }

        public Builder setPackageName (final String packageName)
        {
            this.packageName = packageName;
            return this;
        }

        public GridItem build ()
        {
            // An empty or null package name would yield a blank item like DummyGridItem, so it is
            // rejected here.
            if (TextUtils.isEmpty (packageName))
            {
                throw new IllegalArgumentException ("Must provide app package name before calling build");
            }

            return new GridItem (context, packageName, themeName, textSize, textColor, typeface);
        }

        public Builder setThemeName (final String themeName)
        {
            this.themeName = themeName;
            return this;
        }

        public Builder setTextColor (final int textColor)
        {
            this.textColor = textColor;
            return this;
        }

        public Builder setTypeface (final Typeface typeface)
        {
            this.typeface = typeface;
            return this;
        }
    }
}
