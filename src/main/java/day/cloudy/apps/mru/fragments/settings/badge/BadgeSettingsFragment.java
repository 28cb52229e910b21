package day.cloudy.apps.mru.fragments.settings.badge;

import android.content.SharedPreferences;

import day.cloudy.apps.mru.R;
import day.cloudy.apps.mru.fragments.settings.BaseSettingsFragment;
import day.cloudy.apps.mru.widget.MruWidgetProvider;

/**
 * Badge options, shown in ContainerActivity. Every change of a badge key updates the widgets.
 */
public class BadgeSettingsFragment extends BaseSettingsFragment {

    @Override
    protected int getPreferencesXml() {
        return R.xml.settings_badges;
    }

    @Override
    protected void setupPreferences() {
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        switch (key) {
            case "show_badges":
            case "badge_show_outline":
            case "custom_badge_color":
            case "badge_color":
            case "custom_badge_text_color":
            case "badge_text_color":
                MruWidgetProvider.broadcastUpdate(getActivity());
                break;
        }
    }

    /**
     * The badge keys are not among the limits of Settings.clampLimits, so nothing here is locked.
     */
    @Override
    protected void setScreenEnabled(boolean enable) {
    }
}
