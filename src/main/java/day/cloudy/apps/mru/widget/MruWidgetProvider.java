package day.cloudy.apps.mru.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.widget.RemoteViews;

import day.cloudy.apps.mru.R;
import day.cloudy.apps.mru.preferences.Settings;
import day.cloudy.apps.mru.utils.WidgetUtils;

/**
 * Home-screen widget: the layout for the stored column count and alignment over a tinted
 * background, and a grid of recent apps that MruWidgetService fills.
 */
public class MruWidgetProvider extends AppWidgetProvider
{
    @Override
    public void onUpdate (final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds)
    {
        // As in the preview: the corner shape takes the alpha and the opaque colour tints it.
        final int color = Settings.getInt (context, "background_color", Color.WHITE);

        // Each tap sends this template with the item's launch intent filled in, its component included.
        final PendingIntent launchTemplate = PendingIntent.getActivity (context, 0, new Intent (),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_ALLOW_UNSAFE_IMPLICIT_INTENT | Intent.FILL_IN_COMPONENT);

        for (final int appWidgetId : appWidgetIds)
        {
            final RemoteViews views = new RemoteViews (context.getPackageName (), Settings.getWidgetLayout (context));
            views.setImageViewResource (R.id.widget_background, Settings.getCornerBackground (context));
            views.setInt (R.id.widget_background, "setColorFilter", Color.rgb (Color.red (color), Color.green (color), Color.blue (color)));
            views.setInt (R.id.widget_background, "setImageAlpha", Color.alpha (color));
            views.setRemoteAdapter (android.R.id.list, new Intent (context, MruWidgetService.class));
            views.setPendingIntentTemplate (android.R.id.list, launchTemplate);
            appWidgetManager.updateAppWidget (appWidgetId, views);
        }

        appWidgetManager.notifyAppWidgetViewDataChanged (appWidgetIds, android.R.id.list);
    }

    /**
     * Rebuilds every widget: layout, background and grid.
     */
    public static void broadcastUpdate (final Context context)
    {
        WidgetUtils.sendWidgetUpdateBroadcast (context);
    }

    /**
     * Reloads the grid items of every widget.
     */
    public static void refreshAll (final Context context)
    {
        WidgetUtils.notifyAllWidgetsDataChanged (context);
    }
}
