/*
 * Binds the fragment's mGridView to the GridView with id android.R.id.list during ButterKnife.bind
 * in onCreateView. Binding fails if that view is missing or is not a GridView. unbind, called from
 * onDestroyView, nulls the field and throws if called twice.
 */
package day.cloudy.apps.mru.fragments;

import android.view.View;
import android.widget.GridView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

// Generated code from Butter Knife. Do not modify!
public class WidgetPreviewFragment_ViewBinding implements Unbinder {
  private WidgetPreviewFragment target;

  public WidgetPreviewFragment_ViewBinding(WidgetPreviewFragment target, View source) {
    this.target = target;

    target.mGridView = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'mGridView'", GridView.class);
  }

  @Override
  public void unbind() {
    WidgetPreviewFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mGridView = null;
  }
}
