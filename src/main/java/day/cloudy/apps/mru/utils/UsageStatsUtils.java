/*
 * Checks and requests the usage-stats app-op for this app. hasUsageStatsAccess reads the op mode
 * for the app's own uid and package. requestUsageStatsAccess opens the system usage-access
 * settings screen and can watch the op so that the app returns to ScrollingActivity once the user
 * changes it. Both methods share one AppOpsManager cached in a static field.
 */
package day.cloudy.apps.mru.utils;

import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Toast;

import day.cloudy.apps.mru.activities.ScrollingActivity;

public class UsageStatsUtils {

    private static final String logTag = LogUtils.makeLogTagForClass(UsageStatsUtils.class);

    private static AppOpsManager appOpsManager;

    public static boolean hasUsageStatsAccess(Context context) {
        Context appContext = context.getApplicationContext();
        AppOpsManager appOps = getAppOpsManager(appContext);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                android.os.Process.myUid(), appContext.getPackageName());
        // Only MODE_ALLOWED counts as access, so MODE_DEFAULT, MODE_IGNORED and MODE_ERRORED all
        // return false.
        if (mode == AppOpsManager.MODE_ALLOWED) {
            return true;
        }

        return false;
    }

    public static void requestUsageStatsAccess(final Context context, boolean showListener) {
        AppOpsManager appOps = getAppOpsManager(context.getApplicationContext());
        if(showListener) {
            final Context appContext = context.getApplicationContext();
            // reopen the app once the usage stats permission changes
            appOps.startWatchingMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                    appContext.getPackageName(), new AppOpsManager.OnOpChangedListener() {
                        @Override
                        public void onOpChanged(String op, String packageName) {
                            // The watcher removes itself on the first change, so the activity is
                            // launched once whether the op was granted or revoked. NEW_TASK is
                            // needed because the launch starts from the application context.
                            AppOpsManager appOps = getAppOpsManager(appContext);
                            appOps.stopWatchingMode(this);

                            Intent intent = new Intent(appContext, ScrollingActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            appContext.startActivity(intent);
                        }
                    });
        }

        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // A SecurityException or a missing settings activity shows a toast instead of reaching the
        // caller.
        try {
            context.startActivity(intent);
        } catch (SecurityException e) {
            Toast.makeText(context,
                    "Please enable Usage Stats Access manually", Toast.LENGTH_LONG).show();
        } catch (ActivityNotFoundException anfe) {
            Toast.makeText(context, "Usage Stats Access not found on device", Toast.LENGTH_LONG).show();
        }
    }

    static AppOpsManager getAppOpsManager(Context context) {
        // The manager is cached from the first context passed. If its class cannot be loaded, the
        // error is rethrown as ActivityNotFoundException.
        if (appOpsManager == null) {
            try {
                appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            } catch (NoClassDefFoundError ncdfe) {
                LogUtils.logError(logTag, "AppOpsManager not found!");
                throw new ActivityNotFoundException();
            }
        }
        return appOpsManager;
    }
}
