/*
 * Inserts, updates and reads Badge counts keyed by package name.
 */
package day.cloudy.apps.mru.models;

import com.orm.query.Condition;
import com.orm.query.Select;

public class BadgeHelper {
    private static Badge findByPackageName(String packageName) {
        Condition packageEq = Condition.prop(Badge.COLUMN_PACKAGE_NAME).eq(packageName);
        // first() yields null when no row matches, and both callers depend on that.
        return Select.from(Badge.class).where(packageEq).first();
    }

    public static void updateCount(String packageName, int count) {
        Badge badge = findByPackageName(packageName);
        if (badge == null) {
            // With no row yet, one is created, so updateCount both inserts and updates.
            badge = new Badge(packageName);
        }
        badge.setCount(count);
        badge.save();
    }

    public static int getCountForPackage(String packageName) {
        Badge badge = findByPackageName(packageName);
        // A package never counted reads as 0.
        return badge != null ? badge.getCount() : 0;
    }
}
