/*
 * Sets a view's background drawable by calling View.setBackground directly.
 */
package day.cloudy.apps.mru.utils;

import android.graphics.drawable.Drawable;
import android.view.View;

public class ViewUtils {
    public static void setBackground(View view, Drawable background) {
        view.setBackground(background);
    }
}
