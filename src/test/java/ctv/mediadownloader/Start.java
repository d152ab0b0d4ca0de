/*
 * Launches the app the way a fresh process would. It resolves the manifest's launcher activity by
 * class name, binds the Service first, builds the activity through setup, then prints the title,
 * the drawer's icon count and the home site list. It asserts nothing, so its printed output is the
 * check.
 */
package ctv.mediadownloader;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app: the manifest's launcher activity, with the Service bound, and prints its home screen. */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Statics are cleared and the Service is bound before the activity exists, as on a cold
        // start.
        Helper.newProcess();
        Helper.bindService();
        // The activity is built with the launch intent, so it receives the same intent the
        // launcher sends.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        Helper.idle();
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        // The home screen is taken as the content frame's first child, the ListView that
        // HomeFragment builds.
        ListView home = (ListView) ((ViewGroup) activity.findViewById(R.id.content_frame)).getChildAt(0);
        System.out.println("== " + activity.getClass().getName() + " started");
        System.out.println("title:  " + ((TextView) activity.findViewById(R.id.title)).getText());
        System.out.println("drawer: " + drawer.getAdapter().getCount() + " icons");
        for (int i = 0; i < home.getAdapter().getCount(); i++)
            System.out.println("site:   " + home.getAdapter().getItem(i));
    }
}
