/*
 * Base page for the stats pager: it binds to the hosting StatsActivity, builds a list around the
 * subclass's adapter and opens the system settings screen for a tapped app. The order is fixed:
 * onAttach stores the activity and calls attachActivity so the subclass can create its adapter,
 * then onCreateView attaches that adapter and calls loadData, which fills it asynchronously.
 */
package day.cloudy.apps.mru.activities;

import android.app.Activity;
import android.app.usage.UsageStats;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import day.cloudy.apps.mru.R;
import day.cloudy.apps.mru.fragments.TitleProvider;
import day.cloudy.apps.mru.usagestats.UsageStatsHelper;

import java.util.Map;

public abstract class PagerFragment extends Fragment implements TitleProvider {
  protected StatsActivity activity;

  public PagerFragment() {
    super();
  }

  @Override public void onAttach(Activity activity) {
    super.onAttach(activity);
    // The host must be a StatsActivity; any other activity makes this cast throw
    // ClassCastException.
    this.activity = (StatsActivity) activity;
    attachActivity(this.activity);
  }

  protected abstract void attachActivity(StatsActivity activity);

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.fragement_grid, container, false);
    ListView listView = root.findViewById(android.R.id.list);
    // The empty view is displayed while the adapter reports zero rows, including before loadData
    // delivers.
    listView.setEmptyView(root.findViewById(android.R.id.empty));
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
             @Override
             public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               // Each adapter returns a different item type, so the package name is pulled out
               // according to which type arrives.
               final Object item = getAdapter().getItem(position);
               final String packageName;
               if (item instanceof UsageStats) {
                 packageName = ((UsageStats) item).getPackageName();
               } else if (item instanceof UsageStatsHelper.CumulativeUsageStats) {
                 packageName = ((UsageStatsHelper.CumulativeUsageStats) item).getPackageName();
               } else if (item instanceof Map.Entry) {
                 packageName = (String) ((Map.Entry) item).getKey();
               } else packageName = null;

               // Rows without a package name show a short toast instead of opening settings.
               if (!TextUtils.isEmpty(packageName)) {
                 activity.openAppSettings(packageName);
               } else {
                 Toast.makeText(getActivity(), "¯\\_(ツ)_/¯", Toast.LENGTH_SHORT).show();
               }
             }
           });

    listView.setAdapter(getAdapter());
    loadData();
    return root;
  }

  protected abstract StatsAdapter getAdapter();

  protected abstract void loadData();
}
