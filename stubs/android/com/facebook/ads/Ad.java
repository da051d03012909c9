// Stand-in for the ad service's SDK (not rebuilt): an ad that the app's listeners are told about.
package com.facebook.ads;

/**
 * Declares nothing here; the SDK's Ad declares loadAd, destroy and getPlacementId.
 */
public interface Ad {
}
