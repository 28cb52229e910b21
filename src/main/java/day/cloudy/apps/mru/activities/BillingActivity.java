/*
 * Drives IabHelper for its subclasses. onCreate makes the helper and starts setup, and the setup
 * callback queries the inventory and hands every owned product id to onPurchasesRestored.
 * purchaseInApp passes a successful purchase's product id to onPurchased and logs failures.
 * onDestroy disposes the helper, so purchaseInApp works only between onCreate and onDestroy.
 */
package day.cloudy.apps.mru.activities;

import android.os.Bundle;

import day.cloudy.apps.mru.MRU;
import day.cloudy.apps.mru.billing.IabException;
import day.cloudy.apps.mru.billing.IabHelper;

import java.util.List;

import timber.log.Timber;

/**
 * Restores the user's purchases once billing is set up and starts new purchases; the subclass
 * hears of both through onPurchasesRestored and onPurchased.
 */
public abstract class BillingActivity extends BaseActivity
{
    /**
     * Created in onCreate and disposed in onDestroy.
     */
    private IabHelper iabHelper;

    protected abstract void onPurchased(String productId);

    protected abstract void onPurchasesRestored(List<String> purchaseHistory);

    public void purchaseInApp(String productId)
    {
        iabHelper.launchPurchaseFlow(this, productId, 1001, (result, purchase) ->
        {
            if (result.isSuccess())
            {
                // The purchase is read only on success, because a failed flow can pass a null
                // purchase; with the shown IabHelper the response is 3, so isSuccess is false and
                // the failure is logged.
                onPurchased(purchase.getSku());
            } else
            {
                Timber.w("purchaseInApp: %s", result);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        iabHelper = new IabHelper(this, MRU.getBillingKey());
        iabHelper.startSetup(result ->
        {
            if (result.isSuccess())
            {
                try
                {
                    // This runs in the setup callback after setupDone is set, so queryInventory
                    // does not throw for lack of setup; it returns the ids in PLAY_PURCHASES, an
                    // empty list unless one was recorded.
                    onPurchasesRestored(iabHelper.queryInventory(false, null).getAllOwnedSkus());
                } catch (IabException e)
                {
                    Timber.e(e, "onIabSetupFinished: ");
                }
            } else
            {
                Timber.w("onIabSetupFinished: %s", result);
            }
        });
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // dispose drops a setup callback that is still pending, so an activity destroyed before
        // setup ends never gets onPurchasesRestored.
        iabHelper.dispose();
    }
}
