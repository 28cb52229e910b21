// Stand-in for AppIntro's AppIntroViewPager (com.github.paolorotolo.appintro): the slides' pager,
// here a plain androidx ViewPager.
package com.github.paolorotolo.appintro;

import android.content.Context;

import androidx.viewpager.widget.ViewPager;

public class AppIntroViewPager extends ViewPager {
    public AppIntroViewPager(Context context) {
        super(context);
    }
}
