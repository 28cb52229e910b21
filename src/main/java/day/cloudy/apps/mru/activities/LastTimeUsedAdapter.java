/*
 * Shows one row per UsageStats entry with the app's label, its icon and the time it was last used,
 * written as a local date and time. The owning fragment supplies the list through setStats, and
 * StatsAdapter.getView calls bindView for each visible row.
 */
package day.cloudy.apps.mru.activities;

import android.app.usage.UsageStats;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

class LastTimeUsedAdapter extends StatsAdapter {

  private List<UsageStats> stats;
  private DateFormat dateFormat;

  public LastTimeUsedAdapter(LastTimeUsedFragment fragment, Context context) {
    super(fragment, context);
    // Date and time styles come from the default locale, so the detail text follows the device's
    // language settings.
    dateFormat = SimpleDateFormat.getDateTimeInstance();
  }

  @Override public int getCount() {
    return stats != null ? stats.size() : 0;
  }

  @Override public Object getItem(int position) {
    return getStatsAt(position);
  }

  public UsageStats getStatsAt(int position) {
    return stats.get(position);
  }

  @Override public void bindView(StatsHolder holder, int position) {
    final UsageStats us = getStatsAt(position);
    final String packageName = us.getPackageName();
    // Milliseconds since the epoch, wrapped in a Date for formatting below.
    final long lastTimeUsed = us.getLastTimeUsed();
    String label = packageName;
    Drawable icon = null;

    // A package that is not installed throws NameNotFoundException, and the row then keeps the raw
    // package name and defaultIcon.
    try {
      ApplicationInfo ai = packageManager.getApplicationInfo(packageName, 0);
      label = packageManager.getApplicationLabel(ai).toString();
      icon = packageManager.getApplicationIcon(ai);
    } catch (PackageManager.NameNotFoundException e) {
      // keep the package name and the default icon
    }

    holder.icon.setImageDrawable(icon == null ? defaultIcon : icon);
    holder.label.setText(label);
    holder.detail.setText(dateFormat.format(new Date(lastTimeUsed)));
  }

  /**
   * Keeps the given list as is and tells the ListView to redraw every row.
   */
  void setStats(List<UsageStats> stats) {
    this.stats = stats;
    notifyDataSetChanged();
  }
}
