/*
 * Builds column values for an ignore row through setters that each return this, so calls chain; a
 * null package name is rejected.
 */
package day.cloudy.apps.mru.providers.ignore;

import day.cloudy.apps.mru.providers.base.AbstractContentValues;

public class IgnoreContentValues extends AbstractContentValues {
    /**
     * Package name of the application
     */
    public IgnoreContentValues setPackageName(String value) {
        // Failing here stops a null package name before it reaches the stored values.
        if (value == null) {
            throw new IllegalArgumentException("packagename must not be null");
        }
        contentValues.put("packageName", value);
        return this;
    }

    public IgnoreContentValues setDate(long value) {
        contentValues.put("date", value);
        return this;
    }
}
