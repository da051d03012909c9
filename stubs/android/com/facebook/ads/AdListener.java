// Stand-in for the ad service's SDK (not rebuilt): told when an ad has loaded.
package com.facebook.ads;

public interface AdListener {
    /**
     * The SDK's listener also has onError, onAdClicked and onLoggingImpression; here only loads
     * are told.
     */
    void onAdLoaded(Ad ad);
}
