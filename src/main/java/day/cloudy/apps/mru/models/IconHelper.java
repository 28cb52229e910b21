/*
 * Looks up and deletes Icon rows by exact package name.
 */
package day.cloudy.apps.mru.models;

import com.orm.query.Condition;
import com.orm.query.Select;

public class IconHelper {
    public static void deleteByPackageName(String packageName) {
        Icon icon = findByPackageName(packageName);
        if (icon != null) {
            // An absent package is a no-op; a delete that does happen goes through Icon.delete,
            // which posts its Event.
            icon.delete();
        }
    }

    public static Icon findByPackageName(String packageName) {
        Condition packageEq = Condition.prop(Icon.COLUMN_PACKAGE_NAME).eq(packageName);
        return Select.from(Icon.class).where(packageEq).first();
    }
}
