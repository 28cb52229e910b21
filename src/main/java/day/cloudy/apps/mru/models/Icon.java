/*
 * Holds one row per package with a label and a drawable string, and posts an Event whenever a save
 * or delete succeeds. IconHelper finds and deletes these rows by package.
 */
package day.cloudy.apps.mru.models;

import com.orm.SugarRecord;
import com.orm.dsl.Unique;

import de.greenrobot.event.EventBus;

public class Icon extends SugarRecord {
    public static final String COLUMN_PACKAGE_NAME = "PACKAGE_NAME";
    public static final String COLUMN_LABEL = "LABEL";
    public static final String COLUMN_DRAWABLE = "DRAWABLE";

    @Unique
    public String packageName;
    public String label;
    public String drawable;

    public Icon() {
    }

    /**
     * Carries no data, so a listener learns only that some icon changed.
     */
    public class Event {
    }

    @Override
    public boolean delete() {
        boolean result = super.delete();
        if (result) {
            EventBus.getDefault().post(new Event());
        }
        return result;
    }

    @Override
    public long save() {
        long id = super.save();
        // A non-positive id is treated as a failed save and announces nothing.
        if (id > 0) {
            EventBus.getDefault().post(new Event());
        }
        return id;
    }

    public Icon(String packageName, String drawable, String label) {
        this.packageName = packageName;
        this.drawable = drawable;
        this.label = label;
    }
}
