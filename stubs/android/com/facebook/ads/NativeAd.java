// Stand-in for the ad service's SDK (not rebuilt): a native ad whose texts the app binds itself.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.List;

public class NativeAd implements Ad {

    private final String placementId;
    private NativeAdListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    /** Loads the ad, then tells the listener on the main looper. */
    public void loadAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdLoaded(NativeAd.this);
                }
            }
        });
    }

    /** Releases the ad: a load under way no longer tells. */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
    }

    /**
     * Does nothing here, so the media and icon views stay empty and clicks go nowhere; the SDK
     * fills those views and handles clicks.
     */
    public void registerViewForInteraction(View view, MediaView mediaView, AdIconView iconView, List<View> clickableViews) {
    }

    /** Unregisters the view of an earlier load. */
    public void unregisterView() {
    }

    public String getAdvertiserName() {
        return "Ad: " + placementId;
    }

    public String getAdBodyText() {
        return "Sponsored content";
    }

    public String getAdSocialContext() {
        return "";
    }

    public boolean hasCallToAction() {
        return true;
    }

    public String getAdCallToAction() {
        return "Learn more";
    }

    public String getSponsoredTranslation() {
        return "Sponsored";
    }
}
