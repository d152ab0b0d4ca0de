/*
 * Host contract for AvailableFragment; a null from getCrawed is shown as loading.
 */
package ctv.mediadownloader.gui.home;

import ctv.mediadownloader.object.DownloadObject;

import java.util.ArrayList;

interface AvailableFraCom {
    ArrayList<DownloadObject> getCrawed();
    String getUrl();
}
