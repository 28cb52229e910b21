/*
 * A two-stage icon picker held in one grid. While iconPack is null, the adapter and click handler
 * work on the installed icon packs. Picking a pack loads its resources and drawable names and
 * refreshes the grid. The second click turns the chosen drawable into a string, saves it as an
 * Icon row for the app, flushes the widget item cache and refreshes all widgets. A failed pack
 * lookup dismisses the dialog.
 */
package day.cloudy.apps.mru.dialogs;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.common.collect.Lists;

import day.cloudy.apps.mru.R;
import day.cloudy.apps.mru.models.Icon;
import day.cloudy.apps.mru.utils.IconUtils;
import day.cloudy.apps.mru.utils.PackageUtils;
import day.cloudy.apps.mru.utils.ThemeUtils;
import day.cloudy.apps.mru.widget.GridItemCache;
import day.cloudy.apps.mru.widget.MruWidgetProvider;

import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * Picks a custom icon for the "resolveInfo" argument's app: first one of the installed icon packs,
 * then one of that pack's icons (the pack's own icons for the app come first). The pick is stored
 * as an Icon row; cancelling stores nothing.
 */
public class IconChooserDialog extends DialogFragment {
  public static final String TAG = "IconChooserDialog";

  /**
   * The app being re-iconed, read from the "resolveInfo" argument in onCreateDialog.
   */
  private ResolveInfo resolveInfo;
  private List<ResolveInfo> iconPacks;
  /**
   * Null while packs are shown. Once set to the chosen pack's package name, getIcon, getCount and
   * onIconClick switch to that pack's drawables.
   */
  private String iconPack;
  /**
   * Resources of the chosen pack, used to resolve drawable names to icons.
   */
  private Resources iconPackRes;
  /**
   * Drawable names of the chosen pack, with the names mapped to this app's package placed first.
   */
  private final List<String> drawableNames = Lists.newArrayList();
  private BaseAdapter adapter;

  /**
   * Position indexes iconPacks in the first stage and drawableNames in the second, matching the
   * adapter's getCount.
   */
  private Drawable getIcon(int position) {
    if (iconPack == null) {
      return iconPacks.get(position).loadIcon(requireContext().getPackageManager());
    }
    return iconPackRes.getDrawable(iconPackRes.getIdentifier(drawableNames.get(position), "drawable", iconPack));
  }

  private void onIconClick(int position) {
    Context context = requireContext();
    if (iconPack == null) {
      // A pack was picked: show its icons.
      String packageName = resolveInfo.activityInfo.packageName;
      iconPack = iconPacks.get(position).activityInfo.packageName;
      try {
        // The pack's resources come from a package context for the pack. If the pack cannot be
        // found, the dialog closes without saving.
        iconPackRes = context.createPackageContext(iconPack, Context.CONTEXT_IGNORE_SECURITY).getResources();
      } catch (PackageManager.NameNotFoundException e) {
        Timber.e(e, "Icon pack not found, %s", iconPack);
        dismiss();
        return;
      }
      // Matching entries are put at the front and the others appended. For entries A (this app), B
      // (other) and C (this app), the list goes [A], then [A, B], then [C, A, B], so the matches
      // come first in reverse order.
      for (Map.Entry<String, ComponentName> entry : ThemeUtils.getIconPackEntries(context, iconPack)) {
        if (entry.getValue().getPackageName().equals(packageName)) {
          drawableNames.add(0, entry.getKey());
        } else {
          drawableNames.add(entry.getKey());
        }
      }
      // getCount now returns drawableNames.size(), so the grid redraws with the pack's icons.
      adapter.notifyDataSetChanged();
      return;
    }

    String label = resolveInfo.loadLabel(context.getPackageManager()).toString();
    // The chosen drawable is turned into a bitmap and then a string, which is what the Icon row
    // stores.
    String drawable = IconUtils.toString(IconUtils.drawableToBitmap(getIcon(position)));
    // The row holds the app's package name, the encoded icon and the app's label.
    new Icon(resolveInfo.activityInfo.packageName, drawable, label).save();
    // Cached widget items still hold the old icon.
    GridItemCache.flush(context);
    // The cache was flushed first, so the refresh rebuilds widget items with the new icon.
    MruWidgetProvider.refreshAll(context);
    dismiss();
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Context context = requireContext();
    resolveInfo = requireArguments().getParcelable("resolveInfo");
    iconPacks = PackageUtils.getIconPackActivities(context.getPackageManager());

    adapter = new BaseAdapter() {
      @Override
      public int getCount() {
        // The count follows the same stage switch as getIcon.
        return iconPack == null ? iconPacks.size() : drawableNames.size();
      }

      @Override
      public Object getItem(int position) {
        return position;
      }

      @Override
      public long getItemId(int position) {
        return position;
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused; only a new row is inflated.
        if (convertView == null) {
          convertView = LayoutInflater.from(context).inflate(R.layout.dialog_icon_pack_preview_item, parent, false);
        }
        ((ImageView) convertView.findViewById(android.R.id.icon)).setImageDrawable(getIcon(position));
        return convertView;
      }
    };

    View view = LayoutInflater.from(context).inflate(R.layout.dialog_icon_pack_preview, null);
    GridView gridView = view.findViewById(android.R.id.list);
    gridView.setAdapter(adapter);
    // Grid clicks drive both stages through onIconClick.
    gridView.setOnItemClickListener((parent, item, position, id) -> onIconClick(position));

    // The message appears only when no icon pack is installed; a null message leaves it out.
    // Cancel has no listener, so it just closes the dialog.
    return new AlertDialog.Builder(context)
        .setTitle(resolveInfo.loadLabel(context.getPackageManager()))
        .setMessage(iconPacks.isEmpty() ? getString(R.string.no_icon_packs_installed) : null)
        .setView(view)
        .setNegativeButton(android.R.string.cancel, null)
        .create();
  }
}
