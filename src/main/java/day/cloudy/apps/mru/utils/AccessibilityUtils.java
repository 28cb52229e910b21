/*
 * Checks whether the app's ForegroundApplicationService is among the enabled accessibility
 * services, and opens the accessibility settings screen aimed at that service. The check matches
 * each enabled service id against the expected component by prefix and suffix. The opener stores a
 * launch intent on the service class before leaving the app, and falls back from a vendor settings
 * action to the standard one.
 */
package day.cloudy.apps.mru.utils;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.accessibility.AccessibilityManager;
import android.widget.Toast;

import day.cloudy.apps.mru.R;
import day.cloudy.apps.mru.services.ForegroundApplicationService;

import java.util.List;

import timber.log.Timber;

public class AccessibilityUtils {

    public static boolean isAccessibilityServiceEnabled(Context context) {
        boolean enabled = false;
        ComponentName expectedComponentName = new ComponentName(context, ForegroundApplicationService.class);

        String expectedPackageName = expectedComponentName.getPackageName();
        String expectedClassName = expectedComponentName.getClassName();

        AccessibilityManager accessibilityManager =
                (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);

        List<AccessibilityServiceInfo> enabledServices =
                accessibilityManager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK);

        // The loop keeps going after a match and skips null entries, and an empty list leaves the
        // result false.
        for (AccessibilityServiceInfo enabledService : enabledServices) {
            if (enabledService != null) {
                String enabledServiceId = enabledService.getId();
                // Ids have the form package/class, where the class may be shortened. For package
                // a.b and class a.b.services.S the suffix checked is .services.S, which matches
                // both a.b/.services.S and a.b/a.b.services.S.
                if (enabledServiceId.startsWith(expectedPackageName)
                        && enabledServiceId.endsWith(expectedClassName.replace(expectedPackageName, ""))) {
                    enabled = true;
                }
            }
        }

        if (enabled)
            Timber.d("Accessibility service is enabled");
        else
            Timber.d("Accessibility service is not enabled");
        return enabled;
    }

    public static void openAccessibilitySettings(Context context, Intent pendingLaunchIntent) {
        try {
            // This is stored before any screen opens, so it stays set even when no settings
            // activity is found and only the toast is shown.
            ForegroundApplicationService.pendingLaunchIntent = pendingLaunchIntent;
            Intent intent = new Intent("com.samsung.accessibility.installed_service");

            // Falls back to the standard accessibility settings action when no activity handles
            // the vendor-specific one.
            if (intent.resolveActivity(context.getPackageManager()) == null) {
                intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            }

            // This is the flattened package/class name of the service, passed to the settings
            // screen both as a plain extra and inside a Bundle built by Bundler.
            String accessibilityName = context.getPackageName() + "/" + ForegroundApplicationService.class.getName();
            Bundle bundle = new Bundler().putString(":settings:fragment_args_key", accessibilityName).build();

            intent.putExtra(":settings:fragment_args_key", accessibilityName);
            intent.putExtra(":settings:show_fragment_args", bundle);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.accessibility_settings_not_found, Toast.LENGTH_SHORT).show();
        }
    }
}
