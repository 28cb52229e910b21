/*
 * Shows a dialog listing installed theme packages that carry a font, and saves the chosen
 * package's name as the label font setting. onCreate builds the FontsAdapter. onCreateDialog wires
 * the list to that adapter and starts QueryFontsTask, which scans packages off the main thread and
 * hands the fonts it finds to showFonts. showFonts fills the adapter and swaps the loading
 * indicator for the no-fonts message. Taps toggle a single selected position in the adapter, and
 * the OK button reads that position back to write or clear the setting.
 */
package day.cloudy.apps.mru.dialogs;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Typeface;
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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.common.collect.Lists;

import day.cloudy.apps.mru.R;
import day.cloudy.apps.mru.settings.Settings;
import day.cloudy.apps.mru.utils.LogUtils;
import day.cloudy.apps.mru.utils.PackageUtils;

import java.util.List;

public class FontThemeSelectionDialog extends DialogFragment {

  public static final String TAG = LogUtils.makeLogTagForClass(FontThemeSelectionDialog.class);

  /** List adapter for the found font themes and the selected one */
  FontsAdapter adapter;
  /** UI element. Empty view of font listing while fonts are loading */
  private ProgressBar progressBar;
  /** UI element. No fonts view of font listing */
  private TextView emptyText;
  /** UI element. List of fonts */
  private ListView listView;

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Built before onCreateDialog runs, because the item click listener, the OK button and
    // showFonts all reach this same adapter and its selection state.
    adapter = new FontsAdapter(this, getActivity());
  }

  @Override
  public Dialog onCreateDialog(final Bundle savedInstanceState) {
    final View view = View.inflate(getActivity(), R.layout.fontdialog, null);
    // initialize list view
    progressBar = view.findViewById(android.R.id.empty);
    emptyText = view.findViewById(android.R.id.text1);
    emptyText.setText(R.string.install_theme_fonts_message);
    listView = view.findViewById(android.R.id.list);
    // The progress bar serves as the empty view until the background query returns; showFonts then
    // replaces it with the no-fonts text.
    listView.setEmptyView(progressBar);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      public void onItemClick(final AdapterView<?> parent, final View view, final int position,
          final long id) {
        adapter.toggleSelection(position);
      }
    });
    // initialize list view adapter
    listView.setAdapter(adapter);

    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setCancelable(true);
    builder.setTitle(R.string.theme_fonts);
    builder.setView(view);

    builder.setNeutralButton(R.string.get_more, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(final DialogInterface dialog, final int which) {
        // Opens a store search through an implicit view intent. The dismiss follows only a
        // successful start; if nothing on the device handles the intent, a toast is shown instead.
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://search?q=apex theme"));
        try {
          startActivity(intent);
          dialog.dismiss();
        } catch (ActivityNotFoundException e) {
          Toast.makeText(getActivity(), R.string.market_url_not_found, Toast.LENGTH_SHORT).show();
        }
      }
    });

    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(final DialogInterface dialog, final int which) {
        // A null selection means no row is checked, so the stored setting is removed rather than
        // left at its earlier value.
        final FontTheme selected = adapter.getSelectedTheme();
        if (selected != null) {
          Settings.putString(getActivity(), "label_font", selected.packageName);
        } else {
          Settings.removePreference(getActivity(), "label_font");
        }
        dialog.dismiss();
      }
    });

    // now query fonts in background thread
    new QueryFontsTask(this, getActivity()).execute();

    final Dialog dialog = builder.create();
    dialog.setCancelable(true);
    dialog.setCanceledOnTouchOutside(true);
    return dialog;
  }

  final void showFonts(final List<FontTheme> themes) {
    // The list keeps its context after the dialog is dismissed, when getActivity() is null.
    adapter.setThemes(listView.getContext(), themes);
    // From here an empty result shows the message instead of the spinner. The bar is hidden
    // explicitly because it may already be visible as the old empty view.
    listView.setEmptyView(emptyText);
    progressBar.setVisibility(View.GONE);
  }

  /**
   * Pairs a theme package name with the typeface loaded from its assets. The name is what gets
   * stored in settings and matched again when the list loads.
   */
  static class FontTheme {

    final FontThemeSelectionDialog dialog;
    final String packageName;
    final Typeface typeface;

    public FontTheme(final FontThemeSelectionDialog dialog, final String packageName,
        final Typeface typeface) {
      this.dialog = dialog;
      this.packageName = packageName;
      this.typeface = typeface;
    }
  }

  /**
   * Backs the list with the found themes and one selected position, where -1 means none. Each row
   * shows the package's icon and its label drawn in that package's font, with a checkbox marking
   * the selection.
   */
  static class FontsAdapter extends BaseAdapter {

    final FontThemeSelectionDialog dialog;

    @Override
    public Object getItem(int position) {
      return getTheme(position);
    }

    /**
     * Caches a row's child views. The constructor stores the holder as the row's tag, which
     * getView reads back when the list recycles a row.
     */
    static class Holder {

      final FontsAdapter adapter;
      final ImageView icon;
      final TextView label;
      final CheckBox checkBox;

      public Holder(final FontsAdapter adapter, final View v) {
        this.adapter = adapter;
        v.setTag(this);
        icon = v.findViewById(android.R.id.icon);
        label = v.findViewById(android.R.id.text1);
        checkBox = v.findViewById(android.R.id.checkbox);
      }
    }

    private List<FontTheme> themes;
    private int selectedPosition = -1;
    private final LayoutInflater inflater;
    private final PackageManager packageManager;

    public FontsAdapter(final FontThemeSelectionDialog dialog, final Context context) {
      this.dialog = dialog;
      inflater = LayoutInflater.from(context);
      packageManager = context.getPackageManager();
    }

    @Override
    public int getCount() {
      // Returns zero until setThemes runs, so while loading the list draws no rows and shows its
      // empty view.
      return themes != null ? themes.size() : 0;
    }

    public FontTheme getTheme(int position) {
      return themes.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      Holder holder;
      if (convertView == null) {
        convertView = inflater.inflate(R.layout.fontdialog_item, parent, false);
        holder = new Holder(this, convertView);

      } else {
        holder = (Holder) convertView.getTag();
      }

      final FontTheme theme = getTheme(position);
      final String pkgName = theme.packageName;
      // If the package can't be found, appName stays as the package name and icon stays null,
      // which also clears any icon left in a recycled row.
      ApplicationInfo appInfo = null;
      try {
        appInfo = packageManager.getApplicationInfo(pkgName, 0);
      } catch (PackageManager.NameNotFoundException e) {
        // fall back to the package name and no icon
      }
      Drawable icon = null;
      String appName = pkgName;
      if (appInfo != null) {
        icon = packageManager.getApplicationIcon(appInfo);
        appName = packageManager.getApplicationLabel(appInfo).toString();
      }

      holder.icon.setImageDrawable(icon);
      holder.label.setText(appName);
      holder.label.setTypeface(theme.typeface);
      // Set on every bind, because a recycled row may still carry the check state of another
      // position.
      holder.checkBox.setChecked(selectedPosition == position);

      return convertView;
    }

    public void setThemes(final Context context, final List<FontTheme> result) {
      themes = result;
      if (themes != null) {
        // Preselects the row whose package matches the saved setting. With no saved value or no
        // match, selectedPosition is left as it was. For example, a saved name equal to the third
        // theme's package sets selectedPosition to 2.
        final String currentFont = Settings.getString(context, "label_font", "");
        if (!TextUtils.isEmpty(currentFont)) {
          for (int i = 0; i < themes.size(); i++) {
            FontTheme theme = themes.get(i);
            if (theme.packageName.equals(currentFont)) {
              selectedPosition = i;
              break;
            }
          }
        }
      }
    }

    public void toggleSelection(int position) {
      // Tapping the checked row clears it, and tapping any other row moves the check: with 1
      // selected, tapping 1 gives -1 and tapping 3 gives 3. notifyDataSetChanged redraws the rows
      // so the checkboxes follow the change.
      if (this.selectedPosition == position) {
        this.selectedPosition = -1;
      } else {
        this.selectedPosition = position;
      }
      notifyDataSetChanged();
    }

    public FontTheme getSelectedTheme() {
      return this.selectedPosition != -1 ? getTheme(this.selectedPosition) : null;
    }
  }

  /**
   * Finds theme fonts off the main thread and passes them to the dialog's showFonts when done.
   */
  static class QueryFontsTask extends AsyncTask<Void, Object, List<FontTheme>> {

    final FontThemeSelectionDialog dialog;

    private final Context context;
    private final PackageManager packageManager;

    public QueryFontsTask(final FontThemeSelectionDialog dialog, final Context context) {
      super();
      this.dialog = dialog;
      this.context = context;
      this.packageManager = this.context.getPackageManager();
    }

    @Override
    protected List<FontTheme> doInBackground(Void... params) {
      // theme packages whose assets may carry a font
      final List<ResolveInfo> themes = PackageUtils.getIconPackActivities(packageManager);
      final List<FontTheme> result = Lists.newArrayList();
      for (final ResolveInfo theme : themes) {
        final String pkgName = theme.activityInfo.packageName;
        Resources res = null;
        try {
          // A context for the other package gives access to its assets. A package that can no
          // longer be found is skipped.
          final Context themeContext = context.createPackageContext(pkgName,
              Context.CONTEXT_IGNORE_SECURITY);
          res = themeContext.getResources();
          try {
            // Only packages that ship this asset name become entries; any failure to load it skips
            // that package.
            final Typeface tf = Typeface.createFromAsset(res.getAssets(), "themefont.ttf");
            if (tf != null) {
              result.add(new FontTheme(dialog, pkgName, tf));
            }
          } catch (Exception e) {
            // ignore the theme if there is no font
          }
        } catch (PackageManager.NameNotFoundException e) {
          // ignore the theme if the package is not found
        }
      }
      return result;
    }

    @Override
    protected void onPostExecute(List<FontTheme> result) {
      // Runs on the main thread, so it may update the list views.
      dialog.showFonts(result);
    }
  }
}
