/*
 * Shows whether this app's accessibility service is on and sends the user to the system
 * accessibility settings to change it. It also holds an app-mode list whose summary follows its
 * value. The switch never changes on click; its state is read back from the system in onResume,
 * once the user returns.
 */
package day.cloudy.apps.mru.fragments.settings.main;

import android.content.Intent;
import android.preference.ListPreference;
import android.preference.Preference;

import com.cgollner.unclouded.preferences.SwitchPreferenceCompat;

import day.cloudy.apps.mru.R;
import day.cloudy.apps.mru.fragments.settings.BaseSettingsFragment;
import day.cloudy.apps.mru.utils.AccessibilityUtils;

public class AccessibilitySettingsFragment extends BaseSettingsFragment {

    private ListPreference appModePreference;
    private SwitchPreferenceCompat accessibilityPreference;

    private void refreshAccessibilityState() {
        boolean enabled = AccessibilityUtils.isAccessibilityServiceEnabled(getActivity());
        accessibilityPreference.setChecked(enabled);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshAccessibilityState();
    }

    @Override
    protected void setupPreferences() {
        accessibilityPreference = (SwitchPreferenceCompat) findPreference("accessibility_enabled");
        accessibilityPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean enabled = AccessibilityUtils.isAccessibilityServiceEnabled(getActivity());
                // When the service is currently off, the host activity's intent is passed along as
                // the return intent; when it is on, null is passed.
                Intent returnIntent = !enabled ? getActivity().getIntent() : null;
                AccessibilityUtils.openAccessibilitySettings(getActivity(), returnIntent);
                // Returning false keeps the switch as it was until onResume reads the real service
                // state.
                return false;
            }
        });
        appModePreference = (ListPreference) findPreference("app_mode");
        bindSummary(appModePreference);
    }

    @Override
    protected int getPreferencesXml() {
        return R.xml.settings_accessibility;
    }

    @Override
    protected void setScreenEnabled(boolean enable) {
        // Only the app-mode list follows the screen's enabled state; the accessibility switch
        // stays usable.
        appModePreference.setEnabled(enable);
    }
}
