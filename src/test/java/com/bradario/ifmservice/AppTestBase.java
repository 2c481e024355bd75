package com.bradario.ifmservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowViewGroup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.bradario.ifmservice.libraries.Constants;
import com.bradario.ifmservice.libraries.ServiceHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.sun.net.httpserver.HttpServer;

import ifmserver.ReplacementServer;
import ifmserver.Store;

/** Starts the replacement server for each test, points the app (and image fetches) at it, and holds the shared steps. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp", shadows = {AppTestBase.RealTabHost.class, AppTestBase.RealTabSpec.class})
public abstract class AppTestBase {

    /** Robolectric's own TabHost stand-in fakes the tabs and finds no TabWidget for a fragment; run the real one. */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    /** What the billing stand-in answers on the return from any payment page. */
    protected static final String UNPAID = "Payment not received. Online payment is not available in this service.";

    protected ReplacementServer server;
    /** The id of the user customer() added. */
    protected String user;

    @Before
    public void startServer() throws Exception {
        server = ReplacementServer.start(0);
        pointAt(server);
        Constants.generalproid = ""; // as at app start: defects picked by an earlier test are skipped by the defect screens
    }

    @After
    public void stopServer() {
        if (ImageLoader.getInstance().isInited()) ImageLoader.getInstance().stop(); // an image arriving late is shown on no later test's screen
        server.stop();
        System.clearProperty(ServiceHandler.SERVER_SETTING);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    static void pointAt(ReplacementServer server) {
        System.setProperty(ServiceHandler.SERVER_SETTING, server.base());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", server.base().replaceAll(".*:", ""));
        try { // the images' https addresses reach the server as plain http through that proxy; set once per JVM
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    return new URL("http", u.getHost(), u.getPort(), u.getFile()).openConnection();
                }
            });
        } catch (Error alreadySet) {
        }
    }

    /** Points the app at a port where no server answers, as when the network is gone. */
    protected static void noServer() {
        System.setProperty(ServiceHandler.SERVER_SETTING, "http://127.0.0.1:1");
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

    /** The last call to WebService/path that went through the recorder, or "". */
    protected String sentTo(String path) {
        return sent.stream().filter(r -> r.startsWith("/WebService/" + path + "?")).reduce((a, b) -> b).orElse("");
    }

    @After
    public void stopRecorder() {
        if (recorder != null) recorder.stop(0);
    }

    // ---- the server: set-up through the user's own calls; back-office steps only through Store ----

    protected Store store() {
        return server.store();
    }

    protected static List<NameValuePair> form(String... kv) {
        List<NameValuePair> p = new ArrayList<>();
        for (int i = 0; i < kv.length; i += 2) p.add(new BasicNameValuePair(kv[i], kv[i + 1]));
        return p;
    }

    /** Posts the form to the server's path (such as "WebService/Login") as the app does; returns the answer. */
    protected JSONObject call(String path, String... kv) throws Exception {
        return new JSONObject(new ServiceHandler().makeServiceCall(server.base() + "/" + path, ServiceHandler.POST, form(kv)));
    }

    protected Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Stores a signed-in user as the app's own login does. */
    protected void signIn(int userid, String isYkMember) {
        context().getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE).edit()
                .putInt("userid", userid).putString("is_ykmember", isYkMember).commit();
        Constants.userid = String.valueOf(userid);
        Constants.is_ykmember = isYkMember;
    }

    /** A user (a YK member if isYk is "1") added through Store and signed in; its id goes to user. */
    protected void customer(String isYk) {
        user = store().addUser("Sara", "sara@mail.example", "33445566", "secret1", isYk).optString("id");
        signIn(Integer.parseInt(user), isYk);
    }

    /** A property of user made through the server, booked with packId (or none), then moved to the statuses by test code. */
    protected String property(String name, String isYk, String packId, String... statuses) throws Exception {
        String id = call("WebService/CreateProperties", "id", user, "prop_name", name, "type", "3", "mobile", "+973 33445566",
                "villa_no", "12", "road_no", "34", "block_no", "5", "area", "Seef", "is_ykproperty", isYk).getString("prop_id");
        if (packId != null) call("WebService/Createpropertypackage", "proid", id, "mem_id", user, "pac_id", packId);
        for (String s : statuses) store().setPaymentStatus(id, s);
        return id;
    }

    // ---- screens ----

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

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Takes the activity started last (by any screen or the application), or null. */
    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Runs the main looper until a screen is started and takes it, passing over permission requests (never granted). */
    protected static Intent started() {
        waitFor(() -> {
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()) != null
                    && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
                nextStarted();
            }
            return next != null;
        });
        return nextStarted();
    }

    protected static Intent assertScreen(Class<?> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Waits for the next screen started, checks its class and opens it as the app would. */
    protected static <T extends Activity> T follow(Class<T> type) {
        return open(type, assertScreen(type, started()));
    }

    protected static void tap(Activity a, int id) {
        View view = a.findViewById(id);
        assertTrue(view.isShown());
        view.performClick();
        idle();
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The fragment a (YK)Sidemenu shows. */
    protected static Fragment page(Activity menu) {
        idle();
        return menu.getFragmentManager().findFragmentById(R.id.frame_container);
    }

    protected static void drawer(Activity menu, int position) {
        ((ListView) menu.findViewById(R.id.list_slidermenu)).performItemClick(null, position, position);
        idle();
    }

    protected static String title(Activity a) {
        return String.valueOf(((AppCompatActivity) a).getSupportActionBar().getTitle());
    }

    /** The list below root with the id, once its adapter holds count rows. */
    protected static <T extends AdapterView<?>> T rows(View root, int id, int count) {
        T list = root.findViewById(id);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    protected static View row(AdapterView<?> list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps a row as a user does: the one shown, else one the adapter makes. */
    protected static void tapRow(AdapterView<?> list, int position) {
        idle();
        View shown = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(shown != null ? shown : row(list, position), position, position);
        idle();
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

    // ---- dialogs ----

    /** Every text of the latest dialog while it shows, or "". */
    protected static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? "" : String.join(" | ", texts(d.getWindow().getDecorView()));
    }

    /** The message of the latest (platform) alert dialog, or "". */
    protected static String alertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** Presses a button of the latest dialog. */
    protected static void press(int which) {
        press(ShadowDialog.getLatestDialog(), which);
    }

    protected static void press(Dialog d, int which) {
        assertTrue(d.isShowing());
        (d instanceof AlertDialog ? ((AlertDialog) d).getButton(which)
                : ((android.support.v7.app.AlertDialog) d).getButton(which)).performClick();
        idle();
    }

    /** Picks the item of the latest (list) dialog. */
    protected static void choose(String item) {
        AdapterView<?> list = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (item.equals(String.valueOf(list.getAdapter().getItem(i)))) list.performItemClick(null, i, i);
    }
}
