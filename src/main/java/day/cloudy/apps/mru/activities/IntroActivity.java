/*
 * Runs a three-page onboarding flow, then saves the onboarding version in settings and opens the
 * main screen. An interstitial ad is requested when the activity is created. If the ad has arrived
 * by the time Done is pressed, it is shown first. The adShown flag then makes the next onResume,
 * which follows the ad closing, do the handoff instead. Until the ad has been shown, each resume
 * checks whether the user came back to the accessibility page with the service now on, and if so
 * moves past it.
 */
package day.cloudy.apps.mru.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.github.paolorotolo.appintro.AppIntro;
import com.github.paolorotolo.appintro.AppIntroViewPager;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import day.cloudy.apps.mru.R;
import day.cloudy.apps.mru.fragments.intro.AccessibilityIntroFragment;
import day.cloudy.apps.mru.fragments.intro.SimpleIntroFragment;
import day.cloudy.apps.mru.preferences.Settings;
import day.cloudy.apps.mru.utils.AccessibilityUtils;
import day.cloudy.apps.mru.utils.AdRequestFactory;
import day.cloudy.apps.mru.utils.ColorCompat;

import timber.log.Timber;

public class IntroActivity extends AppIntro
{
    /**
     * Null until the load callback delivers an ad; onDonePressed treats null as "no ad ready".
     */
    private InterstitialAd interstitialAd;
    /**
     * Set just before the ad is shown, so the resume after the ad is dismissed moves on to the
     * main screen.
     */
    private boolean adShown;

    private Fragment getPageFragment(int position)
    {
        return getSlides().get(position);
    }

    private void loadInterstitialAd()
    {
        InterstitialAd.load(this, getString(R.string.interstitial_ad_unit_id), AdRequestFactory.createAdRequest(), new
            InterstitialAdLoadCallback()
            {
                @Override
                public void onAdFailedToLoad(LoadAdError adError)
                {
                    Timber.e("onAdFailedToLoad: %s", adError);
                }

                @Override
                public void onAdLoaded(InterstitialAd interstitialAd)
                {
                    Timber.d("onAdLoaded: ");

                    // Storing the ad here is what lets onDonePressed show it; a failed load leaves
                    // the field null.
                    IntroActivity.this.interstitialAd = interstitialAd;
                    IntroActivity.this.interstitialAd.setImmersiveMode(true);
                }
            });
    }

    /**
     * LauncherActivity reads the same "last_onboard_version" key and skips the intro when the
     * value is not below 325, so the two numbers must change together.
     */
    private void openMainAndFinish()
    {
        // noinspection MagicNumber
        Settings.putInt(this, "last_onboard_version", 325);
        ScrollingActivity.start(this);
        finish();
    }

    public static void start(Context context)
    {
        context.startActivity(new Intent(context, IntroActivity.class));
    }

    @Override
    public void onDonePressed(Fragment currentFragment)
    {
        super.onDonePressed(currentFragment);

        if (interstitialAd != null)
        {
            adShown = true;
            // The activity stays open behind the ad; finishing happens in onResume, because
            // adShown is now true.
            interstitialAd.show(this);
        } else
        {
            openMainAndFinish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setFadeAnimation();
        showSkipButton(false);

        // Setup intro pages
        setBarColor(ColorCompat.resolveThemeColor(this, R.attr.colorPrimaryDark));
        setIndicatorColor(ColorCompat.resolveThemeColor(this, R.attr.colorAccent), Color
            .parseColor("#88FFFFFF"));

        addSlide(SimpleIntroFragment.newInstance(getString(R.string.welcome_title), getString(R
            .string.welcome_message), R.drawable.preview, -1));
        // The accessibility page is the second slide (index 1); onResume checks for this fragment
        // type when the user returns.
        addSlide(AccessibilityIntroFragment.newInstance(getString(R.string.accessibility_title), getString
            (R.string.accessibility_message)));
        addSlide(SimpleIntroFragment.newInstance(getString(R.string.ready_title), getString(R.string
            .ready_message), R.drawable.preview, -1));

        // Loading starts at creation so the ad has the whole intro to arrive; if it has not loaded
        // by Done, the intro skips it.
        loadInterstitialAd();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        if (adShown)
        {
            openMainAndFinish();
        } else
        {
            AppIntroViewPager viewPager = getPager();
            int pos = viewPager.getCurrentItem();
            Fragment pageFragment = getPageFragment(pos);
            // For example, the user leaves from page 1 (this accessibility page), enables the
            // service and returns; pos + 1 = 2 moves them to the final ready page.
            if (pageFragment instanceof AccessibilityIntroFragment && AccessibilityUtils
                .isAccessibilityServiceEnabled(this))
            {
                viewPager.setCurrentItem(pos + 1);
            }
        }
    }
}
