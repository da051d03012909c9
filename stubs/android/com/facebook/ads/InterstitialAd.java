// Stand-in for the ad service's SDK (not rebuilt): the interstitial, which loads and shows nothing.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd {

    private boolean loaded;
    private boolean shown;

    public InterstitialAd(Context context, String placementId) {
    }

    public void loadAd() {
        loaded = true;
    }

    /** Whether the interstitial has loaded. */
    public boolean isAdLoaded() {
        return loaded;
    }

    /** Whether the loaded interstitial can no longer be shown. */
    public boolean isAdInvalidated() {
        return shown;
    }

    /** Releases the interstitial, which can't be shown after. */
    public void destroy() {
        loaded = false;
    }

    /**
     * Shows nothing, unlike the SDK's full-screen ad, yet returns true.
     */
    public boolean show() {
        shown = true;
        return true;
    }
}
