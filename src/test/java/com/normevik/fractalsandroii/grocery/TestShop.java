package com.normevik.fractalsandroii.grocery;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import com.normevik.fractalsandroii.grocery.support.JSONParser;
import com.normevik.fractalsandroii.grocery.support.SessionManager;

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
        return server;
    }

    /** Runs the main looper until the AsyncTasks are done and nothing is left to run, 20 s at most. */
    public static void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 20000;
        int quiet = 0;
        while (quiet < 3 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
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

    /** Signs a new user up at the stand-in for this phone and logs it in as the app keeps it; returns its id. */
    public static String logIn(Context context, String phone) throws Exception {
        JSONParser http = new JSONParser(context);
        String id = http.getJSONObject("http://shop.example/api/otpsignup?phone=" + phone, null).getString("user_id");
        http.getJSONObject("http://shop.example/api/otpsignupstep2?user_id=" + id + "&name=Asha&email_id=asha@mail.example", null);
        SessionManager session = new SessionManager(context);
        session.saveData(id);
        session.saveData("Asha", "asha@mail.example", phone);
        session.SetLogin(true);
        return id;
    }
}
