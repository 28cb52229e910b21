/*
 * Runs a repeating update cycle as a chain of one-shot alarms that start UpdateService. Callers
 * never touch AlarmManager directly: scheduleAlarm and cancelAlarm send broadcasts to this
 * receiver, and onReceive either arms a single alarm or cancels it. UpdateService calls
 * scheduleAlarm again after each run, which keeps the chain going; when the accessibility service
 * is on, a schedule request becomes a cancel instead.
 */
package day.cloudy.apps.mru.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import day.cloudy.apps.mru.services.UpdateService;
import day.cloudy.apps.mru.settings.Settings;
import day.cloudy.apps.mru.utils.AccessibilityUtils;
import day.cloudy.apps.mru.utils.LogUtils;

public class AlarmReceiver extends BroadcastReceiver {

    private static final String TAG = LogUtils.makeLogTagForClass(AlarmReceiver.class);

    private static Intent newIntent(Context context) {
        return new Intent(context, AlarmReceiver.class);
    }

    /**
     * Asynchronous: the alarm is set or skipped only when onReceive handles this broadcast.
     */
    public static void scheduleAlarm(Context context) {
        Intent intent = newIntent(context);
        intent.setAction("day.cloudy.apps.mru.action.SCHEDULE_ALARM");
        context.sendBroadcast(intent);
    }

    public static void cancelAlarm(Context context) {
        Intent intent = newIntent(context);
        intent.setAction("day.cloudy.apps.mru.action.CANCEL_ALARM");
        context.sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Actions other than the two below are ignored.
        switch (intent.getAction()) {
            case "day.cloudy.apps.mru.action.SCHEDULE_ALARM":
                // no alarm is scheduled while the accessibility service is enabled
                if (AccessibilityUtils.isAccessibilityServiceEnabled(context)) {
                    // Goes through a second broadcast, so an alarm already pending is removed too.
                    cancelAlarm(context);
                    LogUtils.logDebug(TAG, "Forgo alarm, accessibility enabled");
                } else {
                    // Read as seconds; if the setting is absent, 8 is used, giving an alarm 8000
                    // ms after now.
                    int updateSpeed = Settings.getIntFromString(context, "widget_update_speed", 8);
                    setAlarm(context, updateSpeed);
                    LogUtils.logDebug(TAG, String.format("Alarm scheduled for %d seconds", updateSpeed));
                }
                return;
            case "day.cloudy.apps.mru.action.CANCEL_ALARM":
                cancelPendingAlarm(context);
                LogUtils.logDebug(TAG, "Alarm cancelled");
                return;
        }
    }

    private void setAlarm(
        Context context,
        int intervalSeconds) {
        PendingIntent updatePendingIntent = getUpdatePendingIntent(context);
        AlarmManager alarmManager = getAlarmManager(context);
        // Cancelling first leaves at most one pending alarm even when scheduling is requested
        // repeatedly.
        alarmManager.cancel(updatePendingIntent);
        // ELAPSED_REALTIME counts from boot and does not wake the device, so an alarm due during
        // sleep fires on wake.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + intervalSeconds * 1000,
                updatePendingIntent);
    }

    private void cancelPendingAlarm(Context context) {
        AlarmManager alarmManager = getAlarmManager(context);
        alarmManager.cancel(getUpdatePendingIntent(context));
    }

    private AlarmManager getAlarmManager(Context context) {
        // The typed getSystemService overload exists only from API 23; older versions use the
        // string lookup and a cast.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? context.getSystemService(AlarmManager.class) : (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private PendingIntent getUpdatePendingIntent(Context context) {
        // Request code 1001 and this Intent must match in both set and cancel, or cancel misses
        // the alarm. Targeting API 31+ requires the mutability flag.
        return PendingIntent.getService(context, 1001, new Intent(context, UpdateService.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
