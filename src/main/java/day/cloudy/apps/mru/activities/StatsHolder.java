/*
 * Caches a list row's icon, label and detail views and stores itself as the row's tag so
 * StatsAdapter.getView can reuse it; the row layout must provide android.R.id.icon, text1 and
 * text2.
 */
package day.cloudy.apps.mru.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class StatsHolder {
  final StatsAdapter adapter;
  final ImageView icon;
  final TextView label;
  final TextView detail;

  public StatsHolder(StatsAdapter adapter, View view) {
    this.adapter = adapter;
    view.setTag(this);
    icon = view.findViewById(android.R.id.icon);
    label = view.findViewById(android.R.id.text1);
    detail = view.findViewById(android.R.id.text2);
  }
}
