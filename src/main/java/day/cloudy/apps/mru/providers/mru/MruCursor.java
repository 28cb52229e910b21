package day.cloudy.apps.mru.providers.mru;

import android.database.Cursor;

import day.cloudy.apps.mru.providers.base.AbstractCursor;

public class MruCursor extends AbstractCursor {
    public MruCursor(Cursor cursor) {
        super(cursor);
    }

    /**
     * Get the {@code packageName} value.
     * Name of the package of the activity
     */
    public String getPackageName() {
        String res = getStringOrNull("packageName");
        // A null means the row breaks the model's non-null rule, so this throws instead of
        // returning null.
        if (res == null)
            throw new NullPointerException("The value of 'packagename' in the database was null, which is not allowed according to the model definition");
        return res;
    }
}
