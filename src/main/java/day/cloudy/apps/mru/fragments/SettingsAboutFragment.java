/*
 * Builds the About settings screen. It loads the preference XML once, then wires an analytics
 * switch, a theme list whose summary follows its value, an open-source license dialog, a version
 * label, and the removal of a cache size entry. Turning analytics on is saved at once. Turning it
 * off first shows a dialog, and only that dialog's negative button stores false. A theme change
 * finishes the host activity and starts a fresh MainActivity. Inventory state changes nothing on
 * this screen.
 */
package day.cloudy.apps.mru.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.view.View;

import day.cloudy.apps.mru.MRU;
import day.cloudy.apps.mru.R;
import day.cloudy.apps.mru.activities.MainActivity;
import day.cloudy.apps.mru.settings.PreferenceCategory;
import day.cloudy.apps.mru.settings.Settings;
import day.cloudy.apps.mru.utils.LogUtils;

import de.psdev.licensesdialog.LicensesDialog;

public class SettingsAboutFragment extends BaseSettingsFragment {

    public static final String TAG = LogUtils.makeLogTagForClass(SettingsAboutFragment.class);

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The preference screen can outlive the view, so adding the XML again on a recreated view
        // would duplicate every entry.
        if(getPreferenceScreen() == null) {
            addPreferencesFromResource(R.xml.settings_about);
        }
        // Listeners are attached again on every view creation, which is harmless because each
        // setter replaces the previous listener.
        initPreferences();
    }


    /**
     * No About entry depends on the inventory, so the event is ignored.
     */
    @Override
    protected void updateInventoryState(final boolean loaded) {

    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.preference_header_about);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals("app_theme")) {
            getActivity().finish();
            startActivity(new Intent(getActivity(), MainActivity.class));
        }
    }

    private void initPreferences() {
        LogUtils.logDebug(TAG, "initPreferences");

        // The cast assumes the XML declares this key as a SwitchPreference; any other type throws
        // ClassCastException.
        final SwitchPreference analyticsPreference = (SwitchPreference) findPreference("enable_analytics");
        analyticsPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(final Preference preference, final Object newValue) {
                if ((boolean) newValue) {
                    Settings.putBoolean(getActivity(), "enable_analytics", true);
                    MRU.applyAnalyticsSetting();
                    // On this path the setting is applied before "On" is tracked, while the off
                    // path below tracks "Off" before applying.
                    MRU.trackEvent("Reporting", "On");
                    analyticsPreference.setChecked(true);
                } else {
                    // The switch stays on unless the negative button is pressed; the positive
                    // button and cancelling only dismiss the dialog.
                    new AlertDialog.Builder(SettingsAboutFragment.this.getActivity())
                            .setCancelable(true)
                            .setTitle(R.string.app_usage_title)
                            .setMessage(R.string.app_reporting_message)
                            .setNegativeButton(R.string.use_your_brain, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Settings.putBoolean(SettingsAboutFragment.this.getActivity(), "enable_analytics", false);
                                    MRU.trackEvent("Reporting", "Off");
                                    MRU.applyAnalyticsSetting();
                                    analyticsPreference.setChecked(false);
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton(R.string.got_it, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create().show();
                }
                // Returning false stops the framework from saving newValue or flipping the switch;
                // each branch writes Settings and calls setChecked itself.
                return false;
            }
        });


        // Setup Themes
        bindSummary(findPreference("app_theme"));


        // Build open source license dialog
        Preference licensePreference = findPreference("open_source_licenses");
        licensePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The notices HTML comes from the raw notices resource, and this CSS styles it.
                new LicensesDialog.Builder(getActivity())
                        .setNoticesCssStyle("body { overflow-wrap: break-word; background-color: #2F2F3A; color: white; }\nli { font-size: 1.0em; padding: 5px, 5px, 10px, 5px; }\na { font-size: 0.8em; color: #E9CC52; }\npre { font-family: monospace; font-size: 0.8em; background-color: rgba(0,0,0,0.4); padding: 1em; white-space: pre-wrap; }")
                        .setNotices(R.raw.notices)
                        .build()
                        .show();
                // Returning true marks the click as handled.
                return true;
            }
        });


        // Set version name (as separate Preference)
        Preference versionPreference = findPreference("app_version");
        versionPreference.setTitle(getString(R.string.preference_version_title));
        // The version name is formatted into the string resource; it is an empty string when the
        // lookup fails.
        versionPreference.setSummary(getString(R.string.preference_version_message, getVersionName(getActivity())));


        // Remove the cache size preference from the first category
        Preference cacheSize = findPreference("cache_size");
        // The cache_size key may not exist in this screen's XML, and then nothing is removed.
        if (cacheSize != null) {
            // Only the first top-level entry is checked, and only this app's PreferenceCategory
            // type is handled, so cache_size is left in place if it sits anywhere else.
            Preference category = getPreferenceScreen().getPreference(0);
            if (category instanceof PreferenceCategory) {
                ((PreferenceCategory) category).removePreference(cacheSize);
            }
        }
    }

    private String getVersionName(Context context) {
        StringBuilder sb = new StringBuilder();
        // Any exception is swallowed, leaving the builder empty; a null versionName is appended as
        // the text "null".
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            sb.append(pInfo.versionName);
        } catch (Exception e) {
        }
        return sb.toString();
    }
}
