/*
 * Resolves a theme attribute, following references, to its raw data. The result of
 * resolveAttribute is ignored, so an unresolved attribute yields 0.
 */
package day.cloudy.apps.mru.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

public class ColorCompat {
    public static int resolveThemeColor(Context context, int attributeId) {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(attributeId, typedValue, true);
        return typedValue.data;
    }
}
