package day.cloudy.apps.mru.utils;

import android.graphics.Color;

public class DispUtils {

    /**
     * Returns black for bright colors and white for dark colors, so that it contrasts with the given color.
     **/
    public static int getContrastColor(int color) {
        int shade;

        // Counting the perceptive luminance
        // human eye favors green color...
        int luminance = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
        if (luminance >= 112.0) {
            shade = 0;  // bright colors - black font
        } else {
            shade = 255;  // dark colors - white font
        }
        return Color.rgb(shade, shade, shade);
    }
}
