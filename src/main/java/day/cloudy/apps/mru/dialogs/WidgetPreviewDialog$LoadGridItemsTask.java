/*
 * Builds, off the main thread, the grid items for the most recently used packages and hands them
 * to the preview adapter on the main thread. The number of packages comes from the widget item
 * count. Each item is taken from GridItemCache or, when absent, built from the dialog's icon pack,
 * label font, label colour and item size and then cached. The adapter is held weakly, so a
 * finished task does not keep a discarded adapter alive.
 */
package day.cloudy.apps.mru.dialogs;

import android.content.Context;
import android.os.AsyncTask;

import com.google.common.collect.Lists;

import day.cloudy.apps.mru.usagestats.UsageStatsHelper;
import day.cloudy.apps.mru.utils.WidgetUtils;
import day.cloudy.apps.mru.widget.GridItem;
import day.cloudy.apps.mru.widget.GridItemCache;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

class WidgetPreviewDialog$LoadGridItemsTask extends AsyncTask {
    private final WeakReference<WidgetPreviewDialog$WidgetPreviewAdapter> adapterRef;
    final WidgetPreviewDialog dialog;
    private final Context context;

    @Override
    protected Object doInBackground(Object[] params) {
        return loadItems((Void[]) os);
    }

    @Override
    protected void onPostExecute(Object result) {
        applyItems((ArrayList) o);
    }

    public WidgetPreviewDialog$LoadGridItemsTask(WidgetPreviewDialog dialog, Context context, WidgetPreviewDialog$WidgetPreviewAdapter adapter) {
        super();
        this.dialog = dialog;
        this.context = context;
        adapterRef = new WeakReference<>(adapter);
    }

    protected ArrayList<GridItem> loadItems(Void... params) {
        List<String> packages = UsageStatsHelper.getMostRecentlyUsedPackages(context, WidgetUtils.getWidgetItemCount(context));
        ArrayList<GridItem> items = Lists.newArrayListWithCapacity(packages.size());
        for (String uri : packages) {
            // Cancellation is checked once per package, and a cancelled run returns null rather
            // than a partial list.
            if (isCancelled()) {
                items = null;
                break;
            }
            GridItem item = GridItemCache.get(context, packageName);
            if (item == null) {
                item = new GridItem.Builder(context)
                        .setPackageName(packageName)
                        .setIconPack(dialog.iconPack)
                        .build(dialog.labelFont,
                                dialog.labelColor,
                                dialog.itemSize);
                GridItemCache.put(context, packageName, item);
            }
            items.add(item);
        }
        return items;
    }

    protected void applyItems(ArrayList<GridItem> items) {
        // A task that reloadGridItems has replaced is cancelled, so its results are dropped here.
        // An adapter that has already been collected is skipped as well.
        if (!isCancelled()) {
            WidgetPreviewDialog$WidgetPreviewAdapter adapter = adapterRef.get();
            if (adapter != null) {
                adapter.setItems(items);
            }
        }
    }
}
