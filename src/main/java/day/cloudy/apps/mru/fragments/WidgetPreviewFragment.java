/*
 * Shows a live preview of the widget grid inside a fragment and keeps it in step with the user's
 * settings. onResume reads the background, column count, icon and badge settings into fields, then
 * starts a LoadGridItemsTask. Preference changes and EventBus usage or icon events start a new
 * task and cancel any that is still running. The task takes launchable packages from the usage
 * query, up to columns times rows, reuses or builds cached GridItems, and hands the arranged list
 * to WidgetPreviewAdapter. The adapter's getView then draws each cell from the setting fields.
 */
package day.cloudy.apps.mru.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.common.collect.Lists;

import day.cloudy.apps.mru.R;
import day.cloudy.apps.mru.models.BadgeHelper;
import day.cloudy.apps.mru.models.Blacklist;
import day.cloudy.apps.mru.models.Icon;
import day.cloudy.apps.mru.models.UsageEvent;
import day.cloudy.apps.mru.models.UsageEventHelper;
import day.cloudy.apps.mru.preferences.Settings;
import day.cloudy.apps.mru.utils.DispUtils;
import day.cloudy.apps.mru.utils.PackageUtils;
import day.cloudy.apps.mru.utils.ThemeUtils;
import day.cloudy.apps.mru.utils.VibeUtils;
import day.cloudy.apps.mru.utils.ViewUtils;
import day.cloudy.apps.mru.widget.GridItem;
import day.cloudy.apps.mru.widget.GridItemCache;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;

public class WidgetPreviewFragment extends Fragment
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Bound in onCreateView and set to null by unbind in onDestroyView, so it is only usable while
     * the view exists.
     */
    @BindView(android.R.id.list)
    GridView mGridView;

    private Unbinder unbinder;

    private WidgetPreviewAdapter adapter;
    /**
     * Holds the most recent load so the next reload can cancel it before starting another.
     */
    private LoadGridItemsTask loadTask;

    /**
     * These settings are written on the main thread. getView reads them when it binds a cell, and
     * LoadGridItemsTask reads some of them from its background thread.
     */
    private int iconSize;
    private String iconPack;
    private int labelColor;
    private Typeface labelTypeface;
    private boolean hideLabels;

    private boolean showBadges;
    private boolean badgeShowOutline;
    private boolean customBadgeColor;
    private int badgeColor;
    private boolean customBadgeTextColor;
    private int badgeTextColor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_widget_preview, container, false);
        unbinder = ButterKnife.bind(this, view);

        adapter = new WidgetPreviewAdapter(requireContext());

        // The grid shows the android.R.id.empty view while getCount is 0, which holds until the
        // first load delivers items.
        mGridView.setEmptyView(view.findViewById(android.R.id.empty));
        mGridView.setAdapter(adapter);
        mGridView.setOnItemClickListener((parent, v, position, id) -> onItemClick(parent, v, position, id));

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This nulls mGridView. onPause has already run and removed both listeners, so no callback
        // reaches the cleared field.
        unbinder.unbind();
    }

    @Override
    public void onPause() {
        super.onPause();
        Settings.unregisterListener(requireContext(), this);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Settings load before reloadGridItems so the task and getView see current values.
        // Listeners are attached last, once the fields are filled.
        applyBackground();
        applyColumnCount();
        loadIconSettings();
        refreshLayout();
        loadBadgeSettings();
        reloadGridItems();
        Settings.registerListener(requireContext(), this);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Each group of keys refreshes only the fields it affects, then falls through to a full
        // reload. row_count updates nothing directly but changes the task's capacity. Keys not
        // listed return without reloading.
        switch (key) {
            case "background_color":
            case "corner_radius":
                applyBackground();
                break;
            case "row_count":
            case "column_count":
                applyColumnCount();
                break;
            case "grid_layout":
            case "widget_alignment":
                refreshLayout();
                break;
            case "icon_size":
            case "icon_pack":
            case "label_color":
            case "label_font":
            case "hide_labels":
                loadIconSettings();
                break;
            case "show_badges":
            case "badge_show_outline":
            case "custom_badge_color":
            case "badge_color":
            case "custom_badge_text_color":
            case "badge_text_color":
                loadBadgeSettings();
                break;
            default:
                return;
        }
        reloadGridItems();
    }

    /**
     * EventBus delivers events to public methods named onEvent, chosen by parameter type. Both
     * kinds of event simply rebuild the grid.
     */
    public void onEvent(UsageEvent.Event event) {
        reloadGridItems();
    }

    public void onEvent(Icon.Event event) {
        reloadGridItems();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void applyBackground() {
        // The stored colour is split so alpha and rgb are applied separately. For 0x80FF0000,
        // alpha 128 goes to setAlpha and opaque red goes to an SRC_IN filter, which paints the
        // drawable's shape red while keeping its own transparency. A null drawable leaves the old
        // background in place.
        int color = Settings.getInt(requireContext(), "background_color", Color.WHITE);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        int alpha = Color.alpha(color);
        Drawable background = ContextCompat.getDrawable(requireContext(), Settings.getCornerBackground(requireContext()));
        if (background != null) {
            background.setAlpha(alpha);
            background.setColorFilter(new PorterDuffColorFilter(Color.rgb(red, green, blue), PorterDuff.Mode.SRC_IN));
            ViewUtils.setBackground(mGridView, background);
        }
    }

    private void applyColumnCount() {
        int columnCount = Settings.getInt(requireContext(), "column_count",
                getResources().getInteger(R.integer.default_column_count));
        mGridView.setNumColumns(columnCount);
    }

    private void refreshLayout() {
        // no-op in the preview
    }

    private void reloadGridItems() {
        // The old task is cancelled with interruption so an older, slower load cannot replace the
        // items of a newer one.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new LoadGridItemsTask(requireContext(), adapter);
        loadTask.execute();
    }

    private void loadBadgeSettings() {
        // getView reads these at bind time, so new values show up once the following reload calls
        // setItems.
        showBadges = Settings.getBoolean(requireContext(), "show_badges", false);
        badgeShowOutline = Settings.getBoolean(requireContext(), "badge_show_outline", true);
        customBadgeColor = Settings.getBoolean(requireContext(), "custom_badge_color", false);
        badgeColor = Settings.getInt(requireContext(), "badge_color", Color.RED);
        customBadgeTextColor = Settings.getBoolean(requireContext(), "custom_badge_text_color", false);
        badgeTextColor = Settings.getInt(requireContext(), "badge_text_color", Color.WHITE);
    }

    private void loadIconSettings() {
        // Only icon_size is used at bind time. Icon pack, label colour and typeface go to
        // GridItem.Builder, so they affect only items not already in GridItemCache.
        iconSize = Settings.getInt(getContext(), "icon_size",
                getResources().getInteger(R.integer.default_icon_size));
        iconPack = Settings.getString(requireContext(), "icon_pack", "");
        labelColor = Settings.getInt(requireContext(), "label_color", Color.BLACK);
        hideLabels = Settings.getBoolean(requireContext(), "hide_labels", false);
        String typefaceName = Settings.getString(requireContext(), "label_font", "");
        labelTypeface = ThemeUtils.getIconPackTypeface(requireContext(), typefaceName);
    }

    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tap only vibrates; the preview does nothing else.
        VibeUtils.vibrate(requireContext(),24);
    }

    public static Fragment newInstance() {
        Fragment fragment = new WidgetPreviewFragment();
        // Retaining the instance keeps the fields and loadTask across configuration changes, while
        // onCreateView still runs again and builds a new adapter and grid.
        fragment.setRetainInstance(true);
        return fragment;
    }

    class WidgetPreviewAdapter extends BaseAdapter {
        private final LayoutInflater inflater;
        /**
         * Null until the first setItems; getCount reports 0 meanwhile.
         */
        private List<GridItem> items;

        WidgetPreviewAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public GridItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void setItems(List<GridItem> items) {
            this.items = items;
            // This makes the grid call getView again for visible cells, which is how changed icon
            // size or badge settings reach the screen.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            WidgetPreviewFragment.WidgetPreviewAdapter.Holder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.widget_item, parent, false);
                holder = new Holder(view);
            } else {
                holder = (Holder) view.getTag();
            }

            GridItem item = getItem(position);

            //-------------------- Icon
            switch (iconSize) {
                // Values 0 to 4 each pick one of five fixed-size icon slots. That slot's bounds
                // view and image view are shown and the other four of each are hidden, and only
                // the shown image gets the bitmap. A value outside 0 to 4 changes none of them, so
                // a recycled view stays as it was.
                case 0: // xs
                    showOnly(holder.iconBoundsXS, holder.iconBoundsS, holder.iconBoundsM,
                            holder.iconBoundsL, holder.iconBoundsXL);
                    showOnly(holder.iconXS, holder.iconS, holder.iconM, holder.iconL,
                            holder.iconXL);
                    holder.iconXS.setImageBitmap(item.getIconBitmap());
                    break;
                case 1: // s
                    showOnly(holder.iconBoundsS, holder.iconBoundsXS, holder.iconBoundsM,
                            holder.iconBoundsL, holder.iconBoundsXL);
                    showOnly(holder.iconS, holder.iconXS, holder.iconM, holder.iconL,
                            holder.iconXL);
                    holder.iconS.setImageBitmap(item.getIconBitmap());
                    break;
                case 2: // m
                    showOnly(holder.iconBoundsM, holder.iconBoundsXS, holder.iconBoundsS,
                            holder.iconBoundsL, holder.iconBoundsXL);
                    showOnly(holder.iconM, holder.iconXS, holder.iconS, holder.iconL,
                            holder.iconXL);
                    holder.iconM.setImageBitmap(item.getIconBitmap());
                    break;
                case 3: // l
                    showOnly(holder.iconBoundsL, holder.iconBoundsXS, holder.iconBoundsS,
                            holder.iconBoundsM, holder.iconBoundsXL);
                    showOnly(holder.iconL, holder.iconXS, holder.iconS, holder.iconM,
                            holder.iconXL);
                    holder.iconL.setImageBitmap(item.getIconBitmap());
                    break;
                case 4: // xl
                    showOnly(holder.iconBoundsXL, holder.iconBoundsXS, holder.iconBoundsS,
                            holder.iconBoundsM, holder.iconBoundsL);
                    showOnly(holder.iconXL, holder.iconXS, holder.iconS, holder.iconM,
                            holder.iconL);
                    holder.iconXL.setImageBitmap(item.getIconBitmap());
                    break;
            }

            //-------------------- Label

            holder.label.setImageBitmap(item.getLabelBitmap());
            // GONE rather than INVISIBLE, so a hidden label gives up its space in the cell.
            holder.label.setVisibility(hideLabels ? View.GONE : View.VISIBLE);

            //-------------------- Badges

            int count = BadgeHelper.getCountForPackage(item.getPackageName());
            // Without custom colours, the badge takes the app's dominant colour, and
            // DispUtils.getContrastColor picks a text colour against it. The two custom colours
            // override their parts independently.
            int badgeBgColor = customBadgeColor ? badgeColor : item.getDominantColor();
            int badgeFgColor = customBadgeTextColor ? badgeTextColor : DispUtils.getContrastColor(badgeBgColor);

            // The badge shows only when badges are enabled and the package's count is above 0. The
            // other badge views are styled on every call, so a recycled cell does not keep another
            // app's colours.
            holder.badge.setVisibility(showBadges && count > 0 ? View.VISIBLE : View.GONE);
            holder.badgeBg.setColorFilter(badgeBgColor);
            holder.badgeBgStroke.setColorFilter(badgeFgColor);
            holder.badgeBgStroke.setVisibility(badgeShowOutline ? View.VISIBLE : View.GONE);
            holder.badgeText.setTextColor(badgeFgColor);
            // Counts above 999 are capped in the text: 1500 shows as "999+" and 42 shows as "42".
            holder.badgeText.setText(count > 999 ? "999+" : String.valueOf(count));
            return view;
        }

        /**
         * The first argument becomes VISIBLE and each of the rest becomes GONE.
         */
        private void showOnly(View show, View... hide) {
            show.setVisibility(View.VISIBLE);
            for (View v : hide) v.setVisibility(View.GONE);
        }

        /**
         * The Holder_ViewBinding class fills these fields through ButterKnife.bind.
         */
        class Holder {
            @BindView(R.id.icon_bounds_xs) View iconBoundsXS;
            @BindView(R.id.icon_bounds_s) View iconBoundsS;
            @BindView(R.id.icon_bounds_m) View iconBoundsM;
            @BindView(R.id.icon_bounds_l) View iconBoundsL;
            @BindView(R.id.icon_bounds_xl) View iconBoundsXL;

            @BindView(R.id.icon_xs) ImageView iconXS;
            @BindView(R.id.icon_s) ImageView iconS;
            @BindView(R.id.icon_m) ImageView iconM;
            @BindView(R.id.icon_l) ImageView iconL;
            @BindView(R.id.icon_xl) ImageView iconXL;

            @BindView(android.R.id.text1) ImageView label;

            @BindView(R.id.badge) View badge;
            @BindView(R.id.badge_bg) ImageView badgeBg;
            @BindView(R.id.badge_bg_stroke) ImageView badgeBgStroke;
            @BindView(R.id.badge_text) TextView badgeText;

            public Holder(View itemView) {
                // The tag is set here so getView can recover this Holder from a recycled view.
                itemView.setTag(this);
                ButterKnife.bind(this, itemView);
            }
        }
    }

    /**
     * The task reads the fragment's iconPack, labelColor and labelTypeface while it runs in the
     * background. It takes resources and the package manager from the context up front.
     */
    @SuppressLint("StaticFieldLeak")
    class LoadGridItemsTask extends AsyncTask<Void, Void, List<GridItem>> {
        private final Context context;
        private final Resources resources;
        private final PackageManager packageManager;
        /**
         * Weak so the task itself does not keep the adapter reachable. onPostExecute drops the
         * result if the adapter has been cleared.
         */
        private final WeakReference<WidgetPreviewAdapter> weakAdapter;

        LoadGridItemsTask(Context context, WidgetPreviewAdapter adapter) {
            this.context = context;
            resources = context.getResources();
            packageManager = context.getPackageManager();
            weakAdapter = new WeakReference<>(adapter);
        }

        @Override
        protected List<GridItem> doInBackground(Void... args) {
            boolean isWhitelist = Settings.isWhitelist(context);
            String sortOrder = Settings.getSortOrder(context);
            // Usage events filtered by the blacklist or whitelist conditions, in the chosen sort
            // order. Only their package names are used below.
            List<UsageEvent> events = UsageEventHelper.query(Blacklist.getConditions(isWhitelist), sortOrder, 0, isWhitelist);

            int columnCount = Settings.getInt(context, "column_count",
                    resources.getInteger(R.integer.default_column_count));
            int rowCount = Settings.getInt(context, "row_count",
                    resources.getInteger(R.integer.default_row_count));

            // Capacity is the number of cells. With 4 columns and 3 rows, the loop stops after 12
            // launchable packages. Non-launchable packages are skipped without using a slot, and a
            // capacity of 0 yields an empty list.
            int capacity = columnCount * rowCount;
            List<GridItem> items = Lists.newArrayListWithCapacity(capacity);
            Iterator<UsageEvent> iterator = events.iterator();
            while (iterator.hasNext() && items.size() < capacity) {
                // AsyncTask does not pass a cancelled task's result to onPostExecute, so this null
                // never reaches setItems.
                if (isCancelled()) return null; // task was cancelled
                String packageName = iterator.next().getPackageName();
                if (PackageUtils.isPackageLaunchable(packageManager, packageName)) {
                    // A cached item is reused as it is, even if the icon settings changed after it
                    // was built.
                    GridItem item = GridItemCache.get(context, packageName);
                    if (item == null) {
                        item = new GridItem.Builder(context)
                                .setPackageName(packageName)
                                .setThemeName(iconPack)
                                .setTextColor(labelColor)
                                .setTypeface(labelTypeface)
                                .build();
                        GridItemCache.put(context, packageName, item);
                    }
                    items.add(item);
                }
            }
            // Settings.arrangeGridItems decides the final order handed to the adapter.
            return Settings.arrangeGridItems(context, items);
        }

        @Override
        protected void onPostExecute(List<GridItem> items) {
            if (isCancelled()) return; // task was cancelled
            WidgetPreviewAdapter adapter = weakAdapter.get();
            if (adapter == null) return; // adapter is gone
            adapter.setItems(items);
        }
    }
}
