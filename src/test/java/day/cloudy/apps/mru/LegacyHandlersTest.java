/*
 * Drives the alarm, update, package-removal and preferences handlers under Robolectric and checks
 * what they leave in the database, the settings, the alarm manager and the event bus. Each test
 * starts a component directly, through a static call, a built service or a broadcast, and then
 * drains the main looper with idle so queued work finishes before the assertions. The package
 * names, the usage-access switch and idle come from LegacyScreensTest. The update-service test
 * also uses ServicesTest.runRequestedStart to play out the notification start that the poll asks
 * for.
 */
package day.cloudy.apps.mru;

import static day.cloudy.apps.mru.LegacyScreensTest.ALPHA;
import static day.cloudy.apps.mru.LegacyScreensTest.BETA;
import static day.cloudy.apps.mru.LegacyScreensTest.idle;
import static day.cloudy.apps.mru.LegacyScreensTest.setUsageAccess;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;

import day.cloudy.apps.mru.events.InventoryLoadedEvent;
import day.cloudy.apps.mru.models.Blacklist;
import day.cloudy.apps.mru.models.UsageEvent;
import day.cloudy.apps.mru.receivers.AlarmReceiver;
import day.cloudy.apps.mru.receivers.PackageActionReceiver;
import day.cloudy.apps.mru.services.NotificationService;
import day.cloudy.apps.mru.services.PreferencesService;
import day.cloudy.apps.mru.services.UpdateService;
import day.cloudy.apps.mru.settings.Settings;

import de.greenrobot.event.EventBus;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowUsageStatsManager;

/**
 * The older alarm, update, package and preferences handlers.
 */
@RunWith(RobolectricTestRunner.class)
public class LegacyHandlersTest {
	/**
	 * Robolectric's application, fetched again before every test.
	 */
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Returns the first usage row stored for the package. An IndexOutOfBoundsException is thrown
	 * when there is none, so it is used only where a row must exist.
	 */
	private static UsageEvent row(String packageName) {
		return UsageEvent.find(UsageEvent.class, UsageEvent.COLUMN_PACKAGE_NAME + " = ?", packageName).get(0);
	}

	/**
	 * Creates UpdateService and delivers one start command with flags 0 and start id 1. It then
	 * drains every looper so the queued intent is handled, and destroys the service so the next
	 * call builds a fresh one.
	 */
	private static void runUpdateService() {
		ServiceController<UpdateService> controller = Robolectric.buildService(UpdateService.class).create().startCommand(0, 1);
		// onHandleIntent runs on the IntentService's own looper
		for (Looper looper : ShadowLooper.getAllLoopers())
			shadowOf(looper).idle();
		controller.destroy();
	}

	/**
	 * With an update speed of "30", the alarm is expected 30,000 ms after the current elapsed
	 * realtime. The exact equality holds because Robolectric's clock does not advance between
	 * scheduling and the assertion.
	 */
	@Test
	public void alarmIsScheduledForUpdateSpeedAndCancelled() {
		Settings.putString(app, "widget_update_speed", "30");
		AlarmReceiver.scheduleAlarm(app);
		idle();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.getType());
		assertEquals(SystemClock.elapsedRealtime() + 30_000, alarm.getTriggerAtMs());
		// The alarm's PendingIntent must target UpdateService, checked through the intent
		// Robolectric saved for it.
		assertEquals(UpdateService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

		AlarmReceiver.cancelAlarm(app);
		idle();
		// Cancelling must remove the alarm entirely, not just replace it.
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	/**
	 * Trace of the fed events: ALPHA comes to the foreground at now-3000 and now-1000, and BETA at
	 * now-2000. BETA's move to the background is not a launch, so ALPHA ends with 2 launches
	 * stamped now-1000 and BETA with 1.
	 */
	@Test
	public void updateServiceStoresForegroundAppsAndStopsNotificationWithoutAccess() throws Exception {
		LegacyScreensTest.addLauncherApp(app, ALPHA);
		LegacyScreensTest.addLauncherApp(app, BETA);
		// Usage access is allowed so the service may read UsageStatsManager events.
		setUsageAccess(app, AppOpsManager.MODE_ALLOWED);
		long now = System.currentTimeMillis();
		ShadowUsageStatsManager usm = shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE));
		usm.addEvent(ALPHA, now - 3000, UsageEvents.Event.MOVE_TO_FOREGROUND);
		usm.addEvent(BETA, now - 2000, UsageEvents.Event.MOVE_TO_FOREGROUND);
		usm.addEvent(BETA, now - 1500, UsageEvents.Event.MOVE_TO_BACKGROUND);
		usm.addEvent(ALPHA, now - 1000, UsageEvents.Event.MOVE_TO_FOREGROUND);

		runUpdateService();
		assertEquals(2, row(ALPHA).getLaunchCount());
		assertEquals(now - 1000, row(ALPHA).getTimeStamp());
		assertEquals(1, row(BETA).getLaunchCount());
		// the notification switched off: the poll's start posts none and leaves no service running
		NotificationService service = ServicesTest.runRequestedStart(app, null).get();
		assertNull(shadowOf(service).getLastForegroundNotification());
		assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		// polling the same window again counts no event twice
		runUpdateService();
		assertEquals(2, row(ALPHA).getLaunchCount());

		// With usage access revoked, the poll is expected to stop the notification service again.
		// The assertion reads the next stop recorded after the one checked above.
		setUsageAccess(app, AppOpsManager.MODE_IGNORED);
		runUpdateService();
		assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	/**
	 * Each package gets a usage row and a blacklist entry, so the test can show that only the
	 * removed package loses both.
	 */
	@Test
	public void removedPackageLeavesMruAndBlacklist() {
		for (String packageName : new String[]{ALPHA, BETA}) {
			new UsageEvent(packageName).save();
			new Blacklist(packageName).save();
		}
		// Robolectric's manifest filters keep no data scheme, so the receiver is named
		Intent removed = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + ALPHA)).setClass(app, PackageActionReceiver.class);
		// an update removes the old version with EXTRA_REPLACING: the app stays listed
		app.sendBroadcast(new Intent(removed).putExtra(Intent.EXTRA_REPLACING, true));
		idle();
		assertTrue(Blacklist.contains(ALPHA));
		// Both of ALPHA's records survive a removal marked as replacing.
		assertEquals(ALPHA, row(ALPHA).getPackageName());

		// The same intent without EXTRA_REPLACING stands for a real uninstall.
		app.sendBroadcast(removed);
		idle();
		assertFalse(Blacklist.contains(ALPHA));
		assertTrue(Blacklist.contains(BETA));
		// ALPHA's usage row is gone, while BETA's blacklist entry and usage row are untouched.
		assertTrue(UsageEvent.find(UsageEvent.class, UsageEvent.COLUMN_PACKAGE_NAME + " = ?", ALPHA).isEmpty());
		assertEquals(BETA, row(BETA).getPackageName());
	}

	/**
	 * Last boot is stored as two days and one second ago, just past the two-day interval, so the
	 * first start runs a purchase check. A non-default column count and an icon pack are set so
	 * that the reset is visible.
	 */
	@Test
	public void preferencesServiceRechecksPurchasesEveryTwoDays() {
		// The sticky event is cleared first, so later checks see only what the service posts.
		EventBus.getDefault().removeStickyEvent(InventoryLoadedEvent.class);
		int defColumns = app.getResources().getInteger(R.integer.default_column_count);
		Settings.putLong(app, "last_boot", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(2) - 1000);
		Settings.putInt(app, "column_count", defColumns + 1);
		Settings.putString(app, "icon_pack", "com.example.pack");

		Robolectric.buildService(PreferencesService.class).create().startCommand(0, 1);
		idle();
		// unpaid: the licensed-only settings are reset
		assertFalse(Settings.getPreferences(app).contains("column_count"));
		assertFalse(Settings.getPreferences(app).contains("icon_pack"));
		// removeStickyEvent returns the event it removes. The check posted one whose loaded flag
		// is false, and removing it leaves the bus empty for the second start.
		assertFalse(EventBus.getDefault().removeStickyEvent(InventoryLoadedEvent.class).getLoaded());

		// started again the same day: no check
		Settings.putInt(app, "column_count", defColumns + 1);
		Robolectric.buildService(PreferencesService.class).create().startCommand(0, 1);
		idle();
		// The column count set again survives and no new InventoryLoadedEvent appears, showing
		// that the second start ran no check.
		assertEquals(defColumns + 1, Settings.getInt(app, "column_count", 0));
		assertNull(EventBus.getDefault().getStickyEvent(InventoryLoadedEvent.class));
	}
}
