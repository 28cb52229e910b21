/*
 * Exercises the usage-tracking accessibility service, the notification of recent-app shortcuts,
 * the package-removal, badge and pin receivers, and the migration of an older SQLite database into
 * the Sugar tables. Apps and their usage rows come from WidgetTest's install and use helpers.
 * Setting changes and saved rows are followed by idle so that observers on the main looper react
 * before the checks. Shortcuts are read back by inflating the notification's RemoteViews and
 * clicking each child. runRequestedStart replays a NotificationService start that a receiver or
 * poll requested, and is shared with other tests.
 */
package day.cloudy.apps.mru;

import static day.cloudy.apps.mru.WidgetTest.idle;
import static day.cloudy.apps.mru.WidgetTest.install;
import static day.cloudy.apps.mru.WidgetTest.use;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.FrameLayout;

import com.orm.SugarRecord;

import day.cloudy.apps.mru.models.BadgeHelper;
import day.cloudy.apps.mru.models.Blacklist;
import day.cloudy.apps.mru.models.UsageEvent;
import day.cloudy.apps.mru.preferences.Settings;
import day.cloudy.apps.mru.receivers.PackageUpdateReceiver;
import day.cloudy.apps.mru.services.DatabaseMigrateService;
import day.cloudy.apps.mru.services.ForegroundApplicationService;
import day.cloudy.apps.mru.services.NotificationService;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

/**
 * Usage tracking, the shortcut notification, the package, badge and pin receivers and
 * the migration of the old databases.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Like the other row helper, but returns null when the package has no usage row, so tests can
	 * assert that none was written.
	 */
	private static UsageEvent row(String packageName) {
		List<UsageEvent> rows = UsageEvent.find(UsageEvent.class, UsageEvent.COLUMN_PACKAGE_NAME + " = ?", packageName);
		return rows.isEmpty() ? null : rows.get(0);
	}

	/**
	 * Builds a window-state-changed event for the package, with a class named "<package>.Main",
	 * the event type passed to ForegroundApplicationService.
	 */
	private static AccessibilityEvent windowEvent(String packageName) {
		AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
		event.setPackageName(packageName);
		event.setClassName(packageName + ".Main");
		return event;
	}

	/**
	 * com.gone is installed with the last install argument false. The test expects its events, and
	 * an empty package name, to write nothing.
	 */
	@Test
	public void windowEventsOfLaunchableAppsAreCountedOncePerSwitch() {
		install(app, "com.a", true);
		install(app, "com.b", true);
		install(app, "com.gone", false);
		ForegroundApplicationService service = Robolectric.buildService(ForegroundApplicationService.class).create().get();

		long start = System.currentTimeMillis();
		// Two events in a row for the same package count as one launch, because the second is no
		// switch.
		service.onAccessibilityEvent(windowEvent("com.a"));
		service.onAccessibilityEvent(windowEvent("com.a"));
		assertEquals(1, row("com.a").getLaunchCount());
		assertTrue(row("com.a").getTimeStamp() >= start);

		service.onAccessibilityEvent(windowEvent("com.b"));
		// Moving the clock a minute on makes com.a's new timestamp strictly later than com.b's.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis() + 60_000);
		service.onAccessibilityEvent(windowEvent("com.a"));
		assertEquals(1, row("com.b").getLaunchCount());
		assertEquals(2, row("com.a").getLaunchCount());
		assertTrue(row("com.a").getTimeStamp() > row("com.b").getTimeStamp());

		service.onAccessibilityEvent(windowEvent("com.gone"));
		service.onAccessibilityEvent(windowEvent(""));
		assertNull(row("com.gone"));
		// Only com.a and com.b got rows.
		assertEquals(2, UsageEvent.count(UsageEvent.class));
	}

	/** Taps each shortcut of the foreground notification and collects the launched packages. */
	private List<String> shortcuts(Notification notification) {
		// Inflates the RemoteViews into a throwaway parent; each direct child is one shortcut. A
		// click is expected to start an activity, whose package is recorded in order. A child that
		// starts nothing would make getNextStartedActivity return null and end in a
		// NullPointerException.
		ViewGroup content = (ViewGroup) notification.contentView.apply(app, new FrameLayout(app));
		List<String> launched = new ArrayList<>();
		for (int i = 0; i < content.getChildCount(); i++) {
			content.getChildAt(i).performClick();
			launched.add(shadowOf(app).getNextStartedActivity().getPackage());
		}
		return launched;
	}

	/**
	 * Trace: com.gone is the most recent but is not launchable, so with a count of 2 the shortcuts
	 * are com.a (3000) and then com.b (2000), newest first.
	 */
	@Test
	public void notificationShowsRecentLaunchableAppsUpToTheCountAndStopsWhenSwitchedOff() {
		for (String p : Arrays.asList("com.a", "com.b", "com.c")) install(app, p, true);
		install(app, "com.gone", false);
		use("com.gone", 4000, 1);
		use("com.a", 3000, 1);
		use("com.b", 2000, 1);
		use("com.c", 1000, 1);
		Settings.putBoolean(app, "show_notification", true);
		Settings.putInt(app, "notification_icon_count", 2);

		NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
		// The static isRunning flag is expected to be true right after create.
		assertTrue(NotificationService.isRunning);
		assertEquals(Arrays.asList("com.a", "com.b"), shortcuts(shadowOf(service).getLastForegroundNotification()));

		// a new launch moves its app to the front
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis() + 60_000);
		// Raising com.c's timestamp to 5000 makes it the newest. After idle, the notification read
		// back under id 13579 lists com.c, then com.a.
		UsageEvent c = row("com.c");
		c.setTimeStamp(5000);
		c.save();
		idle();
		assertEquals(Arrays.asList("com.c", "com.a"), shortcuts(shadowOf(app.getSystemService(android.app.NotificationManager.class))
				.getNotification(13579)));

		// Switching the setting off is expected to end the foreground state and stop the service,
		// with no further start.
		Settings.putBoolean(app, "show_notification", false);
		idle();
		assertTrue(shadowOf(service).isForegroundStopped());
		assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	/**
	 * The app icon is made immutable by copying with isMutable false. The icon pack is chosen for
	 * the notification, and the shortcut for com.a must still appear.
	 */
	@Test
	public void overlayOnlyIconPackKeepsTheShortcutOfAnAppWithAnImmutableIcon() throws Exception {
		install(app, "com.a", true);
		// decoded app icons are immutable
		Bitmap appIcon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, false);
		shadowOf(app.getPackageManager()).setApplicationIcon("com.a", new BitmapDrawable(app.getResources(), appIcon));
		// The pack's XML names only an iconupon overlay image and no icons for single apps.
		UserIconsTest.installIconPack(app, "<iconupon img1=\"android:drawable/ic_menu_add\"/>");
		use("com.a", 1000, 1);
		Settings.putString(app, "icon_pack", UserIconsTest.PACK);
		Settings.putBoolean(app, "notification_uses_icon_pack", true);
		Settings.putBoolean(app, "show_notification", true);

		NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
		assertEquals(Arrays.asList("com.a"), shortcuts(shadowOf(service).getLastForegroundNotification()));
	}

	/**
	 * Only the setting naming the removed package is cleared: removing com.pack clears icon_pack
	 * and leaves label_font.
	 */
	@Test
	public void removingThePackageOfTheIconPackOrFontClearsThatSetting() {
		Settings.putString(app, "icon_pack", "com.pack");
		Settings.putString(app, "label_font", "com.font");

		// Robolectric registers manifest receivers without their data scheme: the receiver is called
		PackageUpdateReceiver receiver = new PackageUpdateReceiver();
		// an update removes the old version with EXTRA_REPLACING: the pack stays chosen
		receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.pack"))
				.putExtra(Intent.EXTRA_REPLACING, true));
		assertEquals("com.pack", Settings.getString(app, "icon_pack", null));
		// A removal without EXTRA_REPLACING clears the icon-pack choice.
		receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.pack")));
		assertNull(Settings.getString(app, "icon_pack", null));
		assertEquals("com.font", Settings.getString(app, "label_font", null));

		receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.font")));
		assertNull(Settings.getString(app, "label_font", null));

		// the notification switched off: the start the receiver sends posts none and stops the service
		NotificationService service = runRequestedStart(app, null).get();
		assertNull(shadowOf(service).getLastForegroundNotification());
		assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(13579));
		assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

		// switched on: the notification is rebuilt without the removed app
		shadowOf(app).clearStartedServices();
		install(app, "com.a", true);
		install(app, "com.b", true);
		use("com.a", 2000, 1);
		use("com.b", 1000, 1);
		Settings.putBoolean(app, "show_notification", true);
		ServiceController<NotificationService> running = Robolectric.buildService(NotificationService.class).create();
		assertEquals(Arrays.asList("com.a", "com.b"), shortcuts(shadowOf(running.get()).getLastForegroundNotification()));
		// The package is removed from the package manager before the broadcast, so the rebuilt
		// notification cannot find com.b.
		shadowOf(app.getPackageManager()).removePackage("com.b");
		receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.b")));
		// The start is replayed on the running controller, so the same service reposts the
		// notification.
		runRequestedStart(app, running);
		assertEquals(Arrays.asList("com.a"), shortcuts(shadowOf(app.getSystemService(NotificationManager.class))
				.getNotification(13579)));
	}

	/** Runs the NotificationService start just requested, on the running service or on a new one. */
	static ServiceController<NotificationService> runRequestedStart(Application app, ServiceController<NotificationService> running) {
		// Reads the oldest recorded service start not yet consumed, and fails unless it targets
		// NotificationService.
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(NotificationService.class.getName(), start.getComponent().getClassName());
		// When running is null, a new service is built from the requested intent. Either way,
		// onStartCommand runs with flags 0 and start id 1, and the controller is returned.
		return (running != null ? running : Robolectric.buildService(NotificationService.class, start).create()).startCommand(0, 1);
	}

	/**
	 * Five launcher badge formats, each with its own action and extra names, are expected to store
	 * one count per package.
	 */
	@Test
	public void eachLauncherBadgeBroadcastStoresItsCount() {
		app.sendBroadcast(new Intent("android.intent.action.BADGE_COUNT_UPDATE")
				.putExtra("badge_count_package_name", "com.a").putExtra("badge_count", 1));
		app.sendBroadcast(new Intent("com.anddoes.launcher.COUNTER_CHANGED").putExtra("package", "com.b").putExtra("count", 2));
		app.sendBroadcast(new Intent("org.adw.launcher.counter.SEND").putExtra("PNAME", "com.c").putExtra("COUNT", 3));
		app.sendBroadcast(new Intent("com.htc.launcher.action.UPDATE_SHORTCUT").putExtra("packagename", "com.d").putExtra("count", 4));
		app.sendBroadcast(new Intent("com.majeur.launcher.intent.action.UPDATE_BADGE")
				.putExtra("com.majeur.launcher.intent.extra.BADGE_PACKAGE", "com.e")
				.putExtra("com.majeur.launcher.intent.extra.BADGE_COUNT", 5));
		// a second count replaces the first; a broadcast without a package is dropped
		app.sendBroadcast(new Intent("com.anddoes.launcher.COUNTER_CHANGED").putExtra("package", "com.a").putExtra("count", 7));
		// This broadcast carries a count but no package extra.
		app.sendBroadcast(new Intent("com.anddoes.launcher.COUNTER_CHANGED").putExtra("count", 9));
		idle();

		assertEquals(7, BadgeHelper.getCountForPackage("com.a"));
		assertEquals(2, BadgeHelper.getCountForPackage("com.b"));
		assertEquals(3, BadgeHelper.getCountForPackage("com.c"));
		assertEquals(4, BadgeHelper.getCountForPackage("com.d"));
		assertEquals(5, BadgeHelper.getCountForPackage("com.e"));
		// Five rows for five packages: the second com.a count overwrote the first instead of
		// adding a row.
		assertEquals(5, SugarRecord.count(day.cloudy.apps.mru.models.Badge.class));
	}

	@Test
	public void pinnedWidgetIdIsLogged() {
		// The log is cleared so that only this broadcast's output is searched.
		ShadowLog.clear();
		app.sendBroadcast(new Intent(app, day.cloudy.apps.mru.receivers.RequestPinAppWidgetReceiver.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 42));
		idle();
		boolean logged = false;
		// ORs over every log line, so any one line containing the text passes.
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
			logged |= item.msg.contains("appwidget id = [42]");
		assertTrue(logged);
	}

	/**
	 * Builds the old schema by hand: table mru with packageName, lastTimeUsed and launchCount, and
	 * table ignore with packageName.
	 */
	@Test
	public void oldMruDatabaseIsCopiedIntoSugarTablesAndDeleted() throws Exception {
		File dbFile = app.getDatabasePath("mru.db");
		dbFile.getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
		db.execSQL("CREATE TABLE mru (_id INTEGER PRIMARY KEY, packageName TEXT, lastTimeUsed INTEGER, launchCount INTEGER)");
		db.execSQL("CREATE TABLE ignore (_id INTEGER PRIMARY KEY, packageName TEXT)");
		db.execSQL("INSERT INTO mru (packageName, lastTimeUsed, launchCount) VALUES ('com.a', 1000, 3), ('com.b', 2000, 4)");
		db.execSQL("INSERT INTO ignore (packageName) VALUES ('com.x'), ('com.y')");
		db.close();

		DatabaseMigrateService service = Robolectric.buildService(DatabaseMigrateService.class).create().get();
		// onHandleWork is not public, so it is invoked by reflection on a created service with an
		// empty intent, which runs the migration synchronously.
		Method onHandleWork = DatabaseMigrateService.class.getDeclaredMethod("onHandleWork", Intent.class);
		onHandleWork.setAccessible(true);
		onHandleWork.invoke(service, new Intent());

		// lastTimeUsed becomes the row timestamp and launchCount the launch count. Each ignore
		// entry becomes a blacklist entry, and the old database file is deleted afterwards.
		assertEquals(1000, row("com.a").getTimeStamp());
		assertEquals(3, row("com.a").getLaunchCount());
		assertEquals(2000, row("com.b").getTimeStamp());
		assertEquals(4, row("com.b").getLaunchCount());
		assertTrue(Blacklist.contains("com.x"));
		assertTrue(Blacklist.contains("com.y"));
		assertEquals(2, Blacklist.count(Blacklist.class));
		assertFalse(dbFile.exists());
	}
}
