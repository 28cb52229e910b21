/*
 * Drives the settings screens under Robolectric. Each test starts ScrollingActivity and takes a
 * child fragment of MainSettingsFragment by its container id. It then finds preference rows by
 * their title text, clicks them, works the dialogs they open, and checks both the shown summaries
 * and the default SharedPreferences. The paid state comes from a purchase added to
 * IabHelper.PLAY_PURCHASES before the activity starts. tearDown removes that purchase, the sticky
 * EventBus events and the cached settings preferences, since all of them outlive a single test.
 * AsyncTask work runs inline by default, and idle() then delivers anything it posted to the main
 * looper.
 */
package day.cloudy.apps.mru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import day.cloudy.apps.mru.activities.ContainerActivity;
import day.cloudy.apps.mru.activities.ScrollingActivity;
import day.cloudy.apps.mru.billing.IabHelper;
import day.cloudy.apps.mru.billing.Purchase;
import day.cloudy.apps.mru.dialogs.ColumnsRowsPickerDialog;
import day.cloudy.apps.mru.dialogs.FontThemeSelectionDialog;
import day.cloudy.apps.mru.dialogs.IconPackSelectionDialog;
import day.cloudy.apps.mru.dialogs.NumberPickerDialog;
import day.cloudy.apps.mru.preferences.IconListPreference;
import day.cloudy.apps.mru.fragments.UserIconsFragment;
import day.cloudy.apps.mru.fragments.settings.main.MainSettingsFragment;
import day.cloudy.apps.mru.services.NotificationService;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/**
 * The settings screens as the Settings tab of ScrollingActivity shows them, and the
 * badge options in ContainerActivity. Rows are found and clicked by their titles.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    /**
     * Every controller made by start(), in order. tearDown walks this list so that no activity is
     * left alive into the next test.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    /**
     * The default SharedPreferences of this test's Application. The screens write through these,
     * and the assertions read them.
     */
    private SharedPreferences prefs;

    /** settings.Settings keeps the preferences of the first context, which outlive the per-test Application. */
    private static void forgetCachedPreferences() throws Exception {
        // Passing null as the target in set() works only because the field is static. If that
        // field is renamed, this fails with NoSuchFieldException.
        Field cached = day.cloudy.apps.mru.settings.Settings.class.getDeclaredField("preferences");
        cached.setAccessible(true);
        cached.set(null, null);
    }

    @Before
    public void setUp() throws Exception {
        // Cleared before each test as well as after, so that nothing cached before this test ran
        // points at an older Application's preferences.
        forgetCachedPreferences();
        // Fetched from the same Application the activities will use, so writes made by the screens
        // are visible here.
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // From here on, AsyncTasks run synchronously on the thread that submits them. One font
        // test swaps this for a queue so it can hold the tasks back.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
    }

    @After
    public void tearDown() throws Exception {
        for (ActivityController<?> controller : controllers) {
            // Takes each started activity out of the resumed state and destroys it, in the order
            // the activities were started.
            controller.pause().stop().destroy();
        }
        forgetCachedPreferences();
        // The default bus is process-wide. Without this, one test's sticky events would carry its
        // paid or unpaid state into the next test.
        EventBus.getDefault().removeAllStickyEvents();
        // Removes the purchase that pay() adds, so every test starts unpaid unless it calls pay()
        // itself.
        IabHelper.PLAY_PURCHASES.erasePurchase("9145347595");
    }

    private static void idle() {
        // Runs every task already queued on the paused main looper, such as pending fragment
        // transactions and posted results, before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        // setup() takes the activity through create, start, resume and visible. The controller is
        // kept so tearDown can end it.
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        controllers.add(controller);
        // Drains main-looper work posted during setup before the caller looks for fragments or
        // rows.
        idle();
        return controller.get();
    }

    /** The settings fragment in the given container of the Settings tab. */
    private Fragment settings(int containerId) {
        // With a null intent, Robolectric builds a default launch intent for the activity.
        ScrollingActivity activity = start(ScrollingActivity.class, null);
        // Drops the activities and services recorded during setup. After this,
        // nextStartedActivity() and getNextStartedService() only see what the test's own clicks
        // start.
        shadowOf(activity.getApplication()).clearNextStartedActivities();
        shadowOf(activity.getApplication()).clearStartedServices();
        // Takes the first MainSettingsFragment among the top-level fragments. The requested screen
        // is its child, looked up by the id of the container that holds it.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MainSettingsFragment) {
                return fragment.getChildFragmentManager().findFragmentById(containerId);
            }
        }
        throw new AssertionError("no Settings tab");
    }

    private static void pay() {
        // Uses the same id that tearDown erases. Every test that needs the paid state calls this
        // before settings(), so the screens are built with the purchase already present.
        IabHelper.PLAY_PURCHASES.addPurchase(new Purchase("9145347595", 0));
    }

    /** The row of the preference with this title; rows are rebuilt on changes, so look again. */
    private static View row(Fragment fragment, String title) {
        // Assumes the fragment's root view holds the preference list as its first child. Only rows
        // currently attached as children are searched, so a row not laid out yet is not found.
        ViewGroup list = (ViewGroup) ((ViewGroup) fragment.getView()).getChildAt(0);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView titleView = list.getChildAt(i).findViewById(android.R.id.title);
            // contentEquals compares characters against any CharSequence, so a styled title still
            // matches a plain String.
            if (titleView != null && title.contentEquals(titleView.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }

    private static String summary(Fragment fragment, String title) {
        // Fails with a NullPointerException if the row has no android.R.id.summary view.
        return ((TextView) row(fragment, title).findViewById(android.R.id.summary)).getText().toString();
    }

    private static void click(Fragment fragment, String title) {
        // performClick runs the row's click listener synchronously. The idle() afterwards lets the
        // fragments and dialogs that the listener shows actually attach.
        row(fragment, title).performClick();
        idle();
    }

    private static Dialog dialog(Fragment fragment, Class<? extends DialogFragment> dialogClass) {
        // Dialog fragments are looked up by their simple class name used as the tag, and only in
        // this fragment's child manager. A dialog shown under another tag or through another
        // manager makes the assertion fail.
        DialogFragment dialogFragment = (DialogFragment) fragment.getChildFragmentManager()
                .findFragmentByTag(dialogClass.getSimpleName());
        assertNotNull(dialogClass.getSimpleName() + " not shown", dialogFragment);
        return dialogFragment.getDialog();
    }

    private static void press(Dialog dialog, int button) {
        // The screens use both AppCompat and framework AlertDialogs, and the cast picks whichever
        // type this one is. Any other Dialog type fails with ClassCastException.
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).getButton(button).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(button).performClick();
        }
        // Lets anything the button posts to the main looper run before the caller asserts.
        idle();
    }

    /**
     * A depth-first, pre-order walk that adds root and every descendant of the given type to
     * found, then returns that same list. Indexes therefore follow tree order, which later tests
     * rely on when they pick the first or second SeekBar of a colour dialog.
     */
    private static <T extends View> List<T> views(View root, Class<T> type, List<T> found) {
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                views(((ViewGroup) root).getChildAt(i), type, found);
            }
        }
        return found;
    }

    private static void clearBroadcasts() {
        // The shadow Application records broadcasts for its whole life. Clearing them just before
        // an action makes widgetUpdateSent() reflect only that action.
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
    }

    private boolean widgetUpdateSent() {
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // Matches on the action alone, not on the target component or extras, so any
            // APPWIDGET_UPDATE broadcast counts.
            if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    private static Intent nextStartedActivity() {
        // Pops the oldest started activity not yet consumed, or returns null when none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    // widget settings ---------------------------------------------------------------------

    @Test
    public void gridPickerWritesOnlyTheChangedDimensionWithinTheUnpaidLimits() {
        // Unpaid state: 4 × 2 is what shows with nothing stored, and the picker caps columns at 5
        // and rows at 3.
        Fragment widget = settings(R.id.widget_settings);
        assertEquals("4 × 2", summary(widget, "Columns × rows"));
        // unpaid: the premium rows are locked
        assertFalse(row(widget, "Corner radius").isEnabled());

        click(widget, "Columns × rows");
        Dialog picker = dialog(widget, ColumnsRowsPickerDialog.class);
        NumberPicker columns = picker.findViewById(R.id.npCol);
        NumberPicker rows = picker.findViewById(R.id.npRow);
        assertEquals(4, columns.getValue());
        assertEquals(5, columns.getMaxValue());
        assertEquals(3, rows.getMaxValue());
        // Only the rows picker moves, from 2 to 3, while columns stays at 4.
        rows.setValue(3);
        // Cleared right before confirming, so the update check below covers only the confirm.
        clearBroadcasts();
        press(picker, DialogInterface.BUTTON_POSITIVE);

        assertEquals(3, prefs.getInt("row_count", 0));
        // The unchanged column count is not written, so its key stays absent and the shown 4 still
        // comes from the default.
        assertFalse(prefs.contains("column_count"));
        assertEquals("4 × 3", summary(widget, "Columns × rows"));
        assertTrue(widgetUpdateSent());
    }

    @Test
    public void paidGridPickerOffersNineColumnsAndRowsAndUnlocksThePremiumRows() {
        pay();
        Fragment widget = settings(R.id.widget_settings);
        assertTrue(row(widget, "Corner radius").isEnabled());

        click(widget, "Columns × rows");
        Dialog picker = dialog(widget, ColumnsRowsPickerDialog.class);
        assertEquals(9, ((NumberPicker) picker.findViewById(R.id.npCol)).getMaxValue());
        assertEquals(9, ((NumberPicker) picker.findViewById(R.id.npRow)).getMaxValue());
        // Confirms with both pickers still at their starting values.
        press(picker, DialogInterface.BUTTON_POSITIVE);
        // nothing changed, nothing written
        assertFalse(prefs.contains("column_count") || prefs.contains("row_count"));
    }

    @Test
    public void listAndColourSummariesFollowTheirValues() {
        Fragment widget = settings(R.id.widget_settings);
        assertEquals("Medium", summary(widget, "Icon size"));
        assertEquals("Centered", summary(widget, "Alignment"));
        assertEquals("#FFFFFFFF", summary(widget, "Background colour"));

        click(widget, "Icon size");
        // The list preference shows a framework AlertDialog rather than a DialogFragment, so it is
        // taken as the latest shown dialog instead of through dialog().
        ListView list = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Position 3 maps to the entry value "3", which the summary then shows as Large.
        shadowOf(list).performItemClick(3);
        idle();
        assertEquals("Large", summary(widget, "Icon size"));
        assertEquals("3", prefs.getString("icon_size", null));

        // the icon list marks the stored entry and stores the one picked
        click(widget, "Grid layout");
        list = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Nothing is stored for grid_layout yet, so the entry at position 0 is the checked one.
        assertEquals(0, list.getCheckedItemPosition());
        shadowOf(list).performItemClick(2);
        idle();
        assertEquals("Left to right, bottom up", summary(widget, "Grid layout"));
        assertEquals("2", prefs.getString("grid_layout", null));

        // an icon list without icons shows its entries without them
        IconListPreference plain = new IconListPreference(widget.requireActivity());
        plain.setTitle("Plain list");
        plain.setEntries(new CharSequence[]{"One"});
        plain.setEntryValues(new CharSequence[]{"1"});
        ((PreferenceScreen) ReflectionHelpers.getField(widget, "preferenceScreen")).addPreference(plain);
        idle();
        click(widget, "Plain list");
        list = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Builds the first row straight from the adapter rather than from the list's children, so
        // the check does not wait on layout.
        assertEquals("One", ((TextView) list.getAdapter().getView(0, null, list).findViewById(android.R.id.text1)).getText().toString());

        // unpaid: no alpha slider and no hex field, only red, green and blue
        click(widget, "Background colour");
        Dialog colourDialog = ShadowDialog.getLatestDialog();
        List<SeekBar> bars = views(colourDialog.getWindow().getDecorView(), SeekBar.class, new ArrayList<>());
        assertEquals(3, bars.size());
        // The first bar is red. Dropping it to 0 turns 0xFFFFFFFF into 0xFF00FFFF, and alpha stays
        // full because the unpaid dialog has no alpha bar.
        bars.get(0).setProgress(0);
        clearBroadcasts();
        press(colourDialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(0xFF00FFFF, prefs.getInt("background_color", 0));
        assertEquals("#FF00FFFF", summary(widget, "Background colour"));
        assertTrue(widgetUpdateSent());
    }

    // theme settings ----------------------------------------------------------------------

    @Test
    public void unpaidThemeLocksPackAndFontAndUserIconsOpenInTheContainer() {
        Fragment theme = settings(R.id.theme_settings);
        assertFalse(row(theme, "Icon pack").isEnabled());
        assertFalse(row(theme, "Label font").isEnabled());

        click(theme, "App icons");
        // The click only records an intent. The container is then started from that same intent,
        // so its extras decide the title and the fragment shown.
        Intent intent = nextStartedActivity();
        assertEquals(ContainerActivity.class.getName(), intent.getComponent().getClassName());
        ContainerActivity container = start(ContainerActivity.class, intent);
        assertEquals("App icons", container.getSupportActionBar().getTitle().toString());
        assertTrue(container.getSupportFragmentManager().findFragmentById(R.id.container) instanceof UserIconsFragment);
    }

    @Test
    public void iconPackDialogWithoutPacksShowsItsEmptyTextAndOkClearsThePack() {
        pay();
        // Stores a pack package that matches no installed app, before the screen is built.
        prefs.edit().putString("icon_pack", "com.example.gone").commit();
        Fragment theme = settings(R.id.theme_settings);

        click(theme, "Icon pack");
        Dialog packs = dialog(theme, IconPackSelectionDialog.class);
        // With no packs found, the dialog's text1 view is visible and shows the empty message.
        TextView empty = packs.findViewById(android.R.id.text1);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("No icon packs found on this device", empty.getText().toString());
        // Confirming with nothing selected removes the stored pack, and the summary falls back to
        // System icons.
        press(packs, DialogInterface.BUTTON_POSITIVE);

        assertNull(prefs.getString("icon_pack", null));
        assertEquals("System icons", summary(theme, "Icon pack"));
    }

    @Test
    public void fontDialogWithNothingSelectedRemovesTheFont() {
        pay();
        prefs.edit().putString("label_font", "com.example.gone").commit();
        Fragment theme = settings(R.id.theme_settings);

        click(theme, "Label font");
        Dialog fonts = dialog(theme, FontThemeSelectionDialog.class);
        assertEquals(View.VISIBLE, fonts.findViewById(android.R.id.text1).getVisibility());
        press(fonts, DialogInterface.BUTTON_POSITIVE);

        assertFalse(prefs.contains("label_font"));
        assertEquals("System font", summary(theme, "Label font"));
    }

    @Test
    public void fontDialogDismissedBeforeTheFontsArriveStaysQuiet() {
        pay();
        // Queues every AsyncTask instead of running it, so the dialog can be dismissed while its
        // font query is still pending.
        List<Runnable> queries = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(queries::add);
        Fragment theme = settings(R.id.theme_settings);
        click(theme, "Label font");
        ((DialogFragment) theme.getChildFragmentManager().findFragmentByTag("FontThemeSelectionDialog")).dismiss();
        idle();
        // Running the held tasks now delivers their results after the dialog is gone. The test
        // passes only if that late delivery neither throws nor writes label_font.
        queries.forEach(Runnable::run);
        idle();
        assertFalse(prefs.contains("label_font"));
    }

    // notification settings ---------------------------------------------------------------

    @Test
    public void iconCountIsSavedThroughThePickerAndShowNotificationStartsTheService() {
        pay();
        Fragment notification = settings(R.id.notification_settings);
        // With nothing stored, the count shows as 5.
        assertEquals("5 shortcuts", summary(notification, "Number of shortcuts"));
        // no icon pack chosen: the icon pack switch stays locked even when paid
        assertFalse(row(notification, "Use icon pack").isEnabled());

        click(notification, "Number of shortcuts");
        Dialog picker = dialog(notification, NumberPickerDialog.class);
        NumberPicker number = picker.findViewById(R.id.number_picker);
        // The picker allows 1 through 8. The 7 chosen below lies inside that range and is stored
        // as an int.
        assertEquals(1, number.getMinValue());
        assertEquals(8, number.getMaxValue());
        number.setValue(7);
        press(picker, DialogInterface.BUTTON_POSITIVE);
        assertEquals(7, prefs.getInt("notification_icon_count", 0));
        assertEquals("7 shortcuts", summary(notification, "Number of shortcuts"));

        click(notification, "Show notification");
        assertTrue(prefs.getBoolean("show_notification", false));
        // Pops the oldest recorded service start. settings() cleared the ones from setup, so this
        // start comes from the switch click.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(NotificationService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void unpaidNotificationControlsAreLocked() {
        Fragment notification = settings(R.id.notification_settings);
        // Unpaid state: clicking the locked row writes nothing and starts no service.
        click(notification, "Show notification");
        assertFalse(prefs.getBoolean("show_notification", false));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    // accessibility settings --------------------------------------------------------------

    @Test
    public void accessibilitySwitchOpensTheSystemSettingsWithoutFlipping() {
        Fragment accessibility = settings(R.id.accessibility_settings);
        // unpaid: only the app mode is locked, through the base class's ads events
        assertFalse(row(accessibility, "App order").isEnabled());
        assertTrue(row(accessibility, "Accessibility service").isEnabled());

        click(accessibility, "Accessibility service");
        Intent intent = nextStartedActivity();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, intent.getAction());
        // Expected as a flattened ComponentName: the package, a slash, then the full class name of
        // the service.
        assertEquals("day.cloudy.apps.mru/day.cloudy.apps.mru.services.ForegroundApplicationService",
                intent.getStringExtra(":settings:fragment_args_key"));
        // The switch follows the real service state, so a click that only opens the system
        // settings leaves it off and stores no accessibility_enabled key.
        assertFalse(views(row(accessibility, "Accessibility service"), android.widget.Switch.class,
                new ArrayList<>()).get(0).isChecked());
        assertFalse(prefs.contains("accessibility_enabled"));
    }

    // about settings ----------------------------------------------------------------------

    @Test
    public void analyticsOffAsksFirstAndStaysOnWhenDismissed() {
        Fragment about = settings(R.id.about_settings);
        click(about, "Usage statistics");
        // Turning usage statistics off first shows a dialog instead of changing the value.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // Cancelling keeps analytics on: the stored value stays true and the switch stays checked.
        ask.cancel();
        idle();
        assertTrue(prefs.getBoolean("analytics_enabled", false));
        assertTrue(switchChecked(about, "Usage statistics"));

        click(about, "Usage statistics");
        // The negative button is the one that goes ahead and turns analytics off, writing false.
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(prefs.getBoolean("analytics_enabled", true));
        assertFalse(switchChecked(about, "Usage statistics"));
    }

    private static boolean switchChecked(Fragment fragment, String title) {
        // Takes the first Switch in the row's tree. If the row has none, this fails with
        // IndexOutOfBoundsException.
        return views(row(fragment, title), android.widget.Switch.class, new ArrayList<>()).get(0).isChecked();
    }

    @Test
    public void noticesOpenAndVersionRowShowsThePackageVersion() {
        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        // Sets the versionName that Robolectric reports for this package before the screen reads
        // it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(packageName).versionName = "3.2.5";
        Fragment about = settings(R.id.about_settings);
        assertEquals("Version 3.2.5", summary(about, "Version"));

        // Kept so that a newly shown notices dialog can be told apart from whatever dialog was
        // latest before. This value may be null.
        Dialog before = ShadowDialog.getLatestDialog();
        click(about, "Open-source licences");
        Dialog notices = ShadowDialog.getLatestDialog();
        assertTrue(notices != before && notices.isShowing());
    }

    // badge options -----------------------------------------------------------------------

    @Test
    public void badgeOptionsOpenFromTheWidgetSettingsAndStoreTheBadgeKeys() {
        Fragment widget = settings(R.id.widget_settings);
        click(widget, "Badge options");
        // Badge options also open in a ContainerActivity, started from the intent that the click
        // recorded.
        ContainerActivity badges = start(ContainerActivity.class, nextStartedActivity());
        Fragment badgeFragment = badges.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals("Badge options", badges.getSupportActionBar().getTitle().toString());

        // Each click toggles its switch once. Show badges and Custom badge colour end true and
        // Outline ends false, as asserted below.
        click(badgeFragment, "Show badges");
        click(badgeFragment, "Custom badge colour");
        click(badgeFragment, "Outline");
        click(badgeFragment, "Badge colour");
        Dialog colourDialog = ShadowDialog.getLatestDialog();
        // Moves only the second bar of the colour dialog, to 255, before confirming.
        views(colourDialog.getWindow().getDecorView(), SeekBar.class, new ArrayList<>()).get(1).setProgress(255);
        press(colourDialog, DialogInterface.BUTTON_POSITIVE);

        assertTrue(prefs.getBoolean("show_badges", false));
        assertTrue(prefs.getBoolean("custom_badge_color", false));
        assertFalse(prefs.getBoolean("badge_show_outline", true));
        assertEquals(0xFFFFFF00, prefs.getInt("badge_color", 0));
    }
}
