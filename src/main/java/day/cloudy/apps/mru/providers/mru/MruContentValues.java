/*
 * Builds column values for an MRU row through chained setters that each return this; the two name
 * setters reject null before storing anything, while the numeric setters accept any value.
 */
package day.cloudy.apps.mru.providers.mru;

import day.cloudy.apps.mru.providers.base.AbstractContentValues;

public class MruContentValues extends AbstractContentValues {
    /**
     * Name of the package of the activity
     */
    public MruContentValues setPackageName(String value) {
        if (value == null) {
            throw new IllegalArgumentException("packagename must not be null");
        }
        contentValues.put("packageName", value);
        return this;
    }

    /**
     * Name of the activity
     */
    public MruContentValues setActivityName(String value) {
        // Checked like the package name, so a failed call leaves this column unset.
        if (value == null) {
            throw new IllegalArgumentException("activityname must not be null");
        }
        contentValues.put("activityName", value);
        return this;
    }

    public MruContentValues setLastTimeUsed(long value) {
        contentValues.put("lastTimeUsed", value);
        return this;
    }

    public MruContentValues setTotalTimeUsed(long value) {
        contentValues.put("totalTimeUsed", value);
        return this;
    }

    /**
     * Stored as an int, unlike the long time fields.
     */
    public MruContentValues setLaunchCount(int value) {
        contentValues.put("launchCount", value);
        return this;
    }
}
