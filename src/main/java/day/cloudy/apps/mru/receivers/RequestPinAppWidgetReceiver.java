/*
 * Logs the pinning of an app widget: the widget id is read from the broadcast and sent as an
 * "app_widget_pinned" event.
 */
package day.cloudy.apps.mru.receivers;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import day.cloudy.apps.mru.MRU;
import day.cloudy.apps.mru.utils.Bundler;

import timber.log.Timber;

public class RequestPinAppWidgetReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// Falls back to INVALID_APPWIDGET_ID when the extra is absent, so that is logged.
		int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		Timber.d("onReceive: appwidget id = [%s]", appWidgetId);
		// The bundle uses the framework extra name as its key, so the event carries the same id
		// that was logged above.
		MRU.logEvent("app_widget_pinned", new Bundler().putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId).build());
	}
}
