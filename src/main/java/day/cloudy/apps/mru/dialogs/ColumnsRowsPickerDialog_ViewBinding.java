/*
 * Assigns the dialog's column and row pickers from the grid chooser view that onCreateDialog
 * inflates and binds, and clears them on unbind.
 */
package day.cloudy.apps.mru.dialogs;

import android.view.View;
import android.widget.NumberPicker;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import day.cloudy.apps.mru.R;

/**
 * Butter Knife view binding for the number pickers of ColumnsRowsPickerDialog.
 */
public class ColumnsRowsPickerDialog_ViewBinding implements Unbinder {
  private ColumnsRowsPickerDialog target;

  public ColumnsRowsPickerDialog_ViewBinding(ColumnsRowsPickerDialog target, View source) {
    this.target = target;
    target.npCol = Utils.findRequiredViewAsType(source, R.id.npCol, "field 'npCol'", NumberPicker.class);
    target.npRow = Utils.findRequiredViewAsType(source, R.id.npRow, "field 'npRow'", NumberPicker.class);
  }

  @Override
  public void unbind() {
    ColumnsRowsPickerDialog target = this.target;
    // A second unbind throws here because the target is already null. The pickers stay null until
    // the dialog binds a new view.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.npCol = null;
    target.npRow = null;
  }
}
