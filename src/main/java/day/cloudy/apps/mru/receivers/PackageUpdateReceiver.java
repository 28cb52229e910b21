/*
 * Reacts to an app being uninstalled for good and ignores removals that are part of an update. Any
 * stored icon pack or label font setting that names that package is dropped. All widgets are then
 * refreshed and the notification service is started, and its start command rebuilds or stops the
 * notification.
 */
package day.cloudy.apps.mru.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import day.cloudy.apps.mru.preferences.Settings;
import day.cloudy.apps.mru.services.NotificationService;
import day.cloudy.apps.mru.widget.MruWidgetProvider;

import timber.log.Timber;

public class PackageUpdateReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// An app being updated is removed with EXTRA_REPLACING and stays installed.
		if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction()) && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
			// For a package: data URI, the scheme-specific part is the bare package name.
			String packageName = intent.getData().getSchemeSpecificPart();
			if (!TextUtils.isEmpty(packageName)) {
				Timber.d("onReceive: Package \"%s\" removed", packageName);
				if (TextUtils.equals(packageName, Settings.getString(context, "icon_pack", null))) {
					Settings.remove(context, "icon_pack");
				}
				if (TextUtils.equals(packageName, Settings.getString(context, "label_font", null))) {
					Settings.remove(context, "label_font");
				}
				MruWidgetProvider.refreshAll(context);
				NotificationService.startNotificationService(context);
			}
		}
	}
}
