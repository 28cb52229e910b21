/*
 * Wraps the app's default SharedPreferences in static getters and setters keyed by string. The
 * instance is cached in a static field, so every call after the first uses the same object. Each
 * put commits synchronously. resetInvalidValues deletes a set of stored values whenever the passed
 * InventoryLoadedEvent reports false from getLoaded, so later reads fall back to their defaults.
 */
package day.cloudy.apps.mru.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.common.collect.Lists;

import day.cloudy.apps.mru.MRU;
import day.cloudy.apps.mru.R;
import day.cloudy.apps.mru.events.InventoryLoadedEvent;

import java.util.List;
import java.util.Set;

public class Settings {
    /**
     * Names of the keys read and written through these helpers, among them hide_labels,
     * label_font, icon_pack and show_badges, which resetInvalidValues can remove.
     */
    public static final List<String> preferenceKeys = Lists.newArrayList(
            "column_count",
            "row_count",
            "hide_labels",
            "custom_label_color",
            "label_color",
            "label_font",
            "icon_size",
            "icon_pack",
            "app_icon",
            "show_badges",
            "badge_options",
            "custom_badge_color",
            "custom_badge_text_color",
            "badge_color",
            "badge_text_color",
            "badge_show_outline",
            "whitelist"
    );
    private static SharedPreferences preferences;


    /**
     * Whichever context is passed first fills the cache, and later calls ignore their context
     * argument.
     */
    public static SharedPreferences getPreferences(Context c) {
        if (preferences == null) {
            preferences = PreferenceManager.getDefaultSharedPreferences(c);
        }
        return preferences;
    }


    /**
     * Runs only while "first_run" is absent, so tracking the installer package and storing the
     * timestamp happen once per preferences store.
     */
    @SuppressLint("NewApi")
    public static void recordFirstRun(Context context) {
        if (!Settings.getPreferences(context).contains("first_run")) {
            String packageName = MRU.getContext().getPackageName();

            MRU.trackEvent("First run", context.getPackageManager().getInstallerPackageName(packageName));

            Settings.putLong(context, "first_run", System.currentTimeMillis());
        }
    }


    /**
     * Returns the result of commit, which resetInvalidValues uses to decide whether to keep
     * removing related keys.
     */
    public static boolean removePreference(Context context, String key) {
        return getPreferences(context).edit().remove(key).commit();
    }


    public static void putBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).commit();
    }


    public static void putInt(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).commit();
    }


    public static void putLong(Context context, String key, long value) {
        getPreferences(context).edit().putLong(key, value).commit();
    }


    public static void putString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).commit();
    }


    public static boolean getBoolean(Context c, String key, boolean defValue) {
        return getPreferences(c).getBoolean(key, defValue);
    }


    public static int getInt(Context c, String key, int defValue) {
        return getPreferences(c).getInt(key, defValue);
    }


    public static long getLong(Context c, String key, long defValue) {
        return getPreferences(c).getLong(key, defValue);
    }


    public static String getString(Context c, String key, String defValue) {
        return getPreferences(c).getString(key, defValue);
    }


    /**
     * For values saved as strings, such as list preference values. The default is turned into a
     * string and parsed back, so a missing key with default 1 gives 1. A stored value that is not
     * an integer makes parseInt throw NumberFormatException.
     */
    public static int getIntFromString(Context c, String key, int defValue) {
        String s = getString(c, key, String.valueOf(defValue));
        return Integer.parseInt(s);
    }


    public static Set<String> getStringSet(Context c, String key, Set<String> defValue) {
        return getPreferences(c).getStringSet(key, defValue);
    }


    /**
     * Each check runs only when e.getLoaded() is false and removes a key whose stored value
     * differs from, or exceeds, its default. For example, a stored column_count above
     * default_column_count is removed, so the next getInt returns the default.
     */
    public static void resetInvalidValues(Context c, InventoryLoadedEvent e) {
        Resources r = c.getResources();

        int defColumnCount = r.getInteger(R.integer.default_column_count);
        if (!e.getLoaded() && getInt(c, "column_count", defColumnCount) > defColumnCount) {
            removePreference(c, "column_count");
        }

        int defRowCount = r.getInteger(R.integer.default_row_count);
        if (!e.getLoaded() && getInt(c, "row_count", defRowCount) > defRowCount) {
            removePreference(c, "row_count");
        }

        // Alignment is stored as a string, so it is read through getIntFromString, and any value
        // other than "1" is removed.
        if (!e.getLoaded() && getIntFromString(c, "widget_alignment", 1) != 1) {
            removePreference(c, "widget_alignment");
        }

        // The default Color.WHITE has alpha 255, so an unset color is left alone. Any
        // translucent color is removed.
        if (!e.getLoaded() && Color.alpha(getInt(c, "background_color", Color.WHITE)) < 255) {
            // The && short-circuits, so custom_label_color is removed only if the background_color
            // commit succeeds, and label_color only if both earlier commits succeed.
            if (removePreference(c, "background_color") && removePreference(c, "custom_label_color")) {
                removePreference(c, "label_color");
            }
        }

        if (!e.getLoaded() && getIntFromString(c, "corner_radius", 0) > 0) {
            removePreference(c, "corner_radius");
        }

        if (!e.getLoaded() && !TextUtils.isEmpty(getString(c, "label_font", ""))) {
            removePreference(c, "label_font");
        }

        if (!e.getLoaded() && getBoolean(c, "hide_labels", false)) {
            removePreference(c, "hide_labels");
        }

        // A null default makes an unset icon pack count as empty, so only a chosen pack name is
        // removed.
        if (!e.getLoaded() && !TextUtils.isEmpty(getString(c, "icon_pack", null))) {
            removePreference(c, "icon_pack");
        }

        if (!e.getLoaded() && getBoolean(c, "show_badges", false)) {
            removePreference(c, "show_badges");
        }

        if (!e.getLoaded() && getBoolean(c, "show_notification", false)) {
            removePreference(c, "show_notification");
        }

        if (!e.getLoaded() && getBoolean(c, "notification_uses_icon_pack", false)) {
            removePreference(c, "notification_uses_icon_pack");
        }
    }


    /**
     * Registers on the cached instance; the listener must be unregistered with the same object
     * through unregisterListener.
     */
    public static void registerListener(Context c, SharedPreferences.OnSharedPreferenceChangeListener listener) {
        getPreferences(c).registerOnSharedPreferenceChangeListener(listener);
    }


    public static void unregisterListener(Context c, SharedPreferences.OnSharedPreferenceChangeListener listener) {
        getPreferences(c).unregisterOnSharedPreferenceChangeListener(listener);
    }
}
