/*
 * Serves the rows of a home-screen widget's grid through a RemoteViewsFactory. The host calls
 * onDataSetChanged first; it reads the display settings into fields and builds the item list from
 * stored usage events, skipping packages that are not launchable and stopping at the widget's
 * capacity. getCount and getViewAt then read that list and those fields. Built GridItems go into
 * GridItemCache by package name for reuse, and each cell gets a fill-in launch intent that the
 * provider's PendingIntent template completes.
 */
package day.cloudy.apps.mru.widget;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.google.common.collect.Lists;

import day.cloudy.apps.mru.R;
import day.cloudy.apps.mru.models.BadgeHelper;
import day.cloudy.apps.mru.models.Blacklist;
import day.cloudy.apps.mru.models.UsageEvent;
import day.cloudy.apps.mru.models.UsageEventHelper;
import day.cloudy.apps.mru.preferences.Settings;
import day.cloudy.apps.mru.utils.DispUtils;
import day.cloudy.apps.mru.utils.PackageUtils;
import day.cloudy.apps.mru.utils.ThemeUtils;
import day.cloudy.apps.mru.utils.WidgetUtils;

import java.util.List;

/**
 * Fills the widget's grid the way WidgetPreviewFragment fills the preview: its LoadGridItemsTask
 * picks the items and its adapter draws them.
 */
public class MruWidgetService extends RemoteViewsService
{
    /**
     * Each call builds a new factory whose list stays empty until the host calls onDataSetChanged.
     */
    @Override
    public RemoteViewsFactory onGetViewFactory (final Intent intent)
    {
        return new GridItemsFactory (getApplicationContext ());
    }

    static class GridItemsFactory implements RemoteViewsFactory
    {
        /**
         * One icon slot per icon_size, 0 (xs) to 4 (xl).
         */
        private static final int[] BOUNDS_IDS = {R.id.icon_bounds_xs, R.id.icon_bounds_s, R.id.icon_bounds_m, R.id.icon_bounds_l, R.id.icon_bounds_xl};
        /**
         * Parallel to BOUNDS_IDS: getViewAt reads both arrays with one index, so their order and
         * length must match.
         */
        private static final int[] ICON_IDS = {R.id.icon_xs, R.id.icon_s, R.id.icon_m, R.id.icon_l, R.id.icon_xl};

        private final Context context;
        private List<GridItem> items = Lists.newArrayList ();

        /**
         * A stored value outside 0 to 4 matches no slot, so getViewAt then hides every icon bounds
         * view.
         */
        private int iconSize;
        private boolean hideLabels;
        private boolean showBadges;
        private boolean badgeShowOutline;
        private boolean customBadgeColor;
        private int badgeColor;
        private boolean customBadgeTextColor;
        private int badgeTextColor;

        GridItemsFactory (final Context context)
        {
            this.context = context;
        }

        @Override
        public void onCreate ()
        {
        }

        @Override
        public void onDataSetChanged ()
        {
            // These defaults apply when a key was never stored; the badge colours come from each
            // item unless a custom switch is on.
            iconSize = Settings.getInt (context, "icon_size", context.getResources ().getInteger (R.integer.default_icon_size));
            hideLabels = Settings.getBoolean (context, "hide_labels", false);
            showBadges = Settings.getBoolean (context, "show_badges", false);
            badgeShowOutline = Settings.getBoolean (context, "badge_show_outline", true);
            customBadgeColor = Settings.getBoolean (context, "custom_badge_color", false);
            badgeColor = Settings.getInt (context, "badge_color", Color.RED);
            customBadgeTextColor = Settings.getBoolean (context, "custom_badge_text_color", false);
            badgeTextColor = Settings.getInt (context, "badge_text_color", Color.WHITE);

            // Icon pack, label colour and typeface reach only the builder, which runs just for
            // packages GridItemCache has no item for.
            final String iconPack = Settings.getString (context, "icon_pack", "");
            final int labelColor = Settings.getInt (context, "label_color", Color.BLACK);
            final Typeface labelTypeface = ThemeUtils.getIconPackTypeface (context, Settings.getString (context, "label_font", ""));

            final boolean isWhitelist = Settings.isWhitelist (context);
            // Rows arrive filtered for the current list mode and in the chosen sort order, so the
            // capacity cut keeps the first launchable packages.
            final List<UsageEvent> events = UsageEventHelper.query (Blacklist.getConditions (isWhitelist), Settings.getSortOrder (context), 0, isWhitelist);

            final int capacity = WidgetUtils.getWidgetItemCount (context);
            final PackageManager packageManager = context.getPackageManager ();
            final List<GridItem> list = Lists.newArrayListWithCapacity (capacity);

            for (final UsageEvent event : events)
            {
                // Checked before each event: with a capacity of 8 the loop ends once 8 launchable
                // packages are in; a capacity of 0 or less gives an empty list.
                if (list.size () >= capacity)
                {
                    break;
                }

                final String packageName = event.getPackageName ();

                if (PackageUtils.isPackageLaunchable (packageManager, packageName))
                {
                    GridItem item = GridItemCache.get (context, packageName);

                    if (item == null)
                    {
                        item = new GridItem.Builder (context)
                                .setPackageName (packageName)
                                .setThemeName (iconPack)
                                .setTextColor (labelColor)
                                .setTypeface (labelTypeface)
                                .build ();
                        // Stored by package name, so the next refresh reuses this item instead of
                        // building it again.
                        GridItemCache.put (context, packageName, item);
                    }

                    list.add (item);
                }
            }

            // getCount and getViewAt index the arranged list, not the collected one.
            items = Settings.arrangeGridItems (context, list);
        }

        @Override
        public void onDestroy ()
        {
        }

        @Override
        public int getCount ()
        {
            return items.size ();
        }

        @Override
        public RemoteViews getViewAt (final int position)
        {
            final GridItem item = items.get (position);
            final RemoteViews views = new RemoteViews (context.getPackageName (), R.layout.widget_grid_item);

            // Only the slot equal to iconSize is shown and given the icon bitmap; the other four
            // are hidden.
            for (int i = 0; i < ICON_IDS.length; i++)
            {
                views.setViewVisibility (BOUNDS_IDS[i], i == iconSize ? View.VISIBLE : View.GONE);

                if (i == iconSize)
                {
                    views.setImageViewBitmap (ICON_IDS[i], item.getIconBitmap ());
                }
            }

            views.setImageViewBitmap (android.R.id.text1, item.getLabelBitmap ());
            views.setViewVisibility (android.R.id.text1, hideLabels ? View.GONE : View.VISIBLE);

            final int count = BadgeHelper.getCountForPackage (item.getPackageName ());
            // Background is the custom colour or the item's dominant one; foreground is the custom
            // text colour or a contrast of that background, and tints the outline too.
            final int badgeBgColor = customBadgeColor ? badgeColor : item.getDominantColor ();
            final int badgeFgColor = customBadgeTextColor ? badgeTextColor : DispUtils.getContrastColor (badgeBgColor);

            // A count of 0 hides the badge, though its colours and text are still set below.
            views.setViewVisibility (R.id.badge, showBadges && count > 0 ? View.VISIBLE : View.GONE);
            views.setInt (R.id.badge_bg, "setColorFilter", badgeBgColor);
            views.setInt (R.id.badge_bg_stroke, "setColorFilter", badgeFgColor);
            views.setViewVisibility (R.id.badge_bg_stroke, badgeShowOutline ? View.VISIBLE : View.GONE);
            views.setTextColor (R.id.badge_text, badgeFgColor);
            // Counts are capped in the text: 1500 shows as 999+, 999 as 999.
            views.setTextViewText (R.id.badge_text, count > 999 ? "999+" : String.valueOf (count));

            // A DummyGridItem has no package and nothing to launch.
            final Intent launchIntent = PackageUtils.getLaunchIntent (context.getPackageManager (), item.getPackageName ());

            // Without a launch intent the cell gets no fill-in, so the template has nothing to
            // launch for it.
            if (launchIntent != null)
            {
                views.setOnClickFillInIntent (R.id.grid_item, launchIntent);
            }

            return views;
        }

        @Override
        public RemoteViews getLoadingView ()
        {
            return null;
        }

        @Override
        public int getViewTypeCount ()
        {
            return 1;
        }

        @Override
        public long getItemId (final int position)
        {
            // Ids are positions and hasStableIds is false, so the host cannot track an item by id
            // across refreshes.
            return position;
        }

        @Override
        public boolean hasStableIds ()
        {
            return false;
        }
    }
}
