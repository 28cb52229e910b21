/*
 * Binds the five views that ScrollingActivity marks with BindView, by looking each one up in the
 * given root view, and clears them on unbind. findRequiredViewAsType throws when an id is not
 * found or the view has another type, so the layout must hold each id. unbind can run only once.
 */
package day.cloudy.apps.mru.activities;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.gms.ads.AdView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import day.cloudy.apps.mru.R;

public class ScrollingActivity_ViewBinding implements Unbinder
{
    private ScrollingActivity target;

    public ScrollingActivity_ViewBinding(ScrollingActivity target, View source)
    {
        this.target = target;

        target.mAppBar = Utils.findRequiredViewAsType(source, R.id.app_bar, "field 'mAppBar'", AppBarLayout.class);
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mTabs = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'mTabs'", TabLayout.class);
        target.mPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'mPager'", ViewPager.class);
        target.mAdView = Utils.findRequiredViewAsType(source, R.id.adView, "field 'mAdView'", AdView.class);
    }

    @Override
    public void unbind()
    {
        ScrollingActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target before the fields is what lets a second unbind call detect the repeat
        // and throw IllegalStateException.
        this.target = null;

        target.mAppBar = null;
        target.mToolbar = null;
        target.mTabs = null;
        target.mPager = null;
        target.mAdView = null;
    }
}
