/*
 * Supplies the three pager pages in fixed order: last time used, time in front and moved to front.
 * Fragments are created on first request and cached in an array, so getItem and getPageTitle
 * return the same instance for a position.
 */
package day.cloudy.apps.mru.activities;

import android.content.Context;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

class StatsFragmentAdapter extends FragmentPagerAdapter {
  /**
   * One slot per page; this length of 3 is what getCount reports.
   */
  private PagerFragment[] fragments = new PagerFragment[3];
  private final Context context;
  final StatsActivity activity;

  public StatsFragmentAdapter(StatsActivity activity, Context context, FragmentManager fm) {
    super(fm);
    this.activity = activity;
    this.context = context;
  }

  @Override public Fragment getItem(int position) {
    return getFragment(position);
  }

  public PagerFragment getFragment(int position) {
    // Positions outside 0 to 2 throw ArrayIndexOutOfBoundsException here, before the switch is
    // reached.
    PagerFragment fragment = fragments[position];
    if (fragment == null) {
      switch (position) {
        case 0:
          fragment = new LastTimeUsedFragment();
          break;
        case 1:
          fragment = new TimeInFrontFragment();
          break;
        case 2:
          fragment = new MovedToFrontFragment();
          break;
      }
      fragments[position] = fragment;
    }

    return fragment;
  }

  @Override public int getCount() {
    return fragments != null ? fragments.length : 0;
  }

  @Override public CharSequence getPageTitle(int position) {
    return getFragment(position).getTitle(context);
  }
}
