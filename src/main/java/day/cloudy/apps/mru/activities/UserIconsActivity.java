package day.cloudy.apps.mru.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.splunk.mint.Mint;

import day.cloudy.apps.mru.R;
import day.cloudy.apps.mru.dialogs.IconChooserDialog;
import day.cloudy.apps.mru.events.InventoryLoadedEvent;
import day.cloudy.apps.mru.observers.IconTableObserver;
import day.cloudy.apps.mru.providers.icon.Icon;
import day.cloudy.apps.mru.providers.icon.IconHelper;
import day.cloudy.apps.mru.providers.icon.IconTable;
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

/**
 * Lists every launchable activity, sorted by label, with its app icon beside any user-chosen
 * replacement, and lets the user clear one replacement or all of them.
 */
public class UserIconsActivity extends BaseActivity {

  static final String logTag = LogUtils.makeLogTagForClass(UserIconsActivity.class);
  @Bind(R.id.toolbar) Toolbar mToolbar;
  @Bind(R.id.list) RecyclerView mRecyclerView;
  @Bind(R.id.adView) AdView mAdView;
  IconsAdapter adapter;
  PackageManager packageManager;
  /**
   * Redraws every row whenever the icon table changes; registered only between onResume and
   * onPause.
   */
  private IconTableObserver iconTableObserver = new IconTableObserver() {
    @Override protected void onIconTableChanged() {
      adapter.notifyDataSetChanged();
    }
  };

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    packageManager = getPackageManager();
    setContentView(R.layout.activity_user_icons);
    ButterKnife.bind(this);
    setSupportActionBar(mToolbar);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);
    List<ResolveInfo> resolveInfos = PackageUtils.queryActivities(packageManager);
    // Sorts in place by display label, so the list from queryActivities must be mutable or this
    // throws.
    Collections.sort(resolveInfos,
        new ResolveInfo.DisplayNameComparator(packageManager));
    adapter = new IconsAdapter(this, this, resolveInfos);
    // Row content never changes the RecyclerView's own size, so layout can skip re-measuring it.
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
    EventBus.getDefault().register(this);
    if (mAdView != null) mAdView.resume();
    // Icon table changes made while paused were not observed, so rows are rebound on every resume.
    adapter.notifyDataSetChanged();
    getContentResolver().registerContentObserver(IconTable.contentUri, false, iconTableObserver);
  }

  @Override protected void onPause() {
    super.onPause();
    // Must pair with the register in onResume; EventBus rejects registering a subscriber twice.
    EventBus.getDefault().unregister(this);
    if (mAdView != null) mAdView.pause();
    getContentResolver().unregisterContentObserver(iconTableObserver);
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
   * EventBus delivers to this method by its onEvent name, and only while the activity is
   * registered.
   */
  public void onEvent(InventoryLoadedEvent event) {
    LogUtils.logError(logTag, "UserIconsActivity onInventoryLoaded");
    Mint.leaveBreadcrumb("UserIconsActivity onInventoryLoaded");
    // An ad is requested only when the event reports not loaded; the view is made visible from the
    // listener callback.
    if (!event.getLoaded()) {
      AdHelper.loadAd(mAdView, new AdListener() {
        @Override public void a() {
          mAdView.setVisibility(View.VISIBLE);
        }
      });
    }
  }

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
        // Clearing all icons also empties the grid cache and notifies every widget, the same steps
        // the per-row clear button takes.
        IconHelper.deleteAll(UserIconsActivity.this);
        adapter.notifyDataSetChanged();
        GridItemCache.clear(UserIconsActivity.this);
        WidgetUtils.notifyAllWidgetsDataChanged(UserIconsActivity.this);
        dialog.dismiss();
      }
    }).create().show();
  }

  /**
   * Holds the sorted ResolveInfo list it was given; a null list shows zero rows.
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
      View view = LayoutInflater.from(context).inflate(R.layout.item_two_line_activated, parent, false);
      @SuppressWarnings("UnnecessaryLocalVariable")
      ViewHolder holder = new ViewHolder(this, view);
      return holder;
    }

    /**
     * Views are recycled, so both branches set the themed icon, clear button and arrow, or a row
     * would keep a previous app's state.
     */
    public void bindItem(final ViewHolder holder, int position) {
      final ResolveInfo info = getResolveInfo(position);
      final String packageName = info.activityInfo.packageName;
      CharSequence label = info.loadLabel(activity.packageManager);
      holder.label.setText(label);
      holder.packageName.setText(packageName);
      Drawable appIcon = info.loadIcon(activity.packageManager);
      holder.icon.setImageDrawable(appIcon);

      Icon icon = IconHelper.queryByPackage(context, info.activityInfo.packageName);
      // With a stored icon the arrow sits at 0 degrees and the clear button shows; without one the
      // arrow is turned 180 degrees.
      if (icon != null) {
        Bitmap iconToSave = IconUtils.toBitmap(icon.drawable);
        holder.themedIcon.setImageBitmap(iconToSave);
        holder.clearButton.setVisibility(View.VISIBLE);
        holder.arrow.setRotation(0.0f);
      } else {
        holder.themedIcon.setImageBitmap(null);
        holder.clearButton.setVisibility(View.GONE);
        holder.arrow.setRotation(180.0f);
      }
      // Listeners are set on every bind so they capture this row's package and ResolveInfo, not a
      // recycled row's.
      holder.clearButton.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          IconHelper.deleteByPackage(context, packageName);
          notifyDataSetChanged();
          GridItemCache.clear(context);
          WidgetUtils.notifyAllWidgetsDataChanged(context);
        }
      });
      holder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {
          Bundle args = new Bundle();
          // The chooser dialog receives the tapped activity's ResolveInfo under the "resolveInfo"
          // key.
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
     * The layout item_two_line_activated must contain all six framework ids bound here.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
      final IconsAdapter adapter;
      @Bind(android.R.id.icon) ImageView icon;
      @Bind(android.R.id.icon1) ImageView themedIcon;
      @Bind(android.R.id.hint) ImageView arrow;
      @Bind(android.R.id.text1) TextView label;
      @Bind(android.R.id.text2) TextView packageName;
      @Bind(android.R.id.closeButton) ImageView clearButton;

      public ViewHolder(IconsAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        ButterKnife.bind(this, view);
      }
    }

  }
}
