/*
 * Keeps built GridItem objects in one process-wide LRU cache keyed by string, created on first
 * use. Its capacity comes from the "cache_size" setting in MiB, and each entry is weighed by the
 * bytes of its icon and label bitmaps. Once their total exceeds the capacity, the least recently
 * used items are dropped.
 */
package day.cloudy.apps.mru.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import day.cloudy.apps.mru.R;
import day.cloudy.apps.mru.preferences.Settings;

import timber.log.Timber;

public class GridItemCache
{
    /**
     * Created lazily by getInstance, so the Context of the first call decides the size.
     */
    private static GridItemCache instance;

    private LruCache<String, GridItem> cache;

    private GridItemCache (final Context context)
    {
        createCache (context);
    }

    public static void flush (final Context context)
    {
        getCache (context).evictAll ();

        Timber.d ("Cache flushed");
    }

    public static GridItem get (final Context context, final String key)
    {
        return getCache (context).get (key);
    }

    private static GridItemCache getInstance (final Context context)
    {
        if (instance == null)
        {
            instance = new GridItemCache (context);
        }

        return instance;
    }

    private static LruCache<String, GridItem> getCache (final Context context)
    {
        return getInstance (context).cache;
    }

    private LruCache<String, GridItem> createCache (final Context context)
    {
        // Converts MiB to bytes: a setting of 8 gives 8 × 1024 × 1024 = 8388608.
        final int size = Settings.getInt (context, "cache_size",
                context.getResources ().getInteger (R.integer.default_grid_item_cache_size_mib)) * 1024 * 1024;

        Timber.d ("Cache size = %d", size);

        // Destroy any existing cache

        if (cache != null)
        {
            cache.evictAll ();
            cache = null;
        }

        // and create a new cache.

        cache = new LruCache<String, GridItem> (size)
        {
            @Override
            protected int sizeOf (final String key, final GridItem item)
            {
                // The size is in bytes, so each item counts the bytes of its bitmaps.
                final Bitmap icon = item.getIconBitmap ();
                final Bitmap label = item.getLabelBitmap ();
                // Missing bitmaps count as 0, so a DummyGridItem adds nothing to the total.
                return (icon != null ? icon.getByteCount () : 0) + (label != null ? label.getByteCount () : 0);
            }
        };

        return cache;
    }

    public static GridItem put (final Context context, final String key, final GridItem item)
    {
        // Returns the item previously stored under this key, or null.
        return getCache (context).put (key, item);
    }
}
