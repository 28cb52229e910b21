/*
 * Lists every launcher activity sorted by label and shows each one's own icon beside any stored
 * replacement icon, letting the user open a chooser dialog per row or delete one or all stored
 * icons. onCreate builds the adapter once over the sorted ResolveInfo list. Between onResume and
 * onPause the activity is registered with EventBus, so Icon.Event redraws and inventory results
 * arrive only while it is in the foreground. Every deletion redraws the rows, flushes
 * GridItemCache and notifies all widgets. The adapter reads the activity's packageManager field,
 * so that field must be set before any row is bound.
 */
package day.cloudy.apps.mru.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.ads.AdView;
import com.splunk.mint.Mint;

import day.cloudy.apps.mru.R;
import day.cloudy.apps.mru.dialogs.IconChooserDialog;
import day.cloudy.apps.mru.events.InventoryLoadedEvent;
import day.cloudy.apps.mru.models.Icon;
import day.cloudy.apps.mru.models.IconHelper;
import day.cloudy.apps.mru.utils.AdHelper;
import day.cloudy.apps.mru.utils.IconUtils;
import day.cloudy.apps.mru.utils.LogUtils;
import day.cloudy.apps.mru.utils.PackageUtils;
import day.cloudy.apps.mru.utils.WidgetUtils;
import day.cloudy.apps.mru.view.DividerItemDecoration;
import day.cloudy.apps.mru.widget.GridItemCache;

import de.greenrobot.event.EventBus;

import java.util.Collections;
import java.util.List;

public class UserIconsActivity extends BaseActivity {

  static final String logTag = LogUtils.makeLogTagForClass(UserIconsActivity.class);
  @BindView(R.id.toolbar) Toolbar mToolbar;
  @BindView(R.id.list) RecyclerView mRecyclerView;
  @BindView(R.id.adView) AdView mAdView;
  IconsAdapter adapter;
  /**
   * Set first in onCreate because both the sort comparator and every row bind load labels and
   * icons through it.
   */
  PackageManager packageManager;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    packageManager = getPackageManager();
    setContentView(R.layout.activity_user_icons);
    ButterKnife.bind(this);
    setSupportActionBar(mToolbar);
    ActionBar actionBar = getSupportActionBar();
    // The up arrow enabled here is handled as a back press in onOptionsItemSelected.
    if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);
    List<ResolveInfo> resolveInfos = PackageUtils.getLauncherActivities(packageManager);
    // Sorts in place by display label, so the list from getLauncherActivities must be mutable or this
    // throws.
    Collections.sort(resolveInfos,
        new ResolveInfo.DisplayNameComparator(packageManager));
    // The activity is passed twice: as itself for packageManager and the fragment manager, and as
    // the Context for inflating rows, flushing the cache and notifying widgets.
    adapter = new IconsAdapter(this, this, resolveInfos);
    // The row count stays the same after creation because the adapter only reads the list and
    // never adds or removes entries.
    mRecyclerView.setHasFixedSize(true);
    mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    mRecyclerView.addItemDecoration(
        new DividerItemDecoration(
            getResources().getDrawable(R.drawable.line_divider, null)
        )
    );
    mRecyclerView.setAdapter(adapter);
  }

  @Override protected void onResume() {
    super.onResume();
    // Must stay paired with the unregister in onPause; registering the same subscriber twice makes
    // EventBus throw.
    EventBus.getDefault().register(this);
    if (mAdView != null) mAdView.resume();
    // Icon.Event posts made while paused were not delivered here, so every row is redrawn on each
    // resume.
    adapter.notifyDataSetChanged();
  }

  @Override protected void onPause() {
    super.onPause();
    EventBus.getDefault().unregister(this);
    if (mAdView != null) mAdView.pause();
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    if (mAdView != null) mAdView.destroy();
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.menu_user_icons, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        onBackPressed();
        return true;
      case R.id.action_clear:
        showClearDialog();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  /**
   * Redraws every row whenever an icon is stored or deleted; delivered only between onResume and
   * onPause.
   */
  public void onEvent(Icon.Event event) {
    adapter.notifyDataSetChanged();
  }

  /**
   * A banner is requested only when the event reports false, and the ad view is made visible only
   * after an ad actually loads.
   */
  public void onEvent(InventoryLoadedEvent event) {
    LogUtils.logError(logTag, "UserIconsActivity onInventoryLoaded");
    Mint.leaveBreadcrumb("UserIconsActivity onInventoryLoaded");
    if (!event.getLoaded()) {
      AdHelper.loadAd(mAdView, new AdHelper.AdLoadedListener() {
        @Override public void onAdLoaded() {
          mAdView.setVisibility(View.VISIBLE);
        }
      });
    }
  }

  /**
   * Cancel only dismisses the dialog. OK deletes every stored Icon first, so the redraw, cache
   * flush and widget notification that follow all see the emptied store.
   */
  private void showClearDialog() {
    new AlertDialog.Builder(this)
        .setTitle(getString(R.string.dialog_message_confirm_clear))
        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
          @Override public void onClick(final DialogInterface dialog, int which) {
            dialog.dismiss();
          }
        }).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
      @Override public void onClick(final DialogInterface dialog, int which) {
        LogUtils.logDebug(logTag, "Delete all user icons");
        Icon.deleteAll(Icon.class);
        adapter.notifyDataSetChanged();
        GridItemCache.flush(UserIconsActivity.this);
        WidgetUtils.notifyAllWidgetsDataChanged(UserIconsActivity.this);
        dialog.dismiss();
      }
    }).create().show();
  }

  /**
   * Rows map one to one, by position, onto the ResolveInfo list; a null list counts as zero rows.
   */
  static class IconsAdapter extends RecyclerView.Adapter {

    final UserIconsActivity activity;
    final Context context;
    private final List<ResolveInfo> resolveInfos;

    public IconsAdapter(UserIconsActivity activity, Context context, List<ResolveInfo>
        resolveInfos) {
      this.activity = activity;
      this.context = context;
      this.resolveInfos = resolveInfos;
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType ) {
      return newViewHolder(parent, viewType);
    }

    @Override public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int
        position) {
      bindItem((ViewHolder) holder, position);
    }

    public ViewHolder newViewHolder(ViewGroup parent, int viewType) {
      // attachToRoot is false because RecyclerView attaches the row view itself.
      View view = LayoutInflater.from(context).inflate(R.layout.item_two_line_activated, parent, false);
      return new ViewHolder(this, view);
    }

    /**
     * Labels and icons are loaded from the package manager on every bind. The stored icon is
     * looked up by package name, so two launcher activities from the same package show the same
     * stored icon and share one clear button.
     */
    public void bindItem(final ViewHolder holder, int position) {
      final ResolveInfo info = getResolveInfo(position);
      final String packageName = info.activityInfo.packageName;
      CharSequence label = info.loadLabel(activity.packageManager);
      holder.label.setText(label);
      holder.packageName.setText(packageName);
      Drawable appIcon = info.loadIcon(activity.packageManager);
      holder.icon.setImageDrawable(appIcon);

      Icon icon = IconHelper.findByPackageName(info.activityInfo.packageName);
      if (icon != null) {
        Bitmap storedIcon = IconUtils.toBitmap(icon.drawable);
        holder.themedIcon.setImageBitmap(storedIcon);
        holder.clearButton.setVisibility(View.VISIBLE);
        // The arrow's rotation marks the state: 0 degrees when a stored icon exists, 180 degrees
        // when none does.
        holder.arrow.setRotation(0.0f);
      } else {
        // Holders are recycled, so the themed icon must be cleared explicitly; otherwise a
        // previous row's bitmap would remain.
        holder.themedIcon.setImageBitmap(null);
        holder.clearButton.setVisibility(View.GONE);
        holder.arrow.setRotation(180.0f);
      }
      // The listener is replaced on every bind so it captures this row's packageName rather than
      // the name from the row the holder last showed.
      holder.clearButton.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          IconHelper.deleteByPackageName(packageName);
          notifyDataSetChanged();
          GridItemCache.flush(context);
          WidgetUtils.notifyAllWidgetsDataChanged(context);
        }
      });
      holder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {
          Bundle args = new Bundle();
          // The row's ResolveInfo goes to the dialog under the "resolveInfo" key and is shown
          // through the activity's fragment manager.
          args.putParcelable("resolveInfo", info);
          IconChooserDialog iconChooserDialog = new IconChooserDialog();
          iconChooserDialog.setArguments(args);
          iconChooserDialog.show(activity.getSupportFragmentManager(), IconChooserDialog.TAG);
        }
      });
    }

    @Override public int getItemCount() {
      return resolveInfos != null ? resolveInfos.size() : 0;
    }

    private ResolveInfo getResolveInfo(int position) {
      return resolveInfos.get(position);
    }

    /**
     * Fields are bound by ButterKnife to the platform ids used in the two-line row layout.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
      final IconsAdapter adapter;
      @BindView(android.R.id.icon) ImageView icon;
      @BindView(android.R.id.icon1) ImageView themedIcon;
      @BindView(android.R.id.hint) ImageView arrow;
      @BindView(android.R.id.text1) TextView label;
      @BindView(android.R.id.text2) TextView packageName;
      @BindView(android.R.id.closeButton) ImageView clearButton;

      public ViewHolder(IconsAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        ButterKnife.bind(this, view);
      }
    }

  }
}
