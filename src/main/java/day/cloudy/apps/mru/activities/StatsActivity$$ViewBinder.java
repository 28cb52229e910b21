package day.cloudy.apps.mru.activities;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.google.android.gms.ads.AdView;

import day.cloudy.apps.mru.R;

public class StatsActivity$$ViewBinder<T extends StatsActivity> implements ViewBinder<T> {
  @Override public void bind(Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.pager, "field 'mPager'");
    target.mPager = finder.castView(view, R.id.pager, "field 'mPager'");
    view = finder.findRequiredView(source, R.id.sliding_tabs, "field 'mTabLayout'");
    target.mTabLayout = finder.castView(view, R.id.sliding_tabs, "field 'mTabLayout'");
    view = finder.findRequiredView(source, R.id.adView, "field 'mAdView'");
    target.mAdView = finder.castView(view, R.id.adView, "field 'mAdView'");
  }

  /**
   * Clears the same four fields that bind set.
   */
  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.mPager = null;
    target.mTabLayout = null;
    target.mAdView = null;
  }
}
