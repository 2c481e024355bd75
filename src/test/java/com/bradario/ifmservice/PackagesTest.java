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

    /** The last call to WebService/path that went through the recorder. */
    private String sentTo(String path) {
        return sent.stream().filter(r -> r.startsWith("/WebService/" + path + "?")).reduce((a, b) -> b).orElse("");
    }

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
        waitFor(() -> next[0] != null || (next[0] = nextStarted(from)) != null);
        return next[0];
    }

    private static RecyclerView rows(Activity a, int id, int count) {
        RecyclerView list = a.findViewById(id);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count && list.getChildCount() == count);
        return list;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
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

        // once approved, booking again is refused with the server's message
        server.store().setPaymentStatus(prop, "1");
        packages = open(Packages.class);
        list = rows(packages, R.id.recyle_id, 3);
        list.getChildAt(0).findViewById(R.id.standardbtn).performClick();
        waitFor(() -> dialogText().contains("already has a package"));
        assertEquals("Premium", server.store().property(prop).optString("plan_name"));

        // J34 (followed in RaiseRequestTest) is offered only for a property that is not YK
        assertEquals(View.VISIBLE, packages.findViewById(R.id.servicerequetid).getVisibility());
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

    // ---- J35 ----

    @Test
    public void cartShowsTheTotalAndStaysUnpaidUntilTestCodeMarksThePropertyPaid() throws Exception {
        member("0");
        String a = property("0", "1", "1");
        String b = property("0", "2", "1");
        // PropertyList: both status "1" rows ticked, then list_item_submit
        Constants.selectpakids = a + "," + b + ",";
        Constants.selectamt = 360.0;
        ActivityController<PaymentSummery> cart = Robolectric.buildActivity(PaymentSummery.class, new Intent()).setup();
        PaymentSummery summary = cart.get();
        ListView list = summary.findViewById(R.id.listcat);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 2);
        assertEquals("BD 360.000", text(summary, R.id.totalamid));
        assertEquals("[Villa 1, Standard, BD 120.000]", texts(list.getChildAt(0)).toString());

        list.getChildAt(0).findViewById(R.id.deleteid).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("BD 240.000", text(summary, R.id.totalamid));
        assertEquals("Removed Successfully", ShadowToast.getTextOfLatestToast());

        summary.findViewById(R.id.list_item_submit).performClick();
        Intent page = started(summary);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString().endsWith("/EBenefitPayment/index?payfor=property&property_or_ticket_id=" + b + ","));
        cart.pause().resume();
        waitFor(() -> dialogText().contains(UNPAID));
        assertEquals("1", status(b));

        // paid only by test code: the same return now confirms it and empties the cart
        press(DialogInterface.BUTTON_POSITIVE);
        server.store().setPaymentStatus(b, "2");
        summary.findViewById(R.id.list_item_submit).performClick();
        started(summary);
        cart.pause().resume();
        waitFor(() -> dialogText().contains("Payment received"));
        assertEquals("BD 0.000", text(summary, R.id.totalamid));
        assertEquals(0, list.getAdapter().getCount());
        press(DialogInterface.BUTTON_POSITIVE);
        assertMenu(started(summary));
    }

    // ---- J36 ----

    @Test
    public void paymentConfirmationSendsTheTappedPropertyAndStaysUnpaid() throws Exception {
        member("0");
        String prop = property("0", "1", "1", "3");
        record();
        // PropertyList, row with payment_status "3" (an earlier cart left selectpakids behind)
        Constants.selectpakids = "99,";
        Constants.propertyid = prop;
        Constants.packagetype = "1";
        Paymentstatus screen = open(Paymentstatus.class);
        screen.findViewById(R.id.paycreditid).performClick();
        waitFor(() -> !sentTo("Payment").isEmpty() && !dialog().isShowing());
        assertEquals("/WebService/Payment?proid=" + prop + "&mem_id=" + user, sentTo("Payment"));
        assertNull(nextStarted(screen));
        assertEquals("3", status(prop));
    }

    // ---- J37 ----

    @Test
    public void renewalGoesThroughThePaymentPageAndAnswersUnpaid() throws Exception {
        member("0");
        String expired = property("0", "1", "1", "2", "6");
        record();
        // PropertyList, row with payment_status "6"
        Constants.forpackage = "0";
        Constants.payment_history_count = "1";
        Constants.update_prop_id = expired;
        ActivityController<UpdatePackages> c = Robolectric.buildActivity(UpdatePackages.class, new Intent()).setup();
        UpdatePackages renew = c.get();
        RecyclerView list = rows(renew, R.id.recyle_id, 3);
        list.getChildAt(2).findViewById(R.id.standardbtn).performClick();
        assertTrue(started(renew).getDataString().endsWith(
                "/EBenefitPayment/index?payfor=property&property_or_ticket_id=" + expired + "&updateorrenew=update&newpacktype=3"));
        c.pause().resume();
        waitFor(() -> dialogText().contains(UNPAID));
        assertTrue(sentTo("CheckPaymentIsSuccess").contains("payment_history_count=1&updateorrenew=update&newpacktype=3&"));
        press(DialogInterface.BUTTON_POSITIVE);
        assertMenu(started(renew));
        assertEquals("6", status(expired));

        // a package change the server refuses (not a member property) shows its message
        Constants.forpackage = "1";
        UpdatePackages upgrade = open(UpdatePackages.class);
        rows(upgrade, R.id.recyle_id, 3).getChildAt(0).findViewById(R.id.standardbtn).performClick();
        waitFor(() -> "A package change for this property needs a payment.".equals(ShadowToast.getTextOfLatestToast()));
    }

    // ---- J39 / J38: from the property details (Sidemenu drawer 3) ----

    @Test
    public void detailsPayNowAnswersUnpaidAndUpgradeChangesAMemberPackage() throws Exception {
        member("1");
        String approved = property("0", "1", "1");
        String active = property("1", "1", "1", "2");
        Sidemenu menu = open(Sidemenu.class);
        ((ListView) menu.findViewById(R.id.list_slidermenu)).performItemClick(null, 3, 3);
        waitFor(() -> menu.getFragmentManager().findFragmentById(R.id.frame_container) instanceof PackagePropertyListMenu);
        ListView rows = menu.findViewById(R.id.listcatpro);
        waitFor(() -> rows.getAdapter() != null && rows.getChildCount() == 2);

        rows.performItemClick(rows.getChildAt(0), 0, 0);
        ActivityController<ProperityDescrptionED> c = Robolectric.buildActivity(ProperityDescrptionED.class, started(menu)).setup();
        c.get().findViewById(R.id.paynowid).performClick();
        assertTrue(started(c.get()).getDataString().endsWith("/Payment/index?payfor=property&property_or_ticket_id=" + approved));
        c.pause().resume();
        waitFor(() -> dialogText().contains(UNPAID));
        assertEquals("1", status(approved));

        rows.performItemClick(rows.getChildAt(1), 1, 1);
        ProperityDescrptionED details = Robolectric.buildActivity(ProperityDescrptionED.class, started(menu)).setup().get();
        details.findViewById(R.id.upgradebtn).performClick();
        UpdatePackages upgrade = Robolectric.buildActivity(UpdatePackages.class, started(details)).setup().get();
        RecyclerView list = rows(upgrade, R.id.recyle_id, 3);
        assertTrue(texts(list.getChildAt(1)).contains("Member Premium"));
        list.getChildAt(1).findViewById(R.id.standardbtn).performClick();
        waitFor(() -> dialogText().contains("sent to our team for approval"));
        assertEquals("Member Premium", server.store().property(active).optString("plan_name"));
        press(DialogInterface.BUTTON_NEUTRAL);
        assertMenu(started(upgrade));
    }

    // ---- J72 / J73 ----

    private static void fill(Activity form, String number) {
        EditText card = form.findViewById(R.id.cardno);
        for (char ch : number.toCharArray()) card.append(String.valueOf(ch));
        ((Spinner) form.findViewById(R.id.expmo)).setSelection(3);
        ((Spinner) form.findViewById(R.id.expyr)).setSelection(2);
        ((EditText) form.findViewById(R.id.cvcno)).setText("123");
        idle();
    }

    @Test
    public void cardFormsRefuseEmptyFieldsAndShowTheDecline() throws Exception {
        member("0");
        String paid = property("0", "2", "1", "2");
        record();
        TransationHistory history = open(TransationHistory.class);
        ListView list = history.findViewById(R.id.listcat);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 1);
        assertTrue(texts(list.getChildAt(0)).contains("Premium"));
        history.findViewById(R.id.list_item_submit).performClick();
        Intent next = started(history);
        assertEquals(paid + ",", Constants.selectpakids);

        Cardpayment card = Robolectric.buildActivity(Cardpayment.class, next).setup().get();
        card.findViewById(R.id.payamt).performClick();
        idle();
        assertFalse(dialogText().contains("Do you really want to pay"));
        assertEquals("Required", String.valueOf(((EditText) card.findViewById(R.id.cardno)).getError()));
        assertEquals("Invalid year", String.valueOf(((TextView) ((Spinner) card.findViewById(R.id.expyr)).getSelectedView()).getError()));
        assertEquals("Invalid month", String.valueOf(((TextView) ((Spinner) card.findViewById(R.id.expmo)).getSelectedView()).getError()));

        fill(card, "4111111111111111");
        assertEquals("4111-1111-1111-1111", ((EditText) card.findViewById(R.id.cardno)).getText().toString());
        card.findViewById(R.id.payamt).performClick();
        idle();
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> dialogText().contains("Card payment is not available"));
        assertTrue(sentTo("Payment").startsWith("/WebService/Payment?proid=" + paid + ",&mem_id=" + user + "&card_no=4111111111111111&"));
        assertNull(nextStarted(card));

        // the card forms for a property, a renewal and an upgrade post to their own paths and stay
        Constants.update_prop_id = paid;
        Constants.update_packagetype = "3";
        for (Class<? extends Activity> type : List.of(ProperityCardpayment.class, RenewalCardpayment.class, UpdateCardpayment.class)) {
            Activity form = open(type);
            fill(form, "5500000000000004");
            form.findViewById(R.id.payamt).performClick();
            idle();
            press(DialogInterface.BUTTON_POSITIVE);
            String path = type == ProperityCardpayment.class ? "Payment" : type == RenewalCardpayment.class ? "Renewal" : "Upgrade";
            waitFor(() -> sentTo(path).contains("card_no=5500000000000004") && !dialog().isShowing());
            assertTrue(sentTo(path).startsWith("/WebService/" + path + "?proid=" + paid + "&mem_id=" + user + "&pac_id=3&"));
            assertNull(nextStarted(form));
        }
    }
}
