/*
 * Loads last-used statistics off the main thread and hands them to a LastTimeUsedAdapter. The
 * adapter is built in attachActivity, which runs from onAttach before onCreateView calls loadData,
 * so it already exists when the result arrives.
 */
package day.cloudy.apps.mru.activities;

import android.app.usage.UsageStats;
import android.content.Context;
import android.os.AsyncTask;

import day.cloudy.apps.mru.R;
import day.cloudy.apps.mru.usagestats.UsageStatsHelper;

import java.util.List;

public class LastTimeUsedFragment extends PagerFragment {

  LastTimeUsedAdapter adapter;

  @Override protected void attachActivity(StatsActivity activity) {
    adapter = new LastTimeUsedAdapter(this, activity);
  }

  @Override protected StatsAdapter getAdapter() {
    return adapter;
  }

  @Override public String getTitle(Context context) {
    return context.getString(R.string.last_time_used);
  }

  @Override protected void loadData() {
    new AsyncTask<Void, Void, List<UsageStats>>() {

      protected List<UsageStats> doInBackground(Void... params) {
        return loadStats(params);
      }

      // Runs on the main thread after the background load; a null result leaves the adapter's
      // current list in place.
      protected void onPostExecute(List<UsageStats> stats) {
        showStats(stats);
      }

      protected List<UsageStats> loadStats(Void... params) {
        return UsageStatsHelper.getLastUsedStats(activity.getUsageStatsManager());
      }

      protected void showStats(List<UsageStats> stats) {
        if (stats != null) {
          adapter.setStats(stats);
        }
      }
    }.execute();
  }
}
