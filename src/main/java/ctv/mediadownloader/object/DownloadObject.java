/*
 * Represents one downloadable media file: its link, its file name under the public Downloads
 * directory, a media type worked out from the name, its expected byte length, its state and its
 * progress. Every constructor and setLink seeds progress with the size of any file already at that
 * location, and 0 otherwise. The link-only constructor and setLink read Content-Length over HTTP,
 * so they do network I/O on the calling thread.
 */
package ctv.mediadownloader.object;

import android.os.Environment;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadObject {
    /**
     * Byte length from Content-Length, or -1 when it could not be read.
     */
    private long id;
    private long progress;
    private long length;
    private MediaType type;
    private DownloadObjectState state;
    private String fileName;
    private String link;

    /**
     * Rebuilds a record from the given id, state and length with no network access; only progress
     * is read from disk.
     */
    public DownloadObject(long id, String link, String fileName, DownloadObjectState state, long length) {
        this.progress = 0;
        this.id = id;
        this.length = length;
        this.state = state;
        this.fileName = fileName;
        this.link = link;
        type = getType(fileName);
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + "/" + fileName;
        File file = new File(path);
        if (file.exists()) {
            this.progress = file.length();
        }
    }

    public DownloadObject(String link, String fileName) {
        progress = 0;
        // Spaces are encoded as %20 before the link is stored or used; the log prints the raw
        // link.
        this.link = link.replaceAll(" ", "%20");
        Log.d("DownloadObject", link);
        this.fileName = fileName;
        this.state = DownloadObjectState.PENDING;
        this.type = getType(this.fileName);
        this.length = getLength(this.link);
        File file = new File(getLocation());
        if (file.exists()) {
            this.progress = file.length();
        } else {
            this.progress = 0;
        }
    }

    public String getLocation() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + fileName;
    }

    /**
     * Connects and parses Content-Length; a missing header makes parseLong fail with
     * NumberFormatException, which, like an IOException, leaves -1.
     */
    private long getLength(String url) {
        long l = -1;
        try {
            HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
            urlConnection.connect();
            l = Long.parseLong(urlConnection.getHeaderField("Content-Length"));
            urlConnection.disconnect();
        } catch (IOException | NumberFormatException e) {
            e.printStackTrace();
        }
        return l;
    }

    /**
     * Matches extensions anywhere in the name, so "a.mp3.txt" is Music; names matching no
     * extension give null.
     */
    public static MediaType getType(String name) {
        if (name.contains(".mp3")) return MediaType.Music;
        else if (name.contains(".mp4") || name.contains(".3gp") || name.contains(".avi")
                || name.contains(".mkv") || name.contains(".bin"))
            return MediaType.Video;
        else return null;
    }

    public MediaType getType() {
        return type;
    }

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public long getLength() {
        return length;
    }

    public DownloadObjectState getState() {
        return state;
    }

    public void setState(DownloadObjectState state) {
        this.state = state;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public String getLink() {
        return link;
    }

    /**
     * Re-derives every field from the new link: spaces are encoded, state resets to PENDING, the
     * name is guessed from the raw link, and type, length and progress are recomputed.
     */
    public void setLink(String link) {
        this.link = link.replace(" ", "%20");
        this.state = DownloadObjectState.PENDING;
        String extension = MimeTypeMap.getFileExtensionFromUrl(link);
        this.fileName = URLUtil.guessFileName(link, null, extension);
        this.type = getType(fileName);
        this.length = getLength(this.link);
        File file = new File(getLocation());
        if (file.exists()) {
            this.progress = file.length();
        } else {
            this.progress = 0;
        }
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * Changes only the name; type, progress and length keep the values derived from the old name.
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
