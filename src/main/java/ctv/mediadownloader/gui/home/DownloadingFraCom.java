/*
 * Host contract for DownloadingFragment: supplies unfinished downloads and pauses, resumes, starts
 * or deletes one.
 */
package ctv.mediadownloader.gui.home;

import ctv.mediadownloader.object.DownloadObject;

import java.util.LinkedList;

interface DownloadingFraCom {
    LinkedList<DownloadObject> getNotDownloadComplete();

    void pauseDownload(DownloadObject object);

    void resumeDownload(DownloadObject object);

    void startDownload(DownloadObject object);

    void deleteObject(DownloadObject object);

}
