/*
 * Wires up the about screen from R.xml.settings_about: an analytics switch, an open-source notices
 * entry and an app-version summary. Analytics changes skip the normal preference update. The
 * listener writes the setting itself and sets the switch by hand, so turning analytics off can
 * wait for a confirmation dialog. The notices entry opens a licenses dialog styled by a CSS string
 * resource. Enabling or disabling the screen has no effect here.
 */
package day.cloudy.apps.mru.fragments.settings.main;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.Preference;

import androidx.appcompat.app.AlertDialog;

import com.cgollner.unclouded.preferences.SwitchPreferenceCompat;

import day.cloudy.apps.mru.MRU;
import day.cloudy.apps.mru.R;
import day.cloudy.apps.mru.fragments.settings.BaseSettingsFragment;
import day.cloudy.apps.mru.preferences.Settings;
import day.cloudy.apps.mru.utils.Bundler;

import de.psdev.licensesdialog.LicensesDialog;

public class AboutSettingsFragment extends BaseSettingsFragment {

    /**
     * Reads versionName for this app's own package. If the lookup throws, the exception is
     * swallowed and an empty string comes back, so the summary below is still built.
     */
    private String getAppVersionName(Context context) {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            stringBuilder.append(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (Exception e) {
        }
        return stringBuilder.toString();
    }

    @Override
    protected void setupPreferences() {
        // The cast assumes the XML declares this key as a SwitchPreferenceCompat; any other type
        // makes setup fail with ClassCastException.
        final SwitchPreferenceCompat analyticsPreference = (SwitchPreferenceCompat) findPreference("analytics_enabled");

        analyticsPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public
            boolean onPreferenceChange(Preference preference, Object newValue) {
                Boolean checked = (Boolean) newValue;
                // Turning on needs no confirmation. The setting is saved and analytics updated
                // before the 'on' event is logged, then the switch is checked by hand.
                if (checked) {
                    Settings.putBoolean(getActivity(), "analytics_enabled", true);
                    MRU.updateAnalytics();
                    Bundle bundle = new Bundler()
                            .putString("state", "on")
                            .build();
                    MRU.logEvent("analytics", bundle);
                    analyticsPreference.setChecked(true);
                } else {
                    // Turning off only asks at this point: nothing is stored until the opt-out
                    // button is pressed, and the switch keeps its checked state meanwhile.
                    AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                            .setCancelable(true)
                            .setTitle(R.string.analytics_title)
                            .setMessage(R.string.analytics_message)
                            .setNegativeButton(R.string.analytics_opt_out, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The order is the reverse of opting in: the 'off' event is
                                    // logged before updateAnalytics applies the stored false
                                    // value.
                                    Settings.putBoolean(getActivity(), "analytics_enabled", false);
                                    Bundle bundle = new Bundler()
                                            .putString("state", "off")
                                            .build();
                                    MRU.logEvent("analytics", bundle);
                                    MRU.updateAnalytics();
                                    analyticsPreference.setChecked(false);
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton(R.string.analytics_opt_in, new DialogInterface.OnClickListener() {
                                // Keeping analytics just closes the dialog. Since the listener
                                // returned false, the switch was never unchecked, and cancelling
                                // the dialog leaves it the same way.
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create();
                    alertDialog.show();
                }
                // The checked state is updated manually above
                return false;
            }
        });

        findPreference("open_source_software")
                .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        new LicensesDialog.Builder(getActivity())
                                .setNoticesCssStyle(getString(R.string.license_dialog_css))
                                .setNotices(R.raw.notices)
                                .build()
                                .show();
                        // Returning true marks the click as handled.
                        return true;

                    }
                });

        findPreference("app_version")
                .setSummary(getString(R.string.pref_version, getAppVersionName(getActivity())));
    }

    @Override
    protected int getPreferencesXml() {
        return R.xml.settings_about;
    }

    @Override
    protected void setScreenEnabled(boolean enable) {
    }
}
