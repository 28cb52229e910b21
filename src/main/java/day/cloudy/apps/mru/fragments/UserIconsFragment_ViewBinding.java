/*
 * Assigns UserIconsFragment's list and progress bar fields by id from its root view, throwing when
 * either view is missing or has the wrong type, and nulls both on unbind. The fragment unbinds in
 * onDestroyView. Because unbind clears target first, a second call on the same binding throws
 * instead of repeating the work.
 */
package day.cloudy.apps.mru.fragments;

import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import day.cloudy.apps.mru.R;

public class UserIconsFragment_ViewBinding implements Unbinder {
  private UserIconsFragment target;

  @UiThread
  public UserIconsFragment_ViewBinding(UserIconsFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mProgress = Utils.findRequiredViewAsType(source, android.R.id.progress, "field 'mProgress'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserIconsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mProgress = null;
  }
}
