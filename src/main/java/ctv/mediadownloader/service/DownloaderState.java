/*
 * States of one transfer, which the Downloader worker checks on each pass.
 */
package ctv.mediadownloader.service;

public enum DownloaderState {
    Remove,
    Downloading,
    Pending,
    Pause,
}
