/*
 * Builds and runs one Sugar select over UsageEvent rows from optional conditions, a sort clause
 * and a row limit.
 */
package day.cloudy.apps.mru.models;

import android.text.TextUtils;

import com.orm.query.Condition;
import com.orm.query.Select;

import java.util.List;

public class UsageEventHelper {
    public static List<UsageEvent> query(List<Condition> conditions, String sortBy, int maxResults, boolean or) {
        Select select = Select.from(UsageEvent.class);
        if (conditions != null && !conditions.isEmpty()) {
            for (int i = 0; i < conditions.size(); i++) {
                // The first condition opens the where clause and the rest join with or, or with
                // and when or is false, so [a, b, c] with or=false reads a and b and c.
                if (i == 0) {
                    select.where(conditions.get(i));
                } else if (or) {
                    select.or(conditions.get(i));
                } else {
                    select.and(conditions.get(i));
                }
            }
        }

        if (!TextUtils.isEmpty(sortBy)) {
            select.orderBy(sortBy);
        }
        // A limit of zero or less leaves the result unlimited.
        if (maxResults > 0) {
            select.limit(String.valueOf(maxResults));
        }

        return select.list();
    }
}
