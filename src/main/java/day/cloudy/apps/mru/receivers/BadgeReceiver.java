/*
 * Accepts badge-count broadcasts in several launcher formats, reads the package name and count
 * from each format's own extras, stores the count and refreshes every widget.
 */
package day.cloudy.apps.mru.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import day.cloudy.apps.mru.models.BadgeHelper;
import day.cloudy.apps.mru.utils.LogUtils;
import day.cloudy.apps.mru.utils.WidgetUtils;

public class BadgeReceiver extends BroadcastReceiver {
    private static final String TAG = LogUtils.makeLogTagForClass(BadgeReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LogUtils.logDebug(TAG, "OnReceive, " + action);

        // Unknown actions leave packageName null, so they fall through without any update.
        int badgeCount = 0;
        String packageName = null;

        if (action.equals("android.intent.action.BADGE_COUNT_UPDATE")) {
            packageName = intent.getStringExtra("badge_count_package_name");
            // A missing count extra reads as 0, which is stored like any other count.
            badgeCount = intent.getIntExtra("badge_count", 0);
        } else if (action.equals("com.anddoes.launcher.COUNTER_CHANGED")) {
            packageName = intent.getStringExtra("package");
            badgeCount = intent.getIntExtra("count", 0);
        } else if (action.equals("org.adw.launcher.counter.SEND")) {
            packageName = intent.getStringExtra("PNAME");
            badgeCount = intent.getIntExtra("COUNT", 0);
        } else if (action.equals("com.htc.launcher.action.UPDATE_SHORTCUT")) {
            packageName = intent.getStringExtra("packagename");
            badgeCount = intent.getIntExtra("count", 0);
        } else if (action.equals("com.majeur.launcher.intent.action.UPDATE_BADGE")) {
            packageName = intent.getStringExtra("com.majeur.launcher.intent.extra.BADGE_PACKAGE");
            badgeCount = intent.getIntExtra("com.majeur.launcher.intent.extra.BADGE_COUNT", 0);
        }

        // An empty or missing package name skips both the store and the refresh, so a broadcast
        // without its package extra has no effect.
        if (!TextUtils.isEmpty(packageName)) {
            BadgeHelper.updateCount(packageName, badgeCount);
            // Runs after the count is stored so widgets read the new value.
            WidgetUtils.notifyAllWidgetsDataChanged(context);
        }
    }
}
