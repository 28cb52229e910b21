/*
 * Wraps a query cursor over ignore rows and reads the current row's package name, treating a
 * stored null as an error.
 */
package day.cloudy.apps.mru.providers.ignore;

import android.database.Cursor;

import day.cloudy.apps.mru.providers.base.AbstractCursor;

public class IgnoreCursor extends AbstractCursor {
    public IgnoreCursor(Cursor cursor) {
        super(cursor);
    }

    /**
     * Get the {@code packageName} value.
     * Package name of the application
     */
    public String getPackageName() {
        String res = getStringOrNull("packageName");
        // Throwing instead of returning null means callers may rely on a non-null result.
        if (res == null)
            throw new NullPointerException("The value of 'packagename' in the database was null, which is not allowed according to the model definition");
        return res;
    }
}
