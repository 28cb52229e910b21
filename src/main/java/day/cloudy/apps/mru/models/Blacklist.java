/*
 * Keeps the user's excluded package names as Sugar rows, turns them into query conditions for
 * filtering usage rows, and copies them to and from a plain-text file on external storage. Saves
 * and deletes post an Event naming the package, and a successful restore also posts a
 * RestoredEvent. backup writes one name per line and restore reads that same format back, so the
 * two must stay in step. Each backup or restore call reports its outcome through
 * FileOpCallback.onResult.
 */
package day.cloudy.apps.mru.models;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.google.common.collect.Lists;
import com.orm.SugarRecord;
import com.orm.dsl.Unique;
import com.orm.query.Condition;
import com.orm.query.Select;

import day.cloudy.apps.mru.MRU;
import day.cloudy.apps.mru.R;
import day.cloudy.apps.mru.utils.FileUtils;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.List;

import timber.log.Timber;

public class Blacklist extends SugarRecord {
    private static final String TAG = "Blacklist";
    public static final String COLUMN_PACKAGE_NAME = "PACKAGE_NAME";
    /**
     * Packages added to every not-like condition list on top of the stored ones: the app's own
     * package and its .debug variant, the system UI, and several fixed platform and launcher
     * packages.
     */
    public static final List<String> IGNORED_PACKAGES = Ignored.ignoredPackages;

    @Unique
    public String packageName;

    private static class Ignored {
        private static final String appPackageName = MRU.class.getPackage().getName();
        private static final String debugPackageName = appPackageName + ".debug";
        private static final List<String> ignoredPackages = Lists.newArrayList(appPackageName, debugPackageName, "android",
                "com.android.systemui",
                "com.google.android.launcher",
                "com.google.android.googlequicksearchbox",
                "com.google.android.gms"
        );
    }

    public Blacklist() {
    }

    public static boolean contains(String packageName) {
        // Exact-match count; true when at least one stored row has this name.
        Condition packageEq = Condition.prop(COLUMN_PACKAGE_NAME).eq(packageName);
        return Select.from(Blacklist.class).where(packageEq).count() > 0;
    }

    /**
     * Builds one condition per stored name, like(name) when like is true and notLike(name)
     * otherwise. The name is the whole pattern, so % or _ in it act as SQL wildcards, and a name
     * without them matches only itself. In like mode an empty blacklist gives an empty list.
     */
    public static List<Condition> getConditions(boolean like) {
        List<Condition> conditions = Lists.newArrayList();
        for (Blacklist blacklist : listAll(Blacklist.class)) {
            String packageName = blacklist.packageName;
            Condition condition = Condition.prop(COLUMN_PACKAGE_NAME);
            if (like) {
                condition.like(packageName);
            } else {
                condition.notLike(packageName);
            }
            conditions.add(condition);
        }
        // Only the exclusion list gets the fixed ignored packages. With two stored names,
        // like=true yields 2 conditions and like=false yields 2 + 7 = 9. These conditions exclude
        // every name only when joined with and, as UsageEventHelper.query does when or is false.
        if (!like) {
            for (String packageName : IGNORED_PACKAGES) {
                Condition condition = Condition.prop(COLUMN_PACKAGE_NAME);
                condition.notLike(packageName);
                conditions.add(condition);
            }
        }
        return conditions;
    }

    public static class Persister {
        /**
         * getBackupFile creates the backup directory if it is missing, so even this check can
         * create that directory.
         */
        public static boolean backupExists(Context context) {
            return getBackupFile(context).exists();
        }

        /**
         * Writes each stored package name on its own line. callback.onResult runs exactly once per
         * call, and success is true only when every line was appended and written out.
         */
        public static void backup(Context context, FileOpCallback callback) {
            // Stays false unless the write loop finishes, and the close failure path can still
            // reset it.
            boolean success = false;
            String errorMessage = null;

            List<Blacklist> blacklists = listAll(Blacklist.class);
            // An empty blacklist is refused before storage is touched, so an existing backup file
            // is not overwritten with nothing.
            if (blacklists == null || blacklists.isEmpty()) {
                errorMessage = context.getString(R.string.error_nothing_to_backup);
            } else if (!FileUtils.isExternalStorageMounted()) {
                errorMessage = context.getString(R.string.error_sdcard_is_unavailable);
            } else {
                OutputStreamWriter streamWriter = null;
                try {
                    File backupFile = getBackupFile(context);
                    // append=false truncates any earlier backup.
                    streamWriter = new OutputStreamWriter(new FileOutputStream(backupFile, false));

                    // Uses the platform line separator; restore splits lines with readLine, which
                    // accepts \n, \r or \r\n.
                    String lineSeparator = System.getProperty("line.separator");
                    for (Blacklist blacklist : blacklists) {
                        streamWriter.append(blacklist.packageName).append(lineSeparator);
                    }
                    success = true;
                } catch (FileNotFoundException e) {
                    Timber.e(e, "Error creating backup file");
                    errorMessage = context.getString(R.string.error_creating_backup_file);
                } catch (IOException e) {
                    Timber.e(e, "Error backing up blacklist");
                    errorMessage = context.getString(R.string.error_backing_up_blacklist);
                } finally {
                    try {
                        if (streamWriter != null) {
                            streamWriter.close();
                        }
                    } catch (IOException e) {
                        // close writes out what is still buffered
                        success = false;
                        errorMessage = context.getString(R.string.error_backing_up_blacklist);
                    }
                }
            }

            callback.onResult(success, errorMessage);
        }

        /**
         * The directory is named by the app_name string at the root of external storage and is
         * created on first use.
         */
        private static File getBackupDirectory(Context context) {
            File backupDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), context.getString(
                    R.string.app_name));
            if (!backupDir.exists()) {
                backupDir.mkdirs();
            }
            return backupDir;
        }

        private static File getBackupFile(Context context) {
            return backupFileIn(getBackupDirectory(context));
        }

        private static File backupFileIn(File backupDir) {
            return new File(backupDir, "bl.bak");
        }

        /**
         * Replaces the stored blacklist with the backup's lines. If the file is missing, it
         * reports backup_file_not_found and returns before anything is deleted; if it cannot be
         * read, the stored rows stay.
         */
        public static void restore(Context context, FileOpCallback callback) {
            boolean success = false;
            String errorMessage = null;

            if (!backupExists(context)) {
                callback.onResult(false, context.getString(R.string.backup_file_not_found));
                return;
            }
            InputStreamReader streamReader = null;
            try {
                File backupFile = getBackupFile(context);
                // Reads with the platform default charset, the same one the OutputStreamWriter in
                // backup used for writing.
                streamReader = new InputStreamReader(new FileInputStream(backupFile));
                BufferedReader bufferedReader = new BufferedReader(streamReader);
                String line;
                List<Blacklist> blacklists = Lists.newArrayList();

                while ((line = bufferedReader.readLine()) != null) {
                    // Blank lines are skipped rather than stored as empty names; other lines are
                    // kept as read, without trimming.
                    if (!TextUtils.isEmpty(line)) {
                        Blacklist blacklist = new Blacklist();
                        blacklist.packageName = line;
                        blacklists.add(blacklist);
                    }
                }

                // The old rows go only once the whole file was read; all rows are written together in
                // one transaction.
                deleteAll(Blacklist.class);
                saveInTx(blacklists);
                success = true;
            } catch (FileNotFoundException e) {
                errorMessage = context.getString(R.string.error_opening_backup);
                Timber.e(e, "Error opening backup");
            } catch (IOException e) {
                errorMessage = context.getString(R.string.error_reading_backup);
                Timber.e(e, "Error reading backup");
            } finally {
                // A close failure does not change success, since reading is already over by then.
                if (streamReader != null) {
                    try {
                        streamReader.close();
                    } catch (IOException ignore) {
                    }
                }
            }

            // Posted only after the rows are replaced and the stream is closed, so listeners see
            // the new list.
            if (success) {
                EventBus.getDefault().post(new RestoredEvent());
            }
            callback.onResult(success, errorMessage);
        }

        /**
         * Carries no data; it only signals that a restore replaced the blacklist.
         */
        public static class RestoredEvent {

        }

        /**
         * errorMessage is null on success and a localized string on failure.
         */
        public interface FileOpCallback {
            void onResult(boolean success, String errorMessage);
        }
    }

    @Override
    public boolean delete() {
        boolean deleted = super.delete();
        // Posted whatever super.delete returned, unlike Icon, which posts only on success.
        EventBus.getDefault().post(new Event(packageName));
        return deleted;
    }

    @Override
    public long save() {
        long id = super.save();
        // Also posted regardless of the returned id.
        EventBus.getDefault().post(new Event(packageName));
        return id;
    }

    public Blacklist(String packageName) {
        this.packageName = packageName;
    }

    /**
     * As an inner class, each instance also refers to the Blacklist that posted it; packageName
     * tells listeners which entry changed.
     */
    public class Event {
        public String packageName;

        public Event(String packageName) {
            this.packageName = packageName;
        }
    }
}
