/*
 * Runs the General settings screen. Its preferences are added and wired only when an
 * InventoryLoadedEvent arrives. Each event runs the wiring again and then enables or disables the
 * purchase-gated entries. The fields keep references for the summary and state helpers, and those
 * helpers check for null because onResume can run before the first event fills the screen.
 * Preference edits notify the host activity and refresh the grid summary or the icon-pack entry.
 * The blacklist and accessibility entries are refreshed on resume, because BlacklistActivity and
 * the accessibility settings opened from here change their values.
 */
package day.cloudy.apps.mru.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.text.TextUtils;

import day.cloudy.apps.mru.R;
import day.cloudy.apps.mru.activities.BlacklistActivity;
import day.cloudy.apps.mru.activities.MainActivity;
import day.cloudy.apps.mru.dialogs.GridDimensionsDialog;
import day.cloudy.apps.mru.services.NotificationService;
import day.cloudy.apps.mru.settings.BlackList;
import day.cloudy.apps.mru.settings.Settings;
import day.cloudy.apps.mru.utils.AccessibilityUtils;
import day.cloudy.apps.mru.utils.LogUtils;

public class SettingsGeneralFragment extends BaseSettingsFragment {

    public static final String TAG = LogUtils.makeLogTagForClass(SettingsGeneralFragment.class);

    // Purchase
    private Preference purchasePreference;

    // Menu
    private Preference blacklistPreference;
    /**
     * Its summary shows the column count and then the row count.
     */
    private Preference gridDimensionsPreference;

    // Notifications
    private Preference showNotificationPreference;
    /**
     * This entry gets no listener here; only its enabled state is managed, based on whether an
     * icon pack is chosen.
     */
    private Preference notificationIconPackPreference;

    // Accessibility
    private SwitchPreference accessibilityPreference;


    @Override
    protected void updateInventoryState(final boolean loaded) {
        // The XML is added on the first event only; later events reuse the existing screen.
        if(getPreferenceScreen() == null) {
            addPreferencesFromResource(R.xml.settings_general);
        }
        initPreferences();
        // This must run after initPreferences, because setWidgetsEnabled dereferences
        // showNotificationPreference, which initPreferences assigns.
        setWidgetsEnabled(loaded);
    }

    @Override
    public void onResume() {
        super.onResume();

        // On the first resume, before any event, the fields are still null and these calls do
        // nothing.
        updateBlacklistSummary();
        updateGridSummary();
        updateIconPackState();
        updateAccessibilityState();
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.preference_header_general);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The activity is notified for every key, including keys the switch below ignores.
        notifyActivity();

        // Only the grid and icon-pack keys change a displayed value here; every other key falls
        // through with no further work.
        switch (key) {
            case "row_count":
            case "column_count":
                updateGridSummary();
                break;
            case "show_notification":
            case "icon_pack":
                updateIconPackState();
                break;
        }
    }

    private void initPreferences() {
        LogUtils.logDebug(TAG, "initPreferences");


        // Buster (removed once the inventory is loaded)
        purchasePreference = findPreference("buster");
        // Once setWidgetsEnabled has removed "buster", findPreference returns null here, so later
        // events skip both this listener and the removal.
        if (purchasePreference != null) {
            purchasePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    MainActivity activity = getMainActivity();
                    // The activity is null when the fragment is detached; the click is still
                    // reported as handled.
                    if (activity != null) {
                        activity.startPurchase();
                    }
                    return true;
                }
            });
        }


        // Blacklist
        blacklistPreference = findPreference("blacklist");
        blacklistPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                startActivity(new Intent(getActivity(), BlacklistActivity.class));
                return true;
            }
        });
        updateBlacklistSummary();


        // Grid Dimensions
        gridDimensionsPreference = findPreference("grid_dimensions");
        gridDimensionsPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                GridDimensionsDialog.newInstance().show(getChildFragmentManager(), GridDimensionsDialog.TAG);
                return true;
            }
        });
        updateGridSummary();


        // Shortcuts Notification
        showNotificationPreference = findPreference("show_notification");
        showNotificationPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, final Object newValue) {
                // The service starts or stops at once, and returning true lets the switch save the
                // new value.
                if ((boolean) newValue) {
                    NotificationService.start(getActivity());
                } else {
                    NotificationService.stop(getActivity());
                }
                return true;
            }
        });
        notificationIconPackPreference = findPreference("notification_uses_icon_pack");
        updateIconPackState();


        // Accessibility
        accessibilityPreference = (SwitchPreference) findPreference("accessibility_enabled");
        accessibilityPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // When the service is off, MainActivity is asked to request it; otherwise the
                // system accessibility settings open, and the checked state is synced back from
                // the real state on the next resume.
                if (!AccessibilityUtils.isEnabled(getActivity())) {
                    getMainActivity().requestAccessibility();
                } else {
                    AccessibilityUtils.openSettings(getActivity(), null);
                }
                return true;
            }
        });
        updateAccessibilityState();


        // Bind Summary Preference List Views
        bindSummary(findPreference("widget_alignment"));
        bindSummary(findPreference("app_mode"));
        bindSummary(findPreference("widget_update_speed"));
    }

    private void updateBlacklistSummary() {
        if (blacklistPreference != null) {
            boolean isWhitelist = Settings.getBoolean(getActivity(), "whitelist", false);
            // Example: with whitelist true, the title becomes include_apps and the summary uses
            // the included text; otherwise the exclude wording is used. Either way, the selected
            // app count fills the summary.
            int title = (isWhitelist ? R.string.include_apps : R.string.exclude_apps);
            int summary = (isWhitelist ? R.string.preference_included_summary : R.string.preference_blacklist_summary);
            blacklistPreference.setTitle(title);
            blacklistPreference.setSummary(getString(summary, BlackList.getSelectedCount(getActivity())));
        }
    }

    private void updateGridSummary() {
        if (gridDimensionsPreference != null) {
            // Columns default to default_span_size and rows to default_span_count; the summary
            // format receives columns first, then rows.
            int column = Settings.getInt(getActivity(), "column_count", getResources().getInteger(R.integer.default_span_size));
            int row = Settings.getInt(getActivity(), "row_count", getResources().getInteger(R.integer.default_span_count));
            gridDimensionsPreference.setSummary(getString(R.string.panel_grid_summary, column, row));
        }
    }

    private void updateIconPackState() {
        if (notificationIconPackPreference != null) {
            String packageName = Settings.getString(getActivity(), "icon_pack", "");
            // An unset icon_pack reads as "", and TextUtils.isEmpty treats that and null as empty,
            // so the entry is disabled until a pack is chosen.
            notificationIconPackPreference.setEnabled(!TextUtils.isEmpty(packageName));
        }
    }

    private void updateAccessibilityState() {
        if (accessibilityPreference != null) {
            boolean isEnabled = AccessibilityUtils.isEnabled(getActivity());
            accessibilityPreference.setChecked(isEnabled);
            // While the accessibility service is enabled, the widget update speed entry is
            // disabled; while it is off, the entry is enabled.
            findPreference("widget_update_speed").setEnabled(!isEnabled);
        }
    }

    private void setWidgetsEnabled(boolean enabled) {
        // The purchase entry is removed only after a successful load; a false flag leaves it
        // visible.
        if (enabled && purchasePreference != null) {
            getPreferenceScreen().removePreference(purchasePreference);
        }

        // Only alignment and the notification switch are gated by the inventory; the other entries
        // stay enabled.
        findPreference("widget_alignment").setEnabled(enabled);
        showNotificationPreference.setEnabled(enabled);
    }
}
