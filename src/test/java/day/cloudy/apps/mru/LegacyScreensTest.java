/*
 * Opens the stats, blacklist and user-icon activities under Robolectric and drives them as a user
 * would: switching pager tabs, tapping rows, choosing menu items and confirming dialogs. Usage
 * stats, usage events, launcher apps and permission states are fed through Robolectric shadows
 * beforehand. AsyncTasks run in place, so the lists are filled once the main looper is drained
 * with idle. The package-level helpers for launcher apps, usage access and idling are also
 * imported by LegacyHandlersTest.
 */
package day.cloudy.apps.mru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import day.cloudy.apps.mru.activities.BlacklistActivity;
import day.cloudy.apps.mru.activities.StatsActivity;
import day.cloudy.apps.mru.activities.UserIconsActivity;
import day.cloudy.apps.mru.dialogs.SimpleDialogFragment;
import day.cloudy.apps.mru.models.Blacklist;
import day.cloudy.apps.mru.models.Icon;
import day.cloudy.apps.mru.models.IconHelper;
import day.cloudy.apps.mru.utils.IconUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.DateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;

/**
 * The older screens, started by explicit intent.
 */
@RunWith(RobolectricTestRunner.class)
public class LegacyScreensTest {
	/**
	 * Fake package names, also imported by LegacyHandlersTest.
	 */
	static final String ALPHA = "com.example.alpha";
	static final String BETA = "com.example.beta";

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// the screens load their lists in AsyncTasks: run them in place
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/**
	 * Registers an activity named "<package>.Main" with a MAIN/LAUNCHER filter, so queries for
	 * launcher activities return the package. addActivityIfNotPresent keeps a repeated call from
	 * adding the activity twice.
	 */
	static void addLauncherApp(Context context, String packageName) throws Exception {
		ShadowPackageManager pm = shadowOf(context.getPackageManager());
		ComponentName component = new ComponentName(packageName, packageName + ".Main");
		pm.addActivityIfNotPresent(component);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(component, filter);
	}

	/**
	 * Sets the GET_USAGE_STATS app-op for this app's uid and package to the given mode. The tests
	 * pass MODE_ALLOWED or MODE_IGNORED.
	 */
	static void setUsageAccess(Context context, int mode) {
		AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
		shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName(), mode);
	}

	/**
	 * Runs everything queued on the main looper, which Robolectric's paused looper holds until
	 * asked.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Selects a pager page and idles so the adapter creates its fragment. It then finds the
	 * fragment by the "android:switcher:<pager id>:<position>" tag that FragmentPagerAdapter gives
	 * its pages; a missing fragment or view ends in a NullPointerException.
	 */
	private static ListView tab(StatsActivity activity, ViewPager pager, int position) {
		pager.setCurrentItem(position);
		idle();
		Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + position);
		return fragment.getView().findViewById(android.R.id.list);
	}

	/**
	 * Builds a fresh row view, with no view to recycle, and joins its two text lines with a space,
	 * such as a package name and its formatted value.
	 */
	private static String detail(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(android.R.id.text1)).getText() + " "
				+ ((TextView) row.findViewById(android.R.id.text2)).getText();
	}

	/**
	 * Asserts that the newest dialog is open, presses its positive button, and idles so work
	 * posted by the click finishes before the caller checks.
	 */
	private static void latestDialogOk() {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void statsTabsListUsageAndRowOpensAppSettings() {
		setUsageAccess(app, AppOpsManager.MODE_ALLOWED);
		long now = System.currentTimeMillis();
		ShadowUsageStatsManager usm = shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE));
		// alpha shows up in two daily buckets: its foreground times add up
		usm.addUsageStats(UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
				.setPackageName(ALPHA).setFirstTimeStamp(now - 20 * 3600_000L).setLastTimeStamp(now - 12 * 3600_000L)
				.setLastTimeUsed(now - 13 * 3600_000L).setTotalTimeInForeground(30 * 24 * 3600_000L + 3600_000L).build());
		// ALPHA's second bucket was last used at now-2h, later than the first bucket's now-13h, so
		// the last-used tab shows now-2h. Its 61,000 ms adds to the first bucket's total.
		usm.addUsageStats(UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
				.setPackageName(ALPHA).setFirstTimeStamp(now - 11 * 3600_000L).setLastTimeStamp(now - 1000)
				.setLastTimeUsed(now - 2 * 3600_000L).setTotalTimeInForeground(61_000L).build());
		usm.addUsageStats(UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
				.setPackageName(BETA).setFirstTimeStamp(now - 11 * 3600_000L).setLastTimeStamp(now - 1000)
				.setLastTimeUsed(now - 60_000L).setTotalTimeInForeground(5_000L).build());
		// ALPHA comes to the front twice and BETA once. The background event in between does not
		// count, which gives the 2 and 1 of the third tab.
		usm.addEvent(ALPHA, now - 3000, UsageEvents.Event.MOVE_TO_FOREGROUND);
		usm.addEvent(BETA, now - 2000, UsageEvents.Event.MOVE_TO_FOREGROUND);
		usm.addEvent(ALPHA, now - 1500, UsageEvents.Event.MOVE_TO_BACKGROUND);
		usm.addEvent(ALPHA, now - 1000, UsageEvents.Event.MOVE_TO_FOREGROUND);

		StatsActivity activity = Robolectric.buildActivity(StatsActivity.class).setup().get();
		ViewPager pager = activity.findViewById(R.id.pager);
		// Three tabs: last used, time in front and moved to front.
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(app.getString(R.string.last_time_used), pager.getAdapter().getPageTitle(0));

		DateFormat dateFormat = DateFormat.getDateTimeInstance();
		ListView lastUsed = tab(activity, pager, 0);
		assertEquals(2, lastUsed.getCount());
		// Most recent use comes first: BETA at now-60s before ALPHA at now-2h, each formatted with
		// the default date-time format.
		assertEquals(BETA + " " + dateFormat.format(new Date(now - 60_000L)), detail(lastUsed, 0));
		assertEquals(ALPHA + " " + dateFormat.format(new Date(now - 2 * 3600_000L)), detail(lastUsed, 1));

		ListView timeInFront = tab(activity, pager, 1);
		assertEquals(2, timeInFront.getCount());
		// a total past 2^31 ms (24.8 days) is shown whole
		assertEquals(ALPHA + " 30 Days 1 Hours 1 Minutes 1 Seconds", detail(timeInFront, 0));
		// BETA's 5,000 ms shows only its seconds, so units that are zero are left out.
		assertEquals(BETA + " 5 Seconds", detail(timeInFront, 1));

		ListView movedToFront = tab(activity, pager, 2);
		assertEquals(2, movedToFront.getCount());
		assertEquals(ALPHA + " 2", detail(movedToFront, 0));
		assertEquals(BETA + " 1", detail(movedToFront, 1));

		// Tapping position 1 (BETA) is expected to open the system app-details screen for that
		// package.
		movedToFront.performItemClick(null, 1, 1);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
		assertEquals("package:" + BETA, started.getDataString());
	}

	/**
	 * With usage access ignored, the activity shows the unavailable toast and is already finishing
	 * when setup returns.
	 */
	@Test
	public void statsWithoutUsageAccessSaysUnavailableAndFinishes() {
		setUsageAccess(app, AppOpsManager.MODE_IGNORED);
		StatsActivity activity = Robolectric.buildActivity(StatsActivity.class).setup().get();
		assertTrue(activity.isFinishing());
		assertEquals(app.getString(R.string.unavailable), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * The two launcher apps appear as two rows, ALPHA at position 0 and BETA at position 1.
	 */
	@Test
	public void blacklistTogglesResetsAndBacksUp() throws Exception {
		addLauncherApp(app, ALPHA);
		addLauncherApp(app, BETA);
		BlacklistActivity activity = Robolectric.buildActivity(BlacklistActivity.class).setup().get();
		ListView list = activity.findViewById(android.R.id.list);
		assertEquals(2, list.getCount());

		// Each tap toggles that app's blacklist entry.
		list.performItemClick(null, 0, 0);
		list.performItemClick(null, 1, 1);
		assertTrue(Blacklist.contains(ALPHA));
		assertTrue(Blacklist.contains(BETA));
		// a second tap takes the app off again
		list.performItemClick(null, 0, 0);
		assertFalse(Blacklist.contains(ALPHA));
		// Toggling ALPHA off deletes its entry, so only BETA's row remains.
		assertEquals(1, Blacklist.count(Blacklist.class));

		// reset asks first, then clears
		shadowOf(activity).clickMenuItem(R.id.reset_blacklist);
		idle();
		// Choosing reset alone changes nothing; the entry stays until the dialog is confirmed.
		assertEquals(1, Blacklist.count(Blacklist.class));
		latestDialogOk();
		assertEquals(0, Blacklist.count(Blacklist.class));

		// backup with the permission granted writes the file
		new Blacklist(BETA).save();
		// External storage must read as mounted for the backup to be written.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		shadowOf(activity).clickMenuItem(R.id.backup);
		idle();
		// The backup goes to bl.bak in a folder named after the app on external storage. Its
		// trimmed content is the single blacklisted package.
		File backup = new File(new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_name)), "bl.bak");
		assertEquals(BETA, new String(Files.readAllBytes(backup.toPath()), StandardCharsets.UTF_8).trim());
	}

	/**
	 * A back press on the dialog shown by this SimpleDialogFragment must leave the dialog open.
	 */
	@Test
	public void nonCancelableDialogIgnoresBack() {
		BlacklistActivity activity = Robolectric.buildActivity(BlacklistActivity.class).setup().get();
		SimpleDialogFragment.newInstance(false, "Title", "Message", null, false)
				.show(activity.getSupportFragmentManager(), SimpleDialogFragment.TAG);
		idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.onBackPressed();
		idle();
		assertTrue(dialog.isShowing());
	}

	/**
	 * With the storage permission denied, the backup requests it. Answering that request with
	 * PERMISSION_DENIED must show the permission_denied text in a Snackbar.
	 */
	@Test
	public void blacklistBackupWithPermissionDeniedReportsIt() {
		BlacklistActivity activity = Robolectric.buildActivity(BlacklistActivity.class).setup().get();
		shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		shadowOf(activity).clickMenuItem(R.id.backup);
		idle();
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
		// The result is delivered by hand, with the request's own code and permissions, because
		// Robolectric records requests but does not answer them.
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[]{PackageManager.PERMISSION_DENIED});
		idle();
		TextView message = activity.findViewById(com.google.android.material.R.id.snackbar_text);
		assertEquals(app.getString(R.string.permission_denied), message.getText().toString());
	}

	/**
	 * Scans the row views attached to the RecyclerView for the one whose second text line equals
	 * the package, and returns that row's close button. Only rows that are laid out are found, and
	 * no match fails the test.
	 */
	private static View clearButton(RecyclerView list, String packageName) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (packageName.contentEquals(((TextView) row.findViewById(android.R.id.text2)).getText()))
				return row.findViewById(android.R.id.closeButton);
		}
		throw new AssertionError("no row for " + packageName);
	}

	/**
	 * Both apps get a stored icon, so each row starts with a visible clear button.
	 */
	@Test
	public void userIconsClearOneAndClearAll() throws Exception {
		addLauncherApp(app, ALPHA);
		addLauncherApp(app, BETA);
		// A 1-by-1 bitmap converted by IconUtils.toString serves as the stored icon data.
		String png = IconUtils.toString(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		new Icon(ALPHA, png, "Alpha").save();
		new Icon(BETA, png, "Beta").save();

		UserIconsActivity activity = Robolectric.buildActivity(UserIconsActivity.class).setup().get();
		idle();
		RecyclerView list = activity.findViewById(R.id.list);
		assertEquals(2, list.getAdapter().getItemCount());
		assertEquals(View.VISIBLE, clearButton(list, ALPHA).getVisibility());
		assertEquals(View.VISIBLE, clearButton(list, BETA).getVisibility());

		// Clearing one icon deletes only ALPHA's record and hides that row's button; BETA keeps
		// both.
		clearButton(list, ALPHA).performClick();
		idle();
		assertNull(IconHelper.findByPackageName(ALPHA));
		assertNotNull(IconHelper.findByPackageName(BETA));
		assertEquals(View.GONE, clearButton(list, ALPHA).getVisibility());
		assertEquals(View.VISIBLE, clearButton(list, BETA).getVisibility());

		// Clear-all asks first: the count stays 1 until the dialog is confirmed.
		shadowOf(activity).clickMenuItem(R.id.action_clear);
		idle();
		assertEquals(1, Icon.count(Icon.class));
		latestDialogOk();
		assertEquals(0, Icon.count(Icon.class));
	}
}
