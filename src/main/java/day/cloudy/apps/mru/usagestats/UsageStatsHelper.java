package day.cloudy.apps.mru.usagestats;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;

import com.orm.query.Condition;
import com.orm.query.Select;

import day.cloudy.apps.mru.models.Blacklist;
import day.cloudy.apps.mru.models.UsageEvent;
import day.cloudy.apps.mru.utils.LogUtils;
import day.cloudy.apps.mru.utils.PackageUtils;
import day.cloudy.apps.mru.widget.MruWidgetProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Reads UsageStatsManager over the last LOOK_BACK_MILLIS, and keeps the UsageEvent rows of the
 * older, polling versions of the app.
 */
public class UsageStatsHelper {
	private static final String TAG = LogUtils.makeLogTagForClass(UsageStatsHelper.class);

	/**
	 * Every query looks back this far from now.
	 */
	private static final long LOOK_BACK_MILLIS = TimeUnit.DAYS.toMillis(1);

	public static UsageStatsManager getUsageStatsManager(Context context) {
		return (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
	}

	private static List<UsageStats> queryUsageStats(UsageStatsManager manager) {
		long now = System.currentTimeMillis();
		return manager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, now - LOOK_BACK_MILLIS, now);
	}

	/**
	 * The latest stats of each package, the most recently used first.
	 */
	public static List<UsageStats> getLastUsedStats(UsageStatsManager manager) {
		Map<String, UsageStats> latest = new HashMap<>();
		for (UsageStats stats : queryUsageStats(manager)) {
			UsageStats known = latest.get(stats.getPackageName());
			if (known == null || stats.getLastTimeUsed() > known.getLastTimeUsed())
				latest.put(stats.getPackageName(), stats);
		}
		List<UsageStats> result = new ArrayList<>(latest.values());
		Collections.sort(result, (lhs, rhs) -> Long.compare(rhs.getLastTimeUsed(), lhs.getLastTimeUsed()));
		return result;
	}

	/**
	 * One entry per package with its foreground times summed, the longest first.
	 */
	public static List<CumulativeUsageStats> getCumulativeUsageStats(UsageStatsManager manager) {
		Map<String, CumulativeUsageStats> totals = new HashMap<>();
		for (UsageStats stats : queryUsageStats(manager)) {
			CumulativeUsageStats total = totals.get(stats.getPackageName());
			if (total == null)
				totals.put(stats.getPackageName(), total = new CumulativeUsageStats(stats.getPackageName()));
			total.totalTimeInForeground += stats.getTotalTimeInForeground();
		}
		List<CumulativeUsageStats> result = new ArrayList<>(totals.values());
		Collections.sort(result, (lhs, rhs) -> Long.compare(rhs.totalTimeInForeground, lhs.totalTimeInForeground));
		return result;
	}

	/**
	 * Moves to the foreground per package, in the order the packages first came to the front.
	 */
	public static Map<String, Integer> getLaunchCounts(UsageStatsManager manager) {
		Map<String, Integer> counts = new LinkedHashMap<>();
		long now = System.currentTimeMillis();
		UsageEvents events = manager.queryEvents(now - LOOK_BACK_MILLIS, now);
		UsageEvents.Event event = new UsageEvents.Event();
		while (events.getNextEvent(event)) {
			if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
				Integer count = counts.get(event.getPackageName());
				counts.put(event.getPackageName(), count == null ? 1 : count + 1);
			}
		}
		return counts;
	}

	/**
	 * Stores each launchable app's moves to the foreground as ForegroundApplicationService does:
	 * one UsageEvent row a package, with the latest time stamp and a launch count. Only events
	 * newer than a row's time stamp count, so polling the same window again adds nothing.
	 */
	public static void queryAndInsertUsageStats(Context context, String reason) {
		LogUtils.logDebug(TAG, "queryAndInsertUsageStats, " + reason);
		boolean changed = false;
		long now = System.currentTimeMillis();
		UsageEvents events = getUsageStatsManager(context).queryEvents(now - LOOK_BACK_MILLIS, now);
		UsageEvents.Event event = new UsageEvents.Event();
		while (events.getNextEvent(event)) {
			String packageName = event.getPackageName();
			if (event.getEventType() != UsageEvents.Event.MOVE_TO_FOREGROUND
					|| Blacklist.IGNORED_PACKAGES.contains(packageName)
					|| !PackageUtils.isPackageLaunchable(context.getPackageManager(), packageName))
				continue;
			Condition pkgCondition = Condition.prop(UsageEvent.COLUMN_PACKAGE_NAME).eq(packageName);
			UsageEvent usageEvent = Select.from(UsageEvent.class).where(pkgCondition).first();
			if (usageEvent == null)
				usageEvent = new UsageEvent(packageName);
			if (event.getTimeStamp() > usageEvent.getTimeStamp()) {
				usageEvent.setTimeStamp(event.getTimeStamp());
				usageEvent.incrementLaunchCount();
				usageEvent.save();
				changed = true;
			}
		}
		if (changed)
			MruWidgetProvider.refreshAll(context);
	}

	public static void removeFromMru(Context context, String packageName) {
		UsageEvent.deleteAll(UsageEvent.class, UsageEvent.COLUMN_PACKAGE_NAME + " = ?", packageName);
	}

	public static class CumulativeUsageStats {
		private final String packageName;
		private long totalTimeInForeground;

		CumulativeUsageStats(String packageName) {
			this.packageName = packageName;
		}

		public String getPackageName() {
			return packageName;
		}

		public long getTotalTimeInForeground() {
			return totalTimeInForeground;
		}
	}
}
