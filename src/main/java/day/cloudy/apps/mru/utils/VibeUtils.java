package day.cloudy.apps.mru.utils;

import android.content.Context;
import android.os.Vibrator;

import day.cloudy.apps.mru.preferences.Settings;

public class VibeUtils  {
    @SuppressWarnings("deprecation")
    public static void vibrate(Context context, int milliseconds) {
        // Returns early unless getBoolean returns true for "vibrate". true is passed as the
        // fallback.
        if (!Settings.getBoolean(context, "vibrate", true)) {
            return;
        }

        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // A single-duration call, which the deprecation suppression covers.
        vibrator.vibrate(milliseconds);
    }
}
