/*
 * Static get and put helpers for the default SharedPreferences, plus values for the widget derived
 * from them. These derived values are the item order in the grid, the layout resource for an
 * alignment and column count, the background drawable for a corner radius, and a sort clause.
 * Every helper resolves the preferences again through getPrefs, and the only static state is the
 * key list and the layout table. Puts use apply and return nothing, while remove commits
 * synchronously and reports success, which clampLimits relies on.
 */
package day.cloudy.apps.mru.preferences;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.common.collect.Lists;

import day.cloudy.apps.mru.MRU;
import day.cloudy.apps.mru.R;
import day.cloudy.apps.mru.widget.DummyGridItem;
import day.cloudy.apps.mru.widget.GridItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Static access to the default SharedPreferences. Some int settings may be stored as decimal
 * strings, and getInt reads both forms.
 */
public class Settings {
	/**
	 * Names of the stored settings, kept in a modifiable ArrayList.
	 */
	public static final List<String> prefKeys = Lists.newArrayList("app_mode", "column_count",
			"row_count", "hide_labels", "label_color", "label_font", "icon_size", "icon_pack",
			"app_icon", "show_badges", "badge_options", "custom_badge_color",
			"custom_badge_text_color",
			"badge_color", "badge_text_color", "badge_show_outline", "whitelist", "grid_layout");
	/**
	 * Indexed as [alignment][columns - 1], with rows filled with the top, centered and bottom
	 * layouts. For example, alignment 1 with 4 columns gives gridLayouts[1][3], the four-column
	 * centered layout.
	 */
	private static int[][] gridLayouts = new int[3][9];

	static {
		gridLayouts[0][0] = R.layout.widget_layout_one_column_top;
		gridLayouts[0][1] = R.layout.widget_layout_two_column_top;
		gridLayouts[0][2] = R.layout.widget_layout_three_column_top;
		gridLayouts[0][3] = R.layout.widget_layout_four_column_top;
		gridLayouts[0][4] = R.layout.widget_layout_five_column_top;
		gridLayouts[0][5] = R.layout.widget_layout_six_column_top;
		gridLayouts[0][6] = R.layout.widget_layout_seven_column_top;
		gridLayouts[0][7] = R.layout.widget_layout_eight_column_top;
		gridLayouts[0][8] = R.layout.widget_layout_nine_column_top;
		gridLayouts[1][0] = R.layout.widget_layout_one_column_centered;
		gridLayouts[1][1] = R.layout.widget_layout_two_column_centered;
		gridLayouts[1][2] = R.layout.widget_layout_three_column_centered;
		gridLayouts[1][3] = R.layout.widget_layout_four_column_centered;
		gridLayouts[1][4] = R.layout.widget_layout_five_column_centered;
		gridLayouts[1][5] = R.layout.widget_layout_six_column_centered;
		gridLayouts[1][6] = R.layout.widget_layout_seven_column_centered;
		gridLayouts[1][7] = R.layout.widget_layout_eight_column_centered;
		gridLayouts[1][8] = R.layout.widget_layout_nine_column_centered;
		gridLayouts[2][0] = R.layout.widget_layout_one_column_bottom;
		gridLayouts[2][1] = R.layout.widget_layout_two_column_bottom;
		gridLayouts[2][2] = R.layout.widget_layout_three_column_bottom;
		gridLayouts[2][3] = R.layout.widget_layout_four_column_bottom;
		gridLayouts[2][4] = R.layout.widget_layout_five_column_bottom;
		gridLayouts[2][5] = R.layout.widget_layout_six_column_bottom;
		gridLayouts[2][6] = R.layout.widget_layout_seven_column_bottom;
		gridLayouts[2][7] = R.layout.widget_layout_eight_column_bottom;
		gridLayouts[2][8] = R.layout.widget_layout_nine_column_bottom;
	}

	/**
	 * grid_layout 1 reverses the items inside each row, 2 reverses the order of the rows and pads
	 * them, and 3 does both; other values return the list unchanged. columns must be at least 1,
	 * since Lists.partition rejects a smaller size.
	 */
	public static List<GridItem> arrangeGridItems(Context context, List<GridItem> gridItems) {
		int columns = getInt(context, "column_count",
				context.getResources().getInteger(R.integer.default_column_count));
		int grid = getInt(context, "grid_layout",
				context.getResources().getInteger(R.integer.default_grid_layout));

		// With 3 columns and items A to E, the rows are [A,B,C] and [D,E], so this yields
		// C,B,A,E,D.
		if(grid == 1 || grid == 3) {
			ArrayList<GridItem> list = Lists.newArrayList();
			List<List<GridItem>> rows = Lists.partition(gridItems, columns);
			for(int rowIndex = 0; rowIndex < rows.size(); rowIndex++) {
				List<GridItem> chunk = rows.get(rowIndex);
				for(int itemIndex = chunk.size() - 1; itemIndex >= 0; itemIndex--) {
					list.add(chunk.get(itemIndex));
				}
			}
			gridItems = list;
		}

		// Only the last partition can be short; after reversal it comes first, and the padding
		// keeps later rows on column boundaries. With 3 columns, A to E gives D,E,dummy,A,B,C for
		// grid 2, and E,D,dummy,C,B,A for grid 3.
		if(grid == 2 || grid == 3) {
			ArrayList<GridItem> list = Lists.newArrayList();
			List<List<GridItem>> rows = Lists.partition(gridItems, columns);
			for(int rowIndex = rows.size() - 1; rowIndex >= 0; rowIndex--) {
				List<GridItem> chunk = rows.get(rowIndex);
				list.addAll(chunk);
				int rowSize = chunk.size();
				if(rowSize < columns) {
					for (int i = 0; i < columns - rowSize; i++) {
						list.add(new DummyGridItem());
					}
				}
			}
			gridItems = list;
		}

		return gridItems;
	}

	public static void clampLimits(Context context) {
		// removes stored values beyond the allowed limits and resets restricted settings
		Resources rsrc = context.getResources();
		// A stored value above the maximum is removed, so the next read falls back to the caller's
		// default.
		int maxColumns = rsrc.getInteger(R.integer.max_column_count);
		if(getInt(context, "column_count", maxColumns) > maxColumns) {
			remove(context, "column_count");
		}
		int maxRows = rsrc.getInteger(R.integer.max_row_count);
		if(getInt(context, "row_count", maxRows) > maxRows) {
			remove(context, "row_count");
		}

		// The checks below remove each of these settings when it is set: a positive corner_radius,
		// a widget_alignment other than 1, a translucent background_color, true flags, and a
		// non-empty icon_pack or label_font.
		if(getInt(context, "corner_radius", 0) > 0) {
			remove(context, "corner_radius");
		}
		if(getInt(context, "widget_alignment", 1) != 1) {
			remove(context, "widget_alignment");
		}
		// label_color is dropped only if a translucent background_color was actually removed,
		// because remove reports whether the commit succeeded.
		if(Color.alpha(getInt(context, "background_color", Color.WHITE)) < 255 &&
				remove(context, "background_color")) {
			remove(context, "label_color");
		}
		if(getBoolean(context, "hide_labels", false)) {
			remove(context, "hide_labels");
		}
		if(getBoolean(context, "show_notification", false)) {
			remove(context, "show_notification");
		}
		if(getBoolean(context, "notification_uses_icon_pack", false)) {
			remove(context, "notification_uses_icon_pack");
		}
		if(!TextUtils.isEmpty(getString(context, "icon_pack", null))) {
			remove(context, "icon_pack");
		}
		if(!TextUtils.isEmpty(getString(context, "label_font", null))) {
			remove(context, "label_font");
		}
	}

	/**
	 * Only the radii listed map to a rounded drawable; any other value, such as 6, gives the
	 * straight background.
	 */
	public static int getCornerBackground(Context context) {
		Resources rsrc = context.getResources();
		int radius = getInt(context, "corner_radius", rsrc.getInteger(R.integer.default_corner_radius));
		switch(radius) {
			case 0: return R.drawable.widget_bg_straight;
			case 2: return R.drawable.widget_bg_rounded_2dp;
			case 4: return R.drawable.widget_bg_rounded_4dp;
			case 8: return R.drawable.widget_bg_rounded_8dp;
			case 12: return R.drawable.widget_bg_rounded_12dp;
			case 16: return R.drawable.widget_bg_rounded_16dp;
			case 20: return R.drawable.widget_bg_rounded_20dp;
			case 24: return R.drawable.widget_bg_rounded_24dp;
			case 32: return R.drawable.widget_bg_rounded_32dp;
			default: return R.drawable.widget_bg_straight;
		}
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return getPrefs(context).getBoolean(key, defValue);
	}

	/**
	 * ClassCastException means the value is stored as a String (for example "3"), so it is parsed
	 * instead. Text that is not a number yields defValue.
	 */
	public static int getInt(Context context, String key, int defValue) {
		try {
			return getPrefs(context).getInt(key, defValue);
		} catch(ClassCastException e) {
			try {
				// The key exists here, because getInt threw on its type, so the stored string is
				// parsed rather than the default.
				return Integer.valueOf(getString(context, key, String.valueOf(defValue)));
			} catch(NumberFormatException n) {
				return defValue;
			}
		}
	}

	/**
	 * For example, widget_alignment 2 with column_count 5 returns gridLayouts[2][4].
	 */
	public static int getWidgetLayout(Context context) {
		int alignment = getInt(context, "widget_alignment", context.getResources().
				getInteger(R.integer.default_vertical_alignment));
		int columns = getInt(context, "column_count",
				context.getResources().getInteger(R.integer.default_column_count));
		// alignment must be 0 to 2 and columns 1 to 9; otherwise the lookup throws
		// ArrayIndexOutOfBoundsException.
		return gridLayouts[alignment][columns - 1];
	}

	public static String getSortOrder(Context context) {
		// app_mode 1 sorts by launch count, highest first; any other value sorts by TIME_STAMP,
		// newest first.
		return getInt(context, "app_mode", 0) == 1 ? "LAUNCH_COUNT DESC" : "TIME_STAMP DESC";
	}

	private static SharedPreferences getPrefs(Context context) {
		// Resolved on each call, so every helper reads and writes the same default preferences
		// file.
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static String getString(Context context, String key, String defValue) {
		return getPrefs(context).getString(key, defValue);
	}

	public static Set<String> getStringSet(Context context, String key, Set<String> defValue) {
		return getPrefs(context).getStringSet(key, defValue);
	}

	public static boolean isWhitelist(Context context) {
		return getBoolean(context, "whitelist", false);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		// apply updates memory at once and writes to disk in the background, without reporting
		// failure.
		getPrefs(context).edit().putBoolean(key, value).apply();
	}

	public static void putInt(Context context, String key, int value) {
		getPrefs(context).edit().putInt(key, value).apply();
	}

	/**
	 * Each value is read with getAsInteger and stored as an int, so every entry must hold a number
	 * or a numeric string.
	 */
	public static void putAll(Context context, ContentValues values) {
		SharedPreferences.Editor editor = getPrefs(context).edit();
		for(String key : values.keySet()) {
			editor.putInt(key, values.getAsInteger(key));
		}
		editor.apply();
	}

	public static void putString(Context context, String key, String value) {
		getPrefs(context).edit().putString(key, value).apply();
	}

	public static void putStringSet(Context context, String key, Set<String> value) {
		getPrefs(context).edit().putStringSet(key, value).apply();
	}

	public static void registerListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener listener) {
		// SharedPreferences holds listeners weakly, so the caller must keep its own reference for
		// callbacks to keep arriving.
		getPrefs(context).registerOnSharedPreferenceChangeListener(listener);
	}

	public static boolean remove(Context context, String key) {
		// commit writes synchronously and returns whether the write succeeded.
		return getPrefs(context).edit().remove(key).commit();
	}

	public static void toggleWhitelist(Context context) {
		boolean whitelist = isWhitelist(context);
		putBoolean(context, "whitelist", !whitelist);
		// The event name reflects the value before the toggle: "whitelist" is logged when
		// whitelist mode was on and is now turned off.
		MRU.logEvent(whitelist ? "whitelist" : "blacklist", null);
	}

	public static void unregisterListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener listener) {
		getPrefs(context).unregisterOnSharedPreferenceChangeListener(listener);
	}
}
