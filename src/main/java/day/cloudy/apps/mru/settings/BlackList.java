/*
 * Keeps a list of blocked package names in the app's ignore content provider, and backs it up to
 * or restores it from a plain-text file on external storage. Each change and query goes through
 * the ContentResolver using IgnoreContentValues or IgnoreSelection. backup reads the whole list
 * through getSelectedPackages, and restore empties the provider with clearAll before re-adding
 * each line with addPackage. Both report their outcome through a FileOpCallback, with a null
 * message on success and a localized error string otherwise.
 */
package day.cloudy.apps.mru.settings;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.google.common.collect.Lists;

import day.cloudy.apps.mru.MRU;
import day.cloudy.apps.mru.R;
import day.cloudy.apps.mru.providers.ignore.IgnoreColumns;
import day.cloudy.apps.mru.providers.ignore.IgnoreContentValues;
import day.cloudy.apps.mru.providers.ignore.IgnoreCursor;
import day.cloudy.apps.mru.providers.ignore.IgnoreSelection;
import day.cloudy.apps.mru.utils.FileUtils;
import day.cloudy.apps.mru.utils.LogUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

@SuppressWarnings({"ConstantConditions", "WeakerAccess"})
public class BlackList {
    private static final String logTag = LogUtils.makeLogTagForClass(BlackList.class);
    // Read during static initialization, so MRU.getContext() must already return a context when
    // BlackList is first loaded.
    private static final String packageName = MRU.getContext().getPackageName();

    // Package names treated as protected: this app's own package plus three fixed system and
    // service packages.
    public static final ArrayList<String> protectedPackages = Lists.newArrayList(
            packageName,
            "android",
            "com.google.android.gms",
            "com.google.android.googlequicksearchbox"
    );


    // Inserts one row with the package name and the current time in milliseconds, and returns the
    // URI the provider gives back for it.
    public static Uri addPackage(Context context, String packageName) {
        IgnoreContentValues iv = new IgnoreContentValues();
        iv.setPackageName(packageName);
        iv.setDate(System.currentTimeMillis());

        Uri uri = context.getContentResolver().insert(IgnoreColumns.IGNORE_URI, iv.build());

        LogUtils.logDebug(logTag,
                "addSelectedPackage, " + packageName);

        return uri;
    }


    // Deletes every row whose package name matches and returns the provider's count of deleted
    // rows, which is 0 when the package was not listed.
    public static int removePackage(Context context, String packageName) {
        IgnoreSelection s = new IgnoreSelection();
        s.wherePackageName(packageName);

        int ret = context.getContentResolver().delete(IgnoreColumns.IGNORE_URI, s.getSelection(), s.getSelectionArgs());

        LogUtils.logDebug(logTag,
                "removeSelectedPackage, " + packageName);

        return ret;
    }


    // Uses a selection with no conditions, so every row is deleted; the returned count is what
    // gets logged.
    public static int clearAll(Context context) {
        IgnoreSelection s = new IgnoreSelection();
        int ret = s.deleteAll(context.getContentResolver());

        LogUtils.logDebug(logTag,
                "clearAll, " + ret);

        return ret;
    }


    // True when the provider holds at least one matching row, so duplicate rows for the same
    // package still give true; a null cursor gives false.
    public static boolean isPackageSelected(Context context, String packageName) {
        boolean result = false;
        IgnoreSelection s = new IgnoreSelection();
        s.wherePackageName(packageName);
        IgnoreCursor c = s.queryAll(context.getContentResolver());

        if (c != null) {
            if (c.getCount() > 0) {
                result = true;
            }
            c.close();
        }

        LogUtils.logVerbose(logTag,
                "isPackageSelected, " + packageName + " \t " + result);

        return result;
    }


    // Collects package names in cursor order, keeping any duplicates; a null or empty cursor gives
    // a zero-length array.
    public static String[] getSelectedPackages(Context context) {
        ArrayList<String> result = Lists.newArrayList();
        IgnoreSelection s = new IgnoreSelection();
        IgnoreCursor c = s.queryAll(context.getContentResolver());

        if (c != null) {
            // moveToFirst on an empty cursor leaves it after the last row, so the isAfterLast
            // check skips the loop when there are no rows.
            c.moveToFirst();
            if (!c.isAfterLast()) {
                do {
                    result.add(c.getPackageName());
                } while (c.moveToNext());
            }
            c.close();
        }

        LogUtils.logDebug(logTag,
                "getSelectedPackages, " + result.size());

        return result.toArray(new String[result.size()]);
    }


    // Counts all rows through a full query, returning 0 when the cursor is null.
    public static int getSelectedCount(Context context) {
        IgnoreSelection s = new IgnoreSelection();
        IgnoreCursor c = s.queryAll(context.getContentResolver());

        int result = 0;
        if (c != null) {
            result = c.getCount();
            c.close();
        }

        LogUtils.logDebug(logTag,
                "getSelectedCount, " + result);

        return result;
    }


    public static boolean hasBackup(Context context) {
        return getBackupFile(context).exists();
    }


    // Invokes the callback exactly once: with false and a message when the list is empty, storage
    // is unavailable or writing fails, and with true and a null message after a full write.
    public static void backup(Context context, FileOpCallback callback) {
        boolean success = false;
        String message = null;

        String[] selectedPackages = BlackList.getSelectedPackages(context);

        if (selectedPackages.length == 0) {
            message = context.getString(R.string.backup_nothing_to_backup);
        } else if (!FileUtils.isExternalStorageAvailable()) {
            message = context.getString(R.string.storage_unavailable);
        } else {
            OutputStreamWriter out = null;

            try {
                // Opened with append set to false, so any earlier backup is overwritten, not
                // extended.
                out = new OutputStreamWriter(new FileOutputStream(getBackupFile(context), false));

                // One package per line using the platform separator, e.g. two packages give
                // "a\nb\n" on Android; restore reads this back with readLine.
                String endl = System.getProperty("line.separator");

                for (String s : selectedPackages) {
                    out.append(s).append(endl);
                }

                success = true;
                MRU.trackEvent("Blacklist", "Backup");

            } catch (FileNotFoundException e) {
                LogUtils.logError(logTag, "Error creating backup file, " + e.getMessage());
                message = context.getString(R.string.backup_file_error);
            } catch (IOException e) {
                LogUtils.logError(logTag, "Error backing up blacklist, " + e.getMessage());
                message = context.getString(R.string.backup_error);
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }

        callback.onResult(success, message);
    }


    // Invokes the callback once in either branch, with false and a message when no backup file
    // exists.
    public static void restore(Context context, FileOpCallback callback) {
        boolean success = false;
        String message = null;

        if (!hasBackup(context)) {
            callback.onResult(false, context.getString(R.string.restore_no_backup_file));
        } else {
            // The current list is emptied before reading, so if reading fails partway the list
            // holds only the lines added before the failure.
            clearAll(context);

            InputStreamReader in = null;

            try {
                in = new InputStreamReader(new FileInputStream(getBackupFile(context)));

                BufferedReader r = new BufferedReader(in);

                String line;

                while ((line = r.readLine()) != null) {
                    // Blank lines, such as one left by a trailing separator, are skipped so no
                    // empty package name gets inserted.
                    if (!TextUtils.isEmpty(line)) {
                        addPackage(context, line);
                    }
                }
                success = true;
                MRU.trackEvent("Blacklist", "Restore");

            } catch (FileNotFoundException e) {
                message = context.getString(R.string.restore_file_error);
                LogUtils.logError(logTag, "Error opening backup, " + e.getMessage());
            } catch (IOException e) {
                message = context.getString(R.string.restore_error);
                LogUtils.logError(logTag, "Error reading backup, " + e.getMessage());
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
            }

            callback.onResult(success, message);
        }
    }


    private static File getBackupFile(Context context) {
        return backupFileIn(getBackupDirectory(context));
    }


    private static File backupFileIn(File backupFolder) {
        return new File(backupFolder, "bl.bak");
    }


    // The folder sits at the external storage root, named by the backup_folder string resource,
    // and is created on each lookup if missing.
    private static File getBackupDirectory(Context context) {
        File backupFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),
                context.getString(R.string.backup_folder));

        if (!backupFolder.exists()) {
            backupFolder.mkdirs();
        }

        return backupFolder;
    }

    // Receives the outcome of backup or restore; message is null on success.
    public interface FileOpCallback {
        void onResult(boolean success, String message);
    }
}
