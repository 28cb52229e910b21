/*
 * True only for MEDIA_MOUNTED; read-only and every other storage state give false.
 */
package day.cloudy.apps.mru.utils;

import android.os.Environment;

public class FileUtils {
    public static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }
}
