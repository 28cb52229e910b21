/*
 * Runs the theme settings screen, with entries for user-chosen app icons, an icon pack and a label
 * font. The icon-pack and font entries show the chosen app's label and icon, looked up by package
 * name through the PackageManager taken in onCreate. The user-icons entry shows how many Icon
 * records are stored. Clicks open a container screen or a selection dialog, and summaries are
 * rebuilt in onResume and whenever the matching setting changes. Sticky ad events disable the
 * icon-pack and font entries while ads are loaded and enable them once removed; the user-icons
 * entry is unaffected.
 */
package day.cloudy.apps.mru.fragments.settings.main;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.orm.SugarRecord;

import day.cloudy.apps.mru.R;
import day.cloudy.apps.mru.activities.ContainerActivity;
import day.cloudy.apps.mru.dialogs.FontThemeSelectionDialog;
import day.cloudy.apps.mru.dialogs.IconPackSelectionDialog;
import day.cloudy.apps.mru.fragments.UserIconsFragment;
import day.cloudy.apps.mru.fragments.settings.BaseSettingsFragment;
import day.cloudy.apps.mru.models.Icon;
import day.cloudy.apps.mru.preferences.ImageViewPreference;
import day.cloudy.apps.mru.preferences.Settings;
import day.cloudy.apps.mru.utils.AdHelper;
import day.cloudy.apps.mru.utils.PackageUtils;

import de.greenrobot.event.EventBus;

public class ThemeSettingsFragment extends BaseSettingsFragment {

    private PackageManager packageManager;
    private ImageViewPreference labelFontPreference;
    private ImageViewPreference iconPackPreference;
    private Preference userIconsPreference;

    private void updateLabelFontSummary() {
        // The stored value is a package name. Null or empty means no font is chosen, and the
        // generic summary is shown in place of an app label.
        String fontPackageName = Settings.getString(getActivity(), "label_font", null);
        labelFontPreference.setSummary(TextUtils.isEmpty(fontPackageName) ? getString(R.string.pref_label_font_summary) :
                PackageUtils.getAppLabel(packageManager, fontPackageName));
        // The image is looked up from the same package name, also when that name is null or empty.
        labelFontPreference.setImage(PackageUtils.getAppIcon(packageManager, fontPackageName));
    }

    private void updateIconPackSummary() {
        String iconPackPackageName = Settings.getString(getActivity(), "icon_pack", null);
        iconPackPreference.setSummary(TextUtils.isEmpty(iconPackPackageName) ? getString(R.string.pref_icon_pack_summary) :
                PackageUtils.getAppLabel(packageManager, iconPackPackageName));
        iconPackPreference.setImage(PackageUtils.getAppIcon(packageManager, iconPackPackageName));
    }

    private void updateUserIconsSummary() {
        // Counts every stored Icon row through Sugar ORM. For example, 3 rows give the 'selected'
        // summary formatted with 3, while 0 falls back to the generic summary.
        long count = SugarRecord.count(Icon.class);

        userIconsPreference.setSummary(count > 0 ? getString(R.string.pref_app_icons_selected, count) : getString(R.string.pref_app_icons_summary));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The PackageManager is cached here for both package-based summary methods, which first
        // run from onResume, after onCreate.
        packageManager = getActivity().getPackageManager();
    }

    public void onEvent(AdHelper.LoadAdsEvent event) {
        iconPackPreference.setEnabled(false);
        labelFontPreference.setEnabled(false);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        switch (preference.getKey()) {
            case "user_icons":
                // User icons are edited on a separate screen hosted by ContainerActivity, which is
                // given the title and the fragment class name.
                ContainerActivity.start(getActivity(), getString(R.string.pref_app_icons),
                        UserIconsFragment.class.getName());
                return true;
            case "icon_pack":
                // The dialog is shown in the child fragment manager. The summary refreshes when
                // the icon_pack setting changes or on the next onResume.
                IconPackSelectionDialog.newInstance().show(getChildFragmentManager(), IconPackSelectionDialog.class.getSimpleName());
                return true;
            case "label_font":
                new FontThemeSelectionDialog().show(getChildFragmentManager(), FontThemeSelectionDialog.class.getSimpleName());
                return true;
            default:
                // Unknown keys return false so the click is not consumed.
                return false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateUserIconsSummary();
        updateIconPackSummary();
        updateLabelFontSummary();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only keys whose summary this screen shows trigger an update; any other key is ignored.
        switch (key) {
            case "user_icons":
                updateUserIconsSummary();
                break;
            case "icon_pack":
                updateIconPackSummary();
                break;
            case "label_font":
                updateLabelFontSummary();
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void setupPreferences() {
        userIconsPreference = findPreference("user_icons");
        userIconsPreference.setOnPreferenceClickListener(this);

        iconPackPreference = (ImageViewPreference) findPreference("icon_pack");
        iconPackPreference.setOnPreferenceClickListener(this);

        labelFontPreference = (ImageViewPreference) findPreference("label_font");
        labelFontPreference.setOnPreferenceClickListener(this);
    }

    public void onEvent(AdHelper.RemoveAdsEvent event) {
        iconPackPreference.setEnabled(true);
        labelFontPreference.setEnabled(true);
    }

    @Override
    protected int getPreferencesXml() {
        return R.xml.settings_theme;
    }
}
