package com.bradario.ifmservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.bradario.ifmservice.libraries.Constants;
import com.bradario.ifmservice.libraries.ServiceHandler;
import com.bradario.ifmservice.yk.YKChooseCategoryStartMenu;
import com.bradario.ifmservice.yk.YKGeneralProblemMenu;
import com.bradario.ifmservice.yk.YKMyRequest;
import com.bradario.ifmservice.yk.YKMyRequestDescrption;
import com.bradario.ifmservice.yk.YKPackagePropertyListMenu;
import com.bradario.ifmservice.yk.YKProperityDescrptionED;
import com.bradario.ifmservice.yk.YKPropertyList;
import com.bradario.ifmservice.yk.YKSidemenu;
import com.bradario.ifmservice.yk.YKTicketCreatemenu;
import com.bradario.ifmservice.yk.YKTicketImages;

/** The YK member screens: their drawer, properties, pay, delete, and requests with their details. */
@Config(shadows = {YkTest.RealTabHost.class, YkTest.RealTabSpec.class})
public class YkTest extends AppTestBase {

    /** Robolectric's own TabHost stand-in finds no TabWidget for a fragment (YKMyRequest); run the real one. */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    private static final String UNPAID = "Payment not received. Online payment is not available in this service.";

    private String user;

    // ---- set-up through the member's own calls; approval, payment and staff only through Store ----

    private JSONObject call(String path, String... kv) throws Exception {
        List<NameValuePair> p = new ArrayList<>();
        for (int i = 0; i < kv.length; i += 2) p.add(new BasicNameValuePair(kv[i], kv[i + 1]));
        return new JSONObject(new ServiceHandler().makeServiceCall(server.base() + "/" + path, 2, p));
    }

    private void member() {
        user = server.store().addUser("Yusuf", "yk@mail.test", "33445566", "pw", "1").optString("id");
        signIn(Integer.parseInt(user), "1");
        Constants.generalproid = ""; // as at app start (an earlier test's request may have left it)
    }

    /** A YK property of the member, booked with packId (or none), then moved to the statuses by test code. */
    private String property(String name, String packId, String... statuses) throws Exception {
        String id = call("WebService/CreateProperties", "id", user, "prop_name", name, "type", "3", "area", "Riffa",
                "is_ykproperty", "1").getString("prop_id");
        if (packId != null) call("WebService/Createpropertypackage", "proid", id, "mem_id", user, "pac_id", packId);
        for (String s : statuses) server.store().setPaymentStatus(id, s);
        return id;
    }

    private String ticket(String propId) throws Exception {
        call("YKWebService/CreateTickets", "userid", user, "categoryid", "1", "property_id", propId, "ids", "111,",
                "description", "Kitchen tap", "source", "app", "is_gust", "0", "is_ykticket", "1");
        return server.store().tickets.get(server.store().tickets.size() - 1).optString("ticket_id");
    }

    // ---- screen helpers ----

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** YKSidemenu as Login opens it, or with the extra a YK screen sends. */
    private YKSidemenu menu(String extra) {
        return open(YKSidemenu.class, new Intent(context(), YKSidemenu.class).putExtra(extra, ""));
    }

    private static Fragment page(Activity menu) {
        idle();
        return menu.getFragmentManager().findFragmentById(R.id.frame_container);
    }

    private static AbsListView rows(View root, int id, int count) {
        AbsListView list = root.findViewById(id);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    private static void tap(AbsListView list, int position) {
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row != null ? row : list.getAdapter().getView(position, null, list), position, 0);
        idle();
    }

    /** The next screen started, from an activity or (as the category tiles do) from the application. */
    private static Intent started() {
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String target(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /** The last shown alert whose title and message read "title: message" contain the text. */
    private static AlertDialog alert(String text) {
        AlertDialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof AlertDialog && (shadowOf(d).getTitle() + ": " + shadowOf((AlertDialog) d).getMessage()).contains(text))
                found = (AlertDialog) d;
        return found;
    }

    private static void press(AlertDialog alert, int which) {
        assertTrue(alert.isShowing());
        alert.getButton(which).performClick();
        idle();
    }

    // ---- J59 list, J66 drawer, J67 logout ----

    @Test
    public void ykSidemenuOpensWithItsDrawerAndEachPositionOpensItsPage() throws Exception {
        member();
        property("Villa One", "1", "1");
        YKSidemenu menu = menu("fromlogin");
        press(alert("Alert: YK Menu to be shown"), DialogInterface.BUTTON_NEUTRAL);

        assertTrue(page(menu) instanceof YKPropertyList);
        AbsListView props = rows(page(menu).getView(), R.id.listcatpro, 1);
        assertTrue(texts(props.getAdapter().getView(0, null, props)).contains("Villa One"));

        ListView drawer = menu.findViewById(R.id.list_slidermenu);
        assertEquals(10, drawer.getAdapter().getCount());
        // Each page loads before the next is picked (a page left while loading finds no activity).
        tap(drawer, 2);
        assertTrue(page(menu) instanceof YKMyRequest);
        rows(page(menu).getView(), R.id.all_lv_id, 0);
        tap(drawer, 3);
        assertTrue(page(menu) instanceof YKPackagePropertyListMenu);
        rows(page(menu).getView(), R.id.listcatpro, 1);
        tap(drawer, 8);
        assertTrue(page(menu) instanceof ProfileTabs);
        tap(drawer, 0);
        assertEquals(Landing_page.class.getName(), target(nextStarted(menu)));

        tap(drawer, 9);
        assertEquals(UserType.class.getName(), target(nextStarted(menu)));
        assertTrue(menu.isFinishing());
        assertEquals(-1, context().getSharedPreferences(Constants.PREF_NAME, 0).getInt("userid", -1));
    }

    // ---- J63 raise a request, J42 its photo, J64 the list ----

    @Test
    public void ykRequestRaisedWithAPhotoShowsInYkMyRequest() throws Exception {
        member();
        String prop = property("Villa One", "1", "1", "2");
        YKSidemenu menu = menu("fromlogin");
        AbsListView props = rows(page(menu).getView(), R.id.listcatpro, 1);
        tap(props, 0);
        Intent next = started();
        assertEquals(prop, Constants.propertyid);

        // Plumbing is in the member's package with calls left: straight on, not charged.
        YKChooseCategoryStartMenu categories = open(YKChooseCategoryStartMenu.class, next);
        AbsListView repair = rows(categories.getWindow().getDecorView(), R.id.repairgrid, 3);
        assertEquals(1, rows(categories.getWindow().getDecorView(), R.id.additionalgrid, 1).getCount());
        tap(repair, 0);
        next = started();
        assertEquals("0", Constants.categorycount);
        assertEquals("1", Constants.is_ykticket);

        YKGeneralProblemMenu defects = open(YKGeneralProblemMenu.class, next);
        AbsListView list = rows(defects.getWindow().getDecorView(), R.id.listcat, 2);
        tap(list, 1);
        defects.findViewById(R.id.list_item_submit).performClick();

        YKTicketImages photos = open(YKTicketImages.class, started());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AbsListView grid = photos.findViewById(R.id.ticket_image_grid);
        tap(grid, 0);
        android.support.v7.app.AlertDialog choose = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        choose.getListView().performItemClick(null, 0, 0);
        Intent camera = started();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap shot = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        shadowOf(photos).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", shot));
        assertEquals(2, grid.getAdapter().getCount());
        photos.findViewById(R.id.save).performClick();

        YKTicketCreatemenu notes = open(YKTicketCreatemenu.class, started());
        ((EditText) notes.findViewById(R.id.tickecteditid)).setText("Tap drips all night");
        notes.findViewById(R.id.tsubmit).performClick();
        next = started();
        // The code's own return: the non-YK menu's request page.
        assertEquals(Sidemenu.class.getName(), target(next));
        assertTrue(next.hasExtra("ticketfrommenu"));

        JSONObject t = server.store().tickets.get(0);
        assertEquals("1", t.getString("is_ykticket"));
        assertEquals("YKWebService", t.getString("service"));
        assertEquals(1, t.getJSONArray("user_files").length());
        assertEquals("3", server.store().property(prop).getJSONObject("packages").getJSONArray("feature")
                .getJSONObject(0).getString("remaining_call"));

        YKSidemenu again = menu("ticketfrommenu");
        AbsListView all = rows(page(again).getView(), R.id.all_lv_id, 1);
        String row = String.join(" | ", texts(all.getAdapter().getView(0, null, all)));
        assertTrue(row, row.contains("TK-10001") && row.contains("New") && row.contains("Plumbing") && row.contains("Blocked drain"));
    }

    @Test
    public void ykCategoryTilesMarkChargedAndAdditionalRequests() throws Exception {
        member();
        String prop = property("Villa One", "1", "1", "2");
        server.store().property(prop).getJSONObject("packages").getJSONArray("feature").getJSONObject(1).put("remaining_call", "0");
        YKSidemenu menu = menu("fromlogin");
        tap(rows(page(menu).getView(), R.id.listcatpro, 1), 0);
        YKChooseCategoryStartMenu categories = open(YKChooseCategoryStartMenu.class, started());
        View root = categories.getWindow().getDecorView();
        AbsListView repair = rows(root, R.id.repairgrid, 3), additional = rows(root, R.id.additionalgrid, 1);
        assertEquals("[Plumbing, 4]", texts(repair.getAdapter().getView(0, null, repair)).toString());

        // Electrical's calls are used up, air conditioning is not in the package: both go on charged.
        tap(repair, 1);
        press(alert("availed your maximum limit"), DialogInterface.BUTTON_POSITIVE);
        assertEquals("2", started().getStringExtra("cat_id"));
        assertEquals("3", Constants.categorycount);
        tap(repair, 2);
        press(alert("The Service is unavailable in your package"), DialogInterface.BUTTON_POSITIVE);
        Intent next = started();
        assertEquals(YKGeneralProblemMenu.class.getName(), target(next));
        assertEquals("3", next.getStringExtra("cat_id"));
        assertEquals("2", Constants.categorycount);
        assertEquals("1", Constants.is_ykticket);

        tap(additional, 0);
        assertEquals("7", started().getStringExtra("cat_id"));
        assertEquals("5", Constants.categorycount);
        assertEquals("0", Constants.is_ykticket);
    }

    // ---- J64 details, cancel, invoice gate ----

    private YKMyRequestDescrption details() {
        YKSidemenu menu = menu("ticketfrommenu");
        AbsListView all = rows(page(menu).getView(), R.id.all_lv_id, 1);
        tap(all, 0);
        YKMyRequestDescrption d = open(YKMyRequestDescrption.class, started());
        waitFor(() -> d.<TextView>findViewById(R.id.tikid).length() > 0);
        return d;
    }

    @Test
    public void ykDetailsShowTheRequestAndCancelIt() throws Exception {
        member();
        String id = ticket(property("Villa One", "1", "1", "2"));
        YKMyRequestDescrption d = details();
        String shown = shown(d);
        assertTrue(shown, shown.contains("TK-10001") && shown.contains("New") && shown.contains("Plumbing")
                && shown.contains("Leaking tap"));
        assertFalse(d.findViewById(R.id.gallerybtn).isShown());

        d.findViewById(R.id.tikcancelbtn).performClick();
        press(alert("Cancel Service Request"), DialogInterface.BUTTON_POSITIVE);
        Intent back = started();
        assertEquals("5", server.store().ticket(id).optString("ticket_status_id"));
        // The code's own return: the non-YK menu's request page.
        assertEquals(Sidemenu.class.getName(), target(back));
        assertTrue(back.hasExtra("ticketfrommenu"));
    }

    @Test
    public void ykInvoiceRowShowsOnlyForAnAdditionalServiceAndTheReceiptOnceIssued() throws Exception {
        member();
        String prop = property("Villa One", "1", "1", "2");
        String repair = ticket(prop);
        server.store().assignStaff(repair, "1", "2", null);
        server.store().addInvoice(repair, 10, 2, "");
        YKMyRequestDescrption d = details();
        assertFalse(d.findViewById(R.id.viewinvoiceid).isShown());
        assertTrue(d.findViewById(R.id.gallerybtn).isShown());
        d.findViewById(R.id.gallerybtn).performClick();
        assertEquals(GalleryImages.class.getName(), target(started()));

        server.store().ticket(repair).put("is_ykticket", "0");
        server.store().addReceipt(repair, "Cash");
        server.store().setTicketStatus(repair, "3");
        d = details();
        assertTrue(d.findViewById(R.id.viewinvoiceid).isShown());
        assertTrue(d.findViewById(R.id.viewreciptid).isShown());
        assertTrue(d.findViewById(R.id.feedbackbtn).isShown());
        d.findViewById(R.id.viewinvoiceid).performClick();
        Intent invoice = started();
        assertEquals(InvoiceSup.class.getName(), target(invoice));
        assertEquals(repair, invoice.getStringExtra("cur_ticket_id"));
        d.findViewById(R.id.viewreciptid).performClick();
        assertEquals(ReceiptSuper.class.getName(), target(started()));
        d.findViewById(R.id.feedbackbtn).performClick();
        assertEquals(Feedbackactivity.class.getName(), target(started()));
    }

    // ---- J65 property details and pay ----

    @Test
    public void ykPropertyDetailsAndPayNowAnswerUnpaid() throws Exception {
        member();
        String prop = property("Villa One", "2", "1");
        YKSidemenu menu = menu("frommenupro");
        AbsListView list = rows(page(menu).getView(), R.id.listcatpro, 1);
        tap(list, 0);
        ActivityController<YKProperityDescrptionED> screen = Robolectric.buildActivity(YKProperityDescrptionED.class, started()).setup();
        YKProperityDescrptionED d = screen.get();
        String shown = shown(d);
        assertTrue(shown, shown.contains("Villa One") && shown.contains("Villa") && shown.contains("Riffa")
                && shown.contains("Member Premium") && shown.contains("Air Conditioning(4)"));
        assertTrue(d.findViewById(R.id.paynowid).isShown());
        assertFalse(d.findViewById(R.id.updaterenevalid).isShown());

        d.findViewById(R.id.paynowid).performClick();
        Intent page = started();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString().endsWith("/Payment/index?payfor=property&property_or_ticket_id=" + prop));
        // Back from the payment page: the billing stand-in never takes a payment.
        screen.pause().resume();
        waitFor(() -> alert(UNPAID) != null);
        assertEquals("1", server.store().property(prop).optString("payment_status"));
    }

    // ---- J60 pay selected, J61 confirm payment, approval and expiry ----

    @Test
    public void ykPropertyRowsGoByTheirPaymentStatus() throws Exception {
        member();
        property("Waiting", "1");
        String approved = property("Approved", "3", "1");
        String confirm = property("Confirm", "1", "3");
        property("Expired", "1", "1", "2", "6");
        YKSidemenu menu = menu("propertylist");
        View root = page(menu).getView();
        AbsListView list = rows(root, R.id.listcatpro, 4);
        assertTrue(root.findViewById(R.id.list_item_submit).isShown());

        tap(list, 0);
        assertTrue(alert("HomeCare: Waiting for Property Approval") != null);
        root.findViewById(R.id.list_item_submit).performClick();
        assertEquals("Please Select Any one", ShadowToast.getTextOfLatestToast());
        tap(list, 1);
        root.findViewById(R.id.list_item_submit).performClick();
        assertEquals(PaymentSummery.class.getName(), target(started()));
        assertEquals(approved + ",", Constants.selectpakids);
        assertEquals(320.0, Constants.selectamt, 0.001);

        tap(list, 2);
        assertEquals(Paymentstatus.class.getName(), target(started()));
        assertEquals(confirm, Constants.propertyid);
        tap(list, 3);
        assertEquals("your package is expire", ShadowToast.getTextOfLatestToast());
    }

    // ---- J62 delete ----

    @Test
    public void ykDeleteRemovesAPropertyWithoutAPackage() throws Exception {
        member();
        property("Keep", "1", "1");
        String gone = property("Old flat", null);
        YKSidemenu menu = menu("fromlogin");
        AbsListView list = rows(page(menu).getView(), R.id.listcatpro, 2);
        View keep = list.getAdapter().getView(0, null, list), old = list.getAdapter().getView(1, null, list);
        assertFalse(keep.findViewById(R.id.deleteid).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, old.findViewById(R.id.deleteid).getVisibility());

        old.findViewById(R.id.deleteid).performClick();
        press(alert("Do you really want to delete this item ?"), DialogInterface.BUTTON_POSITIVE);
        Intent back = started();
        assertEquals("Successfully deleted", ShadowToast.getTextOfLatestToast());
        assertTrue(server.store().property(gone) == null);
        // The code's own return: the non-YK menu's property list.
        assertEquals(Sidemenu.class.getName(), target(back));
        assertTrue(back.hasExtra("addproperityfrommenu"));
    }
}
