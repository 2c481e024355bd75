package com.bradario.ifmservice;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.bradario.ifmservice.libraries.Constants;
import com.bradario.ifmservice.libraries.ServiceHandler;

import com.sun.net.httpserver.HttpServer;

import ifmserver.ReplacementServer;

/** Starts the replacement server for each test and points the app (and image fetches) at it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public abstract class AppTestBase {

    protected ReplacementServer server;

    @Before
    public void startServer() throws Exception {
        server = ReplacementServer.start(0);
        pointAt(server);
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty(ServiceHandler.SERVER_SETTING);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    static void pointAt(ReplacementServer server) {
        System.setProperty(ServiceHandler.SERVER_SETTING, server.base());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", server.base().replaceAll(".*:", ""));
    }

    private HttpServer recorder;
    /** The calls the app made after record(), each as "path?decoded form". */
    protected final List<String> sent = new CopyOnWriteArrayList<>();

    /** Puts a recorder between the app and the server, for the values the server does not keep. */
    protected void record() throws IOException {
        recorder = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        recorder.createContext("/", ex -> {
            byte[] body = ex.getRequestBody().readAllBytes();
            sent.add(ex.getRequestURI().getPath() + "?" + URLDecoder.decode(new String(body, StandardCharsets.UTF_8), StandardCharsets.UTF_8));
            HttpURLConnection c = (HttpURLConnection) new URL(server.base() + ex.getRequestURI()).openConnection(Proxy.NO_PROXY);
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", ex.getRequestHeaders().getFirst("Content-Type"));
            c.getOutputStream().write(body);
            byte[] answer = c.getInputStream().readAllBytes();
            ex.sendResponseHeaders(200, answer.length);
            ex.getResponseBody().write(answer);
            ex.close();
        });
        recorder.start();
        System.setProperty(ServiceHandler.SERVER_SETTING, "http://127.0.0.1:" + recorder.getAddress().getPort());
    }

    @After
    public void stopRecorder() {
        if (recorder != null) recorder.stop(0);
    }

    protected Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Stores a signed-in user as the app's own login does. */
    protected void signIn(int userid, String isYkMember) {
        context().getSharedPreferences(Constants.PREF_NAME, 0).edit()
                .putInt("userid", userid).putString("is_ykmember", isYkMember).commit();
        Constants.userid = String.valueOf(userid);
        Constants.is_ykmember = isYkMember;
    }

    /** Runs the main looper (and so the server calls' results) until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        ShadowLooper.idleMainLooper();
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /** The activity that the given one started last. */
    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Every text shown under a view, in order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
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
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    protected static String shown(Activity activity) {
        return String.join(" | ", texts(activity.getWindow().getDecorView()));
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
