/*
 * Drives the package and payment screens through Robolectric against the fake server store from
 * AppTestBase, checking what each screen shows, which server path and query it sends, and which
 * screen it starts next. The screens read the shared static fields in Constants, so each test sets
 * the ones it needs before it opens or builds a screen. Payment pages open in a browser intent,
 * and the return is simulated with pause then resume, after which the app queries the store and
 * shows a dialog. The store is the only place a property becomes paid, so these tests check both
 * the unpaid answer and the paid answer.
 */
package com.bradario.ifmservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Locale;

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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.view.View;

import com.bradario.ifmservice.libraries.Constants;

/** Packages and payments: book, browse, the cart, payment confirmation, renew/upgrade, card forms. */
public class PackagesTest extends AppTestBase {

    /**
     * Reads the payment_status field straight from the fake store's record, so the assertions
     * check the server side and not what a screen shows.
     */
    private String status(String propId) {
        return store().property(propId).optString("payment_status");
    }

    /** The package cards of a screen, once count of them are laid out. */
    private static RecyclerView cards(Activity a, int id, int count) {
        // Waiting on the adapter count alone is not enough, because getChildAt returns null until
        // the rows are laid out; the wait also needs the child count to match.
        RecyclerView list = a.findViewById(id);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count && list.getChildCount() == count);
        return list;
    }

    /**
     * Throws ClassCastException if the id does not name a TextView.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * A screen that returns to the menu starts Sidemenu with the addproperityfrommenu extra, and
     * this checks both the target screen and the extra.
     */
    private static void assertMenu(Intent next) {
        assertTrue(assertScreen(Sidemenu.class, next).hasExtra("addproperityfrommenu"));
    }

    // ---- booking a package ----

    @Test
    public void bookingAPackageSendsThePropertyToApproval() throws Exception {
        // The book_package_skip value "bookpackage" and forpackage "0" choose the path that books
        // a package for a new property and sends it on for approval.
        customer("0");
        String prop = property("Villa", "0", null);
        // PropertyList, row with payment_status "5"
        Constants.forpackage = "0";
        Constants.book_package_skip = "bookpackage";
        Constants.propertyid = prop;
        Packages packages = open(Packages.class, new Intent());
        // The first card's texts read as name, yearly price and button label, so the order of its
        // views is part of the assertion.
        RecyclerView list = cards(packages, R.id.recyle_id, 3);
        assertEquals("[Standard, BD 120/Per Annum, SELECT PACKAGE]", texts(list.getChildAt(0)).toString());
        // Tapping the card header expands the card, and its feature lines such as the air
        // conditioning count appear among its texts.
        list.getChildAt(1).findViewById(R.id.pack_click).performClick();
        assertTrue(texts(list.getChildAt(1)).contains("Air Conditioning(4)"));

        // Booking the second card, index 1, sets plan_name to Premium and payment_status to "0",
        // then finishes Packages and moves on to TankforAddpropeity.
        list.getChildAt(1).findViewById(R.id.standardbtn).performClick();
        assertScreen(TankforAddpropeity.class, started());
        assertTrue(packages.isFinishing());
        assertEquals("0", status(prop));
        assertEquals("Premium", store().property(prop).optString("plan_name"));

        // once approved, booking again is refused with the server's message
        store().setPaymentStatus(prop, "1");
        // With status "1" the store refuses a second booking, and plan_name stays Premium even
        // though a different card is tapped.
        packages = open(Packages.class, new Intent());
        list = cards(packages, R.id.recyle_id, 3);
        list.getChildAt(0).findViewById(R.id.standardbtn).performClick();
        waitFor(() -> dialogText().contains("already has a package"));
        assertEquals("Premium", store().property(prop).optString("plan_name"));

        // A service request (followed in RaiseRequestTest) is offered only for a property that is not YK
        assertEquals(View.VISIBLE, packages.findViewById(R.id.servicerequetid).getVisibility());
        // The service request row shows when forpackage is "0" and is gone when it is "1".
        Constants.forpackage = "1";
        assertEquals(View.GONE, open(Packages.class, new Intent()).findViewById(R.id.servicerequetid).getVisibility());
    }

    // ---- the package menu ----

    @Test
    public void packageMenuListsThePackagesAndTheMemberSetOnlyForMembers() throws Exception {
        // Customer "1" makes the user a member, so the drawer page fills both recyle_id2, the
        // member set, and recyle_id, the normal set.
        customer("1");
        Sidemenu menu = open(Sidemenu.class, new Intent());
        drawer(menu, 6);
        RecyclerView yk = cards(menu, R.id.recyle_id2, 3);
        assertTrue(texts(yk.getChildAt(0)).contains("Member Standard"));
        // Member cards hide their select button, so the member set can be viewed but not booked
        // from this menu.
        assertEquals(View.GONE, yk.getChildAt(0).findViewById(R.id.standardbtn).getVisibility());
        assertTrue(texts(cards(menu, R.id.recyle_id, 3).getChildAt(2)).contains("Elite"));

        // After is_ykmember is changed to "0" in the store, a fresh menu hides hide_liner_layout,
        // which holds the member set.
        store().user(user).put("is_ykmember", "0");
        Sidemenu other = open(Sidemenu.class, new Intent());
        drawer(other, 6);
        cards(other, R.id.recyle_id, 3);
        assertEquals(View.GONE, other.findViewById(R.id.hide_liner_layout).getVisibility());
    }

    // ---- the cart ----

    /** PropertyList: two status "1" rows ticked, then list_item_submit; gives the second property's id. */
    private String twoInCart() throws Exception {
        // Both properties are status "1", and selectamt 360.0 is the total of the two rows at BD
        // 120 each.
        customer("0");
        String a = property("Villa 1", "0", "1", "1");
        String b = property("Villa 2", "0", "2", "1");
        // The id list ends with a comma, and the cart's removal and the payment URL both keep that
        // trailing comma.
        Constants.selectpakids = a + "," + b + ",";
        Constants.selectamt = 360.0;
        return b;
    }

    @Test
    public void cartShowsTheTotalAndStaysUnpaidUntilTestCodeMarksThePropertyPaid() throws Exception {
        String b = twoInCart();
        // A controller is kept here, and not just the activity, so the test can call pause and
        // resume to act as the return from the browser.
        ActivityController<PaymentSummery> cart = Robolectric.buildActivity(PaymentSummery.class, new Intent()).setup();
        PaymentSummery summary = cart.get();
        ListView list = summary.findViewById(R.id.listcat);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 2);
        assertEquals("BD 360.000", text(summary, R.id.totalamid));
        assertEquals("[Villa 1, Standard, BD 120.000]", texts(list.getChildAt(0)).toString());

        // Removing the first row after confirmation drops the total from 360 to 240, shown with
        // three decimals as BD 240.000.
        list.getChildAt(0).findViewById(R.id.deleteid).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("BD 240.000", text(summary, R.id.totalamid));
        assertEquals("Removed Successfully", ShadowToast.getTextOfLatestToast());

        tap(summary, R.id.list_item_submit);
        Intent page = started();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // Only the id of the remaining property, with its trailing comma, goes to the
        // EBenefitPayment page.
        assertTrue(page.getDataString().endsWith("/EBenefitPayment/index?payfor=property&property_or_ticket_id=" + b + ","));
        cart.pause().resume();
        // Nothing changed in the store, so on resume the check reports unpaid and the status stays
        // "1".
        waitFor(() -> dialogText().contains(UNPAID));
        assertEquals("1", status(b));

        // paid only by test code: the same return now confirms it and empties the cart
        press(DialogInterface.BUTTON_POSITIVE);
        // Setting status "2" marks the property paid, so the same submit and return show "Payment
        // received", empty the list and reset the total to BD 0.000.
        store().setPaymentStatus(b, "2");
        tap(summary, R.id.list_item_submit);
        started();
        cart.pause().resume();
        waitFor(() -> dialogText().contains("Payment received"));
        assertEquals("BD 0.000", text(summary, R.id.totalamid));
        assertEquals(0, list.getAdapter().getCount());
        press(DialogInterface.BUTTON_POSITIVE);
        assertMenu(started());
    }

    // ---- payment confirmation ----

    @Test
    public void paymentConfirmationSendsTheTappedPropertyAndStaysUnpaid() throws Exception {
        customer("0");
        String prop = property("Villa", "0", "1", "1", "3");
        record();
        // PropertyList, row with payment_status "3" (an earlier cart left selectpakids behind)
        Constants.selectpakids = "99,";
        Constants.propertyid = prop;
        Constants.packagetype = "1";
        Paymentstatus screen = open(Paymentstatus.class, new Intent());
        tap(screen, R.id.paycreditid);
        // Done means the Payment request was recorded and the progress dialog was dismissed.
        waitFor(() -> !sentTo("Payment").isEmpty() && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("/WebService/Payment?proid=" + prop + "&mem_id=" + user, sentTo("Payment"));
        // No screen is started, and the status stays "3", because only the store can change it.
        assertNull(nextStarted());
        assertEquals("3", status(prop));
    }

    // ---- renewal ----

    @Test
    public void renewalGoesThroughThePaymentPageAndAnswersUnpaid() throws Exception {
        customer("0");
        String expired = property("Villa", "0", "1", "1", "2", "6");
        record();
        // PropertyList, row with payment_status "6"
        Constants.forpackage = "0";
        Constants.payment_history_count = "1";
        Constants.update_prop_id = expired;
        ActivityController<UpdatePackages> c = Robolectric.buildActivity(UpdatePackages.class, new Intent()).setup();
        UpdatePackages renew = c.get();
        RecyclerView list = cards(renew, R.id.recyle_id, 3);
        // The third card, index 2, is package type 3, so the URL ends with updateorrenew=update
        // and newpacktype=3.
        list.getChildAt(2).findViewById(R.id.standardbtn).performClick();
        assertTrue(started().getDataString().endsWith(
                "/EBenefitPayment/index?payfor=property&property_or_ticket_id=" + expired + "&updateorrenew=update&newpacktype=3"));
        c.pause().resume();
        waitFor(() -> dialogText().contains(UNPAID));
        assertTrue(sentTo("CheckPaymentIsSuccess").contains("payment_history_count=1&updateorrenew=update&newpacktype=3&"));
        press(DialogInterface.BUTTON_POSITIVE);
        assertMenu(started());
        // A renewal that is still unpaid keeps the expired status "6".
        assertEquals("6", status(expired));

        // a package change the server refuses (not a member property) shows its message
        Constants.forpackage = "1";
        UpdatePackages upgrade = open(UpdatePackages.class, new Intent());
        cards(upgrade, R.id.recyle_id, 3).getChildAt(0).findViewById(R.id.standardbtn).performClick();
        waitFor(() -> "A package change for this property needs a payment.".equals(ShadowToast.getTextOfLatestToast()));
    }

    // ---- pay and upgrade from the property details (Sidemenu drawer 3) ----

    @Test
    public void detailsPayNowAnswersUnpaidAndUpgradeChangesAMemberPackage() throws Exception {
        // One property is approved but unpaid and one is active; the drawer list shows the
        // approved row first, then the active one.
        customer("1");
        String approved = property("Villa", "0", "1", "1");
        String active = property("Villa", "1", "1", "1", "2");
        Sidemenu menu = open(Sidemenu.class, new Intent());
        drawer(menu, 3);
        // Drawer item 3 swaps in a PackagePropertyListMenu fragment, which loads its own rows.
        waitFor(() -> page(menu) instanceof PackagePropertyListMenu);
        ListView rows = menu.findViewById(R.id.listcatpro);
        waitFor(() -> rows.getAdapter() != null && rows.getChildCount() == 2);

        tapRow(rows, 0);
        ActivityController<ProperityDescrptionED> c = Robolectric.buildActivity(ProperityDescrptionED.class, started()).setup();
        tap(c.get(), R.id.paynowid);
        // Pay now on the details page uses the /Payment/index path, not EBenefitPayment, and its
        // id has no trailing comma.
        assertTrue(started().getDataString().endsWith("/Payment/index?payfor=property&property_or_ticket_id=" + approved));
        c.pause().resume();
        waitFor(() -> dialogText().contains(UNPAID));
        assertEquals("1", status(approved));

        tapRow(rows, 1);
        // Upgrade on the active property opens UpdatePackages with member cards, where index 1 is
        // Member Premium.
        tap(open(ProperityDescrptionED.class, started()), R.id.upgradebtn);
        UpdatePackages upgrade = open(UpdatePackages.class, started());
        RecyclerView list = cards(upgrade, R.id.recyle_id, 3);
        assertTrue(texts(list.getChildAt(1)).contains("Member Premium"));
        list.getChildAt(1).findViewById(R.id.standardbtn).performClick();
        // The member upgrade changes plan_name at once and asks for approval without any payment
        // page; the neutral button goes back to the menu.
        waitFor(() -> dialogText().contains("sent to our team for approval"));
        assertEquals("Member Premium", store().property(active).optString("plan_name"));
        press(DialogInterface.BUTTON_NEUTRAL);
        assertMenu(started());
    }

    // ---- the card forms ----

    private static void fill(Activity form, String number) {
        // Digits are appended one by one so the number formatter runs on each change, as it does
        // while a person types.
        EditText card = form.findViewById(R.id.cardno);
        for (char ch : number.toCharArray()) card.append(String.valueOf(ch));
        ((Spinner) form.findViewById(R.id.expmo)).setSelection(3);
        ((Spinner) form.findViewById(R.id.expyr)).setSelection(2);
        // The spinner positions only need to be valid choices; the values they stand for are not
        // asserted.
        type(form, R.id.cvcno, "123");
        idle();
    }

    @Test
    public void cardFormsRefuseEmptyFieldsAndShowTheDecline() throws Exception {
        customer("0");
        String paid = property("Villa", "0", "2", "1", "2");
        record();
        // The history row for the paid Premium property leads, through list_item_submit, to the
        // card form with selectpakids set to that id plus a comma.
        TransationHistory history = open(TransationHistory.class, new Intent());
        ListView list = history.findViewById(R.id.listcat);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 1);
        assertTrue(texts(list.getChildAt(0)).contains("Premium"));
        tap(history, R.id.list_item_submit);
        Intent next = started();
        assertEquals(paid + ",", Constants.selectpakids);

        Cardpayment card = open(Cardpayment.class, next);
        // With empty fields the pay button marks each field with an error and never shows the
        // confirmation dialog.
        tap(card, R.id.payamt);
        assertFalse(dialogText().contains("Do you really want to pay"));
        assertEquals("Required", String.valueOf(((EditText) card.findViewById(R.id.cardno)).getError()));
        assertEquals("Invalid year", String.valueOf(((TextView) ((Spinner) card.findViewById(R.id.expyr)).getSelectedView()).getError()));
        assertEquals("Invalid month", String.valueOf(((TextView) ((Spinner) card.findViewById(R.id.expmo)).getSelectedView()).getError()));

        fill(card, "4111111111111111");
        assertEquals("4111-1111-1111-1111", ((EditText) card.findViewById(R.id.cardno)).getText().toString());
        tap(card, R.id.payamt);
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> dialogText().contains("Card payment is not available"));
        // proid here comes from selectpakids, so it keeps the trailing comma.
        assertTrue(sentTo("Payment").startsWith("/WebService/Payment?proid=" + paid + ",&mem_id=" + user + "&card_no=4111111111111111&"));
        assertTrue(sentTo("Payment"), sentTo("Payment").contains("&cvc_no=123"));
        assertNull(nextStarted());

        // the card forms for a property, a renewal and an upgrade post to their own paths and stay
        Constants.update_prop_id = paid;
        Constants.update_packagetype = "3";
        // The property, renewal and upgrade forms take proid from update_prop_id, which has no
        // comma, and pac_id 3 from update_packagetype.
        for (Class<? extends Activity> type : List.of(ProperityCardpayment.class, RenewalCardpayment.class, UpdateCardpayment.class)) {
            Activity form = open(type, new Intent());
            fill(form, "5500000000000004");
            tap(form, R.id.payamt);
            press(DialogInterface.BUTTON_POSITIVE);
            // Each form type has its own WebService path: Payment, Renewal or Upgrade.
            String path = type == ProperityCardpayment.class ? "Payment" : type == RenewalCardpayment.class ? "Renewal" : "Upgrade";
            waitFor(() -> sentTo(path).contains("card_no=5500000000000004") && dialogText().contains("Card payment is not available"));
            assertTrue(sentTo(path).startsWith("/WebService/" + path + "?proid=" + paid + "&mem_id=" + user + "&pac_id=3&"));
            assertTrue(sentTo(path), sentTo(path).contains("&cvc_no=123"));
            assertNull(nextStarted());
        }
    }

    // ---- the card dash, amounts in a comma locale, the fixed-tier buttons, a page left while loading ----

    @Test
    public void cardNumberDashCanBeDeletedWithoutADeleteKey() {
        // After four digits the formatter adds a dash, giving "4111-"; deleting that dash through
        // the Editable must leave "4111" and not put the dash back.
        for (Class<? extends Activity> type : List.of(Cardpayment.class, RenewalCardpayment.class, UpdateCardpayment.class)) {
            EditText card = open(type, new Intent()).findViewById(R.id.cardno);
            for (char ch : "4111".toCharArray()) card.append(String.valueOf(ch));
            assertEquals("4111-", card.getText().toString());
            card.getText().delete(4, 5); // a soft keyboard sends no key event
            assertEquals("4111", card.getText().toString());
        }
    }

    /** Runs the steps with the device set to a locale that writes 120,000 for 120.000. */
    private static void inGerman(Runnable steps) {
        // The default is restored in finally, so a failing step cannot leave the German locale in
        // place for later tests.
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            steps.run();
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void cardPaymentSendsThePlainAmountInACommaLocale() throws Exception {
        customer("0");
        String paid = property("Villa", "0", "2", "1", "2");
        record();
        Constants.selectpakids = paid + ",";
        Constants.selectamt = 240.0;
        inGerman(() -> {
            Cardpayment card = open(Cardpayment.class, new Intent());
            fill(card, "4111111111111111");
            tap(card, R.id.payamt);
            press(DialogInterface.BUTTON_POSITIVE);
            waitFor(() -> dialogText().contains("Card payment is not available"));
        });
        // 240.0 must be sent as "240.000" with a dot even though the default locale would write
        // "240,000".
        assertTrue(sentTo("Payment"), sentTo("Payment").contains("&amount=240.000&"));
    }

    @Test
    public void cartRemovesARowInACommaLocale() throws Exception {
        twoInCart();
        inGerman(() -> {
            PaymentSummery summary = open(PaymentSummery.class, new Intent());
            ListView list = summary.findViewById(R.id.listcat);
            waitFor(() -> list.getAdapter() != null && list.getChildCount() == 2);
            list.getChildAt(0).findViewById(R.id.deleteid).performClick();
            press(DialogInterface.BUTTON_POSITIVE);
            assertEquals("Removed Successfully", ShadowToast.getTextOfLatestToast());
            // The comma locale must not break removal: one of the two rows is left.
            assertEquals(1, list.getAdapter().getCount());
        });
    }

    @Test
    public void fixedTierButtonsBookAndChangeTheirOwnPackage() throws Exception {
        customer("0");
        String prop = property("Villa", "0", null);
        Constants.forpackage = "0";
        Constants.propertyid = prop;
        Packages packages = open(Packages.class, new Intent());
        cards(packages, R.id.recyle_id, 3);
        // The elitebtn view outside the cards books Elite directly and moves on to
        // TankforAddpropeity like a card button.
        packages.findViewById(R.id.elitebtn).performClick();
        assertScreen(TankforAddpropeity.class, started());
        assertEquals("Elite", store().property(prop).optString("plan_name"));

        Constants.update_prop_id = prop;
        UpdatePackages update = open(UpdatePackages.class, new Intent());
        cards(update, R.id.recyle_id, 3);
        // On UpdatePackages the same fixed buttons open the payment page, elite with newpacktype 3
        // and premium with newpacktype 2.
        update.findViewById(R.id.elitebtn).performClick();
        assertTrue(started().getDataString().endsWith("&updateorrenew=update&newpacktype=3"));
        update.findViewById(R.id.preminumbtn).performClick();
        assertTrue(started().getDataString().endsWith("&updateorrenew=update&newpacktype=2"));
    }

    /** Picks a drawer page and shows it at once, before the main looper runs any server answer. */
    private static void showNow(Activity menu, int position) {
        ((ListView) menu.findViewById(R.id.list_slidermenu)).performItemClick(null, position, position);
        // Without this call the fragment transaction would wait for the looper, which would also
        // deliver the server answer that this test needs to stay pending.
        menu.getFragmentManager().executePendingTransactions();
    }

    @Test
    public void propertyPageLeftWhileLoadingLoadsAgainWhenPicked() throws Exception {
        customer("0");
        property("Villa", "0", "1", "1");
        Sidemenu menu = open(Sidemenu.class, new Intent());
        // The first shown page must finish its load of one row before the switch, so only the load
        // started by page 3 is still in flight.
        rows(page(menu).getView(), R.id.listcatpro, 1);
        showNow(menu, 3);
        // This is the loading dialog of page 3, captured before the switch to page 8.
        Dialog loading = ShadowDialog.getLatestDialog();
        showNow(menu, 8);
        waitFor(() -> !loading.isShowing());
        // Picking page 3 again after its first load was left behind must start a new load that
        // fills the one row.
        drawer(menu, 3);
        rows(page(menu).getView(), R.id.listcatpro, 1);
    }
}
