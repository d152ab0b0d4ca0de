/*
 * Robolectric tests that drive HomeActivity through its own views. Each test gets a local HTTP
 * server and an activity controller from Helper, and the server is stopped afterwards. The checks
 * read three things: the title text in the custom action bar, the fragment held in content_frame,
 * and the shadow of the web view, which records loaded URLs, reloads and history moves. Together
 * the tests cover startup, opening a site, drawer navigation, browser controls with the back key,
 * and recreation.
 */
package ctv.mediadownloader.gui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import ctv.mediadownloader.Helper;
import ctv.mediadownloader.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * Set again before every test in setUp; site is stopped in tearDown so the next test can serve
     * again.
     */
    HttpServer site;
    ActivityController<HomeActivity> controller;
    HomeActivity activity;

    @Before
    public void setUp() throws Exception {
        site = Helper.site();
        controller = Helper.start();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        // A delay of 0 closes the server at once, without waiting for open exchanges to finish.
        site.stop(0);
    }

    String title() {
        return ((TextView) activity.getMActionBar().findViewById(R.id.title)).getText().toString();
    }

    /**
     * Gives whichever fragment currently fills content_frame, or null while none is attached, so
     * callers cast or check its class.
     */
    Object screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    ShadowWebView web() {
        // The shadow records calls made on the real web view, such as the last loaded URL, reload,
        // goBack and goForward counts, and the clients it was given.
        return shadowOf((android.webkit.WebView) activity.findViewById(R.id.webview));
    }

    @Test
    public void startShowsTitleDrawerAndSites() throws Exception {
        assertEquals("Media Downloader", title());
        // Five drawer entries; drawerIconsOpenTheirScreens walks all of them.
        assertEquals(5, ((ListView) activity.findViewById(R.id.left_drawer)).getAdapter().getCount());
        ListView sites = (ListView) ((HomeFragment) screen()).getView();
        // The home list has one row per entry of activity.urls, in the same order.
        assertEquals(activity.urls.length, sites.getAdapter().getCount());
        assertEquals("http://chiasenhac.com/", sites.getAdapter().getItem(0));
        assertNotNull(activity.getService());
    }

    @Test
    public void homeSiteOpensTheWebScreen() {
        ListView sites = (ListView) ((HomeFragment) screen()).getView();
        // Clicks position 2 with no row view; the id argument simply repeats the position.
        sites.performItemClick(null, 2, 2);
        Helper.idle();
        assertTrue(screen() instanceof WebViewFragment);
        // The site's URL becomes both the title and the page loaded into the web view.
        assertEquals(activity.urls[2], title());
        assertEquals(activity.urls[2], web().getLastLoadedUrl());
    }

    @Test
    public void drawerIconsOpenTheirScreens() {
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        Class<?>[] screens = {WebViewFragment.class, LocationFragment.class, DownloadingFragment.class,
                QueueFragment.class, HomeFragment.class};
        String[] titles = {"https://youtube.com", "Đã tải", "Đang tải", "Chờ tải", "Media Downloader"};
        for (int i = 0; i < 5; i++) {
            // Positions run 1, 2, 3, 4, 0, so the loop ends on entry 0 and returns to
            // HomeFragment; screens and titles are indexed by i, not by position.
            int position = (i + 1) % 5;
            drawer.performItemClick(null, position, position);
            Helper.idle();
            assertEquals(screens[i], screen().getClass());
            assertEquals(titles[i], title());
        }
    }

    @Test
    public void browserControlsAndBackKey() throws Exception {
        String page = Helper.url(site, "/empty.html");
        activity.loadWeb(page);
        Helper.idle();
        // A full stop and restart, so the controls below are checked on an activity that has come
        // back to the foreground.
        controller.pause().stop().restart().start().resume();
        ShadowWebView web = web();
        ImageView control = (ImageView) activity.findViewById(R.id.control);
        ProgressBar progress = (ProgressBar) activity.findViewById(R.id.progressbar);
        // Calls the chrome client directly. At 40 the bar is visible and the control shows the
        // stop icon; at 100 the bar is gone and the control shows refresh.
        web.getWebChromeClient().onProgressChanged(null, 40);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(40, progress.getProgress());
        assertEquals(R.drawable.stopload, Helper.icon(control));
        web.getWebChromeClient().onProgressChanged(null, 100);
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(R.drawable.icon_refresh, Helper.icon(control));
        // From the refresh state a click reloads once and switches to stopload; clicking again
        // while loading switches to reload.
        control.performClick();
        assertEquals(1, web.getReloadInvocations());
        assertEquals(R.drawable.stopload, Helper.icon(control));
        control.performClick();
        assertEquals(R.drawable.reload, Helper.icon(control));

        // Two history entries give back and forward somewhere to go: the back button and the back
        // key make two goBack calls, and the forward button makes one.
        web.pushEntryToHistory(page);
        web.pushEntryToHistory(Helper.url(site, "/page.html"));
        activity.findViewById(R.id.back).performClick();
        activity.findViewById(R.id.forward).performClick();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals(2, web.getGoBackInvocations());
        assertEquals(1, web.getGoForwardInvocations());
        // Any key but back is not consumed and leaves the web screen in place.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertTrue(screen() instanceof WebViewFragment);
        // The history is back at its first entry, so this back key leaves the web screen for the
        // home list.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        Helper.idle();
        assertTrue(screen() instanceof HomeFragment);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        // A back key on the home list opens the exit dialog.
        assertEquals("thoát", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void recreationKeepsTheScreenAndUrl() throws Exception {
        String page = Helper.url(site, "/empty.html");
        activity.loadWeb(page);
        Helper.idle();
        // recreate yields a new activity instance; the field is reassigned so title(), screen()
        // and web() query it.
        activity = controller.recreate().get();
        Helper.idle();
        assertTrue(screen() instanceof WebViewFragment);
        assertEquals(page, title());
        assertEquals(page, web().getLastLoadedUrl());
    }
}
