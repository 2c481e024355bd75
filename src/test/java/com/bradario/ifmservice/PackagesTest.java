package com.bradario.ifmservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bradario.ifmservice.libraries.Constants;
import com.bradario.ifmservice.libraries.ServiceHandler;

/** Packages and payments: book, browse, the cart, payment confirmation, renew/upgrade, card forms. */
public class PackagesTest extends AppTestBase {

    private static final String UNPAID = "Payment not received. Online payment is not available in this service.";

    private String user;

    // ---- set-up through the customer's own calls; approval and payment only through Store ----

    private JSONObject call(String path, String... kv) throws Exception {
        List<NameValuePair> p = new ArrayList<>();
        for (int i = 0; i < kv.length; i += 2) p.add(new BasicNameValuePair(kv[i], kv[i + 1]));
        return new JSONObject(new ServiceHandler().makeServiceCall(server.base() + "/WebService/" + path, 2, p));
    }

    private void member(String isYk) {
        user = server.store().addUser("Sara", "sara@mail.example", "33445566", "secret1", isYk).optString("id");
        signIn(Integer.parseInt(user), isYk);
    }

    /** A property of the user, booked with packId (or none), then moved to status by test code. */
    private String property(String isYk, String packId, String... statuses) throws Exception {
        String id = call("CreateProperties", "id", user, "prop_name", "Villa " + packId, "type", "3",
                "is_ykproperty", isYk).getString("prop_id");
        if (packId != null) call("Createpropertypackage", "proid", id, "mem_id", user, "pac_id", packId);
        for (String s : statuses) server.store().setPaymentStatus(id, s);
        return id;
    }

    private String status(String propId) {
        return server.store().property(propId).optString("payment_status");
    }

    // ---- screen helpers ----

    private static <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type, new Intent()).setup().get();
    }

    private static Intent started(Activity from) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted(from)) != null);
        return next[0];
    }

    private static RecyclerView rows(Activity a, int id, int count) {
        RecyclerView list = a.findViewById(id);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count && list.getChildCount() == count);
        return list;
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static String dialogText() {
        Dialog d = dialog();
        return d == null || !d.isShowing() ? "" : String.join(" | ", texts(d.getWindow().getDecorView()));
    }

    private static void press(int which) {
        Dialog d = dialog();
        View b = d instanceof android.app.AlertDialog ? ((android.app.AlertDialog) d).getButton(which)
                : ((android.support.v7.app.AlertDialog) d).getButton(which);
        b.performClick();
        idle();
    }

    private static void assertMenu(Intent next) {
        assertEquals(Sidemenu.class.getName(), next.getComponent().getClassName());
        assertTrue(next.hasExtra("addproperityfrommenu"));
    }

    // ---- J33 / J34 ----

    @Test
    public void bookingAPackageSendsThePropertyToApproval() throws Exception {
        member("0");
        String prop = property("0", null);
        // PropertyList, row with payment_status "5"
        Constants.forpackage = "0";
        Constants.book_package_skip = "bookpackage";
        Constants.propertyid = prop;
        Packages packages = open(Packages.class);
        RecyclerView list = rows(packages, R.id.recyle_id, 3);
        assertEquals("[Standard, BD 120/Per Annum, SELECT PACKAGE]", texts(list.getChildAt(0)).toString());
        list.getChildAt(1).findViewById(R.id.pack_click).performClick();
        assertTrue(texts(list.getChildAt(1)).contains("Air Conditioning(4)"));

        list.getChildAt(1).findViewById(R.id.standardbtn).performClick();
        assertEquals(TankforAddpropeity.class.getName(), started(packages).getComponent().getClassName());
        assertTrue(packages.isFinishing());
        assertEquals("0", status(prop));
        assertEquals("Premium", server.store().property(prop).optString("plan_name"));

        // booking again is refused with the server's message
        packages = open(Packages.class);
        list = rows(packages, R.id.recyle_id, 3);
        list.getChildAt(0).findViewById(R.id.standardbtn).performClick();
        waitFor(() -> dialogText().contains("already has a package"));
        assertEquals("Premium", server.store().property(prop).optString("plan_name"));

        // J34: a service request outside the package
        packages.findViewById(R.id.servicerequetid).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        Intent request = started(packages);
        assertEquals(ChooseCategoryStartMenu.class.getName(), request.getComponent().getClassName());
        assertEquals("ordinarysrequest", request.getStringExtra("ordinaryrequestfrompackage"));
        Constants.forpackage = "1";
        assertEquals(View.GONE, open(Packages.class).findViewById(R.id.servicerequetid).getVisibility());
    }

    // ---- J40 ----

    @Test
    public void packageMenuListsThePackagesAndTheMemberSetOnlyForMembers() throws Exception {
        member("1");
        Sidemenu menu = open(Sidemenu.class);
        ((ListView) menu.findViewById(R.id.list_slidermenu)).performItemClick(null, 6, 6);
        idle();
        RecyclerView yk = rows(menu, R.id.recyle_id2, 3);
        assertTrue(texts(yk.getChildAt(0)).contains("Member Standard"));
        assertEquals(View.GONE, yk.getChildAt(0).findViewById(R.id.standardbtn).getVisibility());
        assertTrue(texts(rows(menu, R.id.recyle_id, 3).getChildAt(2)).contains("Elite"));

        server.store().user(user).put("is_ykmember", "0");
        Sidemenu other = open(Sidemenu.class);
        ((ListView) other.findViewById(R.id.list_slidermenu)).performItemClick(null, 6, 6);
        idle();
        rows(other, R.id.recyle_id, 3);
        assertEquals(View.GONE, other.findViewById(R.id.hide_liner_layout).getVisibility());
    }
}
