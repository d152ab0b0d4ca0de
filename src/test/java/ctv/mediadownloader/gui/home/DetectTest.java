/*
 * Tests that the web screen finds media links on a loaded page, shows their count, and lists them
 * in the download popup. Each test starts the app against a fresh local site. The crawl runs in
 * the background, so the tests poll until getCrawed is set. The slow page is sent in two halves,
 * and the second half waits for Helper.hold to be counted down. This lets a test catch the popup
 * while its loading header is still showing.
 */
package ctv.mediadownloader.gui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import ctv.mediadownloader.Helper;
import ctv.mediadownloader.R;
import ctv.mediadownloader.object.DownloadObject;
import ctv.mediadownloader.object.MediaType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DetectTest {
    HttpServer site;
    HomeActivity activity;

    @Before
    public void setUp() throws Exception {
        site = Helper.site();
        activity = Helper.start().get();
    }

    @After
    public void tearDown() {
        // Any slow response still waiting on hold is released before the site stops.
        Helper.hold.countDown();
        site.stop(0);
    }

    void open(String path) throws Exception {
        activity.loadWeb(Helper.url(site, path));
        Helper.idle();
    }

    void finished(String path) throws Exception {
        WebView web = (WebView) activity.findViewById(R.id.webview);
        // onPageFinished is called on the web client directly, as a finished load would call it,
        // and the test then waits for the crawl.
        shadowOf(web).getWebViewClient().onPageFinished(web, Helper.url(site, path));
        Helper.waitFor(() -> activity.getCrawed() != null);
    }

    TextView count() {
        return (TextView) activity.findViewById(R.id.count);
    }

    Dialog popup() {
        activity.findViewById(R.id.download).performClick();
        Helper.idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void finishedPageIsCrawledForItsMediaLinks() throws Exception {
        open("/empty.html");
        // The empty page's crawl is awaited before the real page is reported finished.
        Helper.waitFor(() -> activity.getCrawed() != null);
        finished("/page.html");
        assertEquals(Helper.url(site, "/page.html"), activity.getUrl());
        // The count is 2, for song.mp3 and video.mp4: the second video link is the same url, and
        // other.html has no media type.
        assertEquals("2", count().getText().toString());
        assertEquals(View.VISIBLE, count().getVisibility());
        DownloadObject song = activity.getCrawed().get(0), video = activity.getCrawed().get(1);
        // Crawl order is not fixed, so the pair is swapped when the first item is not music.
        if (song.getType() != MediaType.Music) { song = video; video = activity.getCrawed().get(0); }
        assertEquals("song.mp3", song.getFileName());
        assertEquals(Helper.url(site, "/song.mp3"), song.getLink());
        // 3000 is the size Helper.site serves for song.mp3.
        assertEquals(3000, song.getLength());
        // film.mp4 declares a 3 GiB length, 3221225472 bytes, which is above the int maximum of
        // 2147483647, so the length must come back intact as a long.
        assertEquals(3L << 30, new DownloadObject(Helper.url(site, "/film.mp4"), "film.mp4").getLength());
        assertEquals("video.mp4", video.getFileName());
        assertEquals(MediaType.Video, video.getType());
        // The crawl result must also be what the queue holds.
        assertEquals(activity.getCrawed(), QueueFragment.objects);
    }

    @Test
    public void popupShowsSpinnerThenRowsAndResetsOnDismiss() throws Exception {
        open("/slow/page.html");
        activity.findViewById(R.id.download).performClick();
        // the spinner turns until the list arrives, so the looper runs a task at a time meanwhile
        for (int i = 0; i < 1000 && (ShadowDialog.getLatestDialog() == null
                || ShadowDialog.getLatestDialog().findViewById(R.id.header) == null); i++)
            shadowOf(Looper.getMainLooper()).runOneTask();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View header = dialog.findViewById(R.id.header);
        assertEquals(View.VISIBLE, header.getVisibility());
        // The spinner is an animation set on the header's image.
        assertNotNull(header.findViewById(R.id.image).getAnimation());
        // Releasing hold lets the slow page finish, so the list can arrive and the header can
        // hide.
        Helper.hold.countDown();
        Helper.waitFor(() -> header.getVisibility() == View.GONE);
        ListView list = (ListView) dialog.findViewById(R.id.listview);
        // The popup lists the same two items that the count shows.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        DownloadObject item = activity.getCrawed().get(0);
        assertEquals(item.getFileName(), ((TextView) row.findViewById(R.id.name)).getText().toString());
        // Each row's icon follows the item's type: mp3_icon for music and movie_icon otherwise.
        assertEquals(item.getType() == MediaType.Music ? R.drawable.mp3_icon : R.drawable.movie_icon,
                Helper.icon((ImageView) row.findViewById(R.id.icon)));
        // Dismissing the popup must set the download icon to the asserted drawable and hide the
        // count.
        dialog.dismiss();
        Helper.idle();
        assertEquals(R.drawable.text_downloadmanager_pressed,
                Helper.icon((ImageView) activity.findViewById(R.id.download)));
        assertEquals(View.GONE, count().getVisibility());
    }

    @Test
    public void popupWithoutMediaShowsNoItems() throws Exception {
        open("/empty.html");
        Helper.waitFor(() -> activity.getCrawed() != null);
        Dialog dialog = popup();
        // With no media found, the popup has no list and shows a text message in its content frame
        // instead.
        assertNull(dialog.findViewById(R.id.listview));
        ViewGroup content = (ViewGroup) dialog.findViewById(R.id.content_frame);
        assertEquals("Không tìm thấy tệp nào", ((TextView) content.getChildAt(0)).getText().toString());
        assertTrue(activity.getCrawed().isEmpty());
    }
}
