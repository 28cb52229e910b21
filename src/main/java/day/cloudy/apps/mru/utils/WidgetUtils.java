/*
 * Finds the home-screen widget instances of MruWidgetProvider and tells them to refresh, either by
 * asking each to reload the collection in android.R.id.list or by broadcasting a full
 * APPWIDGET_UPDATE to the provider. It also computes how many items a widget shows from the stored
 * grid size. All calls share one statically cached AppWidgetManager.
 */
package day.cloudy.apps.mru.utils;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import day.cloudy.apps.mru.R;
import day.cloudy.apps.mru.settings.Settings;
import day.cloudy.apps.mru.widget.MruWidgetProvider;

public class WidgetUtils {

    private static AppWidgetManager appWidgetManager;

    public static int[] getWidgetIds(Context context) {
        return getWidgetIdsForProvider(context, MruWidgetProvider.class);
    }

    public static boolean hasWidgets(Context context) {
        // True when at least one instance of the provider is bound.
        return getWidgetIds(context).length > 0;
    }

    public static void notifyWidgetDataChanged(Context context, int widgetId) {
        getAppWidgetManager(context).notifyAppWidgetViewDataChanged(widgetId, android.R.id.list);
    }

    public static void notifyAllWidgetsDataChanged(Context context) {
        int[] appWidgetIds = getWidgetIds(context);
        // Passes every id at once; with no widgets the array is empty and nothing reloads.
        getAppWidgetManager(context).notifyAppWidgetViewDataChanged(appWidgetIds, android.R.id.list);
    }

    public static void sendWidgetUpdateBroadcast(Context context) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context, MruWidgetProvider.class));
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        int[] appWidgetIds = getWidgetIds(context);
        // The explicit component means only this app's provider receives the broadcast, and the id
        // extra tells its update handler which instances to rebuild.
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        context.sendBroadcast(intent);
    }

    /**
     * Get the number of visible items on the widget (columns times rows).
     */
    public static int getWidgetItemCount(Context context) {
        // Multiplies the stored column and row counts, with resource integers as the fallback
        // values; for example, 4 columns by 3 rows gives 12 items.
        return Settings.getInt(context, "column_count", context.getResources().getInteger(R.integer.default_column_count))
                * Settings.getInt(context, "row_count", context.getResources().getInteger(R.integer.default_row_count));
    }

    private static AppWidgetManager getAppWidgetManager(Context context) {
        if (appWidgetManager == null) {
            appWidgetManager = AppWidgetManager.getInstance(context);
        }
        return appWidgetManager;
    }

    private static int[] getWidgetIdsForProvider(Context context, Class<?> appWidgetProvider) {
        return getAppWidgetManager(context).getAppWidgetIds(new ComponentName(context, appWidgetProvider));
    }
}
