// Stand-in for the embedded video player library (not served; a renderer is not rebuilt): shows
// the id of the video it was told to load.
package com.pierfrancescosoffritti.androidyoutubeplayer.player;

import android.widget.TextView;

import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.AbstractYouTubePlayerListener;

import java.util.ArrayList;
import java.util.List;

public class YouTubePlayer {

    private final TextView screen;
    private final List<AbstractYouTubePlayerListener> listeners = new ArrayList<>();

    YouTubePlayer(TextView screen) {
        this.screen = screen;
    }

    public void addListener(AbstractYouTubePlayerListener listener) {
        listeners.add(listener);
    }

    /**
     * Only writes a line of text; the library's player loads and plays the video.
     */
    public void loadVideo(String videoId, float startSeconds) {
        screen.setText("Playing video " + videoId + " from " + startSeconds + " s");
    }

    void ready() {
        for (AbstractYouTubePlayerListener listener : listeners) {
            listener.onReady();
        }
    }
}
