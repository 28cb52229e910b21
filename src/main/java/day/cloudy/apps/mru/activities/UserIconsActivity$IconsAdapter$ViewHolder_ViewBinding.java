/*
 * Connects one row holder of the icons adapter to the six views under that row's source view: two
 * icon images, an arrow image, two text lines and a clear button. Each is looked up by a platform
 * id from android.R.id. The constructor assigns the views. unbind drops the views and the target,
 * and it may run only once.
 */
package day.cloudy.apps.mru.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class UserIconsActivity$IconsAdapter$ViewHolder_ViewBinding implements Unbinder {
  private UserIconsActivity.IconsAdapter.ViewHolder target;

  public UserIconsActivity$IconsAdapter$ViewHolder_ViewBinding(UserIconsActivity.IconsAdapter.ViewHolder target, View source) {
    this.target = target;
    // findRequiredViewAsType throws if a view is missing or has a different type, so every row
    // layout must carry all six ids.
    target.icon = Utils.findRequiredViewAsType(source, android.R.id.icon, "field 'icon'", ImageView.class);
    target.themedIcon = Utils.findRequiredViewAsType(source, android.R.id.icon1, "field 'themedIcon'", ImageView.class);
    target.arrow = Utils.findRequiredViewAsType(source, android.R.id.hint, "field 'arrow'", ImageView.class);
    target.label = Utils.findRequiredViewAsType(source, android.R.id.text1, "field 'label'", TextView.class);
    target.packageName = Utils.findRequiredViewAsType(source, android.R.id.text2, "field 'packageName'", TextView.class);
    target.clearButton = Utils.findRequiredViewAsType(source, android.R.id.closeButton, "field 'clearButton'", ImageView.class);
  }

  @Override public void unbind() {
    UserIconsActivity.IconsAdapter.ViewHolder target = this.target;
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
