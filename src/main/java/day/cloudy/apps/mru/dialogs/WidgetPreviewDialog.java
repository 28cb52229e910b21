/*
 * Shows a dialog that previews the most-recently-used widget grid, styled from the stored
 * settings. Each group of settings is read into package-visible fields, which the adapter and the
 * load task read when drawing or building items. While the dialog is resumed, changes to
 * preferences, usage stats or the icon table each start a fresh background load. onResume reads
 * every setting before its first load and registers the three listeners, and onPause removes them.
 */
package day.cloudy.apps.mru.dialogs;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.GridView;

import butterknife.Bind;
import butterknife.ButterKnife;

import day.cloudy.apps.mru.R;
import day.cloudy.apps.mru.observers.IconTableObserver;
import day.cloudy.apps.mru.providers.icon.IconTable;
import day.cloudy.apps.mru.settings.Settings;
import day.cloudy.apps.mru.usagestats.UsageStatsHelper;
import day.cloudy.apps.mru.utils.DispUtils;
import day.cloudy.apps.mru.utils.LogUtils;
import day.cloudy.apps.mru.utils.ThemeUtils;
import day.cloudy.apps.mru.utils.VibeUtils;

import java.util.List;

public class WidgetPreviewDialog extends DialogFragment implements SharedPreferences.OnSharedPreferenceChangeListener, UsageStatsHelper.UsageStatsChangedListener {
    public static final String TAG = LogUtils.makeLogTagForClass(WidgetPreviewDialog.class);
    private WidgetPreviewDialog$WidgetPreviewAdapter adapter;
    private WidgetPreviewDialog$LoadGridItemsTask loadTask;
    String iconPack;
    Typeface labelFont;
    int labelColor;
    int itemSize;
    boolean showBadges;
    boolean badgeShowOutline;
    boolean customBadgeColor;
    int badgeColor;
    boolean customBadgeTextColor;
    int badgeTextColor;
    @Bind(android.R.id.list) GridView mGridView;
    boolean hideLabels;
    /**
     * A change to the icon table can change the icons, so any such change rebuilds the grid items.
     */
    private IconTableObserver iconTableObserver = new IconTableObserver() {
        @Override
        protected void onIconTableChanged() {
            reloadGridItems();
        }
    };

    /**
     * Retaining the instance keeps the fragment and its cached settings across configuration
     * changes.
     */
    public static DialogFragment newInstance() {
        DialogFragment fragment = new WidgetPreviewDialog();
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_preview, container, false);
        // Binding must happen before mGridView is used below. The adapter starts empty, and its
        // items arrive later from the load task.
        ButterKnife.bind(this, root);
        adapter = new WidgetPreviewDialog$WidgetPreviewAdapter(this, getActivity());
        mGridView.setAdapter(adapter);
        mGridView.setEmptyView(root.findViewById(android.R.id.empty));
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks in the preview only give a short vibration.
                VibeUtils.vibrate(getActivity(), 24);
            }
        });
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog is null when the fragment is not shown as a dialog, and the window setup is
        // skipped in that case.
        if (dialog != null) {
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            // Full width and a transparent window let the grid's own shaped, tinted background
            // serve as the dialog's look.
            dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Settings are re-read on every resume because the listeners are only registered between
        // onResume and onPause. Changes made while paused arrive only through this re-read, and
        // the grid is loaded once they are in.
        updateBackground();
        updateColumnCount();
        loadLabelSettings();
        updateLayoutDirection();
        loadBadgeSettings();
        loadIconPack();
        reloadGridItems();
        getActivity().getContentResolver().registerContentObserver(IconTable.contentUri, false, iconTableObserver);
        Settings.registerListener(getActivity(), this);
        UsageStatsHelper.addListener(this);
    }

    @Override
    public void onPause() {
        // Listeners are removed in the reverse order of onResume, so no callback reaches the
        // dialog while it is paused.
        UsageStatsHelper.removeListener(this);
        Settings.unregisterListener(getActivity(), this);
        getActivity().getContentResolver().unregisterContentObserver(iconTableObserver);
        super.onPause();
    }

    @Override
    public void onUsageStatsChanged(List<String> changedPackages) {
        reloadGridItems();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
        // Each key reloads only its own group of settings, and every handled key then reaches a
        // single grid reload at the end.
        switch (key) {
            case "icon_pack":
                loadIconPack();
                break;
            case "column_count":
                updateColumnCount();
                break;
            case "hide_labels":
            case "label_color":
            case "custom_label_color":
            case "label_font":
                loadLabelSettings();
                break;
            case "show_badges":
            case "badge_show_outline":
            case "badge_color":
            case "custom_badge_color":
            case "badge_text_color":
            case "custom_badge_text_color":
                loadBadgeSettings();
                break;
            case "rtl_layout":
            case "widget_alignment":
                updateLayoutDirection();
                break;
            case "background_color":
                // Labels without a custom colour contrast with the background; falls through.
                loadLabelSettings();
            case "corner_radius":
                updateBackground();
                break;
            // Unrelated keys return early, so they cause no reload.
            default:
                return;
        }
        reloadGridItems();
    }

    final void reloadGridItems() {
        // Cancelling the previous task stops an older, slower load from overwriting the newer list
        // when it finishes.
        if (loadTask != null) loadTask.cancel(true);
        loadTask = new WidgetPreviewDialog$LoadGridItemsTask(this, getActivity(), adapter);
        // The task's doInBackground casts its parameters to Void[]
        loadTask.execute(new Void[0]);
    }

    private void loadIconPack() {
        iconPack = Settings.getString(getActivity(), "icon_pack", "");
    }

    private void loadLabelSettings() {
        hideLabels = Settings.getBoolean(getActivity(), "hide_labels", false);
        labelFont = ThemeUtils.getTypeface(getActivity(), Settings.getString(getActivity(), "label_font", ""));
        labelColor = labelColorFor(Settings.getBoolean(getActivity(), "custom_label_color", false));
        itemSize = getActivity().getResources().getDimensionPixelSize(R.dimen.widget_item_size);
    }

    /**
     * With a custom label colour, the stored colour is used, defaulting to black. Without one, the
     * label contrasts with the background colour, which defaults to white.
     */
    private int labelColorFor(boolean customLabelColor) {
        if (customLabelColor) {
            return Settings.getInt(getActivity(), "label_color", Color.BLACK);
        }
        return DispUtils.getContrastColor(Settings.getInt(getActivity(), "background_color", Color.WHITE));
    }

    private void updateLayoutDirection() {
        boolean isRtl = Settings.getBoolean(getActivity(), "rtl_layout", false);
        // When RTL is off, the grid inherits its direction from its parent rather than being
        // forced left to right.
        mGridView.setLayoutDirection(isRtl ? View.LAYOUT_DIRECTION_RTL: View.LAYOUT_DIRECTION_INHERIT);
    }

    private void loadBadgeSettings() {
        // Defaults are badges hidden, outline shown, a red badge and white text. The two colours
        // apply only when their custom flags are set.
        showBadges = Settings.getBoolean(getActivity(), "show_badges", false);
        badgeShowOutline = Settings.getBoolean(getActivity(), "badge_show_outline", true);
        customBadgeColor = Settings.getBoolean(getActivity(), "custom_badge_color", false);
        badgeColor = Settings.getInt(getActivity(), "badge_color", Color.RED);
        customBadgeTextColor = Settings.getBoolean(getActivity(), "custom_badge_text_color", false);
        badgeTextColor = Settings.getInt(getActivity(), "badge_text_color", Color.WHITE);
    }

    private void updateColumnCount() {
        // The resource value is used as the column count when none is stored.
        int columnCount = Settings.getInt(getActivity(), "column_count", getResources().getInteger(R.integer.column_count));
        mGridView.setNumColumns(columnCount);
    }

    private void updateBackground() {
        Drawable background = createBackgroundDrawable();
        // SRC_IN replaces the drawable's colours with the background colour while keeping its
        // shape, so the corner shape and the tint come from separate settings.
        background.setColorFilter(Settings.getInt(getActivity(), "background_color", Color.WHITE), PorterDuff.Mode.SRC_IN);
        mGridView.setBackground(background);
    }

    private Drawable createBackgroundDrawable() {
        // The radius is read through getIntFromString. Only 4, 8, 12, 16, 20 and 24 have a rounded
        // drawable, so a value such as 10, or the default 0, gives the square one.
        int radius = Settings.getIntFromString(getActivity(), "corner_radius", 0);
        int resId;

        switch (radius) {
            case 4:
                resId = R.drawable.ic_corner_bg_4dp;
                break;
            case 8:
                resId = R.drawable.ic_corner_bg_8dp;
                break;
            case 12:
                resId = R.drawable.ic_corner_bg_12dp;
                break;
            case 16:
                resId = R.drawable.ic_corner_bg_16dp;
                break;
            case 20:
                resId = R.drawable.ic_corner_bg_20dp;
                break;
            case 24:
                resId = R.drawable.ic_corner_bg_24dp;
                break;
            default:
                resId = R.drawable.ic_corner_bg_none;
        }

        return getResources().getDrawable(resId, null);
    }
}
