package day.cloudy.apps.mru.fragments.settings;

import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ScrollView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import day.cloudy.apps.mru.preferences.BindSummaryPreferenceChangeListener;
import day.cloudy.apps.mru.preferences.Settings;
import day.cloudy.apps.mru.utils.AdHelper;

import de.greenrobot.event.EventBus;

/**
 * Base settings fragment: an androidx Fragment that shows the framework preferences of
 * getPreferencesXml() as the rows of a plain list, so several of them can share one scrolling
 * screen. Handles setup and teardown for subclasses.
 */
public abstract class BaseSettingsFragment extends Fragment implements Preference.OnPreferenceClickListener,
        SharedPreferences.OnSharedPreferenceChangeListener {

    protected BindSummaryPreferenceChangeListener summaryListener = new BindSummaryPreferenceChangeListener();

    private PreferenceScreen preferenceScreen;
    private LinearLayout preferenceList;
    /**
     * True while this class registered for the ads events. Subclasses that handle them register
     * themselves from onStart.
     */
    private boolean eventsRegistered;

    protected abstract int getPreferencesXml();

    /**
     * Called once the preferences of getPreferencesXml() exist.
     */
    protected abstract void setupPreferences();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preference manager of the default shared preferences, as PreferenceFragment makes it.
        preferenceScreen = new PreferenceManager(getActivity(), 100)
                .inflateFromResource(getActivity(), getPreferencesXml(), null);
        // A changed title, summary, value or enabled state rebuilds the rows.
        preferenceScreen.getRootAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                showPreferences();
            }
        });
        setupPreferences();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scrollView = new ScrollView(getActivity());
        preferenceList = new LinearLayout(getActivity());
        preferenceList.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(preferenceList);
        showPreferences();
        return scrollView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        preferenceList = null;
    }

    private void showPreferences() {
        if (preferenceList == null) {
            return;
        }
        ListAdapter adapter = preferenceScreen.getRootAdapter();
        preferenceList.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            View row = adapter.getView(position, null, preferenceList);
            if (adapter.isEnabled(position)) {
                // The screen clicks the preference as a list row click would.
                row.setOnClickListener(v -> preferenceScreen.onItemClick(null, v, position, position));
            }
            preferenceList.addView(row);
        }
    }

    protected Preference findPreference(CharSequence key) {
        return preferenceScreen.findPreference(key);
    }

    @Override
    public void onResume() {
        super.onResume();
        Settings.registerListener(getActivity(), this);
        eventsRegistered = !EventBus.getDefault().isRegistered(this);
        if (eventsRegistered) {
            EventBus.getDefault().registerSticky(this);
        }
    }

    /**
     * Teardown runs in the reverse order of onResume.
     */
    @Override
    public void onPause() {
        if (eventsRegistered) {
            EventBus.getDefault().unregister(this);
        }
        Settings.unregisterListener(getActivity(), this);
        super.onPause();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        return false;
    }

    public void onEvent(AdHelper.LoadAdsEvent event) {
        setScreenEnabled(false);
    }

    public void onEvent(AdHelper.RemoveAdsEvent event) {
        setScreenEnabled(true);
    }

    /**
     * Locks (while ads are loaded) or unlocks the gated preferences; by default the whole screen.
     */
    protected void setScreenEnabled(boolean enable) {
        preferenceScreen.setEnabled(enable);
    }

    /**
     * Binds the summary of the given preference to its stored string value.
     *
     * @param summaryPreference Preference whose summary is kept in sync with its value.
     */
    protected void bindSummary(Preference summaryPreference) {
        // The listener is also called by hand with the stored value, default "", so the summary is
        // correct at bind time and not only after the first change.
        summaryPreference.setOnPreferenceChangeListener(summaryListener);
        summaryListener.onPreferenceChange(
                summaryPreference, Settings.getString(getActivity(), summaryPreference.getKey(), ""));
    }
}
