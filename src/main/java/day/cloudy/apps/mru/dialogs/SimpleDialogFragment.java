/*
 * Shows an alert with a title, a message, an OK button and an optional Cancel button, and reports
 * to a Listener which way it closed. newInstance packs the options into the fragment arguments,
 * and onCreateDialog reads them back to build the dialog.
 */
package day.cloudy.apps.mru.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.appcompat.app.AlertDialog;

import day.cloudy.apps.mru.utils.LogUtils;

public class SimpleDialogFragment extends DialogFragment {

  public static final String TAG = LogUtils.makeLogTagForClass(SimpleDialogFragment.class);

  /**
   * Set only through newInstance and not kept in the arguments, so it can be null; each callback
   * checks for that before calling it.
   */
  Listener listener;

  public static SimpleDialogFragment newInstance(final boolean cancelable, final String title,
      final String message, final Listener listener, final boolean showNegative) {
    final Bundle args = new Bundle();
    args.putBoolean("cancelable", cancelable);
    args.putString("title", title);
    args.putString("message", message);
    args.putBoolean("show_negative", showNegative);
    final SimpleDialogFragment result = new SimpleDialogFragment();
    result.setArguments(args);
    result.setListener(listener);
    return result;
  }

  @Override
  public Dialog onCreateDialog(final Bundle savedInstanceState) {
    final Bundle args = getArguments();
    final boolean cancelable = args.getBoolean("cancelable");
    final String title = args.getString("title");
    final String message = args.getString("message");
    final boolean showNegative = args.getBoolean("show_negative");

    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setCancelable(cancelable).setTitle(title).setMessage(message)
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(final DialogInterface dialog, final int which) {
            // Button presses dismiss rather than cancel, so onCancel and onCancelled don't fire
            // for them; only onPositive or onNegative does.
            dialog.dismiss();
            if (listener != null) {
              listener.onPositive();
            }
          }
        });
    // Without this flag the dialog offers only the OK button.
    if (showNegative) {
      builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(final DialogInterface dialog, final int which) {
          dialog.dismiss();
          if (listener != null) {
            listener.onNegative();
          }
        }
      });
    }
    final Dialog dialog = builder.create();
    // The same flag governs back and outside touches. A non-cancelable dialog closes only through
    // its buttons. The fragment's own flag is set, as the fragment applies it to the dialog.
    setCancelable(cancelable);
    dialog.setCanceledOnTouchOutside(cancelable);
    return dialog;
  }

  @Override
  public void onCancel(final DialogInterface dialog) {
    // Reached through back or an outside touch, which can close the dialog only when it was made
    // cancelable.
    super.onCancel(dialog);
    if (listener != null) {
      listener.onCancelled();
    }
  }

  private void setListener(Listener listener) {
    this.listener = listener;
  }

  public interface Listener {

    void onNegative();

    void onPositive();

    void onCancelled();
  }
}
