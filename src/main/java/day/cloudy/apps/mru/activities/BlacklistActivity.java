/*
 * Shows every launcher app with a checkbox that mirrors whether its package has a Blacklist row,
 * and tapping a row saves or deletes that row. LoadPackagesTask queries, filters and sorts the
 * apps off the main thread, then hands the list to MyAdapter. Each edit sets changesMade, so
 * onPause re-queries usage stats once per visit rather than once per tap. The menu stores the
 * whitelist flag in Settings and offers reset, backup and restore. Backup and restore pass through
 * BlacklistActivityPermissionsDispatcher, which calls back into this activity. An ad loads when an
 * InventoryLoadedEvent arrives while the screen is resumed.
 */
package day.cloudy.apps.mru.activities;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.ads.AdView;
import com.splunk.mint.Mint;

import day.cloudy.apps.mru.R;
import day.cloudy.apps.mru.dialogs.SimpleDialogFragment;
import day.cloudy.apps.mru.dialogs.SimpleDialogFragment.Listener;
import day.cloudy.apps.mru.events.InventoryLoadedEvent;
import day.cloudy.apps.mru.models.Blacklist;
import day.cloudy.apps.mru.settings.Settings;
import day.cloudy.apps.mru.usagestats.UsageStatsHelper;
import day.cloudy.apps.mru.utils.AdHelper;
import day.cloudy.apps.mru.utils.LogUtils;
import day.cloudy.apps.mru.utils.PackageUtils;

import de.greenrobot.event.EventBus;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists launcher apps with a checkbox each; tapping a row toggles that package in Blacklist, and
 * the menu offers a whitelist switch, reset, backup and restore.
 */
public class BlacklistActivity extends BaseActivity {

	/**
	 * Log tag shared by the load-timing message and the inventory event log.
	 */
	static final String TAG = LogUtils.makeLogTagForClass(BlacklistActivity.class);

	/**
	 * Built in onCreate; LoadPackagesTask reaches it through activity.adapter to deliver the
	 * loaded list.
	 */
	MyAdapter adapter;
	/**
	 * Set by a toggle, a reset or a restore, and cleared in onPause after the usage stats query,
	 * so ten taps in one visit still cause one query.
	 */
	private boolean changesMade;

	@BindView(android.R.id.list)
	ListView mListView;
	@BindView(R.id.toolbar)
	Toolbar mToolbar;
	@BindView(R.id.ad_view)
	AdView mAdView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		adapter = new MyAdapter(this, this);

		setContentView(R.layout.activity_blacklist);
		ButterKnife.bind(this);

		setSupportActionBar(mToolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
			actionBar.setDisplayHomeAsUpEnabled(true);

		// getCount returns 0 while items is null, so this empty view also shows until
		// LoadPackagesTask delivers its list.
		mListView.setEmptyView(findViewById(android.R.id.empty));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows exist only once items is set, so a click always maps into the loaded,
				// sorted list.
				String packageName = adapter.getResolveInfo(position).activityInfo.packageName;
				// If the package is listed, the first matching row is deleted; otherwise a new row
				// is saved.
				if (Blacklist.contains(packageName)) {
					Blacklist.find(Blacklist.class, Blacklist.COLUMN_PACKAGE_NAME + " = ?", packageName).get(0).delete();
				} else {
					new Blacklist(packageName).save();
				}
				// Rows read their checkbox state from Blacklist on every bind, so redrawing is
				// enough to show the toggle. The usage stats refresh waits until onPause.
				adapter.notifyDataSetChanged();
				markChangesMade();
			}
		});
		mListView.setAdapter(adapter);

		// The package query and label sort run in the background; the result reaches the adapter
		// in onPostExecute.
		new LoadPackagesTask(this, getPackageManager()).execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registration is paired with the unregister in onPause, so onEvent runs only while this
		// screen is in the foreground.
		EventBus.getDefault().register(this);
		if (mAdView != null)
			mAdView.resume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
		if (mAdView != null)
			mAdView.pause();

		// Edits are batched: one refresh covers every change made since the last pause, and the
		// flag is cleared so the next pause skips it.
		if (changesMade) {
			UsageStatsHelper.queryAndInsertUsageStats(this, "BlacklistActivity.onPause.mChangesMade");
			changesMade = false;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mAdView != null)
			mAdView.destroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.blacklist_activity, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// The key "whitelist" with default false is the same one the menu toggle writes.
		boolean whiteList = Settings.getBoolean(this, "whitelist", false);

		MenuItem whiteListSwitch = menu.findItem(R.id.whitelist);
		whiteListSwitch.setChecked(whiteList);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
			actionBar.setTitle(whiteList ? R.string.white_list : R.string.actionbar_title);

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retval = true;
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				break;

			case R.id.whitelist:
				// The new state is the inverse of the current check mark. It is saved, then
				// invalidateOptionsMenu reruns onPrepareOptionsMenu so the title matches the mode.
				boolean isChecked = !item.isChecked();
				item.setChecked(isChecked);
				Settings.putBoolean(this, "whitelist", isChecked);
					invalidateOptionsMenu();
				break;
			case R.id.reset_blacklist:
				// Clearing happens only on a positive answer; the negative and cancel callbacks do
				// nothing.
				showDialogFragment(SimpleDialogFragment.newInstance(true,
						getString(R.string.dialog_reset_title),
						getString(R.string.dialog_reset_body),
						new Listener() {

							@Override
							public void onPositive() {
								resetBlacklist();
							}

							@Override
							public void onNegative() {
							}

							@Override
							public void onCancelled() {
							}

						}, true));
				break;
			case R.id.backup:
				// The overwrite prompt appears only when a backup already exists; otherwise the
				// backup starts at once.
				if (Blacklist.Persister.backupExists(this)) {
					showDialogFragment(SimpleDialogFragment.newInstance(true,
							getString(R.string.dialog_backup_overwrite_title),
							getString(R.string.dialog_overwrite_body),
							new Listener() {

								@Override
								public void onPositive() {
									requestBackup();
								}

								@Override
								public void onNegative() {
								}

								@Override
								public void onCancelled() {
								}

							}, true));
				} else
					requestBackup();
				break;
			case R.id.restore:
				// Confirmation is asked only when the Blacklist holds at least one row; with zero
				// rows the restore starts straight away.
				if (Blacklist.count(Blacklist.class) > 0) {
					showDialogFragment(SimpleDialogFragment.newInstance(true,
							getString(R.string.dialog_restore_from_backup_title),
							getString(R.string.dialog_restore_from_backup_body),
							new Listener() {

								@Override
								public void onPositive() {
									requestRestore();
								}

								@Override
								public void onNegative() {
								}

								@Override
								public void onCancelled() {
								}

							}, true));
				} else
					requestRestore();
				break;
			default:
				retval = super.onOptionsItemSelected(item);
				break;
		}

		return retval;
	}

	/**
	 * Holds the launcher activities in display order. Checkbox state is not stored here; each bind
	 * reads it from Blacklist.
	 */
	class MyAdapter extends BaseAdapter {

		final BlacklistActivity activity;
		private final Context context;
		private final LayoutInflater inflater;
		private final PackageManager packageManager;
		private List<ResolveInfo> items;

		public MyAdapter(BlacklistActivity activity, Context context) {
			super();
			this.activity = activity;
			this.context = context;
			inflater = LayoutInflater.from(context);
			this.packageManager = context.getPackageManager();
		}

		@Override
		public int getCount() {
			// A null list before loading reads as zero rows.
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return getResolveInfo(position);
		}

		public ResolveInfo getResolveInfo(int position) {
			// Has no bounds or null check; callers pass only positions below getCount.
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Holder holder;

			// New rows are inflated and get a Holder that stores itself as the view tag. Recycled
			// rows take that Holder back from the tag, so the findViewById lookups run once per
			// row view.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.blacklist_item, parent, false);
				holder = new Holder(this, convertView);
			} else
				holder = (Holder) convertView.getTag();

			final ResolveInfo info = getResolveInfo(position);
			// Icon and label are loaded from the PackageManager on each bind.
			holder.icon.setImageDrawable(info.loadIcon(packageManager));
			holder.label.setText(info.loadLabel(packageManager));

			String packageName = info.activityInfo.packageName;
			holder.checkBox.setChecked(Blacklist.contains(packageName));

			return convertView;
		}

		/**
		 * Called from LoadPackagesTask.onPostExecute on the main thread. It replaces the list and
		 * redraws every row.
		 */
		private void setItems(List<ResolveInfo> items) {
			this.items = items;
			notifyDataSetChanged();
		}

		class Holder {

			final MyAdapter adapter;

			final ImageView icon;
			final TextView label;
			final CheckBox checkBox;

			public Holder(MyAdapter adapter, View view) {
				this.adapter = adapter;

				// getView relies on this tag to recover the Holder from a recycled view.
				view.setTag(this);

				icon = view.findViewById(android.R.id.icon);
				label = view.findViewById(android.R.id.text1);
				checkBox = view.findViewById(android.R.id.checkbox);
			}

		}
	}

	/**
	 * Loads the launcher activities, removes ignored packages and sorts by label, then passes the
	 * result to the activity's adapter.
	 */
	class LoadPackagesTask extends AsyncTask<Void, Void, List<ResolveInfo>> {

		final BlacklistActivity activity;
		final PackageManager packageManager;

		public LoadPackagesTask(BlacklistActivity activity, PackageManager packageManager) {
			super();
			this.activity = activity;
			this.packageManager = packageManager;
		}

		@Override
		protected List<ResolveInfo> doInBackground(Void... params) {

			long queryStartTime = System.currentTimeMillis();

			List<ResolveInfo> packages;

			packages = PackageUtils.getLauncherActivities(packageManager);

			// Protected packages are left out of the list
			for (int i = packages.size() - 1; i >= 0; i--) {
				// Walking from the end means remove(i) shifts only entries already checked. With
				// three entries, removing index 1 moves index 2 down to 1, which was already
				// visited.
				ResolveInfo info = packages.get(i);
				if (Blacklist.IGNORED_PACKAGES.contains(info.activityInfo.packageName))
					packages.remove(i);
			}

			// Sorting uses case-insensitive labels, so "camera" comes before "Clock" ('a' < 'l').
			// Each comparison loads both labels again.
			Collections.sort(packages, new Comparator<ResolveInfo>() {

				@Override
				public int compare(ResolveInfo lhs, ResolveInfo rhs) {
					return compareByLabel(lhs, rhs);
				}

				public int compareByLabel(ResolveInfo lhs, ResolveInfo rhs) {
					return lhs.loadLabel(packageManager).toString().compareToIgnoreCase(rhs.loadLabel(packageManager).toString());
				}
			});

			// The elapsed time covers the query, the filter and the sort.
			long queryTime = System.currentTimeMillis() - queryStartTime;

			LogUtils.logDebug(TAG, "Launcher packages query and sort took " + queryTime + " milliseconds");

			return packages;
		}

		@Override
		protected void onPostExecute(List<ResolveInfo> result) {
			// This runs on the main thread, where the adapter may be updated.
			onPackagesLoaded(result);
		}

		protected void onPackagesLoaded(List<ResolveInfo> packages) {
			activity.adapter.setItems(packages);
		}

	}

	/**
	 * The dispatcher calls this only when write permission is already held or has just been
	 * granted. On failure the callback's own message is shown in place of the success text.
	 */
	void backupToFile() {
		Blacklist.Persister.backup(this, new Blacklist.Persister.FileOpCallback() {

			@Override
			public void onResult(boolean success, String message) {
				showMessage(getContentView(), success ? getString(R.string.backup_success) : message);
			}

		});
	}

	void restoreFromFile() {
		Blacklist.Persister.restore(this, new Blacklist.Persister.FileOpCallback() {

			@Override
			public void onResult(boolean success, String message) {
				// The list is redrawn and changes are marked whether or not the restore succeeded.
				showMessage(getContentView(), success ? getString(R.string.restore_success) : message);
				adapter.notifyDataSetChanged();
				markChangesMade();
			}

		});
	}

	void showBackupRationale() {
		// The dispatcher still sends the permission request right after this message.
		showMessage(getContentView(), getString(R.string.permission_request_rationale));
	}

	void showRestoreRationale() {
		showMessage(getContentView(), getString(R.string.permission_request_rationale));
	}

	void onBackupPermissionDenied() {
		showMessage(getContentView(), getString(R.string.permission_denied));
	}

	void onRestorePermissionDenied() {
		showMessage(getContentView(), getString(R.string.permission_denied));
	}

	final void resetBlacklist() {
		// Every row is removed, so the redraw clears every checkbox.
		Blacklist.deleteAll(Blacklist.class);
		adapter.notifyDataSetChanged();
		markChangesMade();
	}

	final void markChangesMade() {
		changesMade = true;
	}

	final View getContentView() {
		// Anchor view for showMessage.
		return findViewById(android.R.id.content);
	}

	final void requestBackup() {
		// The dispatcher decides between backing up now and asking for storage permission first.
		BlacklistActivityPermissionsDispatcher.backupToFileWithCheck(this);
	}

	final void requestRestore() {
		BlacklistActivityPermissionsDispatcher.restoreFromFileWithCheck(this);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
                                           @androidx.annotation.NonNull String[] permissions,
                                           @androidx.annotation.NonNull int[] grantResults) {
		// Only the request code and grant results are passed on; the dispatcher uses them to
		// resume backup or restore.
		BlacklistActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
	}

	public void onEvent(InventoryLoadedEvent event) {
		LogUtils.logError(TAG, "BlacklistActivity onInventoryLoaded");
		Mint.leaveBreadcrumb("BlacklistActivity onInventoryLoaded");
		// The ad loads only when the event reports the inventory as not loaded, and the view
		// becomes visible only after the ad arrives.
		if (!event.getLoaded())
			AdHelper.loadAd(mAdView, new AdHelper.AdLoadedListener() {

				@Override
				public void onAdLoaded() {
					mAdView.setVisibility(View.VISIBLE);
				}

			});
	}

}
