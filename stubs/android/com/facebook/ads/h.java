// Stand-in for the ad service's SDK (not rebuilt): the interstitial, which loads and shows nothing.
package com.facebook.ads;

import android.content.Context;

public class h {

    /** Set once the interstitial has loaded. */
    public boolean a;
    private boolean shown;

    public h(Context context, String placementId) {
    }

    /** Loads the interstitial. */
    public void a() {
        a = true;
    }

    /** Whether the loaded interstitial can no longer be shown. */
    public boolean b() {
        return shown;
    }

    /** Releases the interstitial, which can't be shown after. */
    public void destroy() {
        a = false;
    }

    /** Shows the interstitial. */
    public boolean c() {
        shown = true;
        return true;
    }
}
