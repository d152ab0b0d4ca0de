/*
 * The two kinds of media a download can be.
 */
package ctv.mediadownloader.object;

public enum MediaType {
    Music, Video
}
