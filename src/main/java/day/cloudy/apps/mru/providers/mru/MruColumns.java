/*
 * Names the MRU table's columns and content URI, one place for queries, cursors and content values
 * on that table to agree on.
 */
package day.cloudy.apps.mru.providers.mru;

import android.net.Uri;
import android.provider.BaseColumns;

public class MruColumns implements BaseColumns {
    public static final String[] PROJECTION = new String[]{
        _ID, "packageName", "activityName", "lastTimeUsed", "totalTimeUsed", "launchCount"
    };

    public static final Uri MRU_URI =
        Uri.parse("content://day.cloudy.apps.mru.mru_provider.authority/mru");
}
