/*
 * Accessibility service that counts switches between apps. For each window change into a new
 * package that is launchable and not ignored, it stamps the current time on that package's
 * UsageEvent, adds one to its launch count, saves it and refreshes the widgets. When it connects,
 * it sets its event filter and launches any intent a caller left in pendingLaunchIntent.
 */
package day.cloudy.apps.mru.services;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;

import com.orm.query.Condition;
import com.orm.query.Select;

import day.cloudy.apps.mru.models.Blacklist;
import day.cloudy.apps.mru.models.UsageEvent;
import day.cloudy.apps.mru.utils.PackageUtils;
import day.cloudy.apps.mru.widget.MruWidgetProvider;

public class ForegroundApplicationService extends AccessibilityService {
	public static Intent pendingLaunchIntent = null;
	/**
	 * Package of the last window change seen, including skipped ones. Repeated changes inside one
	 * app are not counted again, so the sequence A, A, B, A gives A two launches and B one.
	 */
	private String lastPackageName;

	@Override
	public void onAccessibilityEvent(AccessibilityEvent event) {
		if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
			CharSequence packageName = event.getPackageName();
			CharSequence className = event.getClassName();
			if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(className)) {
				String packageNameStr = packageName.toString();

				if (TextUtils.equals(packageNameStr, lastPackageName)) {
					lastPackageName = packageNameStr;
					return;
				}

				if (Blacklist.IGNORED_PACKAGES.contains(packageNameStr)) {
					lastPackageName = packageNameStr;
					return;
				}

				if (!PackageUtils.isPackageLaunchable(getPackageManager(), packageNameStr)) {
					lastPackageName = packageNameStr;
					return;
				}

				// Looks up the existing row for the package; the first event for a package creates
				// a new record instead.
				Condition pkgCondition = Condition.prop(UsageEvent.COLUMN_PACKAGE_NAME).eq(packageNameStr);
				UsageEvent usageEvent = Select.from(UsageEvent.class).where(pkgCondition).first();
				if (null == usageEvent) {
					usageEvent = new UsageEvent(packageNameStr);
				}
				usageEvent.setTimeStamp(System.currentTimeMillis());
				usageEvent.incrementLaunchCount();
				usageEvent.save();

				MruWidgetProvider.refreshAll(this);
				lastPackageName = packageNameStr;
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MruWidgetProvider.broadcastUpdate(this);
		MruWidgetProvider.refreshAll(this);
	}

	@Override
	protected void onServiceConnected() {
		super.onServiceConnected();

		if (null != pendingLaunchIntent) {
			// REORDER_TO_FRONT brings an already running activity forward instead of stacking a
			// new one; NEW_TASK is needed to start an activity from a service context.
			pendingLaunchIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(pendingLaunchIntent);
		}
		pendingLaunchIntent = null;

		AccessibilityServiceInfo info = new AccessibilityServiceInfo();
		info.eventTypes = AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED;
		info.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			info.flags = AccessibilityServiceInfo.FLAG_INCLUDE_NOT_IMPORTANT_VIEWS;
		}
		setServiceInfo(info);

		MruWidgetProvider.broadcastUpdate(this);
		MruWidgetProvider.refreshAll(this);
	}

	@Override
	public void onInterrupt() {}
}
