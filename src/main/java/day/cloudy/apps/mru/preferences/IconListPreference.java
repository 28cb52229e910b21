/*
 * A ListPreference whose choice dialog shows an icon beside each entry label. The constructor
 * reads an optional entryIcons attribute into an array of drawable resource IDs.
 * onPrepareDialogBuilder gives the dialog builder an adapter over that array and the preference's
 * entries, with the preference itself as the click listener. showDialog then checks and scrolls to
 * the row of the stored value once the dialog exists.
 */
package day.cloudy.apps.mru.preferences;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import day.cloudy.apps.mru.R;

public class IconListPreference extends ListPreference {
	/**
	 * Each call reads getEntries from the enclosing preference, so entries changed after
	 * construction appear the next time the dialog is built.
	 */
	private class IconItemAdapter extends BaseAdapter {
		private class Holder {
			private final ImageView icon;
			private final TextView label;

			/**
			 * Storing the holder as the row's tag lets getView reuse a recycled row's views
			 * without looking them up again.
			 */
			public Holder(View convertView) {
				convertView.setTag(this);
				icon = convertView.findViewById(android.R.id.icon);
				label = convertView.findViewById(android.R.id.text1);
			}
		}
		private final Context adapterContext;
		private final int[] iconIds;

		public IconItemAdapter(Context context, int[] iconIds) {
			adapterContext = context;
			this.iconIds = iconIds;
		}

		@Override
		public int getCount() { return getEntries().length; }

		@Override
		public long getItemId(int position) { return position; }

		@Override
		public CharSequence getItem(int position) { return getEntries()[position]; }

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder;
			// A new row is inflated only when the list offers no recycled view; otherwise the
			// cached holder is taken from its tag.
			if(convertView == null) {
				convertView = LayoutInflater.from(adapterContext).inflate(
						R.layout.preference_icon_item, parent, false);
				holder = new Holder(convertView);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// The icon array must be at least as long as getEntries(), because the same position
			// indexes both. Without an icon array the rows show no icon.
			holder.icon.setImageResource(iconIds != null ? iconIds[position] : 0);
			holder.label.setText(getItem(position));
			return convertView;
		}
	}

	private int[] iconResIds;

	public IconListPreference(Context context) { this(context, null); }

	public IconListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.IconListPreference);
		// A result of 0 means the attribute is absent, and iconResIds then stays null.
		int arrayResourceId = attributes.getResourceId(R.styleable.IconListPreference_entryIcons, 0);
		attributes.recycle();
		if(arrayResourceId > 0) {
			TypedArray icons = context.getResources().obtainTypedArray(arrayResourceId);
			iconResIds = new int[icons.length()];
			for (int i = 0; i < icons.length(); i++) {
				// An item that is not a resource reference is stored as 0.
				iconResIds[i] = icons.getResourceId(i, 0);
			}
			icons.recycle();
		}
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		// The custom adapter is set before the superclass prepares its own list and buttons on the
		// same builder.
		builder.setAdapter(new IconItemAdapter(getContext(), iconResIds), this);
		super.onPrepareDialogBuilder(builder);
	}

	@Override
	protected void showDialog(Bundle state) {
		super.showDialog(state);
		Dialog dlg = getDialog();
		ListView list = null;
		// The list is fetched inside the condition, so the lines below run only for an AlertDialog
		// that has a list view.
		if(dlg instanceof AlertDialog && (list = ((AlertDialog) dlg).getListView()) != null) {
			// findIndexOfValue returns -1 when the stored value matches no entry.
			int index = findIndexOfValue(getValue());
			list.setItemChecked(index, true);
			list.setSelection(index);
		}
	}
}
