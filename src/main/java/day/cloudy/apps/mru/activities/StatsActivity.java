/*
 * Hosts the three stats pages in a tabbed ViewPager and gives the fragments the UsageStatsManager
 * and a way to open an app's settings. When usage stats are unavailable it shows a toast and
 * finishes without inflating any views. While resumed it listens on the default EventBus for an
 * inventory result and shows a banner ad when the event reports not loaded.
 */
package day.cloudy.apps.mru.activities;

import android.app.usage.UsageStatsManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;
import com.splunk.mint.Mint;

import day.cloudy.apps.mru.R;
import day.cloudy.apps.mru.events.InventoryLoadedEvent;
import day.cloudy.apps.mru.usagestats.UsageStatsHelper;
import day.cloudy.apps.mru.utils.AdHelper;
import day.cloudy.apps.mru.utils.LogUtils;

import de.greenrobot.event.EventBus;

public class StatsActivity extends BaseActivity {
  private static final String TAG = LogUtils.makeLogTagForClass(StatsActivity.class);

  private UsageStatsManager usageStatsManager;
  @BindView(R.id.adView) AdView mAdView;
  @BindView(R.id.toolbar) Toolbar mToolbar;
  @BindView(R.id.pager) ViewPager mPager;
  @BindView(R.id.sliding_tabs) TabLayout mTabLayout;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Ending early here leaves the bound views and usageStatsManager null, which is why the
    // lifecycle methods below check mAdView before use.
    if (!isUsageStatsAvailable()) {
      Toast.makeText(this, R.string.unavailable, Toast.LENGTH_SHORT).show();
      finish();
    } else {
      usageStatsManager = UsageStatsHelper.getUsageStatsManager(this);

      setContentView(R.layout.activity_tabbed);
      ButterKnife.bind(this);

      setSupportActionBar(mToolbar);
      final ActionBar actionBar = getSupportActionBar();
      if (actionBar != null) {
        actionBar.setDisplayHomeAsUpEnabled(true);
      }

      // The activity is passed both as the owning StatsActivity and as the Context used for page
      // titles.
      StatsFragmentAdapter adapter = new StatsFragmentAdapter(this, this, getSupportFragmentManager());
      mPager.setAdapter(adapter);
      // Tabs take their labels from the pager adapter's getPageTitle.
      mTabLayout.setupWithViewPager(mPager);
    }
  }

  @Override protected void onResume() {
    super.onResume();
    // Registered only between onResume and onPause, so events posted while paused are not
    // delivered here.
    EventBus.getDefault().register(this);

    if (mAdView != null) mAdView.resume();
  }

  @Override protected void onPause() {
    super.onPause();
    EventBus.getDefault().unregister(this);

    if (mAdView != null) mAdView.pause();
  }


  @Override protected void onDestroy() {
    super.onDestroy();
    if (mAdView != null) mAdView.destroy();
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    // The toolbar's up arrow behaves like the back button.
    if (id == android.R.id.home) {
      onBackPressed();
      return true;
    } else return super.onOptionsItemSelected(item);
  }

  /**
   * EventBus finds this handler by its onEvent name and parameter type.
   */
  public void onEvent(InventoryLoadedEvent event) {
    LogUtils.logError(TAG, "StatsActivity onInventoryLoaded");
    Mint.leaveBreadcrumb("StatsActivity onInventoryLoaded");
    // The ad view becomes visible only after the ad has finished loading.
    if (!event.getLoaded()) {
      AdHelper.loadAd(mAdView, new AdHelper.AdLoadedListener() {
        @Override public void onAdLoaded() {
          mAdView.setVisibility(View.VISIBLE);
        }
      });
    }
  }

  final void openAppSettings(String packageName) {
    try {
      Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
      // The details screen expects a package: URI naming the app.
      intent.setData(Uri.parse("package:" + packageName));
      startActivity(intent);
    } catch (ActivityNotFoundException e) {
      startActivity(new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS));
    }
  }

  /**
   * Returns null if onCreate finished early.
   */
  final UsageStatsManager getUsageStatsManager() {
    return usageStatsManager;
  }
}
