/*
 * Exercises the app's entry flow under Robolectric: LauncherActivity routing, the intro slides,
 * the main screen's tabs, menu and unpaid state, and the widget preview's grid and pin action.
 * Setup clears the sticky EventBus events and the grid item cache, which both outlive a single
 * test, and makes AsyncTask bodies run on the calling thread. Routing is checked through the
 * activity that each start records, and the accessibility service is made to look enabled through
 * the shadow AccessibilityManager. The preview tests store usage and blacklist rows, then read
 * back the package order the grid adapter holds.
 */
package day.cloudy.apps.mru;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import day.cloudy.apps.mru.activities.IntroActivity;
import day.cloudy.apps.mru.activities.LauncherActivity;
import day.cloudy.apps.mru.activities.ScrollingActivity;
import day.cloudy.apps.mru.activities.WidgetPreviewActivity;
import day.cloudy.apps.mru.models.Blacklist;
import day.cloudy.apps.mru.models.UsageEvent;
import day.cloudy.apps.mru.preferences.Settings;
import day.cloudy.apps.mru.receivers.RequestPinAppWidgetReceiver;
import day.cloudy.apps.mru.services.ForegroundApplicationService;
import day.cloudy.apps.mru.utils.AdHelper;
import day.cloudy.apps.mru.widget.GridItem;
import day.cloudy.apps.mru.widget.GridItemCache;
import day.cloudy.apps.mru.widget.MruWidgetProvider;

import de.cketti.library.changelog.ChangeLog;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start, the intro, the main screen, its menu and the widget preview.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * The current test's Application, used for preferences, the package manager and system
     * services.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // the bus and the item cache live as long as the process, across tests
        EventBus.getDefault().removeAllStickyEvents();
        GridItemCache.flush(app);
        // background tasks run at once, their results come through the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    // ---------- start

    private Intent launch() {
        // Built with the package's real launch intent, so the activity receives the same intent a
        // home screen tap sends.
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        // The launcher is expected to finish during setup. The intent it recorded shows where it
        // forwarded.
        assertTrue(controller.get().isFinishing());
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    private void enableAccessibilityService() {
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        // setComponentName is called through ReflectionHelpers so that the info names this app's
        // ForegroundApplicationService.
        ReflectionHelpers.callInstanceMethod(info, "setComponentName",
                ReflectionHelpers.ClassParameter.from(ComponentName.class,
                        new ComponentName(app, ForegroundApplicationService.class)));
        // Replaces the enabled list with just this one service, so the app sees its own service as
        // turned on.
        shadowOf((AccessibilityManager) app.getSystemService(Context.ACCESSIBILITY_SERVICE))
                .setEnabledAccessibilityServiceList(Collections.singletonList(info));
    }

    @Test
    public void launcherRoutesFirstLaunchToIntroAndOnboardedToMain() {
        assertEquals(IntroActivity.class.getName(), launch().getComponent().getClassName());
        // a stored version that is no number reads as 0: still the intro
        Settings.putString(app, "last_onboard_version", "abc");
        assertEquals(IntroActivity.class.getName(), launch().getComponent().getClassName());
        // the service already on skips the intro
        enableAccessibilityService();
        assertEquals(ScrollingActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void launcherAfterIntroOpensMain() {
        // 325 is the value the intro stores when Done is pressed, as
        // introSkipsAccessibilitySlideOnceEnabledAndDoneOpensMain checks.
        Settings.putInt(app, "last_onboard_version", 325);
        assertEquals(ScrollingActivity.class.getName(), launch().getComponent().getClassName());
    }

    // ---------- intro

    @Test
    public void introSkipsAccessibilitySlideOnceEnabledAndDoneOpensMain() {
        ActivityController<IntroActivity> controller = Robolectric.buildActivity(IntroActivity.class).setup();
        IntroActivity intro = controller.get();
        // There are three slides, and the accessibility slide is at index 1.
        assertEquals(3, intro.getSlides().size());
        intro.getPager().setCurrentItem(1);
        // the accessibility slide's button opens the system settings
        intro.getSlides().get(1).requireView().findViewById(R.id.button).performClick();
        assertEquals(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS,
                shadowOf(intro).getNextStartedActivity().getAction());
        // Pausing and resuming stands in for coming back from the system settings. With the
        // service still off, the pager stays on slide 1.
        controller.pause().resume();
        assertEquals(1, intro.getPager().getCurrentItem());
        enableAccessibilityService();
        // Once the service is reported as enabled, resuming moves past the accessibility slide to
        // slide 2.
        controller.pause().resume();
        assertEquals(2, intro.getPager().getCurrentItem());

        ArrayList<View> done = new ArrayList<>();
        // Finds the button by its visible text, "Done", among all the views in the window.
        intro.getWindow().getDecorView().findViewsWithText(done, "Done", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(View.VISIBLE, done.get(0).getVisibility());
        done.get(0).performClick();
        assertEquals(325, Settings.getInt(app, "last_onboard_version", 0));
        assertEquals(ScrollingActivity.class.getName(),
                shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }

    // ---------- main screen

    private ScrollingActivity startMain() {
        ScrollingActivity activity = Robolectric.buildActivity(ScrollingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void mainShowsTabsOverflowOfSelectedTabAndUnpaidState() {
        ScrollingActivity activity = startMain();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Settings", tabTitle(tabs, 0));
        assertEquals("Blacklist", tabTitle(tabs, 1));
        // the settings tab has no menu; the blacklist tab's overflow shows only while selected
        assertEquals(View.GONE, tabOverflow(tabs, 0));
        assertEquals(View.GONE, tabOverflow(tabs, 1));
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, tabOverflow(tabs, 0));
        assertEquals(View.VISIBLE, tabOverflow(tabs, 1));

        // unpaid: the restore answers no purchase, so ads load and the premium card shows
        assertNotNull(EventBus.getDefault().getStickyEvent(AdHelper.LoadAdsEvent.class));
        assertNull(EventBus.getDefault().getStickyEvent(AdHelper.RemoveAdsEvent.class));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.premium_card).getVisibility());
        // the premium card starts a purchase, which ends unpaid
        activity.findViewById(R.id.premium_card).performClick();
        assertNull(EventBus.getDefault().getStickyEvent(AdHelper.RemoveAdsEvent.class));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.premium_card).getVisibility());
    }

    private static String tabTitle(TabLayout tabs, int position) {
        return ((TextView) tabs.getTabAt(position).getCustomView().findViewById(R.id.tab_title)).getText().toString();
    }

    private static int tabOverflow(TabLayout tabs, int position) {
        return tabs.getTabAt(position).getCustomView().findViewById(R.id.tab_overflow).getVisibility();
    }

    // ---------- main menu

    @Test
    public void mainMenuItems() {
        ScrollingActivity activity = startMain();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // On a fresh start, preview is visible and clear cache is hidden.
        assertTrue(toolbar.getMenu().findItem(R.id.item_preview).isVisible());
        assertFalse(toolbar.getMenu().findItem(R.id.item_clear_cache).isVisible());

        shadowOf(activity).clickMenuItem(R.id.item_preview);
        assertEquals(WidgetPreviewActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        shadowOf(activity).clickMenuItem(R.id.item_change_log);
        // The change log shows a framework AlertDialog, read as the latest one shown.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // the project's own master change log reaches the dialog, not the library's empty one
        assertTrue(new ChangeLog(activity).getFullLog().contains("Intro, main screen with settings and blacklist tabs"));

        shadowOf(activity).clickMenuItem(R.id.action_support);
        // The support item starts a VIEW intent for a web page.
        Intent support = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, support.getAction());
        assertTrue(support.getDataString().startsWith("http://forum.xda-developers.com/"));
    }

    // ---------- widget preview

    private static void use(String packageName, long time, int launchCount) {
        // Each call saves one usage row. The time stamp drives the default order and the launch
        // count drives the order used with app_mode 1, as the assertions below show.
        UsageEvent event = new UsageEvent(packageName);
        event.setTimeStamp(time);
        event.setLaunchCount(launchCount);
        event.save();
    }

    private static List<String> previewPackages(Activity activity) {
        // Idles first so that the grid reflects any reload posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = activity.findViewById(android.R.id.list);
        List<String> packages = new ArrayList<>();
        // Package names come from the adapter items rather than the child views, so the order is
        // the data order whatever is laid out.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            packages.add(((GridItem) grid.getAdapter().getItem(i)).getPackageName());
        }
        return packages;
    }

    @Test
    public void previewGridFollowsSortOrderAndBlacklist() {
        ActivityController<WidgetPreviewActivity> controller =
                Robolectric.buildActivity(WidgetPreviewActivity.class).setup();
        // no usage yet: the empty view shows
        assertEquals(Collections.emptyList(), previewPackages(controller.get()));
        assertEquals(View.VISIBLE, controller.get().findViewById(android.R.id.empty).getVisibility());

        BlacklistTabTest.installApps(app, "com.a", "com.b", "com.c");
        // By time the order is a (3000), c (2000), b (1000). By count it is b (9), c (5), a (1).
        // With c blacklisted, the default shows a then b, and app_mode 1 shows b then a.
        use("com.a", 3000, 1);
        use("com.b", 1000, 9);
        use("com.c", 2000, 5);
        new Blacklist("com.c").save();
        // Pausing and resuming makes the preview reload after the data changes.
        controller.pause().resume();
        assertEquals(Arrays.asList("com.a", "com.b"), previewPackages(controller.get()));

        Settings.putInt(app, "app_mode", 1);
        controller.pause().resume();
        assertEquals(Arrays.asList("com.b", "com.a"), previewPackages(controller.get()));

        // a usage stored while the preview shows reloads it
        use("com.a", 4000, 20);
        // a's new count of 20 now beats b's 9, so a leads without any pause or resume.
        assertEquals(Arrays.asList("com.a", "com.b"), previewPackages(controller.get()));

        // so does an icon size chosen meanwhile: the cells show the extra large icon
        Settings.putString(app, "icon_size", "4");
        previewPackages(controller.get());
        GridView grid = controller.get().findViewById(android.R.id.list);
        // Gets a fresh cell from the adapter and checks that icon_size 4 makes the extra-large
        // icon view the visible one.
        assertEquals(View.VISIBLE, grid.getAdapter().getView(0, null, grid).findViewById(R.id.icon_xl).getVisibility());
    }

    @Test
    public void previewPinsWidgetWhereSupportedAndCloses() {
        WidgetPreviewActivity preview = Robolectric.buildActivity(WidgetPreviewActivity.class).setup().get();
        Toolbar toolbar = preview.findViewById(R.id.toolbar);
        // Hidden until the AppWidgetManager reports that pinning is supported.
        assertFalse(toolbar.getMenu().findItem(R.id.item_add_to_homescreen).isVisible());

        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        shadowOf(manager).setRequestPinAppWidgetSupported(true);
        // Rebuilds the menu so its visibility is worked out again with pinning supported.
        preview.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(toolbar.getMenu().findItem(R.id.item_add_to_homescreen).isVisible());
        shadowOf(preview).clickMenuItem(R.id.item_add_to_homescreen);
        // Pinning adds exactly one widget id for MruWidgetProvider in the shadow manager.
        assertEquals(1, manager.getAppWidgetIds(new ComponentName(app, MruWidgetProvider.class)).length);
        // from API 31 the callback must say it is mutable; the launcher fills in the widget id
        PendingIntent callback = PendingIntent.getBroadcast(app, 0, new Intent(app, RequestPinAppWidgetReceiver.class),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE);
        assertTrue((shadowOf(callback).getFlags() & PendingIntent.FLAG_MUTABLE) != 0);

        shadowOf(preview).clickMenuItem(android.R.id.home);
        // The toolbar's home item finishes the preview.
        assertTrue(preview.isFinishing());
    }
}
