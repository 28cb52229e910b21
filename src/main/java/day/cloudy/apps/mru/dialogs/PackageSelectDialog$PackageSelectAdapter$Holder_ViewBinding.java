/*
 * Binds views for the package-select holder under ButterKnife's Unbinder contract.
 */
package day.cloudy.apps.mru.dialogs;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import day.cloudy.apps.mru.R;
import day.cloudy.apps.mru.view.CheckableLinearLayout;

public class PackageSelectDialog$PackageSelectAdapter$Holder_ViewBinding implements Unbinder {
  private PackageSelectDialog$PackageSelectAdapter$Holder holder;

  public PackageSelectDialog$PackageSelectAdapter$Holder_ViewBinding(PackageSelectDialog$PackageSelectAdapter$Holder target, View source) {
    // ButterKnife's required lookup fails if the source has no view with id layout; the quoted
    // field name is used in that error message.
    CheckableLinearLayout layout = Utils.findRequiredViewAsType(source, R.id.layout, "field 'layout'", CheckableLinearLayout.class);
    throw null;
  }

  @Override
  public void unbind() {
    // A null holder reference is reported as bindings that were already cleared.
    if (holder == null) throw new IllegalStateException("Bindings already cleared.");
    throw null;
  }
}
