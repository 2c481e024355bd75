/*
 * Tests the YK member screens under Robolectric against the test server's store. Before each test,
 * signedIn calls customer("1"). Each test creates properties and tickets directly in the store or
 * through call, opens YKSidemenu with the extra that picks its page, and follows the intents the
 * screens start. ticket raises a request through the YK service and returns its id. menu opens the
 * drawer activity, pageRows waits for the rows on the current page, and alert finds a shown dialog
 * by its text. Several flows finish on the non-YK Sidemenu, and the tests assert that as the code
 * does it. The category, defect and cached-image checks repeat RaiseRequestTest's checks on the YK
 * screens.
 */
package com.bradario.ifmservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradario.ifmservice.libraries.Constants;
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
public class YkTest extends AppTestBase {

    @Before
    public void signedIn() {
        customer("1");
    }

    /**
     * Raises a ticket through the YKWebService CreateTickets call with fixed fields: one defect id
     * "111,", which ends in a comma like generalproid, and is_ykticket "1". The newest ticket is
     * last in store().tickets, so its id is returned.
     */
    private String ticket(String propId) throws Exception {
        call("YKWebService/CreateTickets", "userid", user, "categoryid", "1", "property_id", propId, "ids", "111,",
                "description", "Kitchen tap", "source", "app", "is_gust", "0", "is_ykticket", "1");
        return store().tickets.get(store().tickets.size() - 1).optString("ticket_id");
    }

    /** YKSidemenu as Login opens it, or with the extra a YK screen sends. */
    private YKSidemenu menu(String extra) {
        // The name of the extra picks the page YKSidemenu opens on: fromlogin, ticketfrommenu,
        // frommenupro or propertylist.
        return open(YKSidemenu.class, new Intent(context(), YKSidemenu.class).putExtra(extra, ""));
    }

    /** The list with the id on the menu's page, once it holds count rows. */
    private static AbsListView pageRows(YKSidemenu menu, int id, int count) {
        // Returns the list with the given id on the menu's current page once it holds count rows.
        // A count of 0 expects an empty list.
        return rows(page(menu).getView(), id, count);
    }

    /** The last shown alert whose title and message read "title: message" contain the text. */
    private static AlertDialog alert(String text) {
        // Goes through every shown dialog and keeps overwriting found, so the last match wins. For
        // example, title "Alert" and message "YK Menu to be shown" give "Alert: YK Menu to be
        // shown". Returns null if no dialog matches.
        AlertDialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof AlertDialog && (shadowOf(d).getTitle() + ": " + shadowOf((AlertDialog) d).getMessage()).contains(text))
                found = (AlertDialog) d;
        return found;
    }

    // ---- the drawer and logout ----

    @Test
    public void ykSidemenuOpensWithItsDrawerAndEachPositionOpensItsPage() throws Exception {
        property("Villa One", "1", "1", "1");
        YKSidemenu menu = menu("fromlogin");
        // The alert shown when the menu opens from login is dismissed with its neutral button
        // before the page is checked.
        press(alert("Alert: YK Menu to be shown"), DialogInterface.BUTTON_NEUTRAL);

        assertTrue(page(menu) instanceof YKPropertyList);
        assertTrue(texts(row(pageRows(menu, R.id.listcatpro, 1), 0)).contains("Villa One"));

        // The drawer has 10 entries, positions 0 to 9. This test uses 0 (Landing_page), 2, 3, 8
        // and 9 (logout).
        assertEquals(10, ((ListView) menu.findViewById(R.id.list_slidermenu)).getAdapter().getCount());
        // Each page loads before the next is picked.
        drawer(menu, 2);
        assertTrue(page(menu) instanceof YKMyRequest);
        // No ticket exists yet, so the request page must be empty.
        pageRows(menu, R.id.all_lv_id, 0);
        drawer(menu, 3);
        assertTrue(page(menu) instanceof YKPackagePropertyListMenu);
        pageRows(menu, R.id.listcatpro, 1);
        drawer(menu, 8);
        assertTrue(page(menu) instanceof ProfileTabs);
        drawer(menu, 0);
        assertScreen(Landing_page.class, nextStarted());

        // Logout starts UserType, finishes the menu and removes the stored userid, so reading it
        // returns the default -1.
        drawer(menu, 9);
        assertScreen(UserType.class, nextStarted());
        assertTrue(menu.isFinishing());
        assertEquals(-1, context().getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE).getInt("userid", -1));
    }

    // ---- raise a request with a photo, then the list ----

    @Test
    public void ykRequestRaisedWithAPhotoShowsInYkMyRequest() throws Exception {
        String prop = property("Villa One", "1", "1", "1", "2");
        // Tapping the property row sets Constants.propertyid and starts the YK category screen.
        tapRow(pageRows(menu("fromlogin"), R.id.listcatpro, 1), 0);
        Intent next = started();
        assertEquals(prop, Constants.propertyid);

        // Plumbing is in the member's package with calls left: straight on, not charged.
        YKChooseCategoryStartMenu categories = open(YKChooseCategoryStartMenu.class, next);
        AbsListView repair = rows(categories.getWindow().getDecorView(), R.id.repairgrid, 3);
        // The additional grid holds exactly one category.
        assertEquals(1, rows(categories.getWindow().getDecorView(), R.id.additionalgrid, 1).getCount());
        tapRow(repair, 0);
        next = started();
        // A category covered by the package leaves categorycount at "0" and marks the request as a
        // YK ticket.
        assertEquals("0", Constants.categorycount);
        assertEquals("1", Constants.is_ykticket);

        YKGeneralProblemMenu defects = open(YKGeneralProblemMenu.class, next);
        // Only the second of the two defects is ticked.
        tapRow(rows(defects.getWindow().getDecorView(), R.id.listcat, 2), 1);
        tap(defects, R.id.list_item_submit);

        YKTicketImages photos = open(YKTicketImages.class, started());
        // Camera and storage are both granted, so Take Photo starts the capture intent directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AbsListView grid = photos.findViewById(R.id.ticket_image_grid);
        // With no photo yet, the add tile is the only tile, at index 0.
        tapRow(grid, 0);
        choose("Take Photo");
        Intent camera = started();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap shot = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        shadowOf(photos).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", shot));
        // There are 2 tiles: the new photo and the add tile.
        assertEquals(2, grid.getAdapter().getCount());
        tap(photos, R.id.save);

        YKTicketCreatemenu notes = open(YKTicketCreatemenu.class, started());
        type(notes, R.id.tickecteditid, "Tap drips all night");
        tap(notes, R.id.tsubmit);
        // The code's own return: the non-YK menu's request page.
        assertTrue(assertScreen(Sidemenu.class, started()).hasExtra("ticketfrommenu"));

        JSONObject t = store().tickets.get(0);
        assertEquals("1", t.getString("is_ykticket"));
        assertEquals("YKWebService", t.getString("service"));
        assertEquals(1, t.getJSONArray("user_files").length());
        // A fresh property's Plumbing tile reads 4 in the next test. Here the first feature's
        // stored remaining_call is "3", one call used by this request.
        assertEquals("3", store().property(prop).getJSONObject("packages").getJSONArray("feature")
                .getJSONObject(0).getString("remaining_call"));

        // The row's texts are joined into one string so several fields can be checked at once, and
        // a failure shows the whole row.
        String row = String.join(" | ", texts(row(pageRows(menu("ticketfrommenu"), R.id.all_lv_id, 1), 0)));
        assertTrue(row, row.contains("TK-10001") && row.contains("New") && row.contains("Plumbing") && row.contains("Blocked drain"));
    }

    @Test
    public void ykCategoryTilesMarkChargedAndAdditionalRequests() throws Exception {
        String prop = property("Villa One", "1", "1", "1", "2");
        // Feature 1's remaining_call is set to "0" in the store before the menu and category
        // screen are opened.
        store().property(prop).getJSONObject("packages").getJSONArray("feature").getJSONObject(1).put("remaining_call", "0");
        tapRow(pageRows(menu("fromlogin"), R.id.listcatpro, 1), 0);
        YKChooseCategoryStartMenu categories = open(YKChooseCategoryStartMenu.class, started());
        View root = categories.getWindow().getDecorView();
        AbsListView repair = rows(root, R.id.repairgrid, 3), additional = rows(root, R.id.additionalgrid, 1);
        // Tile 0 shows exactly two texts, the name and the count.
        assertEquals("[Plumbing, 4]", texts(row(repair, 0)).toString());

        // Electrical's calls are used up, air conditioning is not in the package: both go on charged.
        tapRow(repair, 1);
        press(alert("availed your maximum limit"), DialogInterface.BUTTON_POSITIVE);
        // Confirming the limit dialog still starts the defects screen for category 2, with
        // categorycount "3".
        assertEquals("2", started().getStringExtra("cat_id"));
        assertEquals("3", Constants.categorycount);
        tapRow(repair, 2);
        press(alert("The Service is unavailable in your package"), DialogInterface.BUTTON_POSITIVE);
        Intent next = assertScreen(YKGeneralProblemMenu.class, started());
        assertEquals("3", next.getStringExtra("cat_id"));
        // A category outside the package is confirmed through its own dialog and gives
        // categorycount "2", while is_ykticket stays "1".
        assertEquals("2", Constants.categorycount);
        assertEquals("1", Constants.is_ykticket);

        // The additional category 7 starts without a dialog and sets categorycount to "5" and
        // is_ykticket to "0".
        tapRow(additional, 0);
        assertEquals("7", started().getStringExtra("cat_id"));
        assertEquals("5", Constants.categorycount);
        assertEquals("0", Constants.is_ykticket);
    }

    // ---- request details, cancel, invoice gate ----

    private YKMyRequestDescrption details() {
        // Opens the request page, taps the first row and opens the details screen it starts. The
        // test then waits until the ticket id view has text, because the details load
        // asynchronously.
        tapRow(pageRows(menu("ticketfrommenu"), R.id.all_lv_id, 1), 0);
        YKMyRequestDescrption d = open(YKMyRequestDescrption.class, started());
        waitFor(() -> d.<TextView>findViewById(R.id.tikid).length() > 0);
        return d;
    }

    @Test
    public void ykDetailsShowTheRequestAndCancelIt() throws Exception {
        String id = ticket(property("Villa One", "1", "1", "1", "2"));
        YKMyRequestDescrption d = details();
        String shown = shown(d);
        assertTrue(shown, shown.contains("TK-10001") && shown.contains("New") && shown.contains("Plumbing")
                && shown.contains("Leaking tap"));
        // The gallery button is hidden for a ticket that was just raised.
        assertFalse(d.findViewById(R.id.gallerybtn).isShown());

        tap(d, R.id.tikcancelbtn);
        press(alert("Cancel Service Request"), DialogInterface.BUTTON_POSITIVE);
        Intent back = started();
        // The cancel must set the stored ticket's status to "5".
        assertEquals("5", store().ticket(id).optString("ticket_status_id"));
        // The code's own return: the non-YK menu's request page.
        assertTrue(assertScreen(Sidemenu.class, back).hasExtra("ticketfrommenu"));
    }

    @Test
    public void ykInvoiceRowShowsOnlyForAnAdditionalServiceAndTheReceiptOnceIssued() throws Exception {
        String repair = ticket(property("Villa One", "1", "1", "1", "2"));
        // The ticket gets staff and an invoice while it is still a YK ticket.
        store().assignStaff(repair, "1", "2", null);
        store().addInvoice(repair, 10, 2, "");
        YKMyRequestDescrption d = details();
        // The invoice row stays hidden while the ticket's is_ykticket is "1", even with an
        // invoice. Once staff is assigned, the gallery button opens GalleryImages.
        assertFalse(d.findViewById(R.id.viewinvoiceid).isShown());
        tap(d, R.id.gallerybtn);
        assertScreen(GalleryImages.class, started());

        // Setting is_ykticket to "0" makes the ticket an additional service. Adding a receipt and
        // status "3" should then show the invoice, receipt and feedback rows.
        store().ticket(repair).put("is_ykticket", "0");
        store().addReceipt(repair, "Cash");
        store().setTicketStatus(repair, "3");
        // details() reopens the screen so it reloads the changed ticket.
        d = details();
        tap(d, R.id.viewinvoiceid);
        assertEquals(repair, assertScreen(InvoiceSup.class, started()).getStringExtra("cur_ticket_id"));
        tap(d, R.id.viewreciptid);
        assertScreen(ReceiptSuper.class, started());
        tap(d, R.id.feedbackbtn);
        assertScreen(Feedbackactivity.class, started());
    }

    // ---- property details and pay ----

    @Test
    public void ykPropertyDetailsAndPayNowAnswerUnpaid() throws Exception {
        String prop = property("Villa One", "1", "2", "1");
        tapRow(pageRows(menu("frommenupro"), R.id.listcatpro, 1), 0);
        // The screen is built through its controller, so it can be paused and resumed later as if
        // the user came back from the browser.
        ActivityController<YKProperityDescrptionED> screen = Robolectric.buildActivity(YKProperityDescrptionED.class, started()).setup();
        YKProperityDescrptionED d = screen.get();
        String shown = shown(d);
        assertTrue(shown, shown.contains("Villa One") && shown.contains("Villa") && shown.contains("Seef")
                && shown.contains("Member Premium") && shown.contains("Air Conditioning(4)"));
        // The renewal row is hidden for this unpaid property.
        assertFalse(d.findViewById(R.id.updaterenevalid).isShown());

        tap(d, R.id.paynowid);
        Intent page = started();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // Pay Now opens a browser view of the payment page for this property id.
        assertTrue(page.getDataString().endsWith("/Payment/index?payfor=property&property_or_ticket_id=" + prop));
        // Back from the payment page: the billing stand-in never takes a payment.
        screen.pause().resume();
        // On resume the screen asks again and shows the UNPAID alert. The stored payment_status is
        // still "1".
        waitFor(() -> alert(UNPAID) != null);
        assertEquals("1", store().property(prop).optString("payment_status"));
    }

    // ---- pay selected, confirm payment, approval and expiry ----

    @Test
    public void ykPropertyRowsGoByTheirPaymentStatus() throws Exception {
        property("Waiting", "1", "1");
        String approved = property("Approved", "1", "3", "1");
        String confirm = property("Confirm", "1", "1", "3");
        property("Expired", "1", "1", "1", "2", "6");
        YKSidemenu menu = menu("propertylist");
        View root = page(menu).getView();
        // The four properties appear in creation order: Waiting, Approved, Confirm, Expired.
        AbsListView list = rows(root, R.id.listcatpro, 4);
        assertTrue(root.findViewById(R.id.list_item_submit).isShown());

        tapRow(list, 0);
        // The unapproved row only shows an alert. Submitting with nothing selected gives the
        // toast.
        assertTrue(alert("HomeCare: Waiting for Property Approval") != null);
        root.findViewById(R.id.list_item_submit).performClick();
        assertEquals("Please Select Any one", ShadowToast.getTextOfLatestToast());
        tapRow(list, 1);
        root.findViewById(R.id.list_item_submit).performClick();
        // Selecting the approved row and submitting starts PaymentSummery with its id and a comma
        // in selectpakids, and 320.0 in selectamt.
        assertScreen(PaymentSummery.class, started());
        assertEquals(approved + ",", Constants.selectpakids);
        assertEquals(320.0, Constants.selectamt, 0.001);

        tapRow(list, 2);
        // The row with payment status "3" goes to Paymentstatus and becomes Constants.propertyid.
        assertScreen(Paymentstatus.class, started());
        assertEquals(confirm, Constants.propertyid);
        tapRow(list, 3);
        // The expired row shows a toast instead of opening a screen.
        assertEquals("your package is expire", ShadowToast.getTextOfLatestToast());
    }

    // ---- delete ----

    @Test
    public void ykDeleteRemovesAPropertyWithoutAPackage() throws Exception {
        property("Keep", "1", "1", "1");
        String gone = property("Old flat", "1", null);
        AbsListView list = pageRows(menu("fromlogin"), R.id.listcatpro, 2);
        View keep = row(list, 0), old = row(list, 1);
        // The delete button is hidden on the row with a package and shown on the one created
        // without a package.
        assertFalse(keep.findViewById(R.id.deleteid).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, old.findViewById(R.id.deleteid).getVisibility());

        old.findViewById(R.id.deleteid).performClick();
        press(alert("Do you really want to delete this item ?"), DialogInterface.BUTTON_POSITIVE);
        Intent back = started();
        assertEquals("Successfully deleted", ShadowToast.getTextOfLatestToast());
        // After the confirmed delete the store no longer holds the property.
        assertNull(store().property(gone));
        // The code's own return: the non-YK menu's property list.
        assertTrue(assertScreen(Sidemenu.class, back).hasExtra("addproperityfrommenu"));
    }

    // ---- the details panels, a page left while loading ----

    @Test
    public void ykPropertyDetailsShowOnlyTheBookedPlanAndTheUpgradeRowOnceActive() throws Exception {
        property("Villa One", "1", "3", "1", "2");
        tapRow(pageRows(menu("frommenupro"), R.id.listcatpro, 1), 0);
        YKProperityDescrptionED d = open(YKProperityDescrptionED.class, started());
        assertTrue(d.findViewById(R.id.elitelinearid).isShown());
        assertFalse(d.findViewById(R.id.standardlinearid).isShown());
        assertTrue(d.findViewById(R.id.updaterenevalid).isShown());
    }

    @Test
    public void ykPropertyPageLeftWhileLoadingLoadsAgainWhenPicked() throws Exception {
        property("Villa One", "1", "1", "1");
        YKSidemenu menu = menu("propertylist");
        pageRows(menu, R.id.listcatpro, 1);
        ListView drawer = menu.findViewById(R.id.list_slidermenu);
        drawer.performItemClick(null, 3, 3); // shown at once, before the main looper runs the server's answer
        menu.getFragmentManager().executePendingTransactions();
        // This is the progress dialog of the loading package page.
        Dialog loading = ShadowDialog.getLatestDialog();
        // Page 7 is picked before that page's answer is handled.
        drawer.performItemClick(null, 7, 7);
        menu.getFragmentManager().executePendingTransactions();
        // The dialog left behind must still close once the answer arrives.
        waitFor(() -> !loading.isShowing());
        drawer(menu, 3);
        // Picking page 3 again must load it afresh and show its row.
        pageRows(menu, R.id.listcatpro, 1);
    }

    // ---- delete when no answer comes ----

    @Test
    public void ykDeleteThatGetsNoAnswerClosesItsProgressAndKeepsTheProperty() throws Exception {
        String prop = property("Old flat", "1", null);
        AbsListView list = pageRows(menu("fromlogin"), R.id.listcatpro, 1);
        // From here on calls get no answer, so the delete request fails.
        noServer();
        row(list, 0).findViewById(R.id.deleteid).performClick();
        press(alert("Do you really want to delete this item ?"), DialogInterface.BUTTON_POSITIVE);
        // The progress text must go away even though no answer came.
        waitFor(() -> !dialogText().contains("Please wait..."));
        // The property must remain in the store.
        assertNotNull(store().property(prop));
    }

    // ---- tickets: a page left while loading, recycled rows, work photos, the cancel's progress dialog ----

    @Test
    public void ykPagesLeftWhileLoadingDoNotCrash() {
        for (String extra : new String[] {"ticketfrommenu", "propertylist"}) {
            Dialog loading;
            // Holding the store's lock keeps the server from answering while the drawer switches
            // to ContactUs.
            synchronized (store()) { // the server answers once the page is left
                YKSidemenu menu = menu(extra);
                loading = ShadowDialog.getLatestDialog();
                drawer(menu, 7);
                assertTrue(page(menu) instanceof ContactUs);
            }
            // Once the lock is released, the loading dialog of the page that was left must close.
            waitFor(() -> !loading.isShowing());
        }
    }

    @Test
    public void ykRecycledRowWithoutASupervisorPhoneDialsNoOne() throws Exception {
        String prop = property("Villa One", "1", "1", "1", "2");
        // The first ticket gets staff with no phone, and the second has no staff.
        store().assignStaff(ticket(prop), "1", "2", null);
        ticket(prop);
        AbsListView all = pageRows(menu("ticketfrommenu"), R.id.all_lv_id, 2);
        // Row 1's view is passed as the recycled view while position 0 is bound into it. Tapping
        // call on that row must start nothing.
        all.getAdapter().getView(0, row(all, 1), all).findViewById(R.id.call_linear_lay).performClick();
        assertNull(nextStarted());
    }

    @Test
    public void ykDetailsShowTheWorkPhotos() throws Exception {
        String id = ticket(property("Villa One", "1", "1", "1", "2"));
        store().assignStaff(id, "1", "2", null);
        // One work image in the store must give one tile in the details gallery grid.
        store().addWorkImage(id, new byte[] {4, 5, 6});
        assertEquals(1, ((AbsListView) details().findViewById(R.id.galerrygridviewid)).getAdapter().getCount());
    }

    @Test
    public void ykRefusedCancelLeavesNoProgressDialogShowing() throws Exception {
        String id = ticket(property("Villa One", "1", "1", "1", "2"));
        YKMyRequestDescrption d = details();
        // The status changes after the details have loaded, so the screen still offers cancel
        // while the server refuses it.
        store().setTicketStatus(id, "3");
        tap(d, R.id.tikcancelbtn);
        press(alert("Cancel Service Request"), DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> alert("can no longer be cancelled") != null);
        // After the refusal no ProgressDialog may be left showing.
        for (Dialog shown : ShadowDialog.getShownDialogs()) assertFalse(shown instanceof ProgressDialog && shown.isShowing());
    }

    // ---- picked defects, categories without lists, cached images ----

    @Test
    public void ykDefectsPickedEarlierAreKeptAndOneUncheckedOnReturnIsDropped() {
        YKChooseCategoryStartMenu.ChooseUniversalImage(context()); // as the category screen before it does
        Constants.generalproid = "121,"; // picked before under Electrical
        YKGeneralProblemMenu defects = open(YKGeneralProblemMenu.class, new Intent(context(), YKGeneralProblemMenu.class).putExtra("cat_id", "1"));
        AbsListView list = rows(defects.getWindow().getDecorView(), R.id.listcat, 2);
        tapRow(list, 0);
        tapRow(list, 1);
        tap(defects, R.id.list_item_submit);
        // The ticked ids are appended after "121," in tap order: "121," + "111," + "112,".
        assertEquals("121,111,112,", Constants.generalproid);
        tapRow(list, 1); // back from the photos, 112 unticked
        tap(defects, R.id.list_item_submit);
        // Only "112," is dropped, and "121," from the other category is kept.
        assertEquals("121,111,", Constants.generalproid);
    }

    @Test
    public void ykCategoriesAnsweredWithoutTheirListsLeaveEmptyGrids() throws Exception {
        store().catalogue.getJSONObject("categories").remove("YKWebService"); // the service answers an error, no datas1/datas2
        View start = open(YKChooseCategoryStartMenu.class, null).getWindow().getDecorView();
        rows(start, R.id.repairgrid, 0);
        rows(start, R.id.additionalgrid, 0);
    }

    @Test
    public void ykImagesAlreadyLoadedAreNotCoveredByTheLoadingGif() throws Exception {
        // The same check as for the non-YK screens runs on both YK category grids and on the YK
        // defects list.
        RaiseRequestTest.cachedImageStays(() -> open(YKChooseCategoryStartMenu.class, null), R.id.repairgrid, R.id.categoryimage);
        RaiseRequestTest.cachedImageStays(() -> open(YKChooseCategoryStartMenu.class, null), R.id.additionalgrid, R.id.categoryimage);
        RaiseRequestTest.cachedImageStays(() -> open(YKGeneralProblemMenu.class,
                new Intent(context(), YKGeneralProblemMenu.class).putExtra("cat_id", "1")), R.id.listcat, R.id.scat_image);
    }
}
