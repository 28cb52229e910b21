package day.cloudy.apps.mru.activities;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

/**
 * Assigns the annotated fields by view id. findRequiredView fails when a view is absent from the
 * layout.
 */
public class BlacklistActivity$$ViewBinder<T extends day.cloudy.apps.mru.activities.BlacklistActivity> implements ViewBinder<T> {
  @Override public void bind(Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131689582, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, 2131689582, "field 'mToolbar'");
    view = finder.findRequiredView(source, android.R.id.list, "field 'mListView'");
    target.mListView = finder.castView(view, android.R.id.list, "field 'mListView'");
    view = finder.findRequiredView(source, 2131689581, "field 'mAdView'");
    target.mAdView = finder.castView(view, 2131689581, "field 'mAdView'");
  }

  /**
   * Clears every bound field, so they must not be used after unbinding.
   */
  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.mListView = null;
    target.mAdView = null;
  }
}
