/*
 * Lets the user pick one installed icon pack and saves its package name under the icon_pack
 * setting. onCreateDialog builds the list and starts QueryIconPacksTask, which filters candidate
 * activities in the background, preselects the saved pack and passes the result to showPacks. The
 * adapter holds the single selected index, which item clicks change and saved state restores; the
 * OK button turns that index back into a package name. A long press opens the pack's system app
 * details, and tapping a row's icon opens IconPackPreviewDialog.
 */
package day.cloudy.apps.mru.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import day.cloudy.apps.mru.R;
import day.cloudy.apps.mru.preferences.Settings;
import day.cloudy.apps.mru.utils.PackageUtils;
import day.cloudy.apps.mru.utils.VibeUtils;

import java.lang.ref.WeakReference;
import java.util.List;

import timber.log.Timber;

public class IconPackSelectionDialog extends DialogFragment {
  private ListView listView;
  private ProgressBar progressBar;
  private TextView emptyText;
  private IconPackSelectionAdapter adapter;

  /**
   * A tap on the selected row clears the selection, and a tap on any other row moves the selection
   * there.
   */
  private void onPackItemClick(AdapterView parent, View view, int position, long id) {
    adapter.toggleSelection(position);
  }

  /**
   * Returning true marks the long press as consumed; when no app-details screen exists, the dialog
   * is not dismissed and false is returned.
   */
  private boolean onPackItemLongClick(AdapterView parent, View view, int position, long id) {
    final String packageName = adapter.getItem(position).activityInfo.packageName;

    try {
      PackageUtils.openAppDetails(requireContext(), packageName);
      VibeUtils.vibrate(requireContext(), 24);
      dismiss();
      return true;
    } catch (ActivityNotFoundException e) {
      Timber.w("onItemLongClick: Application details settings not found for package, %s", packageName);
      return false;
    }
  }

  /**
   * Dismissal happens only after the store activity starts; if no app handles the market URI, a
   * toast is shown instead.
   */
  private void openMarket(DialogInterface dialog, int which) {
    final Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setData(Uri.parse("market://search?q=icon pack"));

    try {
      startActivity(intent);
      dialog.dismiss();
    } catch (ActivityNotFoundException e) {
      Toast.makeText(requireContext(), R.string.google_play_not_installed, Toast.LENGTH_SHORT).show();
    }
  }

  private void saveSelection(DialogInterface dialog, int which) {
    final int selection = adapter.getSelection();

    // INVALID_POSITION means nothing is selected, so null is written under icon_pack.
    final String packageName = selection != AdapterView.INVALID_POSITION
        ? adapter.getItem(selection).activityInfo.packageName
        : null;

    Settings.putString(requireContext(), "icon_pack", packageName);
    dialog.dismiss();
  }

  public static IconPackSelectionDialog newInstance() {
    return new IconPackSelectionDialog();
  }

  @SuppressLint("StaticFieldLeak")
  class QueryIconPacksTask extends AsyncTask<Void, Void, List<ResolveInfo>> {
    private final Context context;
    private final PackageManager packageManager;
    private final WeakReference<IconPackSelectionAdapter> adapterRef;
    private final String savedPackage;

    QueryIconPacksTask(Context context, IconPackSelectionAdapter adapter) {
      this.context = context;
      this.packageManager = context.getPackageManager();
      this.adapterRef = new WeakReference<>(adapter);
      this.savedPackage = Settings.getString(context, "icon_pack", null);
    }

    @Override
    protected List<ResolveInfo> doInBackground(Void... params) {
      final List<ResolveInfo> packs = PackageUtils.getIconPackActivities(packageManager);

      // keep only packages whose "config_iconpack" bool resource is true
      for (int i = packs.size() - 1; i >= 0; i--) {
        boolean configIconPack = false;

        try {
          final String packageName = packs.get(i).activityInfo.packageName;
          final Resources resources = context.createPackageContext(packageName, 0).getResources();
          // getIdentifier returns 0 when the pack declares no such resource, which leaves
          // configIconPack false and gets the pack removed.
          final int resourceId = resources.getIdentifier("config_iconpack", "bool", packageName);

          if (resourceId > 0) {
            configIconPack = resources.getBoolean(resourceId);
          }
        } catch (PackageManager.NameNotFoundException e) {
        }

        // Packages that createPackageContext cannot find also reach this point with the flag
        // false. Removing entries in place requires the list returned by getIconPackActivities to
        // be mutable.
        if (!configIconPack) {
          packs.remove(i);
        }
      }

      return packs;
    }

    @Override
    protected void onPostExecute(List<ResolveInfo> packs) {
      final IconPackSelectionAdapter adapter = adapterRef.get();

      // A null adapter means it was garbage-collected, and the result is dropped without touching
      // any views.
      if (adapter != null) {
        // The saved pack is preselected only when no selection was restored from instance state,
        // so a choice made before recreation wins over the stored setting.
        if (adapter.getSelection() == AdapterView.INVALID_POSITION && !TextUtils.isEmpty(savedPackage)) {
          for (int i = 0; i < packs.size(); i++) {
            // Matching ignores case and stops at the first hit; toggleSelection always sets the
            // index here, since the current selection is INVALID_POSITION.
            if (packs.get(i).activityInfo.packageName.equalsIgnoreCase(savedPackage)) {
              adapter.toggleSelection(i);
              break;
            }
          }
        }

        showPacks(packs);
      }
    }
  }

  /**
   * Holds the query result and one selected position, INVALID_POSITION when none. The list stays
   * null until setPacks, so getCount reports zero and the list view shows its empty view in the
   * meantime.
   */
  class IconPackSelectionAdapter extends BaseAdapter {
    private int selection = AdapterView.INVALID_POSITION;
    private final Context context;
    private final LayoutInflater inflater;
    private final PackageManager packageManager;
    private List<ResolveInfo> packs;

    IconPackSelectionAdapter(Context context) {
      this.context = context;
      this.inflater = LayoutInflater.from(context);
      this.packageManager = context.getPackageManager();
    }

    private int getSelection() {
      return selection;
    }

    private void setPacks(List<ResolveInfo> packs) {
      this.packs = packs;
      notifyDataSetChanged();
    }

    /**
     * Toggling the current index clears it, and any other index replaces it: with selection 2,
     * toggle(2) gives INVALID_POSITION and toggle(0) gives 0. Toggling INVALID_POSITION while
     * nothing is selected leaves the selection unset, which the restore in onCreate relies on.
     */
    private void toggleSelection(int selection) {
      if (this.selection == selection) {
        this.selection = AdapterView.INVALID_POSITION;
      } else {
        this.selection = selection;
      }

      notifyDataSetChanged();
    }

    @Override
    public ResolveInfo getItem(int position) {
      return packs.get(position);
    }

    @Override
    public int getCount() {
      return packs != null ? packs.size() : 0;
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      final Holder holder;

      if (convertView == null) {
        convertView = inflater.inflate(R.layout.checkable_list_item_1, parent, false);
        holder = new Holder(convertView);
      } else {
        holder = (Holder) convertView.getTag();
      }

      // Label and icon come from the installed application; if it cannot be found, the raw package
      // name is shown with no icon.
      final String packageName = getItem(position).activityInfo.packageName;
      ApplicationInfo appInfo;

      try {
        appInfo = packageManager.getApplicationInfo(packageName, 0);
      } catch (PackageManager.NameNotFoundException e) {
        appInfo = null;
      }

      final String label;
      final Drawable icon;

      if (appInfo != null) {
        label = packageManager.getApplicationLabel(appInfo).toString();
        icon = packageManager.getApplicationIcon(appInfo);
      } else {
        label = packageName;
        icon = null;
      }

      holder.label.setText(label);
      holder.icon.setImageDrawable(icon);
      // A fresh listener is set on each bind because a recycled row may now show a different
      // package.
      holder.icon.setOnClickListener(new OnIconClickListener(packageName));
      // The checked state is recomputed from the selection index on every bind, so recycled rows
      // do not keep a stale check.
      holder.checkable.setChecked(selection == position);

      return convertView;
    }

    class OnIconClickListener implements View.OnClickListener {
      private final String packageName;

      OnIconClickListener(String packageName) {
        this.packageName = packageName;
      }

      @Override
      public void onClick(View v) {
        // The preview is shown through the child fragment manager, so it belongs to this dialog
        // fragment.
        IconPackPreviewDialog.newInstance(packageName).show(getChildFragmentManager(), IconPackPreviewDialog.class.getSimpleName());
      }
    }

    class Holder {
      private final Checkable checkable;
      private final TextView label;
      private final ImageView icon;

      public Holder(View convertView) {
        convertView.setTag(this);

        // The inflated row's root view itself must implement Checkable, or this cast fails.
        checkable = (Checkable) convertView;
        label = convertView.findViewById(android.R.id.text1);
        icon = convertView.findViewById(android.R.id.icon);
      }
    }
  }

  /**
   * The empty view switches from the progress bar to the text only after the data arrives, so the
   * no-icon-packs message cannot appear while the query is still running.
   */
  private void showPacks(List<ResolveInfo> packs) {
    adapter.setPacks(packs);
    listView.setEmptyView(emptyText);
    progressBar.setVisibility(View.GONE);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    adapter = new IconPackSelectionAdapter(requireContext());

    if (savedInstanceState != null) {
      // This restores the saved index before the query runs. The index is a list position, so it
      // points at the same pack only if the query returns packs in the same order.
      adapter.toggleSelection(savedInstanceState.getInt("selection", AdapterView.INVALID_POSITION));
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    final View view = View.inflate(requireContext(), R.layout.dialog_icon_pack_selection, null);

    progressBar = view.findViewById(android.R.id.empty);
    emptyText = view.findViewById(android.R.id.text1);
    emptyText.setText(R.string.no_icon_packs_found_on_device);

    listView = view.findViewById(android.R.id.list);
    listView.setEmptyView(progressBar);
    listView.setAdapter(adapter);
    listView.setOnItemClickListener((parent, itemView, position, id) -> onPackItemClick(parent, itemView, position, id));
    listView.setOnItemLongClickListener((parent, itemView, position, id) -> onPackItemLongClick(parent, itemView, position, id));

    final AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
    builder.setTitle(R.string.select_icon_pack);
    builder.setView(view);
    builder.setNeutralButton(R.string.get_icons, (dialog, which) -> openMarket(dialog, which));
    builder.setPositiveButton(android.R.string.ok, (dialog, which) -> saveSelection(dialog, which));

    // A new query starts each time the dialog is built; the adapter must already exist, which
    // onCreate ensures.
    new QueryIconPacksTask(requireContext(), adapter).execute();

    return builder.create();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    outState.putInt("selection", adapter.getSelection());
    super.onSaveInstanceState(outState);
  }
}
