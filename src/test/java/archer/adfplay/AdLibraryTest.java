/*
 * Robolectric tests of the ad library against a local ad server on port 8888. They cover config
 * and ad caching, update prompts, which network a banner shows, and the house banner and popup
 * with their view and click logs. Each test starts from cleared process statics and an empty
 * server log. The server runs for the whole class, and one test stops and restarts it. Helper
 * drives the main looper and the background tasks, so the assertions see finished network work.
 */
package archer.adfplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import adserver.AdServer;

import archer.adfplay.object.ConfigSetting;
import archer.adfplay.object.FrequentSetting;
import archer.adfplay.object.UpdateSetting;
import archer.adfplay.utils.SettingManager;
import archer.adfplay.utils.StaticCacheData;
import archer.adfplay.utils.StringUtils;
import archer.adfplay.view.AdCommonBannerView;
import archer.adfplay.view.AdCommonPopupView;
import archer.adfplay.view.PopupEventInterface;

import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.banner.Banner;
import com.sun.net.httpserver.HttpServer;

import ctv.mediadownloader.Helper;
import ctv.mediadownloader.gui.home.HomeActivity;
import ctv.mediadownloader.gui.home.QueueFragment;
import ctv.mediadownloader.object.DownloadObject;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class AdLibraryTest {
    /**
     * The server is started once for the class and shared by every test; a test that stops it must
     * start it again on the same port.
     */
    static HttpServer server;
    Activity activity;
    SettingManager manager;
    /**
     * This counts closeEvent calls; JUnit makes a new instance per test, so the count starts at
     * zero in each.
     */
    int closed;
    PopupEventInterface events = new PopupEventInterface() {
        public void loadAdFailEvent() { }
        public void closeEvent() { closed++; }
    };

    @BeforeClass
    public static void startServer() throws Exception {
        server = AdServer.start(8888);
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Before
    public void setUp() throws Exception {
        // Process statics such as the cached config and the image cache are reset first, so
        // nothing fetched by an earlier test leaks in.
        Helper.newProcess();
        // The log list is emptied so that waitForLog matches only entries written during this
        // test.
        AdServer.logs.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager = new SettingManager(activity, "test_app");
    }

    /** The server's config, fetched at once, with the networks' probabilities set. */
    ConfigSetting config(int admob, int startapp) {
        ConfigSetting config = manager.loadConfig().getConfig();
        // Probabilities of 100 and 0 make the network choice certain; the tests pass -1 for both
        // where they expect the house ads instead.
        config.setAdmob_android(admob);
        config.setStartapp_prob(startapp);
        return config;
    }

    void waitForLog(String typeAds, String typeLog) throws Exception {
        // Polls until some log line carries the ad type, the log type and this app's id, matched
        // as compact JSON text.
        Helper.waitFor(() -> AdServer.logs.stream().anyMatch(log -> log.contains("\"type_ads\":\"" + typeAds + "\"")
                && log.contains("\"type_log\":\"" + typeLog + "\"") && log.contains("\"appid\":\"" + SettingManager.appId + "\"")));
    }

    @Test
    public void initSettingCachesConfigAndAds() throws Exception {
        manager.initSetting();
        // initSetting's work runs in AsyncTasks, so those are drained before the cached values are
        // read.
        Helper.drainAsyncTasks();
        // 30, 11 and the image path are the values the local server's config and ads carry.
        assertEquals(30, (int) SettingManager.getAppConfig().getConfig().getRefresh_banner());
        assertEquals(11, (int) SettingManager.getBanner5play().getBannerid());
        assertTrue(SettingManager.getPopup5play().getImg_vertical().endsWith("/images/popup_vertical.png"));
    }

    @Test
    public void serverDownCachesNothing() throws Exception {
        // With the server down, every fetch fails: the cache stays empty and a direct load answers
        // null.
        server.stop(0);
        try {
            manager.initSetting();
            Helper.drainAsyncTasks();
            assertNull(SettingManager.getAppConfig());
            assertNull(SettingManager.getBanner5play());
            assertNull(SettingManager.load5playPopup());
            assertNull(manager.loadConfig());
        } finally {
            // Restarting in finally keeps the server up for later tests even when an assertion
            // here fails.
            server = AdServer.start(8888);
        }
    }

    /**
     * Puts on config an UpdateSetting parsed from JSON, with the given force flag and version and
     * a store page URL.
     */
    void update(ConfigSetting config, int force, String version) {
        config.setUpdate(StringUtils.gson.fromJson("{\"force_update\":" + force + ",\"version\":\"" + version
                + "\",\"message\":\"m\",\"URL\":\"https://play.google.com/store/apps/details?id=ctv.mediadownloader\"}",
                UpdateSetting.class));
    }

    @Test
    public void startAsksForAForcedNewerVersionAndOpensTheStore() throws Exception {
        ActivityController<HomeActivity> controller = Helper.start();
        // The forced update to version 2 is set before the activity goes through a restart, so the
        // check run on start finds it.
        update(new SettingManager(controller.get(), "test_app").loadConfig().getConfig(), 1, "2");
        controller.pause().stop().restart().start().resume();
        // The latest dialog must be the update prompt, identified by its title.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Cập nhật", shadowOf(dialog).getTitle().toString());
        // The positive button is clicked and the looper is run, so the store activity gets
        // started.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Helper.idle();
        // The expected uri keeps the id from the URL but uses the market: scheme.
        assertEquals("market://details?id=ctv.mediadownloader",
                shadowOf(controller.get()).getNextStartedActivity().getData().toString());
    }

    @Test
    public void noUpdateDialogUnlessForcedAndNewer() {
        ConfigSetting config = config(0, 0);
        // The three cases are forced with version 1, version 2 but not forced, and forced with a
        // non-numeric version; none of them may show a dialog.
        Object[][] cases = {{1, "1"}, {0, "2"}, {1, "x"}};
        for (Object[] c : cases) {
            update(config, (Integer) c[0], (String) c[1]);
            SettingManager.checkUpdate(activity);
        }
        // A null latest dialog means that none of the three checks showed one.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void bannerShowsTheNetworkThatTheConfigPicks() {
        AdCommonBannerView banner = new AdCommonBannerView(activity);
        // 100 for AdMob and 0 for StartApp picks AdMob, whose view is added as the banner's last
        // child with a listener set.
        config(100, 0);
        banner.show();
        AdView adView = (AdView) banner.getChildAt(banner.getChildCount() - 1);
        assertNotNull(adView.getAdListener());
        // With the odds reversed, the same banner shows the StartApp view and hides the house
        // banner.
        config(0, 100);
        banner.show();
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(View.VISIBLE, ((Banner) banner.findViewById(R.id.startAppBanner)).getVisibility());
        assertEquals(View.GONE, banner.findViewById(R.id.adFplayBannerView).getVisibility());
    }

    @Test
    public void queueScreenShows5playBannerAndLogsViewAndClick() throws Exception {
        HomeActivity home = Helper.start().get();
        // With -1 for both networks, the queue screen is expected to show the house banner and log
        // a view.
        config(-1, -1);
        home.setFragment(HomeActivity.KEY_FRAGMENTQUEUE);
        Helper.idle();
        waitForLog("banner", "view");
        ImageView image = (ImageView) home.findViewById(R.id.imageView);
        // 320 is the width expected of the served banner image, which must also be cached under
        // its url.
        assertEquals(320, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        assertTrue(StaticCacheData.cacheImageFromURL.containsKey(SettingManager.getBanner5play().getImg_banner()));
        // A tap must open the ad's url and log a click.
        image.performClick();
        assertEquals(SettingManager.getBanner5play().getUrl(), shadowOf(home).getNextStartedActivity().getDataString());
        waitForLog("banner", "click");
        home.setFragment(HomeActivity.KEY_HOMEFRAGMENT);
        Helper.idle();
    }

    @Test
    public void downloadClickShowsThe5playPopupAndLogsIt() throws Exception {
        HttpServer site = Helper.site();
        HomeActivity home = Helper.start().get();
        config(-1, -1);
        // The popup ad is loaded before the click that should show it.
        SettingManager.load5playPopup();
        // External storage is given stats of 4 blocks, with 2 free and 2 available, before the
        // download starts.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 4, 2, 2);
        // One song from the local site is queued, so the queue screen has a row to click.
        QueueFragment.add(new DownloadObject(Helper.url(site, "/song.mp3"), "song.mp3"));
        home.setFragment(HomeActivity.KEY_FRAGMENTQUEUE);
        Helper.idle();
        ListView list = (ListView) home.findViewById(R.id.listView);
        // The row is built straight from the adapter, and its download button is clicked.
        list.getAdapter().getView(0, null, list).findViewById(R.id.download).performClick();
        // The popup is shown asynchronously, so the test polls until a dialog with an image view
        // exists.
        Helper.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.image) != null);
        ImageView image = (ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.image);
        // 200 is the height expected of the popup image here; the landscape test checks a width of
        // 200 instead.
        assertEquals(200, ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight());
        waitForLog("popup", "view");
        // The close button must dismiss the dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_close).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        home.setFragment(HomeActivity.KEY_HOMEFRAGMENT);
        Helper.idle();
        site.stop(0);
    }

    @Test
    @Config(qualifiers = "land")
    public void fplayPopupInLandscapeClicksThroughAndCloses() throws Exception {
        config(-1, -1);
        AdCommonPopupView popup = new AdCommonPopupView(activity);
        popup.setEventPopup(events);
        // show answers true here, but the dialog itself appears later, hence the wait.
        assertTrue(popup.show());
        Helper.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ImageView image = (ImageView) dialog.findViewById(R.id.image);
        assertEquals(200, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        // A tap must open the ad's url, log a click, dismiss the dialog and report exactly one
        // close.
        image.performClick();
        assertEquals(SettingManager.getPopup5play().getUrl(), shadowOf(activity).getNextStartedActivity().getDataString());
        waitForLog("popup", "click");
        assertFalse(dialog.isShowing());
        assertEquals(1, closed);
    }

    @Test
    public void popupNeedsAConfigAndShowsEveryNthCall() {
        AdCommonPopupView popup = new AdCommonPopupView(activity);
        popup.setEventPopup(events);
        // No config has been loaded yet, so show answers false.
        assertFalse(popup.show());
        ConfigSetting config = config(0, 100);
        // The frequency of 3 is given as a string, as the popup field is typed.
        config.setFrequent_ads(StringUtils.gson.fromJson("{\"popup\":\"3\"}", FrequentSetting.class));
        // Seven counted calls with a frequency of 3 show the popup on the 3rd and 6th calls, so
        // two closes are expected.
        for (int i = 0; i < 7; i++) popup.showWithCheckCounting();
        assertEquals(2, closed);
        // A non-numeric frequency must show nothing, so the close count stays at 2.
        config.setFrequent_ads(StringUtils.gson.fromJson("{\"popup\":\"x\"}", FrequentSetting.class));
        for (int i = 0; i < 7; i++) popup.showWithCheckCounting();
        assertEquals(2, closed);
    }
}
