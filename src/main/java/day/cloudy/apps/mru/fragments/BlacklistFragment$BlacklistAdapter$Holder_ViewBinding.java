/*
 * Fills the four view fields of a blacklist row holder from its inflated row view and clears them
 * again on unbind. The constructor looks up each view by id and assigns it to the matching holder
 * field. unbind detaches the holder first and then nulls the same four fields.
 */
package day.cloudy.apps.mru.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import day.cloudy.apps.mru.R;
import day.cloudy.apps.mru.view.CheckableLinearLayout;

public class BlacklistFragment$BlacklistAdapter$Holder_ViewBinding implements Unbinder {
  private BlacklistFragment.BlacklistAdapter.Holder target;

  @UiThread
  public BlacklistFragment$BlacklistAdapter$Holder_ViewBinding(
      BlacklistFragment.BlacklistAdapter.Holder target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field when the id is absent or the view found has
    // a different type, so a row layout without these ids fails at holder creation.
    target.layout = Utils.findRequiredViewAsType(source, R.id.layout, "field 'layout'", CheckableLinearLayout.class);
    target.icon = Utils.findRequiredViewAsType(source, android.R.id.icon, "field 'icon'", ImageView.class);
    target.text1 = Utils.findRequiredViewAsType(source, android.R.id.text1, "field 'text1'", TextView.class);
    target.text2 = Utils.findRequiredViewAsType(source, android.R.id.text2, "field 'text2'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BlacklistFragment.BlacklistAdapter.Holder target = this.target;
    // A binding can be cleared once only: the first call sets target to null, so any later call
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layout = null;
    target.icon = null;
    target.text1 = null;
    target.text2 = null;
  }
}
