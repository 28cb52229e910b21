/*
 * Robolectric tests of the home-screen widget. setUp clears static caches and flushes
 * GridItemCache. The helpers install packages with an icon and an optional launcher activity, save
 * UsageEvent records, and create widgets through the shadow AppWidgetManager. They read the grid
 * by running MruWidgetService's factory and pulling each cell's click fill-in intent out of
 * RemoteViews' private action list by reflection. The tests cover the layout chosen from column
 * count and alignment, which apps the grid shows and in what order, the grid's capacity,
 * blank-cell padding in a reversed layout, cache eviction by bitmap bytes, and ints stored as
 * strings.
 */
package day.cloudy.apps.mru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViewsService;

import day.cloudy.apps.mru.models.Blacklist;
import day.cloudy.apps.mru.models.UsageEvent;
import day.cloudy.apps.mru.preferences.Settings;
import day.cloudy.apps.mru.utils.WidgetUtils;
import day.cloudy.apps.mru.widget.GridItem;
import day.cloudy.apps.mru.widget.GridItemCache;
import day.cloudy.apps.mru.widget.MruWidgetProvider;
import day.cloudy.apps.mru.widget.MruWidgetService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * The home-screen widget, its layout and the grid its RemoteViews service fills; and
 * preferences.Settings reading ints stored as text.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// process-wide caches outlive the per-test Application
		ReflectionHelpers.setStaticField(WidgetUtils.class, "appWidgetManager", null);
		// Fully qualified, since the imported Settings is preferences.Settings; this is the
		// settings.Settings class, whose cached preferences would otherwise point at an earlier
		// test's Application.
		ReflectionHelpers.setStaticField(day.cloudy.apps.mru.settings.Settings.class, "preferences", null);
		// Without this flush, items left by an earlier test would count against the cache's size
		// and could answer get.
		GridItemCache.flush(app);
	}

	/** Installs a package; a launchable one gets a launcher activity. */
	static void install(Context context, String packageName, boolean launchable) {
		ShadowPackageManager pm = shadowOf(context.getPackageManager());
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		pm.installPackage(info);
		// A 48 x 48 ARGB_8888 bitmap as the app icon, so building a GridItem for the package has
		// an icon to load.
		pm.setApplicationIcon(packageName, new BitmapDrawable(context.getResources(),
				Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)));
		// A non-launchable package, such as com.gone below, is installed but has no activity, so
		// it can have usage records without qualifying for the grid.
		if (launchable) {
			ComponentName component = new ComponentName(packageName, packageName + ".Main");
			pm.addActivityIfNotPresent(component);
			// ACTION_MAIN with CATEGORY_LAUNCHER is the filter that launcher-activity queries
			// match.
			IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
			filter.addCategory(Intent.CATEGORY_LAUNCHER);
			pm.addIntentFilterForActivity(component, filter);
		}
	}

	static void use(String packageName, long time, int launchCount) {
		// One saved record per call; the time and launch count given here are what the recent and
		// by-count orders sort on.
		UsageEvent event = new UsageEvent(packageName);
		event.setTimeStamp(time);
		event.setLaunchCount(launchCount);
		event.save();
	}

	static void idle() {
		// Runs the tasks posted to the main looper, such as the work triggered by broadcastUpdate.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int createWidget() {
		// The layout given here is only the starting one; the first test shows that the provider's
		// update replaces it according to the settings.
		return shadowOf(AppWidgetManager.getInstance(app)).createWidget(MruWidgetProvider.class,
				R.layout.widget_layout_four_column_centered);
	}

	private View widgetView(int widgetId) {
		return shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId);
	}

	/**
	 * The grid as the widget's RemoteViews service fills it (Robolectric's widget host does not
	 * mark grid items as collection items, so their taps cannot be sent there): for each cell the
	 * package its tap fill-in intent launches ("-" for a blank cell).
	 */
	private List<String> grid() {
		List<String> launched = new ArrayList<>();
		for (Intent fillIn : fillIns())
			launched.add(fillIn == null ? "-" : fillIn.getPackage());
		return launched;
	}

	private List<Intent> fillIns() {
		// Each call builds a new service and factory; onCreate and onDataSetChanged then load the
		// cells from the current settings and records, so the tests need no idle between a
		// settings change and grid().
		RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(MruWidgetService.class).create().get()
				.onGetViewFactory(new Intent(app, MruWidgetService.class));
		factory.onCreate();
		factory.onDataSetChanged(); // the host calls it on connecting and after each refreshAll
		List<Intent> fillIns = new ArrayList<>();
		for (int i = 0; i < factory.getCount(); i++) {
			Intent fillIn = null;
			// mActions, SetOnClickResponse, mResponse and mFillIntent are framework-internal names
			// read by reflection; if a cell had several click actions, the last one would win.
			for (Object action : (List<?>) ReflectionHelpers.getField(factory.getViewAt(i), "mActions")) {
				if (action.getClass().getSimpleName().equals("SetOnClickResponse"))
					fillIn = ReflectionHelpers.getField(ReflectionHelpers.getField(action, "mResponse"), "mFillIntent");
			}
			fillIns.add(fillIn);
		}
		return fillIns;
	}

	@Test
	public void widgetLayoutFollowsColumnCountAndAlignment() {
		// Three columns and alignment 2 give three_column_bottom, and alignment 0 later gives
		// nine_column_top.
		Settings.putInt(app, "column_count", 3);
		Settings.putInt(app, "widget_alignment", 2);
		Settings.putInt(app, "background_color", 0x80ff0000);
		int widgetId = createWidget();
		assertEquals(R.layout.widget_layout_three_column_bottom, widgetView(widgetId).getSourceLayoutResId());
		ImageView background = widgetView(widgetId).findViewById(R.id.widget_background);
		// Only the alpha byte of the background colour, 0x80 from 0x80ff0000, reaches the
		// ImageView as image alpha.
		assertEquals(0x80, background.getImageAlpha());

		Settings.putInt(app, "column_count", 9);
		Settings.putInt(app, "widget_alignment", 0);
		// The broadcast is delivered through the main looper, hence the idle before reading the
		// view again.
		MruWidgetProvider.broadcastUpdate(app);
		idle();
		assertEquals(R.layout.widget_layout_nine_column_top, widgetView(widgetId).getSourceLayoutResId());
	}

	@Test
	public void gridShowsLaunchableRecentAppsInSortOrderAndTapLaunchesThem() throws Exception {
		for (String p : Arrays.asList("com.a", "com.b", "com.c", "com.d")) install(app, p, true);
		install(app, "com.gone", false);
		use("com.a", 4000, 1);
		use("com.b", 3000, 5);
		use("com.gone", 2500, 9);
		use("com.c", 2000, 3);
		use("com.d", 1000, 2);
		// The most recent record of all, at 5000, which shows that time alone does not admit a
		// package.
		use(app.getPackageName(), 5000, 9); // the app itself is always left out
		new Blacklist("com.c").save();
		Settings.putInt(app, "column_count", 4);
		Settings.putInt(app, "row_count", 1);

		// By time: a 4000, b 3000, com.gone 2500 (not launchable), c 2000 (blacklisted), d 1000,
		// which leaves a, b, d.
		assertEquals(Arrays.asList("com.a", "com.b", "com.d"), grid());

		// by launch count
		Settings.putInt(app, "app_mode", 1);
		// Counts: b 5, d 2, a 1; com.gone's 9 and c's 3 are still excluded.
		assertEquals(Arrays.asList("com.b", "com.d", "com.a"), grid());

		// capacity is columns x rows
		Settings.putInt(app, "column_count", 2);
		// Two columns by one row leaves room for only the first two.
		assertEquals(Arrays.asList("com.b", "com.d"), grid());

		// a whitelist shows only the listed apps
		new Blacklist("com.a").save();
		Settings.putBoolean(app, "whitelist", true);
		// The list now holds c and a; in whitelist mode only those show, by count c 3 then a 1.
		assertEquals(Arrays.asList("com.c", "com.a"), grid());

		// a tap sends the widget's template with the cell's intent filled in: the launcher activity
		// it names opens, even where the app has a second one
		ComponentName second = new ComponentName("com.a", "com.a.Second");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(second);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(second, launcher);
		// Creating a widget registers its tap template PendingIntent, which the getActivity call
		// below looks up.
		createWidget();
		// Index 1 is com.a's cell in the whitelist grid above.
		Intent fillIn = fillIns().get(1);
		// FLAG_NO_CREATE returns an existing PendingIntent whose intent equals an empty Intent
		// under request code 0, or null if there is none; FLAG_MUTABLE lets send merge the cell's
		// fill-in into it.
		PendingIntent.getActivity(app, 0, new Intent(), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE)
				.send(app, 0, fillIn);
		Intent sent = shadowOf(app).getNextStartedActivity();
		assertEquals("com.a", sent.getComponent().getPackageName());
		// The started component is the one the fill-in names, not com.a.Second.
		assertEquals(fillIn.getComponent(), sent.getComponent());
	}

	@Test
	public void reversedGridLayoutPadsTheShortRowWithABlankCell() {
		for (String p : Arrays.asList("com.a", "com.b", "com.c", "com.d", "com.e")) install(app, p, true);
		long time = 5000;
		// Times count down from 5000, so the recent order is a, b, c, d, e.
		for (String p : Arrays.asList("com.a", "com.b", "com.c", "com.d", "com.e")) use(p, time--, 1);
		Settings.putInt(app, "column_count", 3);
		Settings.putInt(app, "row_count", 2);
		Settings.putInt(app, "grid_layout", 3);

		// Six cells for five apps: the order is reversed and the full row c, b, a goes at the
		// bottom, leaving the top row as e, d and a blank.
		assertEquals(Arrays.asList("com.e", "com.d", "-", "com.c", "com.b", "com.a"), grid());
	}

	@Test
	public void gridItemCacheHoldsItsSizeInMegabytesOfBitmaps() {
		install(app, "com.a", true);
		GridItem item = new GridItem.Builder(app).setPackageName("com.a").build();
		// a 384 x 384 icon takes 576 KiB: the default 4 MiB holds fewer than eight items
		for (int i = 0; i < 8; i++) GridItemCache.put(app, "key" + i, item);
		assertNull(GridItemCache.get(app, "key0"));
		assertEquals(item, GridItemCache.get(app, "key7"));
	}

	@Test
	public void intStoredAsTextIsParsedAndTextThatIsNoNumberGivesTheDefault() {
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("column_count", "5").putString("row_count", "five").commit();
		assertEquals(5, Settings.getInt(app, "column_count", 4));
		// "five" is not a number, so the default passed in, 2, comes back.
		assertEquals(2, Settings.getInt(app, "row_count", 2));
	}
}
