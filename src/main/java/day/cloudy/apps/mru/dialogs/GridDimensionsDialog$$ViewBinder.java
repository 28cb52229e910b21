package day.cloudy.apps.mru.dialogs;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.ButterKnife.Finder;

/**
 * Butter Knife view binder for the number pickers of GridDimensionsDialog.
 */
public class GridDimensionsDialog$$ViewBinder<T extends GridDimensionsDialog>
    implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails if either picker is missing from the layout, so a bad layout shows up
   * at bind time.
   */
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131689606, "field 'npCol'");
    target.npCol = finder.castView(view, 2131689606, "field 'npCol'");
    view = finder.findRequiredView(source, 2131689607, "field 'npRow'");
    target.npRow = finder.castView(view, 2131689607, "field 'npRow'");
  }

  /**
   * Drops both picker references so the dialog does not hold the views after they are gone.
   */
  @Override public void unbind(final T target) {
    target.npCol = null;
    target.npRow = null;
  }
}
