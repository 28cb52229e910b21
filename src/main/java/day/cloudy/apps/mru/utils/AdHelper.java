/*
 * Loads an ad into an AdView and logs each ad lifecycle event through Timber, passing only the
 * loaded event on to an optional callback; the request itself comes from AdRequestFactory.
 */
package day.cloudy.apps.mru.utils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import timber.log.Timber;

public class AdHelper {
    public static void loadAd(AdView adView, AdLoadedListener listener) {
        // A null view is ignored, so no listener is set and the callback is never called.
        if (adView != null) {
            Timber.d("loadAd: ");
            // The listener is set before loadAd so that load's callbacks reach it, and it replaces
            // any listener the view already had.
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    Timber.d("onAdFailedToLoad: %s", adError);
                }

                @Override
                public void onAdClosed() {
                    Timber.d("onAdClosed: ");
                }

                @Override
                public void onAdClicked() {
                    Timber.d("onAdClicked: ");
                }

                @Override
                public void onAdImpression() {
                    Timber.d("onAdImpression: ");
                }

                @Override
                public void onAdOpened() {
                    Timber.d("onAdOpened: ");
                }

                @Override
                public void onAdLoaded() {
                    Timber.d("onAdLoaded: ");
                    // The callback may be null, in which case a successful load is only logged.
                    if (listener != null) {
                        listener.onAdLoaded();
                    }
                }
            });
            adView.loadAd(AdRequestFactory.createAdRequest());
        }
    }

    public interface AdLoadedListener {
        void onAdLoaded();
    }

    public static class LoadAdsEvent {
    }

    public static class RemoveAdsEvent {
    }
}
