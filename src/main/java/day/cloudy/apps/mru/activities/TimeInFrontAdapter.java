/*
 * Shows one row per CumulativeUsageStats with the app's label, its icon and its total foreground
 * time written out in days, hours, minutes and seconds. The fragment supplies the list through
 * setTotals, and bindView turns each total into text with formatDuration.
 */
package day.cloudy.apps.mru.activities;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import day.cloudy.apps.mru.usagestats.UsageStatsHelper;

import java.util.List;
import java.util.concurrent.TimeUnit;

class TimeInFrontAdapter extends StatsAdapter {

  private List<UsageStatsHelper.CumulativeUsageStats> totals;

  public TimeInFrontAdapter(TimeInFrontFragment fragment, Context context) {
    super(fragment, context);
  }

  @Override public int getCount() {
    return totals != null ? totals.size() : 0;
  }

  @Override public Object getItem(int position) {
    return getTotal(position);
  }

  public UsageStatsHelper.CumulativeUsageStats getTotal(int position) {
    return totals.get(position);
  }

  public void bindView(StatsHolder holder, int position) {
    final UsageStatsHelper.CumulativeUsageStats us = getTotal(position);
    final String packageName = us.getPackageName();
    final long totalTimeInForeground = us.getTotalTimeInForeground();
    String label = packageName;
    Drawable icon = null;

    // If the package is not installed, the row keeps the raw package name and defaultIcon.
    try {
      ApplicationInfo ai = packageManager.getApplicationInfo(packageName, 0);
      label = packageManager.getApplicationLabel(ai).toString();
      icon = packageManager.getApplicationIcon(ai);
    } catch (PackageManager.NameNotFoundException e) {
      // keep the package name and the default icon
    }

    holder.icon.setImageDrawable(icon == null ? defaultIcon : icon);
    holder.label.setText(label);
    holder.detail.setText(formatDuration(totalTimeInForeground));

  }

  void setTotals(List<UsageStatsHelper.CumulativeUsageStats> totals) {
    this.totals = totals;
    notifyDataSetChanged();
  }

  /**
   * Splits the duration unit by unit, each step subtracting what the larger unit took. For example
   * 90061000 ms gives 1 day, the 3661000 ms left gives 1 hour, 61000 ms gives 1 minute and 1000 ms
   * gives 1 second: "1 Days 1 Hours 1 Minutes 1 Seconds". Zero days, hours or minutes are left out
   * but seconds are always written, so 3600000 ms gives "1 Hours 0 Seconds" and 500 ms gives "0
   * Seconds"; leftover milliseconds are dropped.
   */
  private String formatDuration(final long millis) {

    // A negative total throws here, and bindView does not catch it.
    if (millis < 0) {
      throw new IllegalArgumentException("Duration must be greater than zero!");
    }

    long days = TimeUnit.MILLISECONDS.toDays(millis);
    long remainder = millis - TimeUnit.DAYS.toMillis(days);
    long hours = TimeUnit.MILLISECONDS.toHours(remainder);
    remainder -= TimeUnit.HOURS.toMillis(hours);
    long minutes = TimeUnit.MILLISECONDS.toMinutes(remainder);
    remainder -= TimeUnit.MINUTES.toMillis(minutes);
    long seconds = TimeUnit.MILLISECONDS.toSeconds(remainder);

    StringBuilder sb = new StringBuilder();
    if (days > 0) {
      sb.append(days);
      sb.append(" Days ");
    }
    if (hours > 0) {
      sb.append(hours);
      sb.append(" Hours ");
    }
    if (minutes > 0) {
      sb.append(minutes);
      sb.append(" Minutes ");
    }
    sb.append(seconds);
    sb.append(" Seconds");

    return (sb.toString());
  }
}
