package ctv.mediadownloader;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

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
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Serves files from 127.0.0.1, binds the Service as Android does and waits for background work. */
public class Helper {

    /** Serves each path's bytes; any other path answers 404. */
    public static HttpServer serve(Map<String, byte[]> files) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = files.get(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    public static String url(HttpServer server, String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Sets a static field, as a new process would find it. */
    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Creates the Service that the next bindService reaches, as Android creates it on the first
     * bind of a new process.
     */
    public static Service bindService() throws Exception {
        Service service = Robolectric.buildService(Service.class).create().get();
        ComponentName name = new ComponentName(RuntimeEnvironment.getApplication(), Service.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(name,
                service.onBind(new Intent()));
        setStatic(Service.class, "binder", null);
        return service;
    }

    /** Clears the static state that a new process starts without. */
    public static void newProcess() throws Exception {
        setStatic(SettingManager.class, "appConfig", null);
        setStatic(RenameDialog.class, "dialog", null);
        StaticCacheData.cacheImageFromURL.clear();
        QueueFragment.objects.clear();
    }

    /** Starts the launcher activity with a new Service behind it. */
    public static ActivityController<HomeActivity> start() throws Exception {
        newProcess();
        bindService();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        idle();
        return controller;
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
