package day.cloudy.apps.mru;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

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
    public void start() {
        if (System.getProperty("mru.onboarded") != null) {
            Settings.putInt2(RuntimeEnvironment.getApplication(), "last_onboard_version", 325);
        }
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        while (intent != null) {
            Activity activity = Robolectric.buildActivity(loadClass(intent), intent).setup().get();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            StringBuilder out = new StringBuilder("screen: " + activity.getClass().getSimpleName());
            if (activity.isFinishing()) {
                out.append(" (finished at once)");
            } else {
                Toolbar toolbar = find(activity.getWindow().getDecorView(), Toolbar.class);
                out.append("\n  title: ").append(toolbar != null ? toolbar.getTitle() : activity.getTitle());
                TabLayout tabs = find(activity.getWindow().getDecorView(), TabLayout.class);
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
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> loadClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
