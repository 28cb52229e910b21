package day.cloudy.apps.mru.preferences;

import android.preference.ListPreference;
import android.preference.Preference;

/**
 * Keeps a preference's summary matched to its value. Returning true always lets the new value be
 * stored.
 */
public class BindSummaryPreferenceChangeListener implements Preference.OnPreferenceChangeListener {

	@Override
    public boolean onPreferenceChange(Preference preference, Object value) {
        String stringValue = value.toString();
        if (preference instanceof ListPreference) {
            // For list preferences, look up the correct display value in
            // the preference's 'entries' list.
            ListPreference listPreference = (ListPreference) preference;
            // The index is -1 when the value is not among the entry values, and then the summary
            // becomes a single space.
            int index = listPreference.findIndexOfValue(stringValue);

            // Set the summary to reflect the new value.
            preference.setSummary(
                    index >= 0
                            ? listPreference.getEntries()[index]
                            : " ");
        } else {
            // For all other preferences, set the summary to the value's
            // simple string representation.
            preference.setSummary(stringValue);
        }
        return true;
    }
}
