/*
 * Walks the app's chain of screens the way a launcher start would, beginning from the package's
 * launch intent. Each pass builds the named activity and drains the main looper. It then prints
 * the activity's name and, unless the activity has finished, its title, tabs and toolbar menu
 * items. The walk follows the first activity that this one started and stops when there is none.
 * Nothing is asserted; the output is only for reading.
 */
package day.cloudy.apps.mru;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;

import day.cloudy.apps.mru.preferences.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the launcher would and prints each screen reached:
 * mvn -B test -Dtest=StartApp (add -Dmru.onboarded to start past the intro).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    @SuppressWarnings("unchecked")
    public void start() throws ClassNotFoundException {
        if (System.getProperty("mru.onboarded") != null) {
            // Stores the onboarding version before any activity starts, so the first screen is
            // built past the intro.
            Settings.putInt(RuntimeEnvironment.getApplication(), "last_onboard_version", 325);
        }
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        while (intent != null) {
            // The class is loaded from the intent's component name, so an intent without a
            // component fails here.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            StringBuilder out = new StringBuilder("screen: " + type.getSimpleName());
            // A finished activity is reported without its views, but the activity it started is
            // still followed.
            if (activity.isFinishing()) {
                out.append(" (finished at once)");
            } else {
                Toolbar toolbar = activity.findViewById(R.id.toolbar);
                // Uses the toolbar title when the layout has R.id.toolbar, and otherwise the
                // activity title.
                out.append("\n  title: ").append(toolbar != null ? toolbar.getTitle() : activity.getTitle());
                TabLayout tabs = activity.findViewById(R.id.tabs);
                for (int i = 0; tabs != null && i < tabs.getTabCount(); i++) {
                    out.append("\n  tab: ").append(tabs.getTabAt(i).getText());
                }
                Menu menu = toolbar != null ? toolbar.getMenu() : null;
                for (int i = 0; menu != null && i < menu.size(); i++) {
                    out.append("\n  menu: ").append(menu.getItem(i).getTitle())
                            .append(menu.getItem(i).isVisible() ? "" : " (hidden)");
                }
            }
            System.out.println(out);
            // Follows only the first activity this one started. A null result ends the loop.
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }
}
