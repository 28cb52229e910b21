/*
 * A category header that is built from the preference_category_layout resource instead of the
 * framework's own view and that can never be selected.
 */
package day.cloudy.apps.mru.preferences;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import day.cloudy.apps.mru.R;

// use a custom layout for title
public class PreferenceCategory extends android.preference.PreferenceCategory {
	public PreferenceCategory(Context context) { this(context, null); }

	public PreferenceCategory(Context context, AttributeSet attrs) { this(context, attrs, 0); }

	public PreferenceCategory(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override protected View onCreateView(ViewGroup parent) {
		// The superclass's view is built and then discarded, and the inflated custom layout is
		// returned in its place.
		super.onCreateView(parent);
		return LayoutInflater.from(getContext()).inflate(R.layout.preference_category_layout,
				parent, false);
	}

	/**
	 * Returning false stops the header row from being clicked or selected like an ordinary
	 * preference.
	 */
	@Override public boolean isSelectable() { return false; }
}
