/*
 * Follows a customer's service request from creation to feedback, against the replacement server
 * that AppTestBase starts. raiseTicket and anotherTicket create requests through the app's own
 * ServiceHandler calls. The Store then does the back office's steps: assigning staff, changing
 * statuses, and adding quotations, invoices, receipts and work photos. Each test opens a screen
 * with the ticket id in an extra and checks the texts shown, the intents started and the Store
 * records changed. Many values are edited directly on the Store's JSONObjects, and the later
 * replies reflect those edits.
 */
package com.bradario.ifmservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bradario.ifmservice.libraries.ServiceHandler;
import com.onesignal.OneSignal;

import ifmserver.Store;

/** Following a request up: list, details, cancel, gallery, quotations, invoice, receipt, feedback, pushes. */
public class FollowUpTest extends AppTestBase {

    /** A signed-in customer whose request (two defects and a photo) went through the server's CreateTickets path. */
    private String raiseTicket() throws Exception {
        // customer signs in a non-YK user whose id goes to user, and the property is made with no
        // package and no status changes.
        customer("0");
        String prop = property("Villa 9", "0", null);
        // Any existing file serves as the photo, so three bytes are enough for the binary part
        // that the multipart call adds as images0.
        File photo = File.createTempFile("photo", ".jpg");
        photo.deleteOnExit();
        Files.write(photo.toPath(), new byte[] {1, 2, 3});
        // MULTIPART sends the form fields as text parts and the photo as a file part. ids lists
        // defects 11 and 12, which later checks see as the two defect names.
        String answer = new ServiceHandler().makeServiceCall(server.base() + "/WebService/CreateTickets", ServiceHandler.MULTIPART,
                form("userid", user, "categoryid", "1", "property_id", prop, "ids", "11,12,", "description", "Kitchen tap",
                        "source", "app", "is_gust", "0", "is_ykticket", "0"),
                form("images0", photo.getAbsolutePath()));
        assertEquals("success", new JSONObject(answer).getString("status"));
        // The id is taken from the last entry of the Store's ticket list, which is expected to be
        // the request just created.
        return store().tickets.get(store().tickets.size() - 1).getString("ticket_id");
    }

    private MyRequestDescrption details(String ticketId) {
        MyRequestDescrption d = open(MyRequestDescrption.class,
                new Intent(context(), MyRequestDescrption.class).putExtra("cur_ticket_id", ticketId));
        // The ticket id field fills only after the details load answers, so non-empty text means
        // the screen has its data.
        waitFor(() -> ((TextView) d.findViewById(R.id.tikid)).length() > 0);
        return d;
    }

    @Test
    public void myRequestListsTheTicketInItsTabsAndDialsTheSupervisor() throws Exception {
        String id = raiseTicket();
        // Staff assignment plus status 4 puts the request in the in-progress tab and keeps it out
        // of the completed one. The ticketfrommenu extra makes Sidemenu show MyRequest.
        store().assignStaff(id, "1", "2", null);
        store().setTicketStatus(id, "4");
        Sidemenu menu = open(Sidemenu.class, new Intent(context(), Sidemenu.class).putExtra("ticketfrommenu", ""));
        View tabs = ((MyRequest) page(menu)).getView();
        AbsListView all = rows(tabs, R.id.all_lv_id, 1);
        assertEquals(1, ((AbsListView) tabs.findViewById(R.id.in_progress_lv_id)).getAdapter().getCount());
        assertEquals(0, ((AbsListView) tabs.findViewById(R.id.compleate_lv_id)).getAdapter().getCount());

        View row = row(all, 0);
        String shown = String.join(" | ", texts(row));
        assertTrue(shown, shown.contains("TK-10001") && shown.contains("Sam Carter") && shown.contains("In Progress")
                && shown.contains("Plumbing") && shown.contains("Leaking tap, Blocked drain"));
        // The supervisor phone comes from the staff assignment above, and the call area passes it
        // unchanged as a tel: address.
        row.findViewById(R.id.call_linear_lay).performClick();
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+973 1700 0001", dial.getDataString());

        tapRow(all, 0);
        assertEquals(id, assertScreen(MyRequestDescrption.class, nextStarted()).getStringExtra("cur_ticket_id"));
    }

    @Test
    public void detailsShowTheRequestAndCancelOnlyWhileTheServerAllows() throws Exception {
        String id = raiseTicket();
        MyRequestDescrption d = details(id);
        String shown = shown(d);
        assertTrue(shown, shown.contains("TK-10001") && shown.contains("New") && shown.contains("Plumbing")
                && shown.contains("Leaking tap") && shown.contains("Blocked drain") && shown.contains("Kitchen tap"));
        // A new request has no work photo and no quotation, and both the gallery button and the
        // quotation list are hidden.
        assertFalse(d.findViewById(R.id.gallerybtn).isShown());
        assertFalse(d.findViewById(R.id.listgid2).isShown());

        // The back office finished the work meanwhile: the server refuses and the screen says why.
        store().setTicketStatus(id, "3");
        // Cancel asks for confirmation first. The positive button sends the request, and the
        // server's refusal comes back as an alert with no screen started.
        tap(d, R.id.tikcancelbtn);
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> alertMessage().contains("can no longer be cancelled"));
        assertNull(nextStarted());

        // Back at status 1 the cancel goes through: the Store marks the ticket 5 and the app
        // returns to the request list in Sidemenu.
        store().setTicketStatus(id, "1");
        tap(d, R.id.tikcancelbtn);
        press(DialogInterface.BUTTON_POSITIVE);
        Intent back = assertScreen(Sidemenu.class, started());
        assertEquals("5", store().ticket(id).optString("ticket_status_id"));
        assertTrue(back.hasExtra("ticketfrommenu"));
    }

    @Test
    public void galleryShowsWorkAndOwnPhotosAndSlidesThem() throws Exception {
        String id = raiseTicket();
        store().assignStaff(id, "1", "2", null);
        // The work photo added here is the only item of the details grid and of the gallery's
        // first grid. The photo that raiseTicket uploaded is the only item of the second grid.
        store().addWorkImage(id, new byte[] {4, 5, 6});
        MyRequestDescrption d = details(id);
        assertEquals(1, ((AbsListView) d.findViewById(R.id.galerrygridviewid)).getAdapter().getCount());

        tap(d, R.id.gallerybtn);
        GalleryImages gallery = open(GalleryImages.class, nextStarted());
        assertEquals(1, ((AbsListView) gallery.findViewById(R.id.galerrygridviewid)).getAdapter().getCount());
        AbsListView mine = gallery.findViewById(R.id.galerrygridviewid1);
        assertEquals(1, mine.getAdapter().getCount());
        // Tapping the customer's photo passes its position as cpos to the slide screen, whose
        // pager holds one page and has built a view for it.
        tapRow(mine, 0);
        Intent slide = nextStarted();
        assertEquals(0, slide.getIntExtra("cpos", -1));
        TicketGallarySlide pager = open(TicketGallarySlide.class, slide);
        assertEquals(1, ((ViewPager) pager.findViewById(R.id.pager)).getAdapter().getCount());
        assertTrue(((ViewPager) pager.findViewById(R.id.pager)).getChildCount() > 0);
    }

    @Test
    public void quotationsAreAcceptedFromTheListAndRejectedWithARequiredComment() throws Exception {
        String id = raiseTicket();
        store().assignStaff(id, "1", "2", null);
        // Two quotations for one request: the first with a "1:2" item string, the second with
        // none.
        String first = store().addQuotation(id, 20, "1:2").getString("tq_id");
        String second = store().addQuotation(id, 35, "").getString("tq_id");

        // Accept: drawer "QUOTATION" → newest-first list → the first quotation.
        Sidemenu menu = open(Sidemenu.class, new Intent(context(), Sidemenu.class).putExtra("fromquation", ""));
        // The quotation list is newest first, so the first quotation is row 1 and still shows New.
        AbsListView rows = rows(((QuationTicketlist) page(menu)).getView(), R.id.all_lv_id, 2);
        assertTrue(texts(row(rows, 1)).contains("New"));
        tapRow(rows, 1);
        QuatationSup accept = open(QuatationSup.class, nextStarted());
        waitFor(() -> ((TextView) accept.findViewById(R.id.amountid)).length() > 0);
        assertTrue(shown(accept), shown(accept).contains("23.000") && shown(accept).contains("Labour and material charge"));
        // Accepting asks for confirmation. The screen then finishes, the Store marks the quotation
        // 1, and Sidemenu is started again with fromquation.
        tap(accept, R.id.acceptid);
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> accept.isFinishing());
        assertEquals("1", Store.find(store().quotations, "tq_id", first).optString("status"));
        assertTrue(nextStarted().hasExtra("fromquation"));

        // Reject: the request's details → its quotation row.
        MyRequestDescrption d = details(id);
        AbsListView quotes = d.findViewById(R.id.listgid2);
        // The details screen lists both quotations in creation order, so row 1 opens the second
        // one by its qut_id.
        assertEquals(2, quotes.getAdapter().getCount());
        row(quotes, 1).findViewById(R.id.goto_quotation).performClick();
        Intent open = nextStarted();
        assertEquals(second, open.getStringExtra("qut_id"));
        QuatationSup reject = open(QuatationSup.class, open);
        waitFor(() -> ((TextView) reject.findViewById(R.id.amountid)).length() > 0);
        tap(reject, R.id.rejectid);
        // Reject opens a comment dialog, and submitting it empty sets the Required error. With a
        // comment, the screen finishes and the Store marks the quotation 2 with the reason.
        Dialog comment = ShadowDialog.getLatestDialog();
        comment.findViewById(R.id.submit).performClick();
        assertEquals("Required", String.valueOf(((EditText) comment.findViewById(R.id.multiline)).getError()));
        ((EditText) comment.findViewById(R.id.multiline)).setText("Too expensive");
        comment.findViewById(R.id.submit).performClick();
        waitFor(() -> reject.isFinishing());
        assertEquals("2", store().quotations.get(1).optString("status"));
        assertEquals("Too expensive", store().quotations.get(1).optString("reason_msg"));
    }

    @Test
    public void invoicePaymentIsAnsweredUnpaidAndAReceiptFollowsTheBackOfficesPayment() throws Exception {
        String id = raiseTicket();
        store().assignStaff(id, "1", "2", null);
        store().setTicketStatus(id, "3");
        // Status 3 and an invoice with values 10 and 2 and items "1:2". The receipt button stays
        // hidden until the receipt below exists.
        store().addInvoice(id, 10, 2, "1:2");
        MyRequestDescrption d = details(id);
        assertFalse(d.findViewById(R.id.viewreciptid).isShown());
        tap(d, R.id.viewinvoiceid);
        // The controller is kept so the test can pause and resume this same screen, as when coming
        // back from the payment page.
        ActivityController<InvoiceSup> screen = Robolectric.buildActivity(InvoiceSup.class, nextStarted()).setup();
        InvoiceSup invoice = screen.get();
        waitFor(() -> ((TextView) invoice.findViewById(R.id.supinvoice_id)).length() > 0);
        String shown = shown(invoice);
        assertTrue(shown, shown.contains("INV-1001") && shown.contains("TAP WASHER SET") && shown.contains("BD 16.500"));

        // Pay: not paid yet, so the payment page opens; back from it the check answers unpaid.
        tap(invoice, R.id.payinvoice);
        // started waits past any permission requests for the payment page. That page is opened
        // outside the app with ACTION_VIEW and carries the ticket id in its query.
        Intent page = started();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString(), page.getDataString().endsWith("EBenefitPayment/index?payfor=ticket&property_or_ticket_id=" + id));
        // Pause then resume plays the return from the payment page. The resume brings the payment
        // check, which the server answers with the UNPAID text while the invoice status stays 0.
        screen.pause().resume();
        waitFor(() -> alertMessage().contains("Payment not received"));
        assertEquals("0", store().invoices.get(0).optString("status"));

        // The back office records the payment and issues the receipt; Pay now reopens the paid invoice.
        store().addReceipt(id, "Cash");
        // With a receipt in the Store, Pay now answers Payment received instead of opening the
        // payment page. OK finishes this screen and opens a new one that shows the paid mark
        // without the pay button.
        tap(invoice, R.id.payinvoice);
        waitFor(() -> alertMessage().contains("Payment received"));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(invoice.isFinishing());
        InvoiceSup paid = open(InvoiceSup.class, assertScreen(InvoiceSup.class, nextStarted()));
        waitFor(() -> ((TextView) paid.findViewById(R.id.supinvoice_id)).length() > 0);
        assertTrue(paid.findViewById(R.id.paysuc).isShown());
        assertFalse(paid.findViewById(R.id.payinvoice).isShown());

        tap(details(id), R.id.viewreciptid);
        ReceiptSuper receipt = open(ReceiptSuper.class, nextStarted());
        waitFor(() -> ((TextView) receipt.findViewById(R.id.supinvoice_id)).length() > 0);
        shown = shown(receipt);
        assertTrue(shown, shown.contains("RECEIPT NO:") && shown.contains("RC-1001") && shown.contains("Paid by Cash"));
        assertFalse(receipt.findViewById(R.id.payinvoice).isShown());
    }

    @Test
    public void feedbackNeedsACommentAndSendsAnswersAndStars() throws Exception {
        String id = raiseTicket();
        store().assignStaff(id, "1", "2", null);
        store().setTicketStatus(id, "3");
        tap(details(id), R.id.feedbackbtn);
        Intent intent = nextStarted();
        assertEquals(id, intent.getStringExtra("cur_ticket_id"));
        Feedbackactivity feedback = open(Feedbackactivity.class, intent);
        // Four questions load from the server. Only the first two get answers, yes then no, and
        // the rating is 4 stars.
        AbsListView questions = rows(feedback.getWindow().getDecorView(), R.id.feedquelv, 4);
        ((RadioButton) row(questions, 0).findViewById(R.id.radioyes)).setChecked(true);
        ((RadioButton) row(questions, 1).findViewById(R.id.radiono)).setChecked(true);
        ((RatingBar) feedback.findViewById(R.id.ratingBar3)).setRating(4);

        // Without a comment, submit stops at the Required error and the Store gets no feedback.
        tap(feedback, R.id.feedsubmit);
        assertEquals("Required", String.valueOf(((EditText) feedback.findViewById(R.id.feedbackdes)).getError()));
        assertTrue(store().feedback.isEmpty());

        type(feedback, R.id.feedbackdes, "Quick and tidy");
        tap(feedback, R.id.feedsubmit);
        waitFor(() -> feedback.isFinishing());
        JSONObject saved = store().feedback.get(0);
        assertEquals("4", saved.getString("rating"));
        assertEquals("Quick and tidy", saved.getString("comments"));
        // Only the answered questions are sent, in question order, each with its id and a yes or
        // no answer.
        assertEquals("[{\"question_id\":\"1\",\"answer\":\"yes\"},{\"question_id\":\"2\",\"answer\":\"no\"}]",
                saved.getJSONArray("answers").toString());
        // Once feedback is saved, a new details screen hides the feedback button.
        assertFalse(details(id).findViewById(R.id.feedbackbtn).isShown());
    }

    @Test
    public void eachPushTypeOpensItsScreenAndLoginWhenNoOneIsSignedIn() throws Exception {
        // With no user stored yet, an opened push of type ticket starts Login instead of the
        // ticket screen.
        open(Splash.class, new Intent(context(), Splash.class));
        OneSignal.notificationOpened("Your request was updated", new JSONObject().put("type", "ticket").put("id", "7"));
        assertScreen(Login.class, nextStarted());

        signIn(3, "0");
        String[][] routes = {{"ticket", MyRequestDescrption.class.getName()}, {"invoice", InvoiceSup.class.getName()},
                {"receipt", ReceiptSuper.class.getName()}};
        // Once signed in, each push type starts its own screen, and the push id arrives as
        // cur_ticket_id in every case.
        for (String[] route : routes) {
            OneSignal.notificationOpened("New " + route[0], new JSONObject().put("type", route[0]).put("id", "7"));
            Intent opened = nextStarted();
            assertEquals(route[1], opened.getComponent().getClassName());
            assertEquals("7", opened.getStringExtra("cur_ticket_id"));
        }
    }

    @Test
    public void orphanScreensOpen() {
        // These screens only have to open and show their window with an intent that carries no
        // extras.
        for (Class<? extends Activity> type : List.of(Reciept.class, SvLogin.class, SvTicketSummary.class,
                ServiceRequestAddWOR.class, AddproperitywoPegister.class, UserType.Invoice.class)) {
            assertTrue(type.getName(), open(type, new Intent(context(), type)).getWindow().getDecorView().isShown());
        }
        MyTickets demo = open(MyTickets.class, new Intent(context(), MyTickets.class));
        // The MyTickets screen is expected to fill its new list with 36 rows.
        assertEquals(36, ((AbsListView) demo.findViewById(R.id.new_lv_id)).getAdapter().getCount());
        tap(open(ServiceRequestLogin.class, new Intent(context(), ServiceRequestLogin.class)), R.id.gologinid);
        assertScreen(Login.class, nextStarted());

        Activity host = open(Activity.class, null);
        Feedback questions = new Feedback();
        // commitNow attaches the Feedback fragment at once, so its view exists for rows, which
        // waits until the four questions have loaded.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, questions).commitNow();
        rows(questions.getView(), R.id.feedquelv, 4);
    }

    // ---- tickets: recycled rows, the cancel's progress dialog, pages left while loading ----

    /** A second request of the signed-in user, on the property of the first. */
    private String anotherTicket() throws Exception {
        // A plain form call without photos, on the first request's property and with one defect
        // id.
        call("WebService/CreateTickets", "userid", user, "categoryid", "1", "property_id", store().tickets.get(0).getString("property_id"),
                "ids", "11,", "description", "Door lock", "source", "app", "is_gust", "0", "is_ykticket", "0");
        return store().tickets.get(store().tickets.size() - 1).getString("ticket_id");
    }

    /** Opens the menu on the page while the server is held, leaves it for Contact us, then lets the load finish. */
    private void leaveWhileLoading(String extra, int... pages) {
        Dialog loading;
        // While this thread holds the Store's lock, the server's replies wait. So each page
        // started below is still loading when the menu moves to Contact us at position 8.
        synchronized (store()) {
            Sidemenu menu = open(Sidemenu.class, new Intent(context(), Sidemenu.class).putExtra(extra, ""));
            for (int position : pages) drawer(menu, position);
            // The latest dialog is taken after the pages open, so it belongs to the last page
            // started. With no extra positions, that is the page the extra opened.
            loading = ShadowDialog.getLatestDialog();
            drawer(menu, 8);
            assertTrue(page(menu) instanceof ContactUs);
        }
        // Once the lock is released, the held answer reaches a page no longer shown, and the
        // loading dialog must then close without the run failing.
        waitFor(() -> !loading.isShowing());
    }

    @Test
    public void pagesLeftWhileLoadingDoNotCrash() {
        customer("0");
        leaveWhileLoading("ticketfrommenu");
        leaveWhileLoading("fromquation");
        leaveWhileLoading("propertylist"); // properties
        leaveWhileLoading("fromquation", 5); // offers
    }

    @Test
    public void aRecycledMyRequestRowWithoutASupervisorPhoneDialsNoOne() throws Exception {
        store().assignStaff(raiseTicket(), "1", "2", null);
        // The first request has staff and so a supervisor phone, and the second has none.
        anotherTicket();
        Sidemenu menu = open(Sidemenu.class, new Intent(context(), Sidemenu.class).putExtra("ticketfrommenu", ""));
        AbsListView all = rows(page(menu).getView(), R.id.all_lv_id, 2);
        // The view made for row 1 is bound again to row 0, as a list does when it recycles rows.
        // Clicking its call area must start no screen.
        all.getAdapter().getView(0, row(all, 1), all).findViewById(R.id.call_linear_lay).performClick();
        assertNull(nextStarted());
    }

    @Test
    public void aRecycledQuotationRowShowsTheCallAreaAgainForAPhone() throws Exception {
        String assigned = raiseTicket();
        store().assignStaff(assigned, "1", "2", null);
        // One quotation on a request with staff and one on a request without.
        store().addQuotation(assigned, 20, "");
        store().addQuotation(anotherTicket(), 30, "");
        Sidemenu menu = open(Sidemenu.class, new Intent(context(), Sidemenu.class).putExtra("fromquation", ""));
        AbsListView rows = rows(page(menu).getView(), R.id.all_lv_id, 2);
        View row = row(rows, 0);
        // Row 0 has its call area hidden, and binding row 1 into the same view must show it again.
        assertEquals(View.GONE, row.findViewById(R.id.call_linear_lay).getVisibility());
        assertEquals(View.VISIBLE, rows.getAdapter().getView(1, row, rows).findViewById(R.id.call_linear_lay).getVisibility());
    }

    @Test
    public void aRefusedCancelLeavesNoProgressDialogShowing() throws Exception {
        String id = raiseTicket();
        MyRequestDescrption d = details(id);
        store().setTicketStatus(id, "3");
        tap(d, R.id.tikcancelbtn);
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> alertMessage().contains("can no longer be cancelled"));
        // Every dialog shown so far is checked, so a progress dialog opened for the cancel and
        // left showing fails the test.
        for (Dialog shown : ShadowDialog.getShownDialogs()) assertFalse(shown instanceof ProgressDialog && shown.isShowing());
    }

    // ---- quotation, invoice, receipt, history, feedback: blank or odd values in replies, noon, links, answers ----

    private <T extends Activity> T onTicket(Class<T> type, String ticketId) {
        return open(type, new Intent(context(), type).putExtra("cur_ticket_id", ticketId));
    }

    /** Waits for the screen's first load to finish (its progress dialog gone). */
    private static void loaded() {
        // Relies on the latest dialog right after opening being the screen's progress dialog. It
        // is captured before the wait so that a later dialog is not mistaken for it.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
    }

    @Test
    public void aBlankCreatedDateIsShownAsReceivedOnInvoiceReceiptAndQuotation() throws Exception {
        String id = raiseTicket();
        store().assignStaff(id, "1", "2", null);
        // put returns the same Store object, so the blank creation date is what the server sends
        // for this quotation and invoice.
        String q = store().addQuotation(id, 20, "").put("created_date", "").getString("tq_id");
        store().addInvoice(id, 10, 2, "").put("created_date", "");
        InvoiceSup invoice = onTicket(InvoiceSup.class, id);
        loaded();
        assertTrue(shown(invoice), shown(invoice).contains("INV-1001"));
        store().addReceipt(id, "Cash").put("created_date", "");
        ReceiptSuper receipt = onTicket(ReceiptSuper.class, id);
        loaded();
        assertTrue(shown(receipt), shown(receipt).contains("RC-1001"));
        QuatationSup quote = open(QuatationSup.class, new Intent(context(), QuatationSup.class).putExtra("cur_ticket_id", id).putExtra("qut_id", q));
        loaded();
        // The quotation keeps its date label and shows no date after it.
        assertEquals("Date:  ", ((TextView) quote.findViewById(R.id.dateids)).getText().toString());
    }

    @Test
    public void anInvoiceWithABlankAmountStillOpens() throws Exception {
        String id = raiseTicket();
        store().assignStaff(id, "1", "2", null);
        // A blank travel allowance still yields the invoice and its total.
        store().addInvoice(id, 10, 2, "").put("travel_allowance", "");
        InvoiceSup invoice = onTicket(InvoiceSup.class, id);
        loaded();
        assertTrue(shown(invoice), shown(invoice).contains("INV-1001") && shown(invoice).contains("BD 13.200"));
    }

    @Test
    public void aReceiptWithABlankAmountShowsNoReceipt() throws Exception {
        String id = raiseTicket();
        store().assignStaff(id, "1", "2", null);
        store().addInvoice(id, 10, 2, "");
        // A blank labour value on the receipt makes the screen show NO RECEIPT instead of the
        // receipt.
        store().addReceipt(id, "Cash").put("labour", "");
        ReceiptSuper receipt = onTicket(ReceiptSuper.class, id);
        loaded();
        assertTrue(shown(receipt), shown(receipt).contains("NO RECEIPT"));
    }

    @Test
    public void aQuotationReplyWithMalformedProblemsShowsNoQuotation() throws Exception {
        String id = raiseTicket();
        store().assignStaff(id, "1", "2", null);
        String q = store().addQuotation(id, 20, "").getString("tq_id");
        // A problems value the quotation screen cannot read makes it show NO QUOTATION and hide
        // Accept.
        store().ticket(id).put("problems", "none");
        QuatationSup quote = open(QuatationSup.class, new Intent(context(), QuatationSup.class).putExtra("cur_ticket_id", id).putExtra("qut_id", q));
        loaded();
        assertTrue(shown(quote), shown(quote).contains("NO QUOTATION"));
        assertFalse(quote.findViewById(R.id.acceptid).isShown());
    }

    @Test
    public void aQuotationMadeAtNoonShowsTwelvePm() throws Exception {
        String id = raiseTicket();
        store().assignStaff(id, "1", "2", null);
        String q = store().addQuotation(id, 20, "").put("created_date", "2024-05-06 12:30:00").getString("tq_id");
        QuatationSup quote = open(QuatationSup.class, new Intent(context(), QuatationSup.class).putExtra("cur_ticket_id", id).putExtra("qut_id", q));
        loaded();
        // A creation time just after noon must show 12 as the hour, with PM.
        assertEquals("Date: May 06, 2024 12:30 PM", ((TextView) quote.findViewById(R.id.dateids)).getText().toString());
    }

    @Test
    public void documentPagesOpenOtherSitesOutsideTheApp() throws Exception {
        String id = raiseTicket();
        store().assignStaff(id, "1", "2", null);
        String q = store().addQuotation(id, 20, "").getString("tq_id");
        List<Activity> screens = List.of(onTicket(InvoiceSup.class, id), onTicket(ReceiptSuper.class, id),
                open(QuatationSup.class, new Intent(context(), QuatationSup.class).putExtra("cur_ticket_id", id).putExtra("qut_id", q)));
        for (Activity screen : screens) {
            WebView page = screen.findViewById(R.id.webView);
            ShadowWebView web = shadowOf(page);
            // Builds a page of the document's own site by keeping the loaded address up to its
            // query and putting in a new query with the ticket id.
            String own = web.getLastLoadedUrl().replaceAll("\\?.*", "?id=" + id + "&page=2");
            // A link to the same site loads in the WebView. A link elsewhere leaves the loaded
            // page as it was and is opened outside the app by a started screen.
            web.getWebViewClient().shouldOverrideUrlLoading(page, own);
            assertEquals(own, web.getLastLoadedUrl());
            web.getWebViewClient().shouldOverrideUrlLoading(page, "https://elsewhere.example/offer");
            assertEquals(own, web.getLastLoadedUrl());
            assertEquals("https://elsewhere.example/offer", nextStarted().getDataString());
        }
    }

    @Test
    public void transactionHistoryShowsARowWithABlankStartDateAndSkipsABlankAmount() throws Exception {
        customer("0");
        // Two properties booked with package 1, each moved to status 1 then 2. The first then gets
        // a blank start date and the second a blank amount.
        property("Villa 9", "0", "1", "1", "2");
        property("Villa 10", "0", "1", "1", "2");
        store().payments.get(0).put("plan_start_date", "");
        store().payments.get(1).put("pay_amount", "");
        TransationHistory history = open(TransationHistory.class, new Intent(context(), TransationHistory.class));
        AbsListView list = rows(history.getWindow().getDecorView(), R.id.listcat, 1);
        // Only the first property's row is listed, with its package name and amount, because the
        // blank amount drops the second.
        assertEquals("[Villa 9, Standard, BD 120.000]", texts(row(list, 0)).toString());
    }

    @Test
    public void feedbackAnswersOutliveARowBoundAgain() {
        Activity host = open(Activity.class, null);
        Feedback questions = new Feedback();
        host.getFragmentManager().beginTransaction().add(android.R.id.content, questions).commitNow();
        AbsListView list = rows(questions.getView(), R.id.feedquelv, 4);
        ((RadioButton) row(list, 0).findViewById(R.id.radioyes)).setChecked(true);
        // Binding row 1 must not touch row 0's saved answer, so radiobtn still holds one map from
        // question id 1 to yes.
        row(list, 1);
        assertEquals("[{1=yes}]", questions.radiobtn.toString());
    }
}
