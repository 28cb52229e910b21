/*
 * Wraps PackageManager lookups for installed apps: icons, labels, installer and launch intents,
 * launcher activities sorted by label without Blacklist packages, and icon-pack activities found
 * through two theme intent actions. Most lookups log a missing package and return null or false
 * instead of throwing. isPackageLaunchable combines the install check with the launch-intent
 * lookup.
 */
package day.cloudy.apps.mru.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.Settings;

import com.google.common.collect.Lists;

import day.cloudy.apps.mru.models.Blacklist;

import java.util.Collections;
import java.util.List;

import timber.log.Timber;

public class PackageUtils {

    public static Drawable getAppIcon(PackageManager pm, String pkg) {
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(pkg, 0);
            return pm.getApplicationIcon(appInfo);
        } catch (PackageManager.NameNotFoundException ex) {
            Timber.e("Error finding icon for package \"%s\", %s", pkg, ex.getMessage());
            return null;
        }
    }

    public static CharSequence getAppLabel(PackageManager pm, String pkg) {
        CharSequence result = null;
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(pkg, 0);
            result = pm.getApplicationLabel(appInfo);
        } catch (PackageManager.NameNotFoundException ex) {
            Timber.e("Error finding label for package \"%s\", %s", pkg, ex.getMessage());
        }
        return result;
    }

    public static String getInstallerPackageName(PackageManager pm, String pkg) {
        return pm.getInstallerPackageName(pkg);
    }

    public static Intent getLaunchIntent(PackageManager pm, String pkg) {
        Intent intent;
        try {
            // Any exception is logged and treated like a package without a launch intent.
            intent = pm.getLaunchIntentForPackage(pkg);
        } catch (Exception e) {
            Timber.e("Error finding launch intent for package \"%s\", %s", pkg, e.getMessage());
            intent = null;
        }
        return intent;
    }

    public static List<ResolveInfo> getLauncherActivities(PackageManager packageManager) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> apps = packageManager.queryIntentActivities(intent, 0);
        if (apps != null) {
            // Walks backwards so that removing an entry does not shift the entries still to be
            // visited.
            for (int i = apps.size() - 1; i >= 0; i--) {
                ResolveInfo info = apps.get(i);
                ActivityInfo activity = info.activityInfo;
                boolean ignored = Blacklist.IGNORED_PACKAGES.contains(activity.packageName);
                if (ignored)
                    apps.remove(info);
            }
            // Sorts by the label the package manager shows for each activity.
            Collections.sort(apps, new ResolveInfo.DisplayNameComparator(packageManager));
        }
        return apps;
    }

    /**
     * Never returns null. A package with several launcher activities is listed once per activity,
     * in label order.
     */
    public static List<String> getLauncherPackageNames(PackageManager packageManager) {
        List<String> result = Lists.newArrayList();
        List<ResolveInfo> apps = getLauncherActivities(packageManager);
        if (apps != null) {
            for (ResolveInfo entry : apps) {
                result.add(entry.activityInfo.packageName);
            }
        }
        return result;
    }

    public static List<ResolveInfo> getIconPackActivities(PackageManager packageManager) {
        // Starts from the activities that answer the first theme action, then appends those that
        // answer the second, skipping any whose package is already present.
        List<ResolveInfo> appsOrg = packageManager.queryIntentActivities(new Intent("org.adw.launcher.THEMES"), 0);
        Intent themeIntent = new Intent(Intent.ACTION_MAIN);
        themeIntent.addCategory("com.anddoes.launcher.THEME");
        List<ResolveInfo> appsGo = packageManager.queryIntentActivities(themeIntent, 0);
        for (ResolveInfo info : appsGo) {
            String packageName = info.activityInfo.packageName;
            boolean alreadyListed = false;
            // This check also sees entries appended earlier in the loop, so a package repeated in
            // the second list is added only once.
            for (ResolveInfo infoOrg : appsOrg) {
                if (infoOrg.activityInfo.packageName.equals(packageName)) {
                    alreadyListed = true;
                }
            }
            if (!alreadyListed) {
                appsOrg.add(info);
            }
        }
        return appsOrg;
    }

    /**
     * Both checks must pass, and the launch-intent lookup is skipped when the package is not
     * installed.
     */
    public static boolean isPackageLaunchable(PackageManager pm, String pkg) {
        return isPackageInstalled(pm, pkg) && getLaunchIntent(pm, pkg) != null;
    }

    public static boolean isPackageInstalled(PackageManager pm, String pkg) {
        boolean installed = false;
        try {
            // GET_ACTIVITIES only adds detail to the returned info; the result depends only on the
            // lookup succeeding.
            PackageInfo info = pm.getPackageInfo(pkg, PackageManager.GET_ACTIVITIES);
            if (info != null)
                installed = true;
        } catch (PackageManager.NameNotFoundException ex) {
            Timber.e("Error checking if package is installed, \"%s\", %s", pkg, ex.getMessage());
        } catch (RuntimeException ex) {
            Timber.e("Runtime error checking if package is installed, \"%s\", %s", pkg, ex.getMessage());
        }
        return installed;
    }

    public static void openAppDetails(Context context, String packageName) {
        // Opens the system details page for the package through a package: URI.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", packageName, null);
        intent.setData(uri);
        context.startActivity(intent);
    }
}
