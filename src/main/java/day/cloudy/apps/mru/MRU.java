package day.cloudy.apps.mru;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.orm.SugarContext;

import day.cloudy.apps.mru.preferences.Settings;
import day.cloudy.apps.mru.services.DatabaseMigrateService;
import day.cloudy.apps.mru.utils.Bundler;

import timber.log.Timber;

/**
 * The application: database, logging and the one-time migration of the old tables. There is no
 * analytics service here, so events are only logged while analytics is enabled.
 */
public class MRU extends Application
{
    private static MRU instance;
    private static boolean analyticsEnabled;

    public static Context getContext()
    {
        return instance;
    }

    /**
     * No billing key is built into this app.
     */
    public static String getBillingKey()
    {
        return null;
    }

    public static void logEvent(String name, Bundle params)
    {
        if (analyticsEnabled)
        {
            Timber.i("logEvent: %s %s", name, params);
        }
    }

    public static void trackEvent(String category, String action)
    {
        logEvent(category, new Bundler().putString("action", action).build());
    }

    /**
     * Reads analytics_enabled; events logged before this call follow the previous state.
     */
    public static void updateAnalytics()
    {
        analyticsEnabled = Settings.getBoolean(instance, "analytics_enabled", true);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        instance = this;
        // Robolectric creates an Application per test in one process: plant the tree once.
        if (Timber.treeCount() == 0)
        {
            Timber.plant(new Timber.DebugTree());
        }
        SugarContext.init(this);
        updateAnalytics();
        DatabaseMigrateService.startMigration(this);
    }
}
