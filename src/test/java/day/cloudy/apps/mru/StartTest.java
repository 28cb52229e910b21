package day.cloudy.apps.mru;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.github.paolorotolo.appintro.AppIntro;
import com.google.android.material.tabs.TabLayout;

import day.cloudy.apps.mru.activities.IntroActivity;
import day.cloudy.apps.mru.activities.LauncherActivity;
import day.cloudy.apps.mru.activities.ScrollingActivity;
import day.cloudy.apps.mru.activities.WidgetPreviewActivity;
import day.cloudy.apps.mru.models.Blacklist;
import day.cloudy.apps.mru.models.UsageEvent;
import day.cloudy.apps.mru.preferences.Settings;
import day.cloudy.apps.mru.services.ForegroundApplicationService;
import day.cloudy.apps.mru.utils.AdHelper;
import day.cloudy.apps.mru.widget.GridItemCache;
import day.cloudy.apps.mru.widget.MruWidgetProvider;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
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
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J1 start, J2 intro, J3 main screen, J4 main menu, J13 widget preview.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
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

    // ---------- J1 start

    private Intent launch() {
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        assertTrue(controller.get().isFinishing());
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    private void enableAccessibilityService() {
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        ReflectionHelpers.callInstanceMethod(info, "setComponentName",
                ReflectionHelpers.ClassParameter.from(ComponentName.class,
                        new ComponentName(app, ForegroundApplicationService.class)));
        shadowOf((AccessibilityManager) app.getSystemService(Context.ACCESSIBILITY_SERVICE))
                .setEnabledAccessibilityServiceList(Collections.singletonList(info));
    }

    @Test
    public void launcherRoutesFirstLaunchToIntroAndOnboardedToMain() {
        assertEquals(IntroActivity.class.getName(), launch().getComponent().getClassName());
        // a stored version that is no number reads as 0: still the intro
        Settings.putString2(app, "last_onboard_version", "abc");
        assertEquals(IntroActivity.class.getName(), launch().getComponent().getClassName());
        Settings.putInt2(app, "last_onboard_version", 325);
        assertEquals(ScrollingActivity.class.getName(), launch().getComponent().getClassName());
        Settings.putInt2(app, "last_onboard_version", 324);
        assertEquals(IntroActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void launcherSkipsIntroOnceServiceIsOn() {
        enableAccessibilityService();
        assertEquals(ScrollingActivity.class.getName(), launch().getComponent().getClassName());
    }

    // ---------- J2 intro

    @Test
    public void introDoneStoresVersionAndOpensMain() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        assertEquals(3, intro.getSlides().size());
        intro.getPager().setCurrentItem(2);
        Button done = findButton(intro.getWindow().getDecorView(), "Done");
        assertEquals(View.VISIBLE, done.getVisibility());
        done.performClick();
        assertEquals(325, Settings.getInt2(app, "last_onboard_version", 0));
        assertEquals(ScrollingActivity.class.getName(),
                shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void introSkipsAccessibilitySlideOnceEnabled() {
        ActivityController<IntroActivity> controller = Robolectric.buildActivity(IntroActivity.class).setup();
        AppIntro intro = controller.get();
        intro.getPager().setCurrentItem(1);
        controller.pause().resume();
        assertEquals(1, intro.getPager().getCurrentItem());
        enableAccessibilityService();
        controller.pause().resume();
        assertEquals(2, intro.getPager().getCurrentItem());
    }

    private static Button findButton(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = findButton(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    // ---------- J3 main screen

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

    @Test
    public void whitelistChangeRetitlesTab() {
        ScrollingActivity activity = startMain();
        Settings.putBoolean2(activity, "whitelist", true);
        assertEquals("Whitelist", tabTitle(activity.findViewById(R.id.tabs), 1));
    }

    private static String tabTitle(TabLayout tabs, int position) {
        return ((TextView) tabs.getTabAt(position).getCustomView().findViewById(R.id.tab_title)).getText().toString();
    }

    private static int tabOverflow(TabLayout tabs, int position) {
        return tabs.getTabAt(position).getCustomView().findViewById(R.id.tab_overflow).getVisibility();
    }

    // ---------- J4 main menu

    @Test
    public void mainMenuItems() {
        ScrollingActivity activity = startMain();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.item_preview).isVisible());
        assertFalse(toolbar.getMenu().findItem(R.id.item_clear_cache).isVisible());

        shadowOf(activity).clickMenuItem(R.id.item_preview);
        assertEquals(WidgetPreviewActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        shadowOf(activity).clickMenuItem(R.id.item_change_log);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        shadowOf(activity).clickMenuItem(R.id.action_support);
        Intent support = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, support.getAction());
        assertTrue(support.getDataString().startsWith("http://forum.xda-developers.com/"));
    }

    // ---------- J13 widget preview

    private static void install(Context context, String packageName) {
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        pm.installPackage(info);
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        pm.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(component, filter);
    }

    private static void use(String packageName, long time, int launchCount) {
        UsageEvent event = new UsageEvent(packageName);
        event.setTimeStamp(time);
        event.setLaunchCount(launchCount);
        event.save();
    }

    private static List<String> previewPackages(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = activity.findViewById(android.R.id.list);
        List<String> packages = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            packages.add(((day.cloudy.apps.mru.widget.GridItem) grid.getAdapter().getItem(i)).getPackageName());
        }
        return packages;
    }

    @Test
    public void previewGridFollowsSortOrderAndBlacklist() {
        for (String p : new String[]{"com.a", "com.b", "com.c"}) {
            install(app, p);
        }
        use("com.a", 3000, 1);
        use("com.b", 1000, 9);
        use("com.c", 2000, 5);
        new Blacklist("com.c").save();
        Activity preview = Robolectric.buildActivity(WidgetPreviewActivity.class).setup().get();
        assertEquals(java.util.Arrays.asList("com.a", "com.b"), previewPackages(preview));

        Settings.putInt2(app, "app_mode", 1);
        preview = Robolectric.buildActivity(WidgetPreviewActivity.class).setup().get();
        assertEquals(java.util.Arrays.asList("com.b", "com.a"), previewPackages(preview));
    }

    @Test
    public void previewPinsWidgetWhereSupportedAndCloses() {
        WidgetPreviewActivity preview = Robolectric.buildActivity(WidgetPreviewActivity.class).setup().get();
        Toolbar toolbar = preview.findViewById(R.id.toolbar);
        assertFalse(toolbar.getMenu().findItem(R.id.item_add_to_homescreen).isVisible());

        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        shadowOf(manager).setRequestPinAppWidgetSupported(true);
        preview.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(toolbar.getMenu().findItem(R.id.item_add_to_homescreen).isVisible());
        shadowOf(preview).clickMenuItem(R.id.item_add_to_homescreen);
        assertEquals(1, manager.getAppWidgetIds(new ComponentName(app, MruWidgetProvider.class)).length);

        shadowOf(preview).clickMenuItem(android.R.id.home);
        assertTrue(preview.isFinishing());
    }

    @Test
    public void previewWithoutUsageShowsEmptyView() {
        Activity preview = Robolectric.buildActivity(WidgetPreviewActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = preview.findViewById(android.R.id.list);
        assertEquals(0, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, preview.findViewById(android.R.id.empty).getVisibility());
    }
}
