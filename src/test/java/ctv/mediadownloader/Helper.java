package ctv.mediadownloader;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.Looper;
import android.widget.ImageView;

import archer.adfplay.utils.SettingManager;
import archer.adfplay.utils.StaticCacheData;

import com.sun.net.httpserver.HttpServer;

import ctv.mediadownloader.gui.RenameDialog;
import ctv.mediadownloader.gui.home.HomeActivity;
import ctv.mediadownloader.gui.home.QueueFragment;
import ctv.mediadownloader.service.Service;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Serves files from 127.0.0.1, binds the Service as Android does and waits for background work. */
public class Helper {

    /** Until a test counts it down, files under /slow/ stop after their first half. */
    public static CountDownLatch hold = new CountDownLatch(1);

    /** Serves each path's bytes; any other path answers 404. */
    public static HttpServer serve(Map<String, byte[]> files) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = files.get(path);
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                int half = path.startsWith("/slow/") ? body.length / 2 : body.length;
                exchange.getResponseBody().write(body, 0, half);
                exchange.getResponseBody().flush();
                try {
                    if (half < body.length && hold.await(20, TimeUnit.SECONDS))
                        exchange.getResponseBody().write(body, half, body.length - half);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
            }
            exchange.close();
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    /**
     * A music site: pages that link media files (song.mp3 relative, video.mp4 absolute and twice),
     * a page without media, the files, a film's headers and slow copies of a page and a song.
     */
    public static HttpServer site() throws IOException {
        Map<String, byte[]> files = new HashMap<>();
        HttpServer server = serve(files);
        byte[] page = ("<a href=\"song.mp3\">a</a> <a href=\"" + url(server, "/video.mp4") + "\">b</a>"
                + " <a href = '" + url(server, "/video.mp4") + "'>c</a> <a href=\"other.html\">d</a>").getBytes();
        files.put("/page.html", page);
        files.put("/slow/page.html", page);
        files.put("/empty.html", "<a href=\"other.html\">d</a>".getBytes());
        // a film whose length is given as 3 GiB; its body is never sent
        server.createContext("/film.mp4", exchange -> { exchange.sendResponseHeaders(200, 3L << 30); exchange.close(); });
        String[] media = {"/song.mp3", "/slow/song.mp3", "/tune.mp3", "/video.mp4", "/big.mp4"};
        int[] sizes = {3000, 4000, 2000, 5000, 10000};
        for (int i = 0; i < media.length; i++) {
            byte[] data = new byte[sizes[i]];
            new Random(i).nextBytes(data);
            files.put(media[i], data);
        }
        return server;
    }

    public static String url(HttpServer server, String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Sets a static field of the app. */
    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Creates the Service that the next bindService reaches, as Android creates it on the first
     * bind of a new process, and answers its binder.
     */
    public static IBinder bindService() throws Exception {
        Service service = Robolectric.buildService(Service.class).create().get();
        IBinder binder = service.onBind(new Intent());
        ComponentName name = new ComponentName(RuntimeEnvironment.getApplication(), Service.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(name, binder);
        setStatic(Service.class, "binder", null);
        return binder;
    }

    /** Clears the static state that a new process starts without. */
    public static void newProcess() throws Exception {
        setStatic(SettingManager.class, "appConfig", null);
        setStatic(RenameDialog.class, "dialog", null);
        StaticCacheData.cacheImageFromURL.clear();
        QueueFragment.objects.clear();
        hold = new CountDownLatch(1);
    }

    /** Starts the launcher activity in a new process: the Service is bound once it is created. */
    public static ActivityController<HomeActivity> start() throws Exception {
        newProcess();
        IBinder binder = bindService();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        idle();
        setStatic(Service.class, "binder", binder);
        return controller;
    }

    /** The drawable resource that an ImageView shows. */
    public static int icon(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the AsyncTasks started so far and runs what they post to the main looper. */
    public static void drainAsyncTasks() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await(10, TimeUnit.SECONDS);
        idle();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(20);
            idle();
        }
        if (!condition.call()) throw new AssertionError("timed out");
    }
}
