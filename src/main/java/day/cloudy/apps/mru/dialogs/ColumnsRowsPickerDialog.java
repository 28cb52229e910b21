package day.cloudy.apps.mru.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import day.cloudy.apps.mru.R;
import day.cloudy.apps.mru.utils.LogUtils;

/**
 * Dialog with two number pickers for the column and row counts. OK hands both values to the
 * OnChangedListener. The listener is a plain field, so a re-created instance has none.
 */
public class ColumnsRowsPickerDialog extends DialogFragment {

  public static final String TAG = LogUtils.makeLogTagForClass(ColumnsRowsPickerDialog.class);

  @BindView(R.id.npCol)
  NumberPicker npCol;

  @BindView(R.id.npRow)
  NumberPicker npRow;

  private OnChangedListener listener;

  public static ColumnsRowsPickerDialog newInstance(int columns, int rows, boolean controlsEnabled,
      OnChangedListener listener) {
    final ColumnsRowsPickerDialog result = new ColumnsRowsPickerDialog();
    final Bundle args = new Bundle();
    args.putInt("columns", columns);
    args.putInt("rows", rows);
    args.putBoolean("controlsEnabled", controlsEnabled);
    result.setArguments(args);
    result.listener = listener;
    return result;
  }

  @Override
  public Dialog onCreateDialog(final Bundle savedInstanceState) {
    final View view = View.inflate(getActivity(), R.layout.gridchooser, null);
    ButterKnife.bind(this, view);
    final Resources resources = getResources();
    final Bundle args = getArguments();

    final int columnCountMax;
    final int rowCountMax;
    // The min and max are set before the stored values, so setValue sees the final range.
    npCol.setMinValue(resources.getInteger(R.integer.column_count_min));
    npRow.setMinValue(resources.getInteger(R.integer.row_count_min));
    // The upper bounds depend on the controls. While they are disabled, the maxima come from
    // resources. Otherwise both are fixed at 9.
    if (!args.getBoolean("controlsEnabled")) {
      columnCountMax = resources.getInteger(R.integer.column_count_range);
      rowCountMax = resources.getInteger(R.integer.row_count_range);
    } else {
      columnCountMax = 9;
      rowCountMax = 9;
    }
    npCol.setMaxValue(columnCountMax);
    npRow.setMaxValue(rowCountMax);
    npCol.setValue(args.getInt("columns"));
    npRow.setValue(args.getInt("rows"));

    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setCancelable(true).setTitle("Grid dimensions").setView(view)

        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(final DialogInterface dialog, int which) {
            dialog.dismiss();
          }
        })
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(final DialogInterface dialog, int which) {
            // Values are handed on only on OK. Cancel, back or an outside tap change nothing.
            if (listener != null) {
              listener.onValuesChanged(npCol.getValue(), npRow.getValue());
            }
            dialog.dismiss();
          }
        });

    final Dialog dialog = builder.create();
    dialog.setCancelable(true);
    return dialog;
  }

  public interface OnChangedListener {
    void onValuesChanged(int columns, int rows);
  }
}
