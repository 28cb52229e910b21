/*
 * Looks up the view with id android.R.id.list in the source, casts it and stores it in the
 * dialog's mGridView field when binding, and clears that field again on unbind.
 */
package day.cloudy.apps.mru.dialogs;

import android.view.View;
import android.widget.GridView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

public class WidgetPreviewDialog$$ViewBinder<T extends WidgetPreviewDialog> implements ViewBinder<T> {
  @Override
  public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, android.R.id.list, "field 'mGridView'");
    target.mGridView = finder.castView(view, android.R.id.list, "field 'mGridView'");
  }

  @Override
  public void unbind(T target) {
    target.mGridView = null;
  }
}
