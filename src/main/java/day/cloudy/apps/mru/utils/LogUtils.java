/*
 * Builds prefixed log tags and wraps android.util.Log, with debug output gated by the tag's
 * loggable level and verbose output dropped.
 */
package day.cloudy.apps.mru.utils;

import android.util.Log;

public class LogUtils {

    private static final String tagPrefix = "cda_";
    private static final int tagPrefixLength = tagPrefix.length();

    public static String makeLogTag(String logTag) {
        // Android limits log tags to 23 characters and the prefix takes 4, so names over 19
        // characters are cut to their first 18; for example, a 25-character class name yields a
        // 22-character tag.
        if (logTag.length() > 23 - tagPrefixLength)  {
            return tagPrefix + logTag.substring(0, 23 - tagPrefixLength - 1);
        }
        return tagPrefix + logTag;
    }

    public static String makeLogTagForClass(Class<?> cls) {
        return makeLogTag(cls.getSimpleName());
    }

    public static void logDebug(String tag, String message) {
        if (Log.isLoggable(tag, Log.DEBUG)) {
            Log.d(tag, message);
        }
    }

    public static void logVerbose(String tag, String message) {
        // verbose logging is disabled
    }

    public static void logInfo(String tag, String message) {
        Log.i(tag, message);
    }

    public static void logWarning(String tag, String message) {
        Log.w(tag, message);
    }

    public static void logError(String tag, String message) {
        Log.e(tag, message);
    }
}
