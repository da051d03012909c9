// Stand-in for the ad service's SDK (not rebuilt): a banner that shows a plain label once loaded.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView implements Ad {

    private final String placementId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener listener;

    public AdView(Context context, String placementId, AdSize size) {
        super(context);
        this.placementId = placementId;
        setGravity(Gravity.CENTER);
        setMinHeight((int) (size.height * context.getResources().getDisplayMetrics().density));
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Releases the banner: a load under way no longer shows or tells. */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
    }

    /** Loads the banner, then tells the listener on the main looper. */
    public void loadAd() {
        // Always succeeds on a later main-looper turn and shows a plain label; the SDK fetches a
        // real banner and can call onError instead.
        handler.post(new Runnable() {
            @Override
            public void run() {
                setText("Ad: " + placementId);
                if (listener != null) {
                    listener.onAdLoaded(AdView.this);
                }
            }
        });
    }
}
