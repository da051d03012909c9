/*
 * Immutable holder of one stream's three URL strings, each set once by the constructor.
 */
package photo.images.wallpapers.hdphoto.app.model;

/**
 * One playable stream of a video. The link buttons play and download url.
 */
public class StreamLink {
    public final String url;
    public final String audioUrl;
    public final String videoUrl;

    public StreamLink(String url, String audioUrl, String videoUrl) {
        this.url = url;
        this.audioUrl = audioUrl;
        this.videoUrl = videoUrl;
    }
}
