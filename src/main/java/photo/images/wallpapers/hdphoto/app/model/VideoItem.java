/*
 * Mutable holder of one video's text fields, filled field by field.
 */
package photo.images.wallpapers.hdphoto.app.model;

/**
 * One video of the list, filled from a videoRenderer or gridVideoRenderer entry.
 */
public class VideoItem {
    public String videoId;
    public String title;
    public String viewCount;
    public String publishedTime;
    public String length;
}
