/*
 * Host callback for downloaded items; HomeActivity returns an empty list before binding.
 */
package ctv.mediadownloader.gui.home;

import ctv.mediadownloader.object.DownloadObject;

import java.util.LinkedList;

interface LocationFraCom {
  LinkedList<DownloadObject> getDownloaded( );
}
