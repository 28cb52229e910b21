/*
 * Binds StatsActivity's toolbar, pager, tab layout and ad view by id. unbind clears all four. The
 * binding is good for a single unbind: target is cleared first, so a second call throws
 * IllegalStateException.
 */
package day.cloudy.apps.mru.activities;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;

import day.cloudy.apps.mru.R;

public class StatsActivity_ViewBinding implements Unbinder {
  private StatsActivity target;

  /**
   * Each lookup throws if the id is missing from the layout or the view has another type, and the
   * quoted field name is put into that error message.
   */
  public StatsActivity_ViewBinding(StatsActivity target, View source) {
    this.target = target;
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'mPager'", ViewPager.class);
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.sliding_tabs, "field 'mTabLayout'", TabLayout.class);
    target.mAdView = Utils.findRequiredViewAsType(source, R.id.adView, "field 'mAdView'", AdView.class);
  }

  /**
   * Clears the same four fields that bind set.
   */
  @Override public void unbind() {
    StatsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields is what makes a repeated unbind fail instead of silently
    // doing nothing.
    this.target = null;
    target.mToolbar = null;
    target.mPager = null;
    target.mTabLayout = null;
    target.mAdView = null;
  }
}
