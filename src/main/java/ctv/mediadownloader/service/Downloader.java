/*
 * Runs downloads on one background thread that polls a queue of transfers and reports results to
 * the Service. startDownload queues a transfer and starts the worker if none is running. Pause,
 * resume and delete only change a transfer's state, and the worker acts on that state in a later
 * pass. In each pass the worker opens Pending entries, reads one chunk for each Downloading entry
 * so active transfers take turns, skips paused ones, and closes and drops finished, failed or
 * removed ones.
 */
package ctv.mediadownloader.service;

import ctv.mediadownloader.object.DownloadObject;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Downloader {
    private Runnable runnable;
    CopyOnWriteArrayList<DownloaderObject> queue;
    boolean isRun;
    ConcurrentHashMap<DownloadObject,DownloaderObject> hashMap;
    private Service service;

    /**
     * Closes the transfer's streams and drops it from the map and the queue. Nothing happens if no
     * transfer is registered for the record.
     */
    private void remove(DownloadObject object) {
        DownloaderObject downloaderObject = hashMap.get(object);
        if (downloaderObject != null) {
            hashMap.remove(object);
            downloaderObject.close();
            queue.remove(downloaderObject);
        }
    }

    public Downloader(final Service service) {
        queue = new CopyOnWriteArrayList<>();
        hashMap=new ConcurrentHashMap<>();
        this.service = service;
        runnable = new Runnable() {
            @Override
            public void run() {
                // The loop keeps polling while any entry is queued, including entries that are
                // only paused.
                while (hasWork()) {
                    for (int i = 0; i < queue.size(); i++) {
                        DownloaderObject object = queue.get(i);
                        DownloaderState state = object.getState();
                        if (state == DownloaderState.Pending) {
                            boolean resOpen = object.open();
                            // If the connection or the file fails to open, the failure is reported
                            // and the transfer is dropped.
                            if (!resOpen) {
                                service.onError(object.getSource());
                                remove(object.getSource());
                            }
                        } else if (state == DownloaderState.Downloading) {
                            int resDownload = object.download();
                            // download returns -1 at end of stream, which counts as complete, and
                            // -2 on an I/O error. Either way the transfer is removed. The break
                            // restarts the scan because removal shifts the queue indexes.
                            if (resDownload < 0) {
                                if (resDownload == -1) {
                                    service.onDownloadComplete(object.getSource());
                                } else if (resDownload == -2) {
                                    service.onError(object.getSource());
                                }
                                remove(object.getSource());
                                break;
                            }
                        } else if (state == DownloaderState.Remove) {
                            remove(object.getSource());
                            break;
                        }
                    }
                }
            }
        };
    }

    /**
     * The worker ends in the same step that finds the queue empty, so a transfer that
     * startDownload queues meanwhile is either seen here or starts a new worker.
     */
    private synchronized boolean hasWork() {
        isRun = queue.size() > 0;
        return isRun;
    }
    public boolean resumeDownload(DownloadObject object) {
        DownloaderObject downloaderObject = hashMap.get(object);
        // False when no transfer exists for the record, such as one never started in this service
        // instance or one already removed.
        if (downloaderObject == null) {
            return false;
        }
        downloaderObject.resume();
        return true;
    }

    /**
     * Synchronized with hasWork, so checking isRun and starting the thread cannot interleave with
     * the worker deciding to exit.
     */
    public synchronized void startDownload(DownloadObject object) {
        DownloaderObject downloaderObject = new DownloaderObject(object);
        hashMap.put(object, downloaderObject);
        queue.add(downloaderObject);
        if (!isRun) {
            isRun = true;
            new Thread(runnable).start();
        }
    }

    public void pauseDownload(DownloadObject object) {
        DownloaderObject downloaderObject = hashMap.get(object);
        if (downloaderObject != null) {
            downloaderObject.pause();
        }
    }

    /**
     * Only marks the transfer Remove; the worker closes it and drops it on its next pass.
     */
    public void deleteDownload(DownloadObject object) {
        DownloaderObject downloader = hashMap.get(object);
        if (downloader != null) {
            downloader.stop();
        }
    }
    /**
     * Marks every queued transfer for removal, and the worker then closes each one.
     */
    public void stop() {
        for (DownloaderObject object : queue) {
            object.stop();
        }
    }
}
