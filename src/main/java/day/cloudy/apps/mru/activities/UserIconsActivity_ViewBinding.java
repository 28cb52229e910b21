/*
 * Connects a UserIconsActivity to the toolbar, recycler list and ad view under a source view, and
 * undoes this in unbind. unbind clears the target first, so a binding serves a single bind and
 * unbind.
 */
package day.cloudy.apps.mru.activities;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.gms.ads.AdView;

import day.cloudy.apps.mru.R;

public class UserIconsActivity_ViewBinding implements Unbinder {
  private UserIconsActivity target;

  /**
   * findRequiredViewAsType throws if an id is absent from the layout, so all three views must
   * exist.
   */
  public UserIconsActivity_ViewBinding(UserIconsActivity target, View source) {
    this.target = target;
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    // This is the app's own R.id.list, not the platform android.R.id.list that BlacklistActivity
    // binds.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.list, "field 'mRecyclerView'", RecyclerView.class);
    target.mAdView = Utils.findRequiredViewAsType(source, R.id.adView, "field 'mAdView'", AdView.class);
  }

  @Override public void unbind() {
    UserIconsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    // Nulling these fields leaves the activity with no references to the old views. A repeated
    // unbind throws at the check above.
    target.mToolbar = null;
    target.mRecyclerView = null;
    target.mAdView = null;
  }
}
