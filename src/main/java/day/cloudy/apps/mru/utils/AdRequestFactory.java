/*
 * Builds plain ad requests, and on the first call only registers a fixed set of test device ids in
 * the global MobileAds request configuration.
 */
package day.cloudy.apps.mru.utils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

import java.util.Arrays;
import java.util.List;

public class AdRequestFactory {
    private static boolean initialized = false;

    private static final String[] testDeviceIds = {
            "B3EEABB8EE11C2BE770B684D95219ECB",
            "59C17BE959276F0A4B8EAAC20CA9FA1E",
            "2102710732B7521AB601C646E5FF53FE",
            "83DD4759F0276EE7AFF88D9F3D7449FB",
            "4F4C407DC0E0AD92D9BBF3ABC8DEE53E",
            "2301B4ED63A409F66C63BB403FBF2CB1"
    };

    public static AdRequest createAdRequest() {
        if (!initialized) {
            // Cloned so that the list, which Arrays.asList backs with its array, cannot write
            // through to the static array.
            List<String> deviceIds = Arrays.asList(testDeviceIds.clone());

            MobileAds.setRequestConfiguration(MobileAds.getRequestConfiguration().toBuilder()
                    .setTestDeviceIds(deviceIds)
                    .build());
            initialized = true;
        }

        return new AdRequest.Builder().build();
    }
}
