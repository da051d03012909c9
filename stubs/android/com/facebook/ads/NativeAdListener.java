// Stand-in for the ad service's SDK (not rebuilt): told when a native ad has loaded.
package com.facebook.ads;

/**
 * Adds nothing here; the SDK's listener adds onMediaDownloaded.
 */
public interface NativeAdListener extends AdListener {
}
