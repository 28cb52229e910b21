/*
 * Picks the intro or the main screen at launch, then finishes so it does not stay in the back
 * stack. The intro is shown only when the accessibility service is off and the stored onboarding
 * version is below 325, the value IntroActivity writes when it completes.
 */
package day.cloudy.apps.mru.activities;

import android.app.Activity;
import android.os.Bundle;

import day.cloudy.apps.mru.preferences.Settings;
import day.cloudy.apps.mru.utils.AccessibilityUtils;

public class LauncherActivity extends Activity
{
    private void routeToNextScreen()
    {
        if (!AccessibilityUtils.isAccessibilityServiceEnabled(this)
            // noinspection MagicNumber
            && getLastOnboardVersion() < 325)
        {
            IntroActivity.start(this);
        } else
        {
            ScrollingActivity.start(this);
        }
    }

    private int getLastOnboardVersion()
    {
        // Defaults to 0 when nothing is stored, so a fresh install with the service off sees the
        // intro.
        return Settings.getInt(this, "last_onboard_version", 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        routeToNextScreen();
        finish();
    }
}
