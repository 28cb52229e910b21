/*
 * Shows a dialog with a grid of drawables taken from one icon pack, whose package name is passed
 * in the fragment arguments. newInstance stores the name and onCreateDialog removes the title bar.
 * onCreateView inflates the grid and gives it an adapter that loads the drawable list once, in its
 * constructor, through ThemeUtils.
 */
package day.cloudy.apps.mru.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import day.cloudy.apps.mru.R;
import day.cloudy.apps.mru.utils.ThemeUtils;

import java.util.List;

public class IconPackPreviewDialog extends DialogFragment {
  public static IconPackPreviewDialog newInstance(String packageName) {
    Bundle args = new Bundle();
    // The package name goes into the arguments Bundle so it survives fragment recreation;
    // onCreateView reads it back under the same key.
    args.putString("package_name", packageName);

    IconPackPreviewDialog dialog = new IconPackPreviewDialog();
    dialog.setArguments(args);
    return dialog;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    final Dialog dialog = super.onCreateDialog(savedInstanceState);
    dialog.setCancelable(true);
    dialog.setCanceledOnTouchOutside(true);

    final Window window = dialog.getWindow();
    if (window != null) {
      // The no-title feature is requested here, before the fragment sets its content view, because
      // Android accepts window features only before content is added.
      window.requestFeature(Window.FEATURE_NO_TITLE);
    }

    return dialog;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View view = inflater.inflate(R.layout.dialog_icon_pack_preview, container, false);

    final GridView gridView = view.findViewById(android.R.id.list);
    // The fragment must be built through newInstance, since getArguments is read here without a
    // null check.
    gridView.setAdapter(new IconPackPreviewAdapter(requireContext(), getArguments().getString("package_name")));

    return view;
  }

  class IconPackPreviewAdapter extends BaseAdapter {
    private final Context context;
    private final LayoutInflater inflater;
    private List<BitmapDrawable> bitmaps;

    IconPackPreviewAdapter(Context context, String packageName) {
      this.context = context;
      this.inflater = LayoutInflater.from(context);
      // The drawable list is loaded once, synchronously, and kept for the adapter's life; it may
      // be null, which getCount handles.
      this.bitmaps = ThemeUtils.getIconPackDrawables(context, packageName, 36);
    }

    @Override
    public BitmapDrawable getItem(int position) {
      return bitmaps.get(position);
    }

    @Override
    public int getCount() {
      // A null list gives zero cells, so the grid asks for no items.
      return bitmaps != null ? bitmaps.size() : 0;
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      final Holder holder;

      // An inflated cell keeps its Holder as the view tag, set in the Holder constructor, so
      // findViewById runs once per inflated cell and recycled cells reuse it.
      if (convertView == null) {
        convertView = inflater.inflate(R.layout.dialog_icon_pack_preview_item, parent, false);
        holder = new Holder(convertView);
      } else {
        holder = (Holder) convertView.getTag();
      }

      holder.icon.setImageDrawable(getItem(position));

      return convertView;
    }

    class Holder {
      private final ImageView icon;

      public Holder(View convertView) {
        convertView.setTag(this);

        icon = convertView.findViewById(android.R.id.icon);
      }
    }
  }
}
