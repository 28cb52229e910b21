/*
 * Robolectric tests of the list tab in ScrollingActivity: row taps store and remove Blacklist
 * rows, a menu item flips whitelist mode and the tab title, backup writes bl.bak, restore replaces
 * rows or reports a bad file, and clear asks first. setUp installs three launchable fake packages,
 * runs AsyncTasks in line, builds the activity and finds the BlacklistFragment and its list. Each
 * test drives the fragment through menu ids and dialog buttons, idling the main looper after each
 * step so posted work finishes before assertions.
 */
package day.cloudy.apps.mru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.orm.SugarRecord;

import day.cloudy.apps.mru.activities.ScrollingActivity;
import day.cloudy.apps.mru.adapters.ResolveInfoAdapter;
import day.cloudy.apps.mru.fragments.BlacklistFragment;
import day.cloudy.apps.mru.models.Blacklist;
import day.cloudy.apps.mru.preferences.Settings;
import day.cloudy.apps.mru.view.CheckableLinearLayout;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The Blacklist tab of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class BlacklistTabTest {
    /**
     * Fake package names; storedPackages returns rows sorted, so assertions list them
     * alphabetically.
     */
    static final String ALPHA = "com.example.alpha";
    static final String BETA = "com.example.beta";
    static final String GAMMA = "com.example.gamma";

    private Application app;
    private ScrollingActivity activity;
    private BlacklistFragment fragment;
    private RecyclerView list;

    /** Installs packages with one launcher activity each. */
    static void installApps(Application app, String... packageNames) {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        for (String packageName : packageNames) {
            PackageInfo info = new PackageInfo();
            info.packageName = packageName;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = packageName;
            // Installing the package alone gives it no activity; the named activity with a
            // MAIN/LAUNCHER filter lets it be resolved as a launcher app.
            pm.installPackage(info);
            ComponentName component = new ComponentName(packageName, packageName + ".Main");
            pm.addActivityIfNotPresent(component);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            pm.addIntentFilterForActivity(component, filter);
        }
    }

    static void idle() {
        // Runs main-thread tasks due within the next 500 ms of fake time; the tests call it after
        // each UI action before asserting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    static void clickDialogButton(int which) {
        // Takes the most recently shown dialog, so call it right after the action that opened one;
        // the cast fails if it is not an AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(which).performClick();
        idle();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        installApps(app, ALPHA, BETA, GAMMA);
        // the adapter loads the launcher apps in an AsyncTask: run it in line
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // setup() takes the activity through create, start, resume and visible before the
        // fragments are searched.
        activity = Robolectric.buildActivity(ScrollingActivity.class).setup().get();
        idle();
        // If no BlacklistFragment is attached, fragment stays null and the next line throws,
        // failing every test.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof BlacklistFragment) {
                fragment = (BlacklistFragment) f;
            }
        }
        list = fragment.requireView().findViewById(android.R.id.list);
    }

    private String packageAt(int position) {
        return ((ResolveInfoAdapter) list.getAdapter()).getResolveInfo(position).activityInfo.packageName;
    }

    private CheckableLinearLayout row(int position) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, and this
        // then throws.
        return (CheckableLinearLayout) list.findViewHolderForAdapterPosition(position).itemView;
    }

    private void select(int itemId) {
        // Calls the fragment's menu handler directly with a fake item holding only the id; no menu
        // is shown.
        fragment.onOptionsItemSelected(new RoboMenuItem(itemId));
        idle();
    }

    private static List<String> storedPackages() {
        // The TreeSet sorts and removes duplicates, so assertions compare against alphabetical
        // lists and duplicate rows would not show.
        TreeSet<String> packages = new TreeSet<>();
        for (Blacklist blacklist : SugarRecord.listAll(Blacklist.class)) {
            packages.add(blacklist.packageName);
        }
        return Arrays.asList(packages.toArray(new String[0]));
    }

    private void allowStorage() {
        // Grants both storage permissions and mounts external storage so backup and restore can
        // use it.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void tapAddsRowAndTapAgainRemovesIt() {
        // the launcher apps, without the app's own package; the progress bar goes once they are in
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(View.GONE, fragment.requireView().findViewById(android.R.id.empty).getVisibility());
        assertFalse(Arrays.asList(packageAt(0), packageAt(1), packageAt(2)).contains(app.getPackageName()));

        // Two taps before one idle; results are compared as sets, since which packages sit at rows
        // 0 and 2 isn't fixed.
        row(0).performClick();
        row(2).performClick();
        idle();
        assertEquals(new TreeSet<>(Arrays.asList(packageAt(0), packageAt(2))), new TreeSet<>(storedPackages()));
        assertTrue(row(0).isChecked());
        assertFalse(row(1).isChecked());
        assertTrue(row(2).isChecked());

        // A second tap on row 0 deletes its stored row and unchecks it, leaving only row 2's
        // package.
        row(0).performClick();
        idle();
        assertEquals(Arrays.asList(packageAt(2)), storedPackages());
        assertFalse(row(0).isChecked());
    }

    @Test
    public void whitelistToggleFlipsTabTitleAndMenu() {
        TabLayout tabs = activity.findViewById(R.id.tabs);
        TextView title = tabs.getTabAt(1).getCustomView().findViewById(R.id.tab_title);
        assertEquals(app.getString(R.string.blacklist), title.getText().toString());

        select(R.id.action_whitelist);
        assertTrue(Settings.isWhitelist(app));
        title = tabs.getTabAt(1).getCustomView().findViewById(R.id.tab_title);
        assertEquals(app.getString(R.string.whitelist), title.getText().toString());
        // the menu item offers the way back
        Menu menu = new PopupMenu(activity, title).getMenu();
        activity.getMenuInflater().inflate(fragment.getMenuResource(), menu);
        fragment.prepareMenu(menu);
        assertEquals(app.getString(R.string.blacklist), menu.findItem(R.id.action_whitelist).getTitle().toString());

        select(R.id.action_whitelist);
        assertFalse(Settings.isWhitelist(app));
        title = tabs.getTabAt(1).getCustomView().findViewById(R.id.tab_title);
        assertEquals(app.getString(R.string.blacklist), title.getText().toString());
    }

    @Test
    public void backupWritesOnePackageALineAndRestoreReplacesRows() throws Exception {
        allowStorage();
        new Blacklist(ALPHA).save();
        new Blacklist(BETA).save();

        select(R.id.action_backup);
        // bl.bak sits in a folder named by the app_name string under external storage.
        File backup = new File(new File(Environment.getExternalStorageDirectory(),
                app.getString(R.string.app_name)), "bl.bak");
        assertEquals(Arrays.asList(ALPHA, BETA), Files.readAllLines(backup.toPath()));
        assertEquals(app.getString(R.string.backup_complete), ShadowToast.getTextOfLatestToast());

        // a second backup asks before overwriting
        SugarRecord.deleteAll(Blacklist.class);
        new Blacklist(GAMMA).save();
        select(R.id.action_backup);
        // Declining keeps the file as ALPHA and BETA although GAMMA is now the only row.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList(ALPHA, BETA), Files.readAllLines(backup.toPath()));

        // restore over existing rows asks first, then replaces them
        select(R.id.action_restore);
        assertEquals(Arrays.asList(GAMMA), storedPackages());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Confirming replaces GAMMA with the file's two packages rather than adding to it.
        assertEquals(Arrays.asList(ALPHA, BETA), storedPackages());
        assertEquals(app.getString(R.string.restore_complete), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void restoreWithoutReadableBackupFileReportsItAndKeepsRows() {
        allowStorage();
        new Blacklist(ALPHA).save();
        new Blacklist(BETA).save();

        select(R.id.action_restore);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // With no file at all, restore still asks, then reports backup_file_not_found and keeps
        // both rows.
        assertEquals(app.getString(R.string.backup_file_not_found), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(ALPHA, BETA), storedPackages());

        // a backup that cannot be opened
        assertTrue(new File(new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_name)), "bl.bak").mkdirs());
        select(R.id.action_restore);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.error_opening_backup), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(ALPHA, BETA), storedPackages());
    }

    @Test
    public void clearWithRowsAsksFirst() {
        new Blacklist(ALPHA).save();
        new Blacklist(BETA).save();

        select(R.id.action_clear);
        // Negative keeps both rows; the second round's positive deletes every row.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList(ALPHA, BETA), storedPackages());

        select(R.id.action_clear);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, SugarRecord.count(Blacklist.class));
    }
}
