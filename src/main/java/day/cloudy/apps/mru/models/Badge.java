/*
 * Stores one count per package as a Sugar row and announces every save on the default EventBus, so
 * listeners learn which package's count changed.
 */
package day.cloudy.apps.mru.models;

import com.orm.SugarRecord;
import com.orm.dsl.Unique;

import de.greenrobot.event.EventBus;

public class Badge extends SugarRecord {
    protected static final String COLUMN_COUNT = "COUNT";
    protected static final String COLUMN_PACKAGE_NAME = "PACKAGE_NAME";

    /**
     * At most one row per package; BadgeHelper looks rows up by this column.
     */
    @Unique
    private String packageName;
    private int count;

    public Badge() {
    }

    public int getCount() {
        return count;
    }

    public String getPackageName() {
        return packageName;
    }

    @Override
    public long save() {
        long id = super.save();
        // Posted after super.save, whatever id it returned.
        EventBus.getDefault().post(new Event(packageName));
        return id;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public Badge(String packageName) {
        this.packageName = packageName;
    }

    public class Event {
        public String packageName;

        public Event(String packageName) {
            this.packageName = packageName;
        }
    }
}
