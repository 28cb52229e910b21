/*
 * Computes cumulative foreground time per package on a background thread and hands the list to a
 * TimeInFrontAdapter. The adapter exists before loadData runs because attachActivity is called
 * from onAttach, ahead of onCreateView.
 */
package day.cloudy.apps.mru.activities;

import android.content.Context;
import android.os.AsyncTask;

import day.cloudy.apps.mru.R;
import day.cloudy.apps.mru.usagestats.UsageStatsHelper;

import java.util.List;

public class TimeInFrontFragment extends PagerFragment {

  TimeInFrontAdapter adapter;

  @Override protected void attachActivity(StatsActivity activity) {
    // onAttach sets this.activity before calling this method, so it is the same object as the
    // parameter.
    adapter = new TimeInFrontAdapter(this, this.activity);
  }

  @Override protected StatsAdapter getAdapter() {
    return adapter;
  }

  @Override public String getTitle(Context context) {
    return context.getString(R.string.time_in_front);
  }

  @Override protected void loadData() {
    new AsyncTask<Void, Void, List<UsageStatsHelper.CumulativeUsageStats>>() {
      protected List<UsageStatsHelper.CumulativeUsageStats> doInBackground(Void... params) {
        return loadTotals(params);
      }

      protected void onPostExecute(List<UsageStatsHelper.CumulativeUsageStats> stats) {
        showTotals(stats);
      }

      protected List<UsageStatsHelper.CumulativeUsageStats> loadTotals(Void... params) {
        return UsageStatsHelper.getCumulativeUsageStats(activity.getUsageStatsManager());
      }

      // Runs on the main thread; a null list leaves the current rows unchanged.
      protected void showTotals(List<UsageStatsHelper.CumulativeUsageStats> totals) {
        if (totals != null) {
          adapter.setTotals(totals);
        }
      }
    }.execute();
  }
}
