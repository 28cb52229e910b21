/*
 * Hosts the main screen: a toolbar, a tab strip over a pager of two pages (main settings and
 * blacklist), and a banner ad. The inner adapter owns the page fragments and builds custom tab
 * views. When a page implements TabMenuFragment, its tab's overflow button opens a popup menu that
 * the page supplies. That button is visible only on the selected tab, and only when the page asks
 * for it. Each page change updates the adapter's selected position and rebuilds every tab view.
 * Purchase callbacks from the billing base class decide whether ads are removed or loaded, and
 * broadcast that choice as sticky events for other screens.
 */
package day.cloudy.apps.mru.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.ads.AdView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import day.cloudy.apps.mru.R;
import day.cloudy.apps.mru.fragments.BlacklistFragment;
import day.cloudy.apps.mru.fragments.TabMenuFragment;
import day.cloudy.apps.mru.fragments.TitleProvider;
import day.cloudy.apps.mru.fragments.settings.main.MainSettingsFragment;
import day.cloudy.apps.mru.preferences.Settings;
import day.cloudy.apps.mru.utils.AdHelper;
import day.cloudy.apps.mru.utils.ColorCompat;
import day.cloudy.apps.mru.view.ViewPageTransformer;
import day.cloudy.apps.mru.widget.GridItemCache;
import day.cloudy.apps.mru.widget.MruWidgetProvider;

import de.cketti.library.changelog.ChangeLog;
import de.greenrobot.event.EventBus;

import java.util.List;

import timber.log.Timber;

public class ScrollingActivity extends BillingActivity
{
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.app_bar)
    AppBarLayout mAppBar;
    @BindView(R.id.tabs)
    TabLayout mTabs;
    @BindView(R.id.pager)
    ViewPager mPager;
    @BindView(R.id.adView)
    AdView mAdView;

    /**
     * Kept so onSharedPreferenceChanged can refresh the tab views later; assigned in
     * setupViewPager.
     */
    private PagerAdapter pagerAdapter;

    /**
     * The page fragments are created once in the constructor and reused, so getItem returns the
     * same object on every call for a given index.
     */
    class PagerAdapter extends FragmentStatePagerAdapter
    {
        private final TabLayout tabLayout;
        private final Context context;
        private final Fragment[] fragments;
        /**
         * One slot per page, allocated in populateTabs; a view is inflated on first use and reused
         * on later refreshes.
         */
        private View[] tabViews;
        /**
         * Mirrors the pager's current page; onPageSelected compares against it so tabs are rebuilt
         * only when the page actually changes.
         */
        private int selectedPosition = 0;

        PagerAdapter(FragmentManager fragmentManager, TabLayout tabLayout)
        {
            super(fragmentManager);
            this.tabLayout = tabLayout;
            context = tabLayout.getContext();
            fragments = new Fragment[]{
                MainSettingsFragment.newInstance(),
                BlacklistFragment.newInstance()
            };
        }

        /**
         * Reuses or inflates the tab view for a page, then re-applies its title, popup listener
         * and overflow visibility. The TabHolder is recovered from the view's tag, which the
         * TabHolder constructor sets. tabViews must already have been allocated by populateTabs.
         */
        private View createTabView(int position)
        {
            Fragment page = getItem(position);
            TabMenuFragment fragment;
            if (page instanceof TabMenuFragment)
            {
                fragment = (TabMenuFragment) page;
            } else
            {
                fragment = null;
            }
            View tabView;
            TabHolder tabHolder;
            tabView = tabViews[position];
            if (tabView == null)
            {
                tabView = View.inflate(context, R.layout.tab_layout, null);
                tabHolder = new TabHolder(tabView);
                tabViews[position] = tabView;

            } else
            {
                // noinspection ConstantConditions
                tabHolder = (TabHolder) tabView.getTag();
            }
            // Set again on every refresh, so a title that depends on data, such as the whitelist,
            // stays current.
            tabHolder.title.setText(getPageTitle(position));
            if (fragment != null)
            {
                tabHolder.overflow.setOnClickListener(new PopupMenuListener(context, fragment));
            }
            // For example, with page 0 selected, only tab 0 can show its overflow, and only if its
            // fragment is a TabMenuFragment whose shouldShowMenu returns true; every other tab's
            // overflow is GONE.
            if (position == selectedPosition && fragment != null && fragment.shouldShowMenu())
            {
                tabHolder.overflow.setVisibility(View.VISIBLE);
            } else
            {
                tabHolder.overflow.setVisibility(View.GONE);
            }
            return tabView;
        }

        private void refreshTabViews()
        {
            // Walks the tab layout's tabs rather than the adapter count, so it relies on
            // setupWithViewPager having already created one tab per page.
            for (int i = 0; i < tabLayout.getTabCount(); i++)
            {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                if (tab != null)
                {
                    // Setting the custom view on each refresh is what makes a tab show the new
                    // title and overflow state.
                    tab.setCustomView(createTabView(i));
                }
            }
        }

        private void setSelectedPosition(int position)
        {
            selectedPosition = position;

            refreshTabViews();
        }

        /**
         * Must run after setupWithViewPager, because refreshTabViews only touches tabs that
         * already exist.
         */
        private void populateTabs()
        {
            if (tabViews == null)
            {
                tabViews = new View[getCount()];
            }
            refreshTabViews();
        }

        @Override
        public int getCount()
        {
            return fragments.length;
        }

        @Override
        public CharSequence getPageTitle(int i)
        {
            // Every page must implement TitleProvider; any other fragment makes this cast throw
            // ClassCastException.
            return ((TitleProvider) getItem(i)).getTitle(context);
        }

        @Override
        public Fragment getItem(int i)
        {
            return fragments[i];
        }

        public int getSelectedPosition()
        {
            return selectedPosition;
        }

        /**
         * Returning null means the adapter hands no saved fragment state to the pager.
         */
        @Override
        public Parcelable saveState()
        {
            return null;
        }

        /**
         * Tag-based holder, so a reused tab view finds its title and overflow views without
         * looking them up again.
         */
        class TabHolder
        {
            private TextView title;
            private ImageView overflow;

            TabHolder(View v)
            {
                v.setTag(this);
                title = v.findViewById(R.id.tab_title);
                overflow = v.findViewById(R.id.tab_overflow);
            }
        }

        class PopupMenuListener implements View.OnClickListener
        {
            private final Context context;
            private final TabMenuFragment fragment;

            PopupMenuListener(Context context, TabMenuFragment fragment)
            {
                // Wrapping the context in AppTheme styles the popup with the app theme, whatever
                // theme the tab layout's context carries.
                this.context = new ContextThemeWrapper(context, R.style.AppTheme);
                this.fragment = fragment;
            }

            @Override
            public void onClick(View v)
            {
                PopupMenu popupMenu = new PopupMenu(context, v);
                Menu menu = popupMenu.getMenu();
                // The menu comes entirely from the fragment: its resource, its prepareMenu
                // adjustments, and item clicks routed to its onOptionsItemSelected.
                popupMenu.getMenuInflater().inflate(fragment.getMenuResource(), menu);
                fragment.prepareMenu(menu);
                popupMenu.setOnMenuItemClickListener(fragment::onOptionsItemSelected);
                popupMenu.show();
            }
        }
    }

    private void setupViewPager()
    {
        // Assigns both the field and a local, so the page listener below and later refreshes use
        // the same adapter.
        PagerAdapter pagerAdapter = this.pagerAdapter = new PagerAdapter(getSupportFragmentManager(), mTabs);
        mPager.setAdapter(pagerAdapter);

        mPager.setPageTransformer(false, new ViewPageTransformer(ViewPageTransformer.TransformType.ZOOM));
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
            }

            @Override
            public void onPageSelected(int position)
            {
                // Skips the full tab rebuild when the adapter already holds this position.
                if (position != pagerAdapter.getSelectedPosition())
                {
                    pagerAdapter.setSelectedPosition(position);
                }
            }
        });

        mTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
        {

            // Marks the custom view as selected so its selected-state styling applies; a null tab
            // or view is skipped.
            private void setTabViewSelected(TabLayout.Tab tab, boolean selected)
            {
                if (tab != null)
                {
                    View view = tab.getCustomView();
                    if (view != null)
                    {
                        view.setSelected(selected);
                    }
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab)
            {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab)
            {
                setTabViewSelected(tab, false);
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab)
            {
                setTabViewSelected(tab, true);
            }
        });
        // setupWithViewPager creates the tabs from the adapter, and populateTabs then gives them
        // custom views, so this order is required.
        mTabs.setupWithViewPager(mPager);
        pagerAdapter.populateTabs();
    }

    private void showAdView()
    {
        mAdView.setVisibility(View.VISIBLE);
    }

    public static void start(Context context)
    {
        context.startActivity(new Intent(context, ScrollingActivity.class));
    }

    @Override
    protected void onPurchased(String productId)
    {
        Timber.d("onProductPurchased: ");
        // Only this product id removes ads: it hides the banner, drops the sticky LoadAdsEvent so
        // later subscribers do not load ads, and posts RemoveAdsEvent as sticky.
        if (TextUtils.equals("9145347595", productId))
        {
            mAdView.setVisibility(View.GONE);
            EventBus.getDefault().removeStickyEvent(AdHelper.LoadAdsEvent.class);
            EventBus.getDefault().postSticky(new AdHelper.RemoveAdsEvent());
        }
    }

    @Override
    protected void onPurchasesRestored(List<String> purchaseHistory)
    {
        Timber.d("onPurchasesRestored: ");
        // A null history is handled like one without the product: the banner is loaded with
        // showAdView as its callback, limits are clamped, and LoadAdsEvent is posted.
        if (purchaseHistory != null && purchaseHistory.contains("9145347595"))
        {
            // Maybe pro is installed!
            EventBus.getDefault().postSticky(new AdHelper.RemoveAdsEvent());
        } else
        {
            // Pro is not installed, load ads accordingly
            AdHelper.loadAd(mAdView, this::showAdView);
            // Settings.clampLimits runs only on this path, where the product is not in the
            // purchase history.
            Settings.clampLimits(this);
            // Posted as sticky, so screens that register later, such as WidgetPreviewActivity
            // through registerSticky, still receive it.
            EventBus.getDefault().postSticky(new AdHelper.LoadAdsEvent());

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_scrolling);
        ButterKnife.bind(this);

        setSupportActionBar(mToolbar);

        // Make appBar's height accommodate size of tablayout
        mAppBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver
            .OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                // The listener removes itself on its first call, so the app bar height is set only
                // once; the older removal method is used below API 16.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                {
                    mAppBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else
                {
                    //noinspection deprecation
                    mAppBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                // For example, a toolbar bottom of 168 px and a tab strip 144 px high give an app
                // bar 312 px high.
                mAppBar.getLayoutParams().height = mToolbar.getBottom() + mTabs.getHeight();
                mAppBar.requestLayout();
            }
        });

        setupViewPager();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (mAdView != null)
        {
            mAdView.destroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        switch (id)
        {
            case R.id.item_preview:
                WidgetPreviewActivity.start(this);
                return true;
            case R.id.item_change_log:
                // The change log dialog is styled with CSS taken from a string resource.
                new ChangeLog(this, getString(R.string.change_log_dialog_css)).getFullLogDialog().show();
                return true;
            case R.id.item_clear_cache:
                GridItemCache.flush(this);
                MruWidgetProvider.refreshAll(this);
                return true;
            case R.id.action_support:
                CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                    .setToolbarColor(ColorCompat.resolveThemeColor(this, R.attr.colorPrimary))
                    .addDefaultShareMenuItem()
                    .enableUrlBarHiding()
                    .build();
                // FLAG_ACTIVITY_NO_HISTORY keeps the custom tab from staying in the task's history
                // once the user leaves it.
                customTabsIntent.intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                customTabsIntent.launchUrl(this, Uri.parse("http://forum.xda-developers" +
                    ".com/android/apps-games/app-mru-widget-recently-v0-3-t3137565"));
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // The banner follows the activity lifecycle: paused here, resumed in onResume, destroyed
        // in onDestroy.
        if (mAdView != null)
        {
            mAdView.pause();
        }

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem item = menu.findItem(R.id.item_clear_cache);
        // The clear-cache item is hidden every time the menu is prepared, so it never appears in
        // this activity's options menu.
        item.setVisible(false);
        return true;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (mAdView != null)
        {
            mAdView.resume();
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        super.onSharedPreferenceChanged(sharedPreferences, key);
        // Only whitelist changes refresh the tabs; other keys are left to the base class call
        // above.
        if (key.equals("whitelist"))
        {
            // Whitelist has updated, the tabs will have to update their count
            pagerAdapter.refreshTabViews();
        }
    }
}
