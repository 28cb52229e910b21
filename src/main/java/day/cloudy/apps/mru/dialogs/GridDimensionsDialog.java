package day.cloudy.apps.mru.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import day.cloudy.apps.mru.R;
import day.cloudy.apps.mru.events.InventoryLoadedEvent;
import day.cloudy.apps.mru.settings.Settings;
import day.cloudy.apps.mru.utils.LogUtils;

import de.greenrobot.event.EventBus;

import net.simonvt.numberpicker.NumberPicker;

/**
 * Dialog with two number pickers for the column and row counts, stored under "column_count" and
 * "row_count".
 */
public class GridDimensionsDialog extends DialogFragment {

  public static final String TAG = LogUtils.makeLogTagForClass(GridDimensionsDialog.class);

  @Bind(R.id.npCol)
  NumberPicker npCol;

  @Bind(R.id.npRow)
  NumberPicker npRow;

  public static GridDimensionsDialog newInstance() {
    final GridDimensionsDialog result = new GridDimensionsDialog();
    return result;
  }

  @Override
  public Dialog onCreateDialog(final Bundle savedInstanceState) {
    final View view = View.inflate(getActivity(), R.layout.gridchooser, null);
    ButterKnife.bind(this, view);
    final Resources resources = getResources();

    final int columnCountMax;
    final int rowCountMax;
    // The min and max are set before the stored values, so setValue sees the final range.
    npCol.setMinValue(resources.getInteger(R.integer.column_count_min));
    npRow.setMinValue(resources.getInteger(R.integer.row_count_min));
    // The upper bounds depend on this event. When it is null or not loaded, the maxima come from
    // resources. Otherwise both are fixed at 9.
    final InventoryLoadedEvent inventoryLoaded = EventBus.getDefault().a(
        InventoryLoadedEvent.class);
    if (inventoryLoaded == null || !inventoryLoaded.getLoaded()) {
      columnCountMax = resources.getInteger(R.integer.column_count_range);
      rowCountMax = resources.getInteger(R.integer.row_count_range);
    } else {
      columnCountMax = 9;
      rowCountMax = 9;
    }
    npCol.setMaxValue(columnCountMax);
    npRow.setMaxValue(rowCountMax);
    npCol.setValue(Settings.getInt2(getActivity(), "column_count",
        resources.getInteger(R.integer.column_count_default)));
    npRow.setValue(Settings.getInt2(getActivity(), "row_count",
        resources.getInteger(R.integer.row_count_default)));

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
            // Values are saved only on OK. Cancel, back or an outside tap leave the settings
            // untouched.
            Settings.putInt2(getActivity(), "column_count", npCol.getValue());
            Settings.putInt2(getActivity(), "row_count", npRow.getValue());
            dialog.dismiss();
          }
        });

    final Dialog dialog = builder.create();
    dialog.setCancelable(true);
    return dialog;
  }
}
