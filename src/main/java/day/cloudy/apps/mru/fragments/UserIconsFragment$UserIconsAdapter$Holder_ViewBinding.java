/*
 * Fills the six view fields of a user-icon row holder by id from its row view and nulls them again
 * on unbind. Each lookup throws, naming the field, when the id is missing or the view has another
 * type. unbind works once per binding: it clears target first, so a second call throws.
 */
package day.cloudy.apps.mru.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class UserIconsFragment$UserIconsAdapter$Holder_ViewBinding implements Unbinder {
  private UserIconsFragment.UserIconsAdapter.Holder target;

  @UiThread
  public UserIconsFragment$UserIconsAdapter$Holder_ViewBinding(
      UserIconsFragment.UserIconsAdapter.Holder target, View source) {
    this.target = target;

    target.icon = Utils.findRequiredViewAsType(source, android.R.id.icon, "field 'icon'", ImageView.class);
    // The themed icon, arrow and clear button use the framework ids icon1, hint and closeButton,
    // so the row layout must declare those ids.
    target.themedIcon = Utils.findRequiredViewAsType(source, android.R.id.icon1, "field 'themedIcon'", ImageView.class);
    target.arrow = Utils.findRequiredViewAsType(source, android.R.id.hint, "field 'arrow'", ImageView.class);
    target.label = Utils.findRequiredViewAsType(source, android.R.id.text1, "field 'label'", TextView.class);
    target.packageName = Utils.findRequiredViewAsType(source, android.R.id.text2, "field 'packageName'", TextView.class);
    target.clearButton = Utils.findRequiredViewAsType(source, android.R.id.closeButton, "field 'clearButton'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserIconsFragment.UserIconsAdapter.Holder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.icon = null;
    target.themedIcon = null;
    target.arrow = null;
    target.label = null;
    target.packageName = null;
    target.clearButton = null;
  }
}
