/*
 * Runs the widget settings screen: grid size from a columns-and-rows dialog, colours, labels, icon
 * size, corner radius, alignment and a link to the badge options screen. The current grid size is
 * cached in columnCount and rowCount, loaded in onResume and reloaded when either setting changes,
 * and the picker compares its result against these values. Setting changes that affect the drawn
 * widget send a MruWidgetProvider update broadcast. Sticky ad events toggle the extra colour
 * controls and several preferences, and controlsEnabled carries the same state into the grid
 * picker.
 */
package day.cloudy.apps.mru.fragments.settings.main;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.preference.Preference;

import day.cloudy.apps.mru.R;
import day.cloudy.apps.mru.activities.ContainerActivity;
import day.cloudy.apps.mru.dialogs.ColumnsRowsPickerDialog;
import day.cloudy.apps.mru.fragments.settings.BaseSettingsFragment;
import day.cloudy.apps.mru.fragments.settings.badge.BadgeSettingsFragment;
import day.cloudy.apps.mru.preferences.Settings;
import day.cloudy.apps.mru.utils.AdHelper;
import day.cloudy.apps.mru.widget.MruWidgetProvider;

import de.greenrobot.event.EventBus;

import net.margaritov.preference.colorpicker.ColorPickerPreference;

public class WidgetSettingsFragment extends BaseSettingsFragment {

    private ColorPickerPreference backgroundColorPreference;
    private ColorPickerPreference labelColorPreference;
    private Preference columnsRowsPreference;
    private Preference hideLabelsPreference;
    private Preference widgetAlignmentPreference;
    private Preference cornerRadiusPreference;

    /**
     * Cached copies of the stored grid size; both are zero until loadGridDimensions first runs in
     * onResume.
     */
    private int rowCount;
    private int columnCount;

    /**
     * False until a RemoveAdsEvent arrives. It is handed to the picker when the dialog opens, so a
     * later change does not reach a dialog already shown.
     */
    private boolean controlsEnabled;

    private void showColumnsRowsPicker() {
        ColumnsRowsPickerDialog.newInstance(columnCount, rowCount, controlsEnabled,
                new ColumnsRowsPickerDialog.OnChangedListener() {

                    private ContentValues ensureValues(ContentValues values) {
                        // Creates the ContentValues only on first use, so nothing is written when
                        // neither dimension changed.
                        return values == null ? new ContentValues() : values;
                    }

                    @Override
                    public void onValuesChanged(int columnCount, int rowCount) {
                        ContentValues values = null;

                        // Compares with the cached values. For example, cached 4 columns by 3 rows
                        // and a pick of 4 by 5 put only row_count=5.
                        if (WidgetSettingsFragment.this.columnCount != columnCount) {
                            values = ensureValues(values);
                            values.put("column_count", columnCount);
                        }
                        if (WidgetSettingsFragment.this.rowCount != rowCount) {
                            values = ensureValues(values);
                            values.put("row_count", rowCount);
                        }

                        if (values != null) {
                            // Whichever dimensions changed are written in a single putAll call.
                            Settings.putAll(getActivity(), values);
                        }
                    }
                }).show(getChildFragmentManager(), ColumnsRowsPickerDialog.class.getSimpleName());
    }

    private void loadGridDimensions() {
        columnCount = Settings.getInt(getActivity(), "column_count", getResources().getInteger(R.integer.default_column_count));
        rowCount = Settings.getInt(getActivity(), "row_count", getResources().getInteger(R.integer.default_row_count));

        // The summary is formatted with columns first, then rows, e.g. 4 and 3 in that order.
        columnsRowsPreference.setSummary(getString(R.string.pref_grid_dimensions_cols_x_rows_x, columnCount, rowCount));
    }

    public void onEvent(AdHelper.LoadAdsEvent event) {
        backgroundColorPreference.setAlphaSliderEnabled(false);
        backgroundColorPreference.setHexValueEnabled(false);
        labelColorPreference.setHexValueEnabled(false);
        cornerRadiusPreference.setEnabled(false);
        hideLabelsPreference.setEnabled(false);
        widgetAlignmentPreference.setEnabled(false);
        // Also applies to the next picker dialog, which receives this flag when opened.
        controlsEnabled = false;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        boolean consumed = false;

        switch (preference.getKey()) {
            case "columns_rows":
                consumed = true;
                showColumnsRowsPicker();
                break;
            case "badge_options":
                consumed = true;
                ContainerActivity.start(getActivity(), getString(R.string.pref_badge_options), BadgeSettingsFragment.class.getName());
                break;
        }

        return consumed;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadGridDimensions();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        boolean notifyWidget = true;

        switch (key) {
            case "column_count":
            case "row_count":
                // Grid changes reload the cached size and summary, and notifyWidget stays true, so
                // the widget is still told to update.
                loadGridDimensions();
                break;
            case "background_color":
            case "corner_radius":
            case "widget_alignment":
                break;
            // Keys not listed, such as label_color or hide_labels, send no broadcast from here.
            default:
                notifyWidget = false;
        }

        if (notifyWidget) {
            MruWidgetProvider.broadcastUpdate(getActivity());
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
        columnsRowsPreference = findPreference("columns_rows");
        columnsRowsPreference.setOnPreferenceClickListener(this);

        backgroundColorPreference = (ColorPickerPreference) findPreference("background_color");
        labelColorPreference = (ColorPickerPreference) findPreference("label_color");

        hideLabelsPreference = findPreference("hide_labels");

        // These two only need their summaries bound. They are not kept in fields, as the ad events
        // never toggle them.
        bindSummary(findPreference("icon_size"));
        bindSummary(findPreference("grid_layout"));

        cornerRadiusPreference = findPreference("corner_radius");
        bindSummary(cornerRadiusPreference);

        widgetAlignmentPreference = findPreference("widget_alignment");
        bindSummary(widgetAlignmentPreference);

        Preference badgeOptionsPreference = findPreference("badge_options");
        badgeOptionsPreference.setOnPreferenceClickListener(this);
    }

    public void onEvent(AdHelper.RemoveAdsEvent event) {
        backgroundColorPreference.setAlphaSliderEnabled(true);
        backgroundColorPreference.setHexValueEnabled(true);
        labelColorPreference.setHexValueEnabled(true);
        cornerRadiusPreference.setEnabled(true);
        hideLabelsPreference.setEnabled(true);
        widgetAlignmentPreference.setEnabled(true);
        controlsEnabled = true;
    }

    @Override
    protected int getPreferencesXml() {
        return R.xml.settings_widget;
    }
}
