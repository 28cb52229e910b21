/*
 * Connects a BlacklistActivity to the toolbar, list and ad view found under a source view, and
 * detaches them again in unbind. The constructor sets the three fields once. unbind nulls the
 * target and then the fields, so each binding serves one bind and unbind.
 */
package day.cloudy.apps.mru.activities;

import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.gms.ads.AdView;

import day.cloudy.apps.mru.R;

/**
 * Assigns the annotated fields by view id. findRequiredViewAsType fails when a view is absent from
 * the layout.
 */
public class BlacklistActivity_ViewBinding implements Unbinder {
  private BlacklistActivity target;

  public BlacklistActivity_ViewBinding(final BlacklistActivity target, View source) {
    this.target = target;
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    // This is the platform id android.R.id.list, not an app id, so the layout must give the list
    // that id.
    target.mListView = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'mListView'", ListView.class);
    target.mAdView = Utils.findRequiredViewAsType(source, R.id.ad_view, "field 'mAdView'", AdView.class);
  }

  @Override public void unbind() {
    BlacklistActivity target = this.target;
    // The target is cleared before the fields, so a second unbind throws here instead of clearing
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.mToolbar = null;
    target.mListView = null;
    target.mAdView = null;
  }
}
