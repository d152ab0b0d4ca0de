/*
 * Keeps an in-memory list and an id map of download records in step with the database, and renames
 * or deletes each record's file on disk. The constructor loads every stored record, newest id
 * first, and indexes each by id. Records that are neither DOWNLOADED nor ERROR are set to PENDING
 * in memory only. Later changes go to both the database and the in-memory copies, so callers
 * should make them through these methods.
 */
package ctv.mediadownloader.service;

import android.os.Environment;
import android.util.Log;

import ctv.mediadownloader.object.DownloadObject;
import ctv.mediadownloader.object.DownloadObjectState;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;

import org.apache.commons.io.FilenameUtils;

public class DataDownload {

    private HashMap<Long, DownloadObject> hashMap = new HashMap<>();
    private Database database;
    private LinkedList<DownloadObject> objects;

    /**
     * Linear scan with an exact, case-sensitive match on the file name. It returns the first
     * match, or null when no record has that name.
     */
    public DownloadObject isExist(String fileName) {
        DownloadObject res = null;
        for (DownloadObject object : objects) {
            if (object.getFileName().compareTo(fileName) == 0) {
                res = object;
                break;
            }
        }
        return res;
    }

    public DataDownload(Service service) {
        database = new Database(service);
        objects = database.getObjects();
        for (DownloadObject object : objects) {
            Log.d("query", object.getLink());

            // No transfer survives a restart, so any unfinished record is shown as PENDING. The
            // stored state is left unchanged.
            if (object.getState() != DownloadObjectState.DOWNLOADED && object.getState() != DownloadObjectState.ERROR) {
                object.setState(DownloadObjectState.PENDING);
            }
            hashMap.put(object.getId(), object);
        }
    }

    /**
     * Keeps the old extension and drops any extension in name: renaming "a.mp4" to "b.txt" gives
     * "b.mp4". A name that another file holds fails, as a missing file does. The database and the
     * object change only if the file move succeeds.
     */
    public boolean rename(DownloadObject object, String name) {
        String ext=FilenameUtils.getExtension(object.getFileName());
        File file = new File(object.getLocation());
        name = FilenameUtils.removeExtension(name);
        File to = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name + "." + ext);
        boolean res = !to.exists() && file.renameTo(to);
        if (res) {
            database.updateName(object.getId(), name + "." +ext);
            object.setFileName(name + "." +ext);
        }
        return res;
    }

    /**
     * Drops the record from the list, the database and the map, then deletes its file. The result
     * of delete is ignored, so a missing file is not reported.
     */
    public void remove(DownloadObject object) {
        objects.remove(object);
        database.remove(object.getId());
        hashMap.remove(object.getId());
        File file = new File(object.getLocation());
        file.delete();
    }

    /**
     * Sets the state in memory and writes its int value to the row.
     */
    public void updateState(DownloadObject object, DownloadObjectState state) {
        object.setState(state);
        database.updateState(object.getId(), state.getValue());
    }

    public LinkedList<DownloadObject> getObjects() {
        return objects;
    }

    public void add(DownloadObject object) {
        database.insert(object);
        // database.insert assigns the id, so it must run before the id is used as the map key. The
        // record goes to the front to match the newest-first order of getObjects.
        objects.add(0, object);
        hashMap.put(object.getId(), object);
    }

    public DownloadObject getObject(long id) {
        return hashMap.get(id);
    }

}
