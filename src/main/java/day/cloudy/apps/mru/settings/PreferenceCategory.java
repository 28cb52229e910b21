/*
 * A preference category that restyles its title view on every bind from a text appearance resolved
 * through the current theme. The color, gravity and all-caps setting come from that appearance,
 * with built-in defaults for any it leaves out.
 */
package day.cloudy.apps.mru.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import day.cloudy.apps.mru.R;

public class PreferenceCategory extends android.preference.PreferenceCategory {
    public PreferenceCategory(Context context) {
        super(context);
    }

    public PreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreferenceCategory(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        // Reads the text appearance from the theme attribute and falls back to the app's own
        // category title style when the theme leaves it unset.
        TypedArray appearance = getContext().getTheme().obtainStyledAttributes(new int[]{R.attr.preferenceCategoryTitleTextAppearance});
        int textAppearance = appearance.getResourceId(0, R.style.Theme_MRU_PreferenceCategoryTitle);
        appearance.recycle();

        // Indices 0, 1 and 2 follow the attribute order declared in
        // R.styleable.PreferenceCategoryTitle, giving color, gravity and all-caps.
        appearance = getContext().getTheme().obtainStyledAttributes(textAppearance, R.styleable.PreferenceCategoryTitle);

        int color = appearance.getColor(0, getContext().getResources().getColor(R.color.holo_blue_light));
        int gravity = appearance.getInt(1, Gravity.START);
        boolean allCaps = appearance.getBoolean(2, false);

        appearance.recycle();

        TextView title = view.findViewById(android.R.id.title);

        title.setTextColor(color);
        title.setGravity(gravity);
        title.setAllCaps(allCaps);
    }
}
