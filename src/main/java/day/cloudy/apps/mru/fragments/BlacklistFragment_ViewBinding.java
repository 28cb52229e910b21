/*
 * Assigns the fragment's list and progress bar fields from its root view by id, and each lookup
 * throws when the view is missing or has the wrong type. unbind nulls both fields.
 * BlacklistFragment calls it from onDestroyView, and a second call on the same binding throws
 * because target is already null.
 */
package day.cloudy.apps.mru.fragments;

import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class BlacklistFragment_ViewBinding implements Unbinder {
  private BlacklistFragment target;

  @UiThread
  public BlacklistFragment_ViewBinding(BlacklistFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'mRecyclerView'", RecyclerView.class);
    target.mProgress = Utils.findRequiredViewAsType(source, android.R.id.empty, "field 'mProgress'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BlacklistFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mProgress = null;
  }
}
