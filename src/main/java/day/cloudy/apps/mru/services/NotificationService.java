/*
 * Keeps an ongoing notification with a row of launch shortcuts built from UsageEvent records,
 * filtered by the blacklist or whitelist and sorted by the chosen order. onCreate posts it in the
 * foreground when show_notification is on and then listens for setting changes and EventBus
 * events. Every trigger, and each start command, goes through updateNotification, which either
 * rebuilds the notification under one id or stops the service. isRunning is true between onCreate
 * and onDestroy.
 */
package day.cloudy.apps.mru.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import day.cloudy.apps.mru.R;
import day.cloudy.apps.mru.models.Blacklist;
import day.cloudy.apps.mru.models.Icon;
import day.cloudy.apps.mru.models.IconHelper;
import day.cloudy.apps.mru.models.UsageEvent;
import day.cloudy.apps.mru.models.UsageEventHelper;
import day.cloudy.apps.mru.preferences.Settings;
import day.cloudy.apps.mru.utils.IconUtils;
import day.cloudy.apps.mru.utils.ThemeUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

import timber.log.Timber;

public class NotificationService extends Service implements SharedPreferences.OnSharedPreferenceChangeListener {
	public static boolean isRunning;

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void populateShortcuts(RemoteViews notificationViews, int availableShortcutsCount) {
		notificationViews.removeAllViews(android.R.id.content);

		final PackageManager packageManager = getPackageManager();

		// icon pack
		boolean useIconPack = Settings.getBoolean(this, "notification_uses_icon_pack", false);
		// With the notification icon pack option off, iconPackPackage stays null, which turns off
		// both the pack lookup and the pack effect further down.
		String iconPackPackage = useIconPack ? Settings.getString(this, "icon_pack", null) : null;

		// whitelist
		boolean isWhitelist = Settings.isWhitelist(this);

		// sort order
		String order = Settings.getSortOrder(this);


		final List<UsageEvent> events = UsageEventHelper
				.query(Blacklist.getConditions(isWhitelist), order, 0, isWhitelist);
		int added = 0;
		for (UsageEvent event : events) {
			// Only shortcuts that are actually added count toward the limit. Packages with no
			// launch intent or no icon, or that throw, are skipped, so with a limit of 3 and
			// events A, B, C, D where B has no launch intent, the row shows A, C and D.
			if (added >= availableShortcutsCount) {
				break;
			}

			String packageName = event.getPackageName();
			try {
				Intent intent = packageManager.getLaunchIntentForPackage(packageName);
				if (null == intent) {
					continue;
				}

				RemoteViews shortcutView = new RemoteViews(getPackageName(), R.layout.notification_item);

				Bitmap sourceBitmap;

				boolean iconPackUsed = false;
				// Icons are taken in this order: a stored custom Icon, then the icon pack's
				// drawable for the package, then the app's own icon. iconPackUsed records whether
				// the result is already a custom or pack icon.
				Icon customIcon = IconHelper.findByPackageName(packageName);
				if (null != customIcon) {
					sourceBitmap = IconUtils.toBitmap(customIcon.drawable);
					iconPackUsed = true;
				} else {
					Drawable drawable = null;
					if (!TextUtils.isEmpty(iconPackPackage)) {
						drawable = ThemeUtils.getIconDrawable(this, iconPackPackage, packageName);
						iconPackUsed = (null != drawable);
					}

					if (null == drawable) {
						drawable = packageManager.getApplicationIcon(packageName);
					}

					if (null != drawable) {
						sourceBitmap = IconUtils.drawableToBitmap(drawable);
					} else {
						sourceBitmap = null;
					}
				}

				if (null == sourceBitmap) {
					Timber.d("Icon not found for package \"%s\"", packageName);
					continue;
				}

				// An icon that did not come from the pack or a custom record is passed through
				// applyIconPack so it still gets the pack's treatment.
				if (!TextUtils.isEmpty(iconPackPackage) && !iconPackUsed) {
					sourceBitmap = ThemeUtils.applyIconPack(this, iconPackPackage, sourceBitmap);
				}

				shortcutView.setImageViewBitmap(android.R.id.icon, sourceBitmap);
				// The request code is the slot index, from 0 to count minus 1, so each shortcut
				// gets its own PendingIntent.
				shortcutView.setOnClickPendingIntent(android.R.id.icon,
						PendingIntent.getActivity(this, added, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
				notificationViews.addView(android.R.id.content, shortcutView);

				added++;
			} catch (Exception e) {
				Timber.e(e, "Error adding view for package \"%s\"", packageName);
			}
		}
	}

	public static void startNotificationService(Context context) {
		context.startService(new Intent(context, NotificationService.class));
	}

	public static void stopNotificationService(Context context) {
		context.stopService(new Intent(context, NotificationService.class));
	}

	private Notification buildNotification() {
		// Channels exist only from Android O, and creating a channel again with an existing id
		// does not reset its importance.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			if (null != notificationManager) {
				int importance = NotificationManager.IMPORTANCE_LOW;
				NotificationChannel channel = new NotificationChannel("MRU Widget", "MRU Widget", importance);
				channel.enableLights(false);
				channel.enableVibration(false);
				channel.setLightColor(Color.BLACK);
				channel.setShowBadge(false);
				channel.setSound(null, null);
				notificationManager.createNotificationChannel(channel);
			}
		}

		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "MRU Widget");
		builder.setOngoing(true);
		builder.setColorized(true);
		builder.setColor(Color.WHITE);

		builder.setSmallIcon(R.drawable.ic_stat_timelapse);
		builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
		builder.setWhen(System.currentTimeMillis());
		builder.setPriority(NotificationCompat.PRIORITY_MAX);
		builder.setCategory(NotificationCompat.CATEGORY_SERVICE);
		builder.setContentTitle(getString(R.string.noti_content_title));
		builder.setContentText(getString(R.string.noti_content_description));

		// get notification layout
		RemoteViews notificationViews = new RemoteViews(getPackageName(), R.layout.notification);

		int shortcutCount = Settings.getInt(this, "notification_icon_count", getResources().getInteger(R.integer.notification_shortcut_count_default));
		int maxCount = getResources().getInteger(R.integer.notification_shortcut_count_max);
		// The stored count is capped by the resource maximum, so a stored 9 with a maximum of 6
		// fills at most 6 slots.
		populateShortcuts(notificationViews, Math.min(shortcutCount, maxCount));

		builder.setContent(notificationViews);

		return builder.build();
	}

	private void updateNotification() {
		if (!Settings.getBoolean(this, "show_notification", false)) {
			// With the setting off, the notification is removed and the service stops itself, so a
			// later trigger must start it again.
			stopForeground(true);
			NotificationService.stopNotificationService(this);
			return;
		}

		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if (null != notificationManager) {
			// Reusing the id that was given to startForeground replaces the notification in place
			// instead of posting a second one.
			notificationManager.notify(13579, buildNotification());
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		isRunning = true;
		// Runs before the listeners are registered, so the first notification exists before any
		// update can arrive. None is posted while the notification is switched off.
		if (Settings.getBoolean(this, "show_notification", false)) {
			startForeground(13579, buildNotification());
		}

		Settings.registerListener(this, this);
		EventBus.getDefault().register(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Each start rebuilds the notification, or stops the service while it is switched off.
		updateNotification();
		// START_STICKY asks the system to recreate the service after it is killed, which runs
		// onCreate and a start command again.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isRunning = false;
		Settings.unregisterListener(this, this);
		EventBus.getDefault().unregister(this);
	}

	/**
	 * EventBus delivers to public onEvent methods by parameter type, so these handlers fire only
	 * while the service is registered, between onCreate and onDestroy.
	 */
	@SuppressWarnings("unused")
	public void onEvent(UsageEvent.Event event) {
		updateNotification();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Only these five keys trigger a rebuild. Any other setting that is read during the build,
		// such as the stored icon pack, takes effect at the next trigger.
		if ("app_mode".equals(key) || "whitelist".equals(key) || "show_notification".equals(key)
				|| "notification_icon_count".equals(key) || "notification_uses_icon_pack".equals(key)) {
			updateNotification();
		}
	}

	@SuppressWarnings("unused")
	public void onEvent(Blacklist.Event event) {
		updateNotification();
	}

	@SuppressWarnings("unused")
	public void onEvent(Blacklist.Persister.RestoredEvent event) {
		updateNotification();
	}
}
