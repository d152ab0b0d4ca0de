package ctv.mediadownloader.gui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.ListView;
import android.widget.TextView;

import ctv.mediadownloader.Helper;
import ctv.mediadownloader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startShowsTitleDrawerAndSites() throws Exception {
        HomeActivity activity = Helper.start().get();
        assertEquals("Media Downloader", ((TextView) activity.getMActionBar().findViewById(R.id.title)).getText().toString());
        assertEquals(5, ((ListView) activity.findViewById(R.id.left_drawer)).getAdapter().getCount());
        ListView sites = (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
        assertEquals(activity.urls.length, sites.getAdapter().getCount());
        assertEquals("http://chiasenhac.com/", sites.getAdapter().getItem(0));
        assertNotNull(activity.getService());
    }
}
