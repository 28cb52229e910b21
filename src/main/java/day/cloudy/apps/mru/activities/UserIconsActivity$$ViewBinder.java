package day.cloudy.apps.mru.activities;

import android.view.View;

import butterknife.ButterKnife;

import day.cloudy.apps.mru.R;

/**
 * Binds the activity's toolbar, list and ad view by id.
 */
public class UserIconsActivity$$ViewBinder<T extends UserIconsActivity> implements ButterKnife.ViewBinder<T> {

  /**
   * findRequiredView throws if an id is absent from the layout, so all three views must exist.
   */
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.list, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.list, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.adView, "field 'mAdView'");
    target.mAdView = finder.castView(view, R.id.adView, "field 'mAdView'");
  }

  /**
   * Nulls the fields so the views can be released.
   */
  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.mRecyclerView = null;
    target.mAdView = null;
  }
}
