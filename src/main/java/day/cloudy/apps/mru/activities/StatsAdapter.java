/*
 * Shared base for the three list adapters: it holds the inflater, package manager and fallback
 * icon, and recycles row views through a StatsHolder, so subclasses only implement bindView and
 * their own getCount and getItem.
 */
package day.cloudy.apps.mru.activities;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import day.cloudy.apps.mru.R;

public abstract class StatsAdapter extends BaseAdapter {

  protected final LayoutInflater inflater;
  protected final PackageManager packageManager;
  protected final Drawable defaultIcon;
  protected final Context context;
  final PagerFragment fragment;

  public StatsAdapter(PagerFragment fragment, Context context) {
    this.fragment = fragment;
    this.context = context;
    inflater = LayoutInflater.from(context);
    packageManager = context.getPackageManager();
    // Loaded once and reused for every row whose app icon cannot be found.
    defaultIcon = context.getResources().getDrawable(R.drawable.ic_android_black_24dp, null);
  }

  @Override public int getCount() {
    return 0;
  }

  @Override public Object getItem(int position) {
    return null;
  }

  /**
   * Row ids are simply positions, so they do not follow an item when the data changes.
   */
  public long getItemId(int position) {
    return position;
  }

  public View getView(int position, View convertView, ViewGroup parent) {
    StatsHolder holder;
    // A fresh row gets a new holder, which stores itself in the view's tag; a recycled row reads
    // that holder back and skips the findViewById lookups.
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.last_used_list_item, parent, false);
      holder = new StatsHolder(this, convertView);
    } else {
      holder = (StatsHolder) convertView.getTag();
    }

    bindView(holder, position);

    return convertView;
  }

  protected abstract void bindView(StatsHolder holder, int position);
}
