/*
 * Gives the settings screens their shared setup. It inflates a list layout that has an empty view.
 * Between onResume and onPause it registers the fragment both with the default EventBus and,
 * through Settings, as a shared-preference change listener. An InventoryLoadedEvent that arrives
 * during that window goes to the subclass's updateInventoryState. Subclasses handle preference
 * edits in onSharedPreferenceChanged. They can also tell the hosting MainActivity that widgets
 * changed, and keep a preference summary in step with its stored string through one shared
 * listener.
 */
package day.cloudy.apps.mru.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.support.v4.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import day.cloudy.apps.mru.R;
import day.cloudy.apps.mru.activities.MainActivity;
import day.cloudy.apps.mru.events.InventoryLoadedEvent;
import day.cloudy.apps.mru.settings.BindSummaryPreferenceChangeListener;
import day.cloudy.apps.mru.settings.Settings;

import de.greenrobot.event.EventBus;

/**
 * Base settings fragment. Handles setup and teardown for subclasses.
 */
public abstract class BaseSettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener,
        TitleProvider {

    /**
     * One listener instance is shared by every preference passed to bindSummary in this fragment.
     */
    protected BindSummaryPreferenceChangeListener summaryListener = new BindSummaryPreferenceChangeListener();


    // Override to enable inventory dependent widgets based on `loaded`.
    protected abstract void updateInventoryState(boolean loaded);


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_view, container, false);
        ListView listView = view.findViewById(android.R.id.list);
        // The general and style subclasses add their preferences only once an InventoryLoadedEvent
        // arrives, so until then the list is empty and this view shows instead.
        listView.setEmptyView(view.findViewById(android.R.id.empty));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration here is paired with unregistration in onPause, so events and preference
        // callbacks reach the fragment only while it is resumed.
        EventBus.getDefault().register(this);
        Settings.registerListener(getActivity(), this);
    }

    @Override
    public void onPause() {
        Settings.unregisterListener(getActivity(), this);
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    /**
     * EventBus finds this handler by its onEvent name and its InventoryLoadedEvent parameter type.
     */
    public void onEvent(InventoryLoadedEvent event) {
        updateInventoryState(event.getLoaded());
    }


    protected void notifyActivity() {
        MainActivity activity = getMainActivity();
        // getActivity returns null once the fragment is detached, so the notification is skipped
        // in that case.
        if (activity != null) {
            activity.markWidgetsChanged();
        }
    }

    protected MainActivity getMainActivity() {
        // The cast throws ClassCastException if this fragment is hosted by any activity other than
        // MainActivity.
        return (MainActivity) getActivity();
    }

    /**
     * Binds the summary of the given preference to its stored string value.
     *
     * @param summaryPreference Preference whose summary is kept in sync with its value.
     */
    protected void bindSummary(Preference summaryPreference) {
        summaryPreference.setOnPreferenceChangeListener(summaryListener);
        // The listener is called once by hand with the stored value, or an empty string if unset,
        // so the summary matches the current setting before the user edits it.
        summaryListener.onPreferenceChange(
                summaryPreference, Settings.getString(getActivity(), summaryPreference.getKey(), ""));
    }
}
