/*
 * Immutable pair of URL strings, each set once by the constructor.
 */
package photo.images.wallpapers.hdphoto.app.model;

/**
 * One wallpaper: the full image's url, which the viewer opens, and the thumbnail the grid shows.
 */
public class WallpaperItem {
    public final String url;
    public final String thumbnailUrl;

    public WallpaperItem(String url, String thumbnailUrl) {
        this.url = url;
        this.thumbnailUrl = thumbnailUrl;
    }
}
