/*
 * Fetches per-package launch counts in the background and passes them to a MovedToFrontAdapter.
 * attachActivity creates the adapter during onAttach, and loadData runs from onCreateView, so the
 * counts are fetched again each time the view is rebuilt.
 */
package day.cloudy.apps.mru.activities;

import android.content.Context;
import android.os.AsyncTask;

import day.cloudy.apps.mru.R;
import day.cloudy.apps.mru.usagestats.UsageStatsHelper;

import java.util.Map;

public class MovedToFrontFragment extends PagerFragment {

  MovedToFrontAdapter adapter;

  @Override protected void attachActivity(StatsActivity activity) {
    adapter = new MovedToFrontAdapter(this, activity);
  }

  @Override protected StatsAdapter getAdapter() {
    return adapter;
  }

  @Override public String getTitle(Context context) {
    return context.getString(R.string.moved_to_front);
  }

  @Override protected void loadData() {
    new AsyncTask<Void, Void, Map<String, Integer>>() {
      protected Map<String, Integer> doInBackground(Void... params) {
        return loadCounts(params);
      }

      protected void onPostExecute(Map<String, Integer> result) {
        showCounts(result);
      }

      protected Map<String, Integer> loadCounts(Void... params) {
        return UsageStatsHelper.getLaunchCounts(activity.getUsageStatsManager());
      }

      // Called on the main thread from onPostExecute; a null map is ignored and the last counts
      // stay shown.
      protected void showCounts(Map<String, Integer> counts) {
        if (counts != null) {
          adapter.setCounts(counts);
        }
      }
    }.execute();
  }
}
