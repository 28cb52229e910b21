/*
 * Declares an empty RecyclerView view holder type, used by the matching view binding class.
 */
package day.cloudy.apps.mru.dialogs;

import androidx.recyclerview.widget.RecyclerView;

class PackageSelectDialog$PackageSelectAdapter$Holder extends RecyclerView.ViewHolder {
  protected PackageSelectDialog$PackageSelectAdapter$Holder() {
    super(null);
  }
}
