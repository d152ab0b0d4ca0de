/*
 * Robolectric tests of downloading through HomeActivity and its Service, fetching from a local
 * HTTP server made by Helper. setUp gives external storage fixed StatFs figures. tearDown releases
 * Helper.hold, pauses the activity and stops the server. Files are read from the public Downloads
 * directory and compared with the bytes the server sends. States are checked on the live
 * DownloadObject and on a fresh Database read, so a test can prove both the in-memory and the
 * stored outcome. The tests cover queueing, writing, pause, resume and delete, worker threads,
 * play and rename, the queue limit, persistence across restarts, and lost connectivity.
 */
package ctv.mediadownloader.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import ctv.mediadownloader.Helper;
import ctv.mediadownloader.R;
import ctv.mediadownloader.gui.home.HomeActivity;
import ctv.mediadownloader.gui.home.QueueFragment;
import ctv.mediadownloader.object.DownloadObject;
import ctv.mediadownloader.object.DownloadObjectState;
import ctv.mediadownloader.view.DownloadingView;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    HttpServer site;
    ActivityController<HomeActivity> controller;
    HomeActivity activity;

    @Before
    public void setUp() throws Exception {
        site = Helper.site();
        controller = Helper.start();
        activity = controller.get();
        // The arguments are 4 blocks in total, 2 free and 2 available. The app's free-space check
        // therefore sees a fixed small figure, which the third queue click in
        // waitingRowQueuesADownload runs into.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 4, 2, 2);
    }

    @After
    public void tearDown() {
        // Counting down Helper.hold lets anything still waiting on it continue before the activity
        // is paused and the server closed.
        Helper.hold.countDown();
        controller.pause();
        site.stop(0);
    }

    DownloadObject item(String path) {
        // The file name is the last path segment, e.g. "/slow/song.mp3" gives "song.mp3".
        return new DownloadObject(Helper.url(site, path), new File(path).getName());
    }

    DownloadObject downloaded(String path) throws Exception {
        DownloadObject object = item(path);
        activity.download(object);
        // Polls until the transfer reports DOWNLOADED.
        Helper.waitFor(() -> object.getState() == DownloadObjectState.DOWNLOADED);
        return object;
    }

    static File file(String name) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name);
    }

    byte[] served(String path) throws Exception {
        // Fetches the same path straight from the server, to compare byte for byte with the saved
        // file.
        return IOUtils.toByteArray(new URL(Helper.url(site, path)));
    }

    DownloadObjectState stored(long id) {
        // Reads a fresh Database and returns the stored state for that id, or null when no row has
        // it; null is how tests prove a delete.
        for (DownloadObject object : new Database(activity).getObjects())
            if (object.getId() == id) return object.getState();
        return null;
    }

    static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** The descriptors that this process holds open on the file. */
    static int openFiles(File file) throws Exception {
        int n = 0;
        // Counts the entries of /proc/self/fd that resolve to the file, which makes this
        // Linux-only; 0 means every stream on it was closed.
        for (File fd : new File("/proc/self/fd").listFiles())
            if (fd.getCanonicalFile().equals(file.getCanonicalFile())) n++;
        return n;
    }

    /** The threads that run a Downloader's transfers. */
    static Set<Thread> workers() {
        // Picks threads with any stack frame in a class nested in Downloader (name starting with
        // "Downloader$").
        return Thread.getAllStackTraces().entrySet().stream().filter(thread -> Arrays.stream(thread.getValue())
                .anyMatch(frame -> frame.getClassName().startsWith(Downloader.class.getName() + "$")))
                .map(Map.Entry::getKey).collect(Collectors.toSet());
    }

    View screen() {
        // Idles first so a fragment just set by setFragment is attached before the first child of
        // content_frame is taken.
        Helper.idle();
        return ((ViewGroup) activity.findViewById(R.id.content_frame)).getChildAt(0);
    }

    static View row(ListView list, int position) {
        // Asks the adapter for a new row with no view to reuse, so clicks go through the listeners
        // the adapter binds.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void waitingRowQueuesADownload() throws Exception {
        QueueFragment.add(item("/song.mp3"));
        // The queue keeps the duplicate song row.
        QueueFragment.add(item("/song.mp3"));
        QueueFragment.add(item("/big.mp4"));
        activity.setFragment(HomeActivity.KEY_FRAGMENTQUEUE);
        screen();
        ListView list = (ListView) activity.findViewById(R.id.listView);
        assertEquals("0,002 MB", ((TextView) row(list, 0).findViewById(R.id.size)).getText().toString());
        // The first click hands the row to the service as object 0. The row is stored, an
        // ADDDOWNLOAD broadcast carries id 0, a toast appears, and the list shrinks from 3 rows to
        // 2.
        row(list, 0).findViewById(R.id.download).performClick();
        Service service = activity.getService();
        DownloadObject first = service.getObject(0);
        assertEquals("song.mp3", first.getFileName());
        assertNotNull(stored(0));
        Intent added = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(intent -> intent.getIntExtra(IntentKey.EVENT, -1) == IntentKey.ADDDOWNLOAD).findFirst().get();
        assertEquals(0, added.getLongExtra(IntentKey.ID, -1));
        assertEquals("Đã thêm vào danh sách", ShadowToast.getTextOfLatestToast());
        assertEquals(2, list.getAdapter().getCount());

        // The duplicate gets a numbered name like song1.mp3 instead of overwriting song.mp3, and
        // both files match the served bytes.
        row(list, 0).findViewById(R.id.download).performClick();
        DownloadObject second = service.getObject(1);
        assertTrue(second.getFileName().matches("song\\d+\\.mp3"));
        Helper.waitFor(() -> second.getState() == DownloadObjectState.DOWNLOADED && first.getState() == DownloadObjectState.DOWNLOADED);
        // The Database lists the later download first.
        assertEquals(second.getFileName(), new Database(activity).getObjects().get(0).getFileName());
        assertArrayEquals(served("/song.mp3"), Files.readAllBytes(file(second.getFileName()).toPath()));
        assertArrayEquals(served("/song.mp3"), Files.readAllBytes(file("song.mp3").toPath()));

        // big.mp4 fails the free-space check: an alert appears, its row leaves the queue, and the
        // service still holds only the two songs.
        row(list, 0).findViewById(R.id.download).performClick();
        assertEquals("hết dung lượng bộ nhớ ", alert());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(2, service.data.getObjects().size());
    }

    @Test
    public void transferWritesTheFileAndReportsTheEnd() throws Exception {
        // The screen is opened before the transfer so its list is seen to update when the download
        // finishes.
        activity.setFragment(HomeActivity.KEY_LOCATIONFRAGMENT);
        ListView list = (ListView) screen();
        DownloadObject song = downloaded("/song.mp3");
        Helper.waitFor(() -> list.getAdapter().getCount() == 1);
        assertArrayEquals(served("/song.mp3"), Files.readAllBytes(file("song.mp3").toPath()));
        assertEquals(3000, song.getProgress());
        assertEquals(DownloadObjectState.DOWNLOADED, stored(song.getId()));
        assertEquals("File : song.mp3 đã tải xong", ShadowToast.getTextOfLatestToast());
        // Waits until the download has released every descriptor on the file.
        Helper.waitFor(() -> openFiles(file("song.mp3")) == 0);

        // A path the server cannot serve ends in an alert, not in a finished row.
        activity.download(item("/missing.mp3"));
        Helper.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Mất kết nối hoặc hết bộ nhớ", alert());
    }

    @Test
    public void downloadingRowPausesResumesAndDeletes() throws Exception {
        DownloadObject song = item("/slow/song.mp3");
        activity.download(song);
        activity.setFragment(HomeActivity.KEY_DOWNLOADINGFRAGMNET);
        DownloadingView row = (DownloadingView) ((LinearLayout) screen().findViewById(R.id.list)).getChildAt(0);
        Helper.waitFor(() -> row.getProgressBar().getProgress() == 5000);
        // Pausing swaps the control to the play icon and sets PAUSE; the next click sets
        // DOWNLOADING again with the pause icon.
        row.getControl().performClick();
        Helper.waitFor(() -> Helper.icon(row.getControl()) == R.drawable.play_icon);
        assertEquals(DownloadObjectState.PAUSE, song.getState());
        row.getControl().performClick();
        assertEquals(R.drawable.pause_icon, Helper.icon(row.getControl()));
        assertEquals(DownloadObjectState.DOWNLOADING, song.getState());
        // Delete removes the row, the partial file, the service entry and the stored row.
        row.findViewById(R.id.delete).performClick();
        assertEquals(0, ((LinearLayout) activity.findViewById(R.id.list)).getChildCount());
        assertFalse(file("song.mp3").exists());
        assertNull(activity.getService().getObject(song.getId()));
        assertNull(stored(song.getId()));
    }

    @Test
    public void downloadsStartedTogetherShareOneWorker() throws Exception {
        DownloadObject song = item("/slow/song.mp3"), tune = item("/tune.mp3");
        // Threads already running are recorded so that only workers started by this test are
        // counted afterwards.
        Set<Thread> before = workers();
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Crashes on any thread are collected instead of printed; the old handler is put back in
        // finally even if the wait times out.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            activity.getService().startDownload(song);
            activity.getService().startDownload(tune);
            Helper.waitFor(() -> song.getProgress() == 2000);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        Set<Thread> started = workers();
        started.removeAll(before);
        // Two downloads started back to back run on one new worker, and neither thread crashed.
        assertEquals(1, started.size());
        assertEquals(Arrays.asList(), crashes);
    }

    void rename(View row, String name) {
        row.findViewById(R.id.rename).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The rename dialog must be built on the activity itself as its base context.
        assertSame(activity, ((ContextWrapper) dialog.getContext()).getBaseContext());
        ((EditText) dialog.findViewById(R.id.editname)).setText(name);
        dialog.findViewById(R.id.ok).performClick();
        Helper.idle();
    }

    @Test
    public void downloadedRowPlaysRenamesAndDeletes() throws Exception {
        DownloadObject song = downloaded("/song.mp3"), tune = downloaded("/tune.mp3");
        activity.setFragment(HomeActivity.KEY_LOCATIONFRAGMENT);
        ListView list = (ListView) screen();
        // The list puts tune first, so row 1 is song.
        View row = row(list, 1);
        row.findViewById(R.id.play).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.fromFile(file("song.mp3")), play.getData());
        assertEquals("audio/mpeg", play.getType());

        // An empty name is tried, then the activity is recreated so the later renames go through
        // rows rebuilt from saved state.
        rename(row, "");
        activity = controller.recreate().get();
        list = (ListView) screen();
        row = row(list, 1);
        // Renaming to the current base name raises no alert.
        rename(row, "song");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The typed extension is dropped and the file's own is kept: "melody.wav" gives
        // melody.mp3, and the file on disk moves with it.
        rename(row, "melody.wav");
        assertEquals("melody.mp3", song.getFileName());
        assertEquals("melody.mp3", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertTrue(file("melody.mp3").exists());
        assertFalse(file("song.mp3").exists());
        // A name taken by tune.mp3 is refused: an alert appears, the name is unchanged, and
        // tune.mp3 keeps its content.
        rename(row, "tune");
        assertEquals("Không tìm thấy tệp tin hoặc tên bị trùng ", alert());
        assertEquals("melody.mp3", song.getFileName());
        assertArrayEquals(served("/tune.mp3"), Files.readAllBytes(file("tune.mp3").toPath()));

        file("melody.mp3").delete();
        // Play checks the disk, so a file removed behind the app's back gives an alert.
        row.findViewById(R.id.play).performClick();
        assertEquals("File không tồn tại ", alert());

        // Row 0 is tune; deleting it removes the row, the file and the stored row.
        row(list, 0).findViewById(R.id.delete).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertFalse(file("tune.mp3").exists());
        assertNull(stored(tune.getId()));
    }

    @Test
    public void waitingScreenKeepsTheLatest20() {
        // 21 items with ids 0 to 20.
        for (int i = 0; i <= 20; i++)
            QueueFragment.add(new DownloadObject(i, "http://x/" + i + ".mp3", i + ".mp3", DownloadObjectState.PENDING, 1));
        activity.setFragment(HomeActivity.KEY_FRAGMENTQUEUE);
        ListView list = (ListView) screen().findViewById(R.id.listView);
        // Only the latest 20 stay, so 0.mp3 is dropped and 1.mp3 leads.
        assertEquals(20, list.getAdapter().getCount());
        assertEquals("1.mp3", ((DownloadObject) list.getAdapter().getItem(0)).getFileName());
        assertEquals("20.mp3", ((DownloadObject) list.getAdapter().getItem(19)).getFileName());
    }

    @Test
    public void downloadsOutliveARestart() throws Exception {
        downloaded("/song.mp3");
        // Leaves one finished and one failed download behind before a second activity starts.
        activity.download(item("/missing.mp3"));
        Helper.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        HomeActivity again = Helper.start().get();
        assertEquals("song.mp3", again.getDownloaded().getFirst().getFileName());
        assertEquals(DownloadObjectState.DOWNLOADED, again.getDownloaded().getFirst().getState());
        // The failed download comes back as PENDING with its id 1.
        assertEquals(1, again.getNotDownloadComplete().getFirst().getId());
        assertEquals(DownloadObjectState.PENDING, again.getNotDownloadComplete().getFirst().getState());
        DownloadObject tune = item("/tune.mp3");
        again.download(tune);
        // New ids continue after the stored ones: 0 and 1 exist, so tune gets 2.
        assertEquals(2, tune.getId());
    }

    @Test
    public void lostConnectionStopsTransfersUntilStartedAgain() throws Exception {
        DownloadObject song = item("/slow/song.mp3");
        activity.download(song);
        Helper.waitFor(() -> song.getProgress() == 2000);
        // A connectivity broadcast without a network stops the transfer, returns it to PENDING and
        // shows an alert.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        Helper.idle();
        assertEquals(DownloadObjectState.PENDING, song.getState());
        assertEquals("Mất kết nối ", alert());
        // Once hold is released and the downloader queue drains, the song is still PENDING:
        // nothing restarts it on its own.
        Helper.hold.countDown();
        Helper.waitFor(() -> activity.getService().downloader.queue.isEmpty());
        assertEquals(DownloadObjectState.PENDING, song.getState());

        activity.setFragment(HomeActivity.KEY_DOWNLOADINGFRAGMNET);
        DownloadingView row = (DownloadingView) ((LinearLayout) screen().findViewById(R.id.list)).getChildAt(0);
        // The row offers play for the stopped download; clicking it resumes, and the finished file
        // matches the served bytes.
        assertEquals(R.drawable.play_icon, Helper.icon(row.getControl()));
        row.getControl().performClick();
        Helper.waitFor(() -> song.getState() == DownloadObjectState.DOWNLOADED);
        assertArrayEquals(served("/slow/song.mp3"), Files.readAllBytes(file("song.mp3").toPath()));
    }
}
