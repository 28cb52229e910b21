package day.cloudy.apps.mru.fragments.settings.badge;

import day.cloudy.apps.mru.R;
import day.cloudy.apps.mru.fragments.settings.BaseSettingsFragment;

/**
 * Badge options, shown in ContainerActivity.
 */
public class BadgeSettingsFragment extends BaseSettingsFragment {

    @Override
    protected int getPreferencesXml() {
        return R.xml.settings_badges;
    }

    @Override
    protected void setupPreferences() {
    }

    /**
     * The badge keys are not among the limits of Settings.clampLimits, so nothing here is locked.
     */
    @Override
    protected void setScreenEnabled(boolean enable) {
    }
}
