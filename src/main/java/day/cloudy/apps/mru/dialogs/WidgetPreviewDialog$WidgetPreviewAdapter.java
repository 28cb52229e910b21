/*
 * Supplies the preview grid with one cell per loaded GridItem, drawing each cell's icon, label and
 * badge from the item and from the display settings cached on the dialog. The list is replaced
 * wholesale by setItems, which the load task calls, and each replacement triggers a redraw.
 */
package day.cloudy.apps.mru.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import day.cloudy.apps.mru.R;
import day.cloudy.apps.mru.utils.BadgeHelper;
import day.cloudy.apps.mru.utils.DispUtils;
import day.cloudy.apps.mru.widget.GridItem;

import java.util.ArrayList;

class WidgetPreviewDialog$WidgetPreviewAdapter extends BaseAdapter {
    private ArrayList<GridItem> items;
    final WidgetPreviewDialog dialog;
    private final Context context;
    private final LayoutInflater inflater;

    @Override
    public Object getItem(int position) {
        return getGridItem(position);
    }

    public WidgetPreviewDialog$WidgetPreviewAdapter(WidgetPreviewDialog dialog, Context context) {
        super();
        this.dialog = dialog;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Before the first load the list is null, which counts as zero cells, so the grid's empty
        // view shows instead of a failure.
        return items != null ? items.size() : 0;
    }

    public GridItem getGridItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WidgetPreviewDialog$WidgetPreviewAdapter$Holder holder;
        // A null convertView means a fresh cell must be inflated and given a holder. Otherwise the
        // recycled cell's tag already holds one.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.preview_grid_item, parent, false);
            holder = new WidgetPreviewDialog$WidgetPreviewAdapter$Holder(this, convertView);
        } else {
            holder = (WidgetPreviewDialog$WidgetPreviewAdapter$Holder) convertView.getTag();
        }

        GridItem item = getGridItem(position);
        holder.previewImage.setImageBitmap(item.getIconBitmap());
        holder.labelIcon.setImageBitmap(item.getLabelBitmap());
        holder.labelIcon.setVisibility(dialog.hideLabels ? View.GONE : View.VISIBLE);

        int badgeCount = BadgeHelper.getBadgeCount(context, item.getPackageName());
        // A custom badge colour overrides the item's own colour. The text colour is either the
        // custom one or is chosen to contrast with whichever badge colour was picked.
        int badgeColor = dialog.customBadgeColor ? dialog.badgeColor : item.getBadgeColor();
        int badgeTextColor = dialog.customBadgeTextColor ? dialog.badgeTextColor : DispUtils.getContrastColor(badgeColor);

        // The badge appears only when badges are enabled and the count is above zero, but its
        // colours and text are still set while it is hidden.
        holder.badgeView.setVisibility(dialog.showBadges && badgeCount > 0 ? View.VISIBLE : View.GONE);
        holder.badgeBackground.setColorFilter(badgeColor);
        holder.badgeOutline.setColorFilter(badgeTextColor);
        holder.badgeOutline.setVisibility(dialog.badgeShowOutline ? View.VISIBLE : View.GONE);
        holder.badgeCountText.setTextColor(badgeTextColor);
        // Counts above 999 are capped for display, so 1500 shows as 999+ while 999 shows as 999.
        holder.badgeCountText.setText(badgeCount > 999 ? "999+": String.valueOf(badgeCount));
        return convertView;
    }

    public void setItems(ArrayList<GridItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }
}
