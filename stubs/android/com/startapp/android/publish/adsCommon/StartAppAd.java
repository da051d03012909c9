// Stand-in for the second ad service's SDK (not rebuilt): shows no splash and no ad.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppAd {

    public static void disableSplash() {
    }

    /**
     * Never shows an ad and returns false; the SDK's showAd shows an interstitial.
     */
    public static boolean showAd(Context context) {
        return false;
    }
}
