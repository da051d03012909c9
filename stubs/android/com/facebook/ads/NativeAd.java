// Stand-in for the ad service's SDK (not rebuilt): a native ad whose texts the app binds itself.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.List;

public class NativeAd implements Ad {

    public final Content a;
    private NativeAdListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public NativeAd(Context context, String placementId) {
        a = new Content(placementId);
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    /** Loads the ad, then tells the listener on the main looper. */
    public void b() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.a(NativeAd.this);
                }
            }
        });
    }

    /** Releases the ad: a load under way no longer tells. */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
    }

    public void registerViewForInteraction(View view, MediaView mediaView, AdIconView iconView, List<View> clickableViews) {
    }

    public class Content {
        private final String placementId;

        Content(String placementId) {
            this.placementId = placementId;
        }

        /** Unregisters the view of an earlier load. */
        public void u() {
        }

        public String g() {
            return "Ad: " + placementId;
        }

        public String h() {
            return "Sponsored content";
        }

        public String j() {
            return "";
        }

        public boolean d() {
            return true;
        }

        public String i() {
            return "Learn more";
        }

        public String k() {
            return "Sponsored";
        }
    }
}
