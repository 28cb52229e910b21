/*
 * Names the ignore table's columns and content URI, shared by the queries, cursors and content
 * values that address that table.
 */
package day.cloudy.apps.mru.providers.ignore;

import android.net.Uri;
import android.provider.BaseColumns;

public class IgnoreColumns implements BaseColumns {
    public static final String[] PROJECTION = new String[]{
        _ID, "packageName", "date"
    };

    public static final Uri IGNORE_URI =
        Uri.parse("content://day.cloudy.apps.mru.mru_provider.authority/ignore");
}
