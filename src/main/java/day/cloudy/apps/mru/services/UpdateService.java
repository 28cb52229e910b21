/*
 * Performs one update tick on a worker thread: if usage stats access is gone it stops the
 * notification and refreshes widgets, otherwise it keeps the notification running, records usage
 * while the screen is interactive, and schedules the next alarm while anything still shows the
 * data.
 */
package day.cloudy.apps.mru.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

import day.cloudy.apps.mru.receivers.AlarmReceiver;
import day.cloudy.apps.mru.usagestats.UsageStatsHelper;
import day.cloudy.apps.mru.utils.LogUtils;
import day.cloudy.apps.mru.utils.UsageStatsUtils;
import day.cloudy.apps.mru.utils.WidgetUtils;

public class UpdateService extends IntentService {

    private static final String TAG =
        LogUtils.makeLogTagForClass(UpdateService.class);

    public UpdateService() {
        super("UpdateService");
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, UpdateService.class);
        context.startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Without access the alarm is not rescheduled, so the cycle ends here until something
        // starts it again.
        if (!UsageStatsUtils.hasUsageStatsAccess(this)) {
            LogUtils.logDebug(TAG, "Usage stats access has been revoked, cancel notification and update widgets");
            NotificationService.stopNotificationService(this);
            WidgetUtils.sendWidgetUpdateBroadcast(this);
        } else {
            NotificationService.startNotificationService(this);
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // Skips the query when the device is not interactive but still reschedules below.
            if (powerManager.isInteractive()) {
                LogUtils.logDebug(TAG, "Query and insert");
                UsageStatsHelper.queryAndInsertUsageStats(this, "UpdateService.onHandleIntent");
            }
            // With no widgets and no running notification, no next alarm is set.
            if (WidgetUtils.hasWidgets(this) || NotificationService.isRunning) {
                LogUtils.logDebug(TAG, "Reschedule alarm");
                AlarmReceiver.scheduleAlarm(this);
            }
        }
    }
}
