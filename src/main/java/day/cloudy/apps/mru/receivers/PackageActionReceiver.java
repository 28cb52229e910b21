package day.cloudy.apps.mru.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import day.cloudy.apps.mru.models.Blacklist;
import day.cloudy.apps.mru.usagestats.UsageStatsHelper;
import day.cloudy.apps.mru.utils.LogUtils;

public class PackageActionReceiver extends BroadcastReceiver {
    private static final String TAG = LogUtils.makeLogTagForClass(PackageActionReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LogUtils.logDebug(TAG, "onReceivee, " + action);
        // The removed package arrives in the data URI, and its scheme-specific part is the package
        // name. An app being updated is removed with EXTRA_REPLACING and stays.
        if (action.equals(Intent.ACTION_PACKAGE_REMOVED) && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            final Uri data = intent.getData();
            final String packageName = data.getSchemeSpecificPart();
            if (!TextUtils.isEmpty(packageName)) {
                // The package is dropped from both the mru list and the blacklist.
                UsageStatsHelper.removeFromMru(context, packageName);

                //remove the package from the blacklist
                Blacklist.deleteAll(Blacklist.class, Blacklist.COLUMN_PACKAGE_NAME + " = ?", packageName);
            }
        }
    }
}
