/*
 * Represents one HTTP transfer that copies a record's link into its file location. It starts
 * Pending. open connects, makes sure the Downloads directory and the target file exist, resets
 * progress and switches to Downloading. Each download call then copies one chunk and adds it to
 * the progress, and close releases the streams and the connection. pause, resume and stop only set
 * the state, which the Downloader loop reads.
 */
package ctv.mediadownloader.service;

import android.os.Environment;
import android.util.Log;

import ctv.mediadownloader.object.DownloadObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloaderObject {
    private DownloadObject source;
    private DownloaderState state;
    private HttpURLConnection connection;
    private InputStream inputStream;
    private FileOutputStream fileOutputStream;

    public DownloaderObject(DownloadObject source) {
        this.state = DownloaderState.Pending;
        this.source = source;
    }

    public DownloaderState getState() {
        return state;
    }

    public void pause() {
        state = DownloaderState.Pause;
    }

    public void resume() {
        state = DownloaderState.Downloading;
    }

    public void stop() {
        state = DownloaderState.Remove;
    }

    public boolean open() {
        // The state becomes Downloading before the connection is tried, so a failed open still
        // leaves it Downloading. The caller removes the transfer when open returns false.
        state = DownloaderState.Downloading;
        connection = null;
        try {
            connection = (HttpURLConnection) new URL(source.getLink()).openConnection();
            connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.3; WOW64; rv:32.0) Gecko/20100101 Firefox/32.0");
            connection.connect();
            File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            if (!root.exists()) {
                root.mkdir();
            }
            String sfile = source.getLocation();
            File file = new File(sfile);
            if (!file.exists()) {
                file.createNewFile();
            }
            inputStream = connection.getInputStream();
            source.setProgress(0);
            // FileOutputStream truncates an existing file, so each open writes from byte 0, which
            // matches the progress reset to 0.
            fileOutputStream = new FileOutputStream(file);
            return true;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    // Returns the bytes read, -1 at end of stream, or -2 on a read/write error.
    public int download() {
        // Stays -2 if read throws, so every I/O failure reports as an error.
        int count = -2;
        try {
            byte[] buffer = new byte[1024];
            count = inputStream.read(buffer);
            // With a 1024-byte buffer, read returns at least 1 or -1 at end of stream. Only a
            // positive count is written and added to the progress.
            if (count > 0) {
                fileOutputStream.write(buffer, 0, count);
                source.setProgress(source.getProgress() + count);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("loi",String.valueOf(e.getClass()));
            count = -2;
        }
        return count;
    }

    public void close() {
        disConnect();
    }

    /**
     * All three closes share one try block, so an IOException from an earlier close skips the
     * later ones.
     */
    private void disConnect() {
        try {
            if (fileOutputStream != null)
                fileOutputStream.close();
            if (inputStream != null)
                inputStream.close();
            if (connection != null)
                connection.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public DownloadObject getSource() {
        return source;
    }
}
