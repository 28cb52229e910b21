/*
 * Drives the notification settings screen: a switch that shows the notification, a switch for
 * using the icon pack in it, and a shortcut-icon count chosen with a number picker. The icon-count
 * summary and the icon-pack switch are refreshed in onResume and again whenever their stored
 * setting changes. Sticky ad events gate the screen. A LoadAdsEvent disables all three preferences
 * and a RemoveAdsEvent enables them again, with the icon-pack switch still needing a chosen icon
 * pack. Turning the notification on starts NotificationService from onSharedPreferenceChanged.
 */
package day.cloudy.apps.mru.fragments.settings.main;

import android.content.SharedPreferences;
import android.preference.Preference;
import android.text.TextUtils;

import com.cgollner.unclouded.preferences.SwitchPreferenceCompat;

import day.cloudy.apps.mru.R;
import day.cloudy.apps.mru.dialogs.NumberPickerDialog;
import day.cloudy.apps.mru.fragments.settings.BaseSettingsFragment;
import day.cloudy.apps.mru.preferences.Settings;
import day.cloudy.apps.mru.services.NotificationService;
import day.cloudy.apps.mru.utils.AdHelper;

import de.greenrobot.event.EventBus;

public class NotificationSettingsFragment extends BaseSettingsFragment {

    private SwitchPreferenceCompat showNotificationPreference;
    private SwitchPreferenceCompat usesIconPackPreference;
    private Preference iconCountPreference;

    private void updateIconCountSummary() {
        // Falls back to the integer resource default when no count is stored, so the summary
        // always has a number to format.
        int iconCount = Settings.getInt(getActivity(), "notification_icon_count",
                getResources().getInteger(R.integer.notification_shortcut_count_default));
        iconCountPreference.setSummary(getString(R.string.pref_notification_icon_count_summary, iconCount));
    }

    private void updateIconPackState() {
        // An icon pack counts as chosen only if the stored name is non-null and non-empty. Without
        // one the switch is disabled and forced off, so a stale checked state cannot remain.
        boolean enabled = !TextUtils.isEmpty(Settings.getString(getActivity(), "icon_pack", null));
        usesIconPackPreference.setEnabled(enabled);
        if (!enabled) {
            usesIconPackPreference.setChecked(false);
        }
    }

    public void onEvent(AdHelper.LoadAdsEvent event) {
        showNotificationPreference.setEnabled(false);
        usesIconPackPreference.setEnabled(false);
        iconCountPreference.setEnabled(false);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        switch (preference.getKey()) {
            case "notification_icon_count":
                // The picker takes its min and max from integer resources and starts at the stored
                // count, or at the default when none is stored.
                int minShortcutCount = getResources().getInteger(R.integer.notification_shortcut_count_min);
                int maxShortcutCount = getResources().getInteger(R.integer.notification_shortcut_count_max);
                int currentValue = Settings.getInt(getActivity(), "notification_icon_count",
                        getResources().getInteger(R.integer.notification_shortcut_count_default));

                NumberPickerDialog.newInstance(R.string.pref_notification_icon_count, new NumberPickerDialog.Listener() {
                    @Override
                    public void onNumberSelected(int number) {
                        // Only stores the number; the summary is updated by
                        // onSharedPreferenceChanged for this key or by the next onResume.
                        Settings.putInt(getActivity(), "notification_icon_count", number);
                    }
                })
                        .setMin(minShortcutCount)
                        .setMax(maxShortcutCount)
                        .setValue(currentValue)
                        .show(getChildFragmentManager(), NumberPickerDialog.class.getSimpleName());

                return true;
        }
        // Any other key is left unhandled so the click is not consumed.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

        updateIconPackState();
        updateIconCountSummary();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        switch (key) {
            case "icon_pack":
                updateIconPackState();
                break;
            case "show_notification":
                // Only switching on starts the service; switching off does nothing here. The false
                // default covers a missing key.
                boolean enabled = Settings.getBoolean(getActivity(), "show_notification", false);
                if (enabled) {
                    NotificationService.startNotificationService(getActivity());
                }
                break;
            case "notification_icon_count":
                updateIconCountSummary();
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
        showNotificationPreference = (SwitchPreferenceCompat) findPreference("show_notification");
        usesIconPackPreference = (SwitchPreferenceCompat) findPreference("notification_uses_icon_pack");
        iconCountPreference = findPreference("notification_icon_count");
        iconCountPreference.setOnPreferenceClickListener(this);
    }

    public void onEvent(AdHelper.RemoveAdsEvent event) {
        showNotificationPreference.setEnabled(true);
        iconCountPreference.setEnabled(true);
        // Instead of enabling the icon-pack switch outright, its state is recomputed, so it stays
        // disabled while no icon pack is set.
        updateIconPackState();
    }

    @Override
    protected int getPreferencesXml() {
        return R.xml.settings_notification;
    }
}
