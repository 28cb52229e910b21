/*
 * Robolectric tests of the user-icons screen as ContainerActivity hosts it. setUp installs two
 * apps and a fake icon pack whose appfilter maps each app's Main activity to a different framework
 * drawable. It makes AsyncTasks run inline and starts ContainerActivity from the intent that
 * ContainerActivity.start sends. It then keeps the fragment and its RecyclerView for the tests.
 * The helpers find an app's row, tap it to open IconChooserDialog, pick the pack, and then pick an
 * icon. The tests check the stored Icon records, each row's clear button, and clear-all with its
 * toast and its effect on GridItemCache.
 */
package day.cloudy.apps.mru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.orm.SugarRecord;

import day.cloudy.apps.mru.activities.ContainerActivity;
import day.cloudy.apps.mru.adapters.ResolveInfoAdapter;
import day.cloudy.apps.mru.dialogs.IconChooserDialog;
import day.cloudy.apps.mru.fragments.UserIconsFragment;
import day.cloudy.apps.mru.models.Icon;
import day.cloudy.apps.mru.models.IconHelper;
import day.cloudy.apps.mru.utils.IconUtils;
import day.cloudy.apps.mru.widget.GridItem;
import day.cloudy.apps.mru.widget.GridItemCache;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** User icons in ContainerActivity, with an icon pack to choose from. */
@RunWith(RobolectricTestRunner.class)
public class UserIconsTest {
    /**
     * The same package names BlacklistTabTest.installApps installs, so positionOf can find their
     * rows.
     */
    static final String ALPHA = BlacklistTabTest.ALPHA;
    static final String BETA = BlacklistTabTest.BETA;
    /**
     * The fake pack's package; installIconPack gives it the only activity answering the THEMES
     * action, and openPack expects the chooser's first grid to hold exactly one entry.
     */
    static final String PACK = "com.example.iconpack";

    private Application app;
    private UserIconsFragment fragment;
    private RecyclerView list;

    /** An icon pack: an apk holding only assets/appfilter.xml, whose icons are framework drawables. */
    static void installIconPack(Application app, String appfilter) throws Exception {
        // The apk is just a zip with one entry, which is enough for code that reads assets
        // straight from the package's source file.
        File apk = File.createTempFile("iconpack", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/appfilter.xml"));
            // Callers pass only the item elements; this wraps them in the resources root the
            // appfilter format needs.
            zip.write(("<resources>" + appfilter + "</resources>").getBytes("UTF-8"));
            zip.closeEntry();
        }
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = PACK;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACK;
        // sourceDir and publicSourceDir both point at the temp zip, so reading the pack's assets
        // through either path finds appfilter.xml.
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.publicSourceDir = apk.getPath();
        pm.installPackage(info);
        ComponentName component = new ComponentName(PACK, PACK + ".Themes");
        pm.addActivityIfNotPresent(component);
        // An activity filtered on this action is what marks the package as an icon pack here.
        pm.addIntentFilterForActivity(component, new IntentFilter("org.adw.launcher.THEMES"));
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        BlacklistTabTest.installApps(app, ALPHA, BETA);
        // BETA maps to ic_menu_add and ALPHA to ic_menu_edit, so the two stored icons differ;
        // choosingAnIconStoresItForTheWidget relies on this when it compares bitmaps.
        installIconPack(app, "<item component=\"ComponentInfo{" + BETA + "/" + BETA + ".Main}\" drawable=\"android:drawable/ic_menu_add\"/>"
                + "<item component=\"ComponentInfo{" + ALPHA + "/" + ALPHA + ".Main}\" drawable=\"android:drawable/ic_menu_edit\"/>");
        // Runs every AsyncTask body on the calling thread, so the loading is done by the time idle
        // returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        // as the theme settings open it, from an activity
        FragmentActivity caller = Robolectric.buildActivity(FragmentActivity.class).create().get();
        ContainerActivity.start(caller, "User icons", UserIconsFragment.class.getName());
        // start only records the intent on the caller's shadow; building the activity from that
        // intent is what actually launches it with the title and fragment class it carries.
        Intent intent = shadowOf(caller).getNextStartedActivity();
        FragmentActivity activity = Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
        // Flushes the main-looper work posted during setup, such as the fragment's first load into
        // the list.
        BlacklistTabTest.idle();
        // The container holds the requested fragment as its only fragment, so index 0 is the
        // UserIconsFragment.
        fragment = (UserIconsFragment) activity.getSupportFragmentManager().getFragments().get(0);
        list = fragment.requireView().findViewById(R.id.recycler_view);
    }

    private int positionOf(String packageName) {
        ResolveInfoAdapter adapter = (ResolveInfoAdapter) list.getAdapter();
        // Linear scan over the adapter; a package that is missing fails the test through the
        // AssertionError below rather than returning -1.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getResolveInfo(i).activityInfo.packageName.equals(packageName)) {
                return i;
            }
        }
        throw new AssertionError(packageName + " not listed");
    }

    private View row(String packageName) {
        // findViewHolderForAdapterPosition gives null for a row with no bound holder, which would
        // show up here as a NullPointerException.
        return list.findViewHolderForAdapterPosition(positionOf(packageName)).itemView;
    }

    /** Taps the app's row, then the pack; returns the chooser's dialog showing the pack's icons. */
    private AlertDialog openPack(String packageName) {
        // Tapping a row shows the chooser as a child fragment, tagged with its simple class name.
        row(packageName).performClick();
        BlacklistTabTest.idle();
        IconChooserDialog chooser = (IconChooserDialog) fragment.getChildFragmentManager()
                .findFragmentByTag(IconChooserDialog.class.getSimpleName());
        AlertDialog dialog = (AlertDialog) chooser.getDialog();
        GridView grid = dialog.findViewById(android.R.id.list);
        // The first grid lists packs: only PACK.
        assertEquals(1, grid.getAdapter().getCount());
        // Tapping position 0 opens the pack in the same grid, which then holds one icon per
        // appfilter item, two here.
        grid.performItemClick(null, 0, 0);
        assertEquals(2, grid.getAdapter().getCount());
        return dialog;
    }

    private void choose(String packageName) {
        AlertDialog dialog = openPack(packageName);
        // the pack's own icon for the app comes first
        ((GridView) dialog.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
        BlacklistTabTest.idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void choosingAnIconStoresItForTheWidget() {
        AlertDialog dialog = openPack(ALPHA);
        // Cancelling the chooser must store nothing.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        BlacklistTabTest.idle();
        assertEquals(0, SugarRecord.count(Icon.class));

        choose(ALPHA);
        choose(BETA);
        // One record per app; choosing for BETA leaves ALPHA's record in place.
        assertEquals(2, SugarRecord.count(Icon.class));
        Icon icon = IconHelper.findByPackageName(ALPHA);
        assertEquals(ALPHA, icon.packageName);
        // A row shows its clear button once its app has a stored icon.
        assertEquals(View.VISIBLE, row(ALPHA).findViewById(android.R.id.closeButton).getVisibility());

        // the widget's grid items show each app's stored icon
        Bitmap stored = Bitmap.createScaledBitmap(IconUtils.toBitmap(icon.drawable), 384, 384, true);
        Bitmap shown = new GridItem.Builder(app).setPackageName(ALPHA).build().getIconBitmap();
        assertTrue(shown.sameAs(stored));
        // BETA's grid item has a different drawable, so its bitmap must not match ALPHA's.
        assertFalse(new GridItem.Builder(app).setPackageName(BETA).build().getIconBitmap().sameAs(stored));
    }

    @Test
    public void rowClearDeletesOnlyThatIcon() {
        choose(ALPHA);
        choose(BETA);

        row(ALPHA).findViewById(android.R.id.closeButton).performClick();
        BlacklistTabTest.idle();
        assertNull(IconHelper.findByPackageName(ALPHA));
        assertNotNull(IconHelper.findByPackageName(BETA));
        // Clearing ALPHA hides only its own row's button.
        assertEquals(View.GONE, row(ALPHA).findViewById(android.R.id.closeButton).getVisibility());
        assertEquals(View.VISIBLE, row(BETA).findViewById(android.R.id.closeButton).getVisibility());
    }

    @Test
    public void clearAllReportsTheCountAndDropsTheCachedGridItems() {
        choose(ALPHA);
        choose(BETA);
        // The cache is keyed by package name here, so a null from get below shows that clear-all
        // also flushed the cache.
        GridItemCache.put(app, ALPHA, new GridItem.Builder(app).setPackageName(ALPHA).build());

        // A fake menu item with the action id is passed straight to the handler, so no menu has to
        // be inflated.
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.action_clear_all));
        BlacklistTabTest.idle();
        assertEquals(0, SugarRecord.count(Icon.class));
        assertNull(GridItemCache.get(app, ALPHA));
        // The toast reports the number of records deleted, two after choosing for both apps.
        assertEquals("Cleared 2 icons", ShadowToast.getTextOfLatestToast());
    }
}
