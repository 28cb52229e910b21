/*
 * Keeps one Sugar row per package holding a time stamp and a launch count. Every save posts an
 * Event carrying the saved record, and UsageEventHelper queries these rows using the column
 * constants declared here.
 */
package day.cloudy.apps.mru.models;

import com.orm.SugarRecord;
import com.orm.dsl.Unique;

import de.greenrobot.event.EventBus;

public class UsageEvent extends SugarRecord {
    /**
     * Column names as Sugar derives them from the camelCase fields; conditions and sort clauses
     * must use these names.
     */
    public static final String COLUMN_PACKAGE_NAME = "PACKAGE_NAME";
    public static final String COLUMN_TIME_STAMP = "TIME_STAMP";
    public static final String COLUMN_LAUNCH_COUNT = "LAUNCH_COUNT";

    @Unique
    private String packageName;
    private long timeStamp;
    private int launchCount;

    public UsageEvent() {
    }

    public int getLaunchCount() {
        return launchCount;
    }

    public String getPackageName() {
        return packageName;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    /**
     * Changes only the in-memory value; the row keeps the old count until save runs.
     */
    public void incrementLaunchCount() {
        this.launchCount = this.launchCount + 1;
    }

    @Override
    public long save() {
        long id = super.save();
        // Posted after every save, whatever id it returned.
        EventBus.getDefault().post(new Event(this));
        return id;
    }

    public void setLaunchCount(int launchCount) {
        this.launchCount = launchCount;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    @Override
    public String toString() {
        return "UsageEvent{" +
                "packageName='" + packageName + '\'' +
                ", timeStamp=" + timeStamp +
                ", launchCount=" + launchCount +
                '}';
    }

    public UsageEvent(String packageName) {
        this.packageName = packageName;
    }

    public class Event {
        private final UsageEvent usageEvent;

        public Event(UsageEvent usageEvent) {
            this.usageEvent = usageEvent;
        }
    }
}
