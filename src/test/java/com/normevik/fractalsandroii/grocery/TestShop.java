package com.normevik.fractalsandroii.grocery;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import com.normevik.fractalsandroii.grocery.support.JSONParser;
import com.normevik.fractalsandroii.grocery.support.SessionManager;

import org.robolectric.RuntimeEnvironment;

import shopserver.ShopServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: starts the shop server stand-in once per Robolectric sandbox, points the app's URLs
 * at it through the JVM's proxy setting, and lets the app's background work and main looper finish.
 */
public final class TestShop {

    public static ShopServer server;

    public static ShopServer start() {
        if (server == null) {
            server = ShopServer.start(0);
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        // https addresses (PayNowActivity's orders) reach the stand-in too; it tunnels none, so they fail here
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.port()));
        return server;
    }

    /** Points the app's requests at a closed port, so they fail; start() points them back. */
    public static void offline() throws Exception {
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
    }

    /** Runs the main looper until the AsyncTasks are done and nothing is left to run, 20 s at most. */
    public static void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 20000;
        int quiet = 0;
        while (quiet < 3 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty() || serialTaskPending();
            quiet = busy ? 0 : quiet + 1;
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the shown TextViews (buttons and fields included) of a screen, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Registers a user for this phone at the stand-in, through the app's JSONParser; returns its id. */
    public static String register(String phone) throws Exception {
        JSONParser parser = new JSONParser(RuntimeEnvironment.getApplication());
        String id = parser.getJSONObject("http://shop.example/api/otpsignup?phone=" + phone, List.of()).getString("user_id");
        parser.getJSONObject("http://shop.example/api/otpsignupstep2?user_id=" + id + "&name=Test&email_id=t@shop.in", List.of());
        return id;
    }

    /** Registers a user for this phone and logs it in the way LoginActivity keeps it (SessionManager). */
    public static String login(String phone) throws Exception {
        String id = register(phone);
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        session.saveData(id);
        session.saveData("Test", "t@shop.in", phone);
        session.SetLogin(true);
        return id;
    }

    /**
     * Whether AsyncTask's serial executor holds a task not yet finished. A task handed to an idle pool
     * thread shows in neither the pool's active count nor its queue until that thread wakes up.
     */
    private static boolean serialTaskPending() {
        try {
            Field active = AsyncTask.SERIAL_EXECUTOR.getClass().getDeclaredField("mActive");
            active.setAccessible(true);
            synchronized (AsyncTask.SERIAL_EXECUTOR) {
                return active.get(AsyncTask.SERIAL_EXECUTOR) != null;
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
