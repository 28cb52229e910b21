/*
 * Asks the user for a whole number within a range and reports it through a Listener. Callers chain
 * setMin, setMax and setValue after newInstance and before the dialog is shown, because
 * onCreateDialog reads those fields when it builds the picker; any field left unset stays 0.
 */
package day.cloudy.apps.mru.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import biz.kasual.materialnumberpicker.MaterialNumberPicker;

import day.cloudy.apps.mru.R;

public class NumberPickerDialog extends DialogFragment {
  /**
   * The listener is kept only in this field, not in the arguments, so it is null after the
   * fragment is recreated, and onConfirm checks for that.
   */
  private Listener listener;
  private int max;
  private int min;
  private int value;

  /**
   * Dismisses the dialog first, then reports the picker's current value rather than the initial
   * value field.
   */
  private void onConfirm(MaterialNumberPicker picker, DialogInterface dialog, int which) {
    dialog.dismiss();
    if (listener != null) {
      listener.onNumberSelected(picker.getValue());
    }
  }

  public static NumberPickerDialog newInstance(int titleResId, Listener listener) {
    Bundle args = new Bundle();
    args.putInt("titleResId", titleResId);

    NumberPickerDialog dialog = new NumberPickerDialog();
    dialog.setArguments(args);
    dialog.setListener(listener);
    return dialog;
  }

  private void setListener(Listener listener) {
    this.listener = listener;
  }

  public NumberPickerDialog setMax(int max) {
    this.max = max;
    return this;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    View view = View.inflate(requireContext(), R.layout.dialog_number_picker, null);
    MaterialNumberPicker picker = view.findViewById(R.id.number_picker);
    // The bounds are set before the value so the initial value is applied against the final range.
    picker.setMinValue(min);
    picker.setMaxValue(max);
    picker.setValue(value);

    AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
    builder.setCancelable(true)
        .setTitle(getArguments().getInt("titleResId"))
        .setView(view)
        .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss())
        .setPositiveButton(android.R.string.ok, (dialog, which) -> onConfirm(picker, dialog, which));

    Dialog dialog = builder.create();
    dialog.setCancelable(true);

    return dialog;
  }

  public NumberPickerDialog setMin(int min) {
    this.min = min;
    return this;
  }

  public NumberPickerDialog setValue(int value) {
    this.value = value;
    return this;
  }

  public interface Listener {
    void onNumberSelected(int number);
  }
}
