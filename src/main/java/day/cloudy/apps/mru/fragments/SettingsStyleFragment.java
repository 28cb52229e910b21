/*
 * Runs the Style settings screen. Like the general screen, it adds its preferences on the first
 * InventoryLoadedEvent, rewires them on each event, and then enables or disables the gated style
 * controls. Clicks on the icon pack, app icon, badge options and label font entries open dialogs
 * or activities. Stored-preference edits arrive in onSharedPreferenceChanged. That method notifies
 * the host activity, redraws the list when a color picker changed, and invalidates or resizes the
 * GridItemCache depending on the key.
 */
package day.cloudy.apps.mru.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.widget.BaseAdapter;

import day.cloudy.apps.mru.R;
import day.cloudy.apps.mru.activities.BadgeOptionsActivity;
import day.cloudy.apps.mru.activities.UserIconsActivity;
import day.cloudy.apps.mru.dialogs.FontThemeSelectionDialog;
import day.cloudy.apps.mru.dialogs.IconPackSelectionDialog;
import day.cloudy.apps.mru.utils.LogUtils;
import day.cloudy.apps.mru.widget.GridItemCache;

import net.margaritov.preference.colorpicker.ColorPickerPreference;

public class SettingsStyleFragment extends BaseSettingsFragment {

    public static final String TAG = LogUtils.makeLogTagForClass(SettingsStyleFragment.class);


    @Override
    protected void updateInventoryState(final boolean loaded) {
        // The XML is added only on the first event; later events reuse the existing screen.
        if (getPreferenceScreen() == null) {
            addPreferencesFromResource(R.xml.settings_style);
        }
        initPreferences();
        // This must follow initPreferences so that every key it looks up exists on the screen.
        setStyleEnabled(loaded);
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.preference_header_style);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        notifyActivity();

        // Force the preference list to refresh so color previews are redrawn.
        PreferenceScreen preferenceScreen = getPreferenceScreen();
        // The screen is null until the first InventoryLoadedEvent, so early changes skip the
        // redraw.
        if (preferenceScreen != null) {
            Preference preference = findPreference(key);
            // Only color picker keys trigger the full adapter refresh; the cast assumes the
            // framework's root adapter is a BaseAdapter.
            if (preference instanceof ColorPickerPreference) {
                ((BaseAdapter) preferenceScreen.getRootAdapter()).notifyDataSetChanged();
            }
        }

        // Keys that change how a grid item looks invalidate the cache, cache_size only resizes it,
        // and any other key leaves it untouched.
        switch(key) {
            case "icon_pack":
            case "icon_size":
            case "custom_label_color":
            case "label_font":
            case "label_color":
            case "background_color":
                GridItemCache.invalidate(getActivity());
                break;
            case "cache_size":
                GridItemCache.resize(getActivity());
                break;
        }
    }


    private void initPreferences() {
        LogUtils.logDebug(TAG, "initPreferences");

        // Corner radius
        bindSummary(findPreference("corner_radius"));

        // Icon size
        bindSummary(findPreference("icon_size"));


        Preference iconPackPreference = findPreference("icon_pack");
        iconPackPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Showing the dialog through the child fragment manager ties its lifecycle to this
                // fragment.
                IconPackSelectionDialog.newInstance().show(getChildFragmentManager(), IconPackSelectionDialog.TAG);
                return true;
            }
        });

        Preference selectAppIconPreference = findPreference("app_icon");
        selectAppIconPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(getActivity(), UserIconsActivity.class);
                startActivity(intent);
                return true;
            }
        });

        Preference badgeOptionsPreference = findPreference("badge_options");
        badgeOptionsPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(getActivity(), BadgeOptionsActivity.class);
                startActivity(intent);
                return true;
            }
        });

        Preference typefacePreference = findPreference("label_font");
        typefacePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                FontThemeSelectionDialog fontThemeSelectionDialog = new FontThemeSelectionDialog();
                fontThemeSelectionDialog.show(getChildFragmentManager(), FontThemeSelectionDialog.TAG);
                return true;
            }
        });
    }

    /**
     * Without the inventory, background_color loses only its alpha slider and hex input and stays
     * selectable; the five entries below are disabled entirely, while app_icon and icon_size are
     * never gated.
     */
    private void setStyleEnabled(boolean enabled) {
        ((ColorPickerPreference) findPreference("background_color")).setAlphaSliderEnabled(enabled);
        ((ColorPickerPreference) findPreference("background_color")).setHexValueEnabled(enabled);
        findPreference("corner_radius").setEnabled(enabled);
        findPreference("icon_pack").setEnabled(enabled);
        findPreference("badge_options").setEnabled(enabled);
        findPreference("label_font").setEnabled(enabled);
        findPreference("hide_labels").setEnabled(enabled);
    }
}
