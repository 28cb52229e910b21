/*
 * Shows one row per package from a map of launch counts, with the app's label, its icon and the
 * count as plain text. Row order is the map's iteration order, read again on every access.
 */
package day.cloudy.apps.mru.activities;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.google.common.collect.Lists;

import java.util.Map;

class MovedToFrontAdapter extends StatsAdapter {

  private Map<String, Integer> counts;

  public MovedToFrontAdapter(MovedToFrontFragment fragment, Context context) {
    super(fragment, context);
  }

  @Override public int getCount() {
    return counts != null ? counts.size() : 0;
  }

  @Override public Object getItem(int position) {
    return getEntry(position);
  }

  public Map.Entry<String, Integer> getEntry(int position) {
    // Copies the entry set into a new list on each call, so position n is the nth entry in
    // iteration order; the map must not change between getCount and getView.
    return Lists.newArrayList(counts.entrySet()).get(position);
  }

  @Override public void bindView(StatsHolder holder, int position) {
    final Map.Entry<String, Integer> entry = getEntry(position);
    final String packageName = entry.getKey();
    // The Integer is unboxed and widened to long before being printed.
    final long count = entry.getValue();
    String label = packageName;
    Drawable icon = null;

    try {
      // A missing package leaves the raw package name and the default icon.
      ApplicationInfo ai = packageManager.getApplicationInfo(packageName, 0);
      label = packageManager.getApplicationLabel(ai).toString();
      icon = packageManager.getApplicationIcon(ai);
    } catch (PackageManager.NameNotFoundException e) {
      // keep the package name and the default icon
    }

    holder.icon.setImageDrawable(icon == null ? defaultIcon : icon);
    holder.label.setText(label);

    holder.detail.setText(String.valueOf(count));
  }

  /**
   * Holds the map itself and asks the list to redraw.
   */
  void setCounts(Map<String, Integer> counts) {
    this.counts = counts;
    notifyDataSetChanged();
  }
}
