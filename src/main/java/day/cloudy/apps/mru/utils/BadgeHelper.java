/*
 * Stores and reads per-package badge counts through the badge content provider. updateBadgeCount
 * writes a row and then asks every home-screen widget to reload its list so the new count shows,
 * and getBadgeCount reads it back, defaulting to 0.
 */
package day.cloudy.apps.mru.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDiskIOException;

import day.cloudy.apps.mru.providers.badge.BadgeColumns;
import day.cloudy.apps.mru.providers.badge.BadgeContentValues;
import day.cloudy.apps.mru.providers.badge.BadgeSelection;

public class BadgeHelper {

    private static final String logTag = LogUtils.makeLogTagForClass(BadgeHelper.class);

    public static void updateBadgeCount(Context context, String packageName, int count) {
        try {
            BadgeContentValues badge = new BadgeContentValues();
            badge.putPackageName(packageName);
            badge.putCount(count);

            ContentResolver contentResolver = context.getContentResolver();
            // The insert comes before the widget notification so that widgets reloading their
            // lists find the new count. Only SQLiteDiskIOException is caught here; other failures
            // from the provider reach the caller.
            contentResolver.insert(BadgeColumns.CONTENT_URI, badge.values());

            WidgetUtils.notifyAllWidgetsDataChanged(context);
            LogUtils.logDebug(logTag,
                    String.format("Updated badge count for package %s, count %d", packageName, count));
        } catch (SQLiteDiskIOException e) {
            LogUtils.logError(logTag, "Error inserting badge count for package:: " + packageName + ", " + e.getMessage());
        }
    }

    public static int getBadgeCount(Context context, String packageName) {
        BadgeSelection selection = new BadgeSelection();
        selection.packageName(new String[]{packageName});

        int count = 0;
        try {
            // Filters on the one package name and takes the count column of the first matching
            // row; with no cursor, no rows, or an SQLException the method returns the initial 0.
            Cursor cursor = context.getContentResolver().query(BadgeColumns.CONTENT_URI, null, selection.sel(), selection.args(), null);
            if (cursor != null) {
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    count = cursor.getInt(cursor.getColumnIndex("count"));
                }
                cursor.close();
            }
        } catch (SQLException e) {
            // a failed lookup counts as no badge
        }
        return count;
    }
}
