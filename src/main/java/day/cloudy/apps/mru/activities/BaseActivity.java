/*
 * Gives the app's activities shared helpers: showing a dialog fragment, showing a long snackbar
 * message and checking usage-stats access. Each activity is also a preference listener between
 * onResume and onPause, and subclasses override onSharedPreferenceChanged to react.
 */
package day.cloudy.apps.mru.activities;

import android.content.SharedPreferences;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.snackbar.Snackbar;

import day.cloudy.apps.mru.preferences.Settings;
import day.cloudy.apps.mru.utils.UsageStatsUtils;

/**
 * Base of the app's activities: dialogs, messages, and preference changes delivered while resumed.
 */
public abstract class BaseActivity extends AppCompatActivity
    implements SharedPreferences.OnSharedPreferenceChangeListener
{
    protected boolean isUsageStatsAvailable()
    {
        return UsageStatsUtils.hasUsageStatsAccess(this);
    }

    protected void showDialogFragment(DialogFragment dialogFragment)
    {
        // The fragment's simple class name is its tag, so two dialogs of the same class share one
        // tag.
        dialogFragment.show(getSupportFragmentManager(), dialogFragment.getClass().getSimpleName());
    }

    protected void showMessage(View view, String message)
    {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Empty by default, so only subclasses that care about settings need to override it.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // This pairs with the registration in onResume, so a subclass overriding either method
        // must call super to keep the two balanced.
        Settings.unregisterListener(this, this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Settings.registerListener(this, this);
    }
}
