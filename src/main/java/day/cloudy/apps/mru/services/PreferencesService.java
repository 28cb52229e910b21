/*
 * Rechecks the in-app purchase state when at least two days have passed since the previous start
 * request, and publishes the result. Each start compares now with the stored last_boot time; only
 * past that window does it set up IabHelper, query the single product, reset settings the license
 * status no longer allows and post a sticky event. The helper is kept in a field so onDestroy can
 * dispose of it.
 */
package day.cloudy.apps.mru.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.google.common.collect.Lists;

import day.cloudy.apps.mru.MRU;
import day.cloudy.apps.mru.billing.IabException;
import day.cloudy.apps.mru.billing.IabHelper;
import day.cloudy.apps.mru.billing.IabResult;
import day.cloudy.apps.mru.billing.Inventory;
import day.cloudy.apps.mru.events.InventoryLoadedEvent;
import day.cloudy.apps.mru.settings.Settings;
import day.cloudy.apps.mru.utils.LogUtils;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class PreferencesService extends Service {
    static final String TAG = LogUtils.makeLogTagForClass(PreferencesService.class);
    IabHelper iabHelper;

    public static void start(Context context) {
        Intent intent = new Intent(context, PreferencesService.class);
        context.startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final long now = System.currentTimeMillis();

        long lastBoot = Settings.getLong(this, "last_boot", 0L);
        // Example: with last_boot at its default 0, the first start passes; a start one day after
        // a recorded start does not.
        if (now - lastBoot >= TimeUnit.DAYS.toMillis(2)) {
            LogUtils.logDebug(TAG, "Last purchases query has expired, re-check that they are up to date");
            iabHelper = new IabHelper(this, MRU.getBillingKey());
            iabHelper.enableDebugLogging(false);
            iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    if (result.isSuccess()) {
                        try {
                            List<String> skuList = Lists.newArrayList(new String[]{"9145347595"});
                            // Queried from the setup callback, only after setup reports success; a
                            // failed setup posts nothing.
                            Inventory inventory = iabHelper.queryInventory(true, skuList);
                            if (inventory != null) {
                                // Licensed only when the product has a recorded purchase whose
                                // state is 0; a missing purchase short-circuits before
                                // getPurchase.
                                boolean isLicensed = inventory.hasPurchase("9145347595")
                                    && inventory.getPurchase("9145347595").getPurchaseState() == 0;
                                InventoryLoadedEvent event = new InventoryLoadedEvent(isLicensed);
                                Settings.resetInvalidValues(PreferencesService.this, event);
                                // Sticky, so subscribers that register later still receive the
                                // last result.
                                EventBus.getDefault().postSticky(event);
                            }
                        } catch (IabException e) {
                            LogUtils.logError(TAG, "Error querying inventory, " + e.getMessage());
                        }
                    }
                }
            });
        }

        // Written on every start, whether or not a query ran, so the window is measured from the
        // latest start.
        Settings.putLong(this, "last_boot", now);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (iabHelper != null) {
            iabHelper.dispose();
            iabHelper = null;
        }
        super.onDestroy();
    }
}
