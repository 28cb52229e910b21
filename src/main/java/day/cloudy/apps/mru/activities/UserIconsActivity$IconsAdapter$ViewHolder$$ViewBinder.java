package day.cloudy.apps.mru.activities;

import android.view.View;

import butterknife.ButterKnife;

/**
 * Attaches the six row views of item_two_line_activated to a ViewHolder, using framework ids.
 */
public class UserIconsActivity$IconsAdapter$ViewHolder$$ViewBinder<T extends
    UserIconsActivity.IconsAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {

  /**
   * Each id is required; a missing view fails with the quoted field name in its message.
   */
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, android.R.id.icon, "field 'icon'");
    target.icon = finder.castView(view, android.R.id.icon, "field 'icon'");
    view = finder.findRequiredView(source, android.R.id.icon1, "field 'themedIcon'");
    target.themedIcon = finder.castView(view, android.R.id.icon1, "field 'themedIcon'");
    view = finder.findRequiredView(source, android.R.id.hint, "field 'arrow'");
    target.arrow = finder.castView(view, android.R.id.hint, "field 'arrow'");
    view = finder.findRequiredView(source, android.R.id.text1, "field 'label'");
    target.label = finder.castView(view, android.R.id.text1, "field 'label'");
    view = finder.findRequiredView(source, android.R.id.text2, "field 'packageName'");
    target.packageName = finder.castView(view, android.R.id.text2, "field 'packageName'");
    view = finder.findRequiredView(source, android.R.id.closeButton, "field 'clearButton'");
    target.clearButton = finder.castView(view, android.R.id.closeButton, "field 'clearButton'");
  }

  /**
   * Drops every view reference held by the holder.
   */
  @Override public void unbind(T target) {
    target.icon = null;
    target.themedIcon = null;
    target.arrow = null;
    target.label = null;
    target.packageName = null;
    target.clearButton = null;
  }
}
