package day.cloudy.apps.mru.billing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

import timber.log.Timber;

/**
 * In-app billing through the Play billing service. That service is absent here: setup succeeds
 * (reported later on the main thread, as the service connection would be), the inventory holds
 * only the purchases recorded in PLAY_PURCHASES (none, unless a test records one), and a purchase
 * flow ends unpaid.
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    /**
     * What the absent Play service would report as owned.
     */
    public static final Inventory PLAY_PURCHASES = new Inventory();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean setupDone;
    private boolean debugLog;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public IabHelper(Context context, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) {
        debugLog = enable;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                setupDone = true;
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
        if (!setupDone) {
            throw new IabException("IAB helper is not set up.");
        }
        if (debugLog) {
            Timber.d("queryInventory: %s", PLAY_PURCHASES.getAllOwnedSkus());
        }
        return PLAY_PURCHASES;
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener) {
        listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
            "Billing service unavailable"), null);
    }

    public void dispose() {
        handler.removeCallbacksAndMessages(null);
        setupDone = false;
    }
}
