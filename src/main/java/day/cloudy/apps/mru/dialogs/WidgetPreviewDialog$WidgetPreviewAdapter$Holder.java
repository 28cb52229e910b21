/*
 * Holds the views of one preview grid cell, so the adapter can fill a recycled cell without
 * searching its view tree again.
 */
package day.cloudy.apps.mru.dialogs;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import day.cloudy.apps.mru.R;

class WidgetPreviewDialog$WidgetPreviewAdapter$Holder {
    final WidgetPreviewDialog$WidgetPreviewAdapter adapter;
    final ImageView labelIcon;
    final ImageView previewImage;
    final View badgeView;
    final ImageView badgeBackground;
    final ImageView badgeOutline;
    final TextView badgeCountText;

    public WidgetPreviewDialog$WidgetPreviewAdapter$Holder(WidgetPreviewDialog$WidgetPreviewAdapter adapter, View v) {
        this.adapter = adapter;
        // Storing the holder as the view's tag is what lets getView recover it from a convertView
        // with a plain cast.
        v.setTag(this);
        labelIcon = v.findViewById(android.R.id.text1);
        previewImage = v.findViewById(R.id.preview_image);
        badgeView = v.findViewById(R.id.badge);
        badgeBackground = v.findViewById(R.id.badge_background);
        badgeOutline = v.findViewById(R.id.badge_outline);
        badgeCountText = v.findViewById(R.id.badge_text);
    }
}
