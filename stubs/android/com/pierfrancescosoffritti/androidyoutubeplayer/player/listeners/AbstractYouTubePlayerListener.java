// Stand-in for the embedded video player library (not served): told when the player is ready.
package com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners;

/**
 * Only onReady here; the library's listener also has onStateChange, onError and other callbacks.
 */
public abstract class AbstractYouTubePlayerListener {

    public void onReady() {
    }
}
