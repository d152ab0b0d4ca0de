package ctv.mediadownloader.googleana;

/**
 * Enum used to identify the tracker that needs to be used for tracking.
 */
public enum TrackerName {
    /**
     * AvailableAdapter and DownloadingFragment both request APP_TRACKER.
     */
    APP_TRACKER,
    GLOBAL_TRACKER,
    ECOMMERCE_TRACKER,
}
