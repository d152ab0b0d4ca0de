/*
 * Enumerates the download states, each tied to a fixed int code from 0 to 5; getValue gives a
 * state's code and getState turns a code back into its state.
 */
package ctv.mediadownloader.object;

public enum DownloadObjectState {
    ERROR(0), PAUSE(1), DOWNLOADING(2), PENDING(3), DOWNLOADED(4), STOP(5);

    public int getValue() {
        return value;
    }

    int value;
    DownloadObjectState(int value) {
        this.value = value;
    }

    /**
     * Codes outside 0 to 5 return null rather than throwing.
     */
    public static DownloadObjectState getState(int i) {
        switch (i) {
            case 0:
                return ERROR;
            case 1:
                return PAUSE;
            case 2:
                return DOWNLOADING;
            case 3:
                return PENDING;
            case 4:
                return DOWNLOADED;
            case 5:
                return STOP;
            default:
                return null;
        }
    }
}
