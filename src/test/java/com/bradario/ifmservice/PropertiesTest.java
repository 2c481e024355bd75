/*
 * Robolectric tests for a signed-in customer's properties: the list in Sidemenu, the add form with
 * its location picker, deleting, what a row tap does for each status, the details screen, the
 * older list screens and their edit form, and the paths where a call fails or a reload overlaps.
 * Each test seeds records with property(...), opens screens and then reads or changes store()
 * directly: its properties list to check what a submit saved, and its users list to make a submit
 * be refused. The helpers are meant to be used in order: list() waits for a given row count before
 * rows are read, and fill() types every field and then runs idle() before the caller submits.
 */
package com.bradario.ifmservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bradario.ifmservice.libraries.Constants;
import com.google.android.gms.location.places.ui.PlaceAutocompleteActivity;

/** A signed-in customer's properties: list, add (with location), delete, details. */
public class PropertiesTest extends AppTestBase {

    @Before
    public void signedIn() {
        // customer("0") runs before every test, so each one starts signed in.
        customer("0");
    }

    /** Sidemenu at a drawer position, once its property list holds count rows. */
    private static ListView list(Sidemenu menu, int position, int count) {
        // Position 1 is the page Sidemenu opens on, so the drawer is only used for other
        // positions; rows() then waits until listcatpro holds exactly count rows.
        if (position != 1) drawer(menu, position);
        return rows(menu.getWindow().getDecorView(), R.id.listcatpro, count);
    }

    /** The add form filled as a customer does; the house type is a Villa (position 3). */
    private static void fill(AddProperityCategory form) {
        ((Spinner) form.findViewById(R.id.housetypeid)).setSelection(3);
        // Position 3 of the house type spinner is "Villa", as the saved propertype confirms in the
        // add test.
        fill(form, "Palm Villa", "4");
    }

    private static void fill(Activity form, String name, String rooms) {
        type(form, R.id.housenamaeid, name);
        type(form, R.id.housephoneid, "33445566");
        type(form, R.id.romeid, rooms);
        type(form, R.id.building_no, "12");
        type(form, R.id.road_no, "34");
        type(form, R.id.block_no, "5");
        type(form, R.id.area, "Seef");
        // Lets pending main-thread work run, so the typed values and the spinner selection take
        // effect before the caller submits.
        idle();
    }

    /** PropertyList's add menu opens the form. */
    private AddProperityCategory addForm() {
        Sidemenu menu = open(Sidemenu.class, new Intent());
        // Waiting for the empty list first ensures the property page and its add menu item are in
        // place before the item is clicked.
        list(menu, 1, 0);
        shadowOf(menu).clickMenuItem(R.id.item_add);
        return follow(AddProperityCategory.class);
    }

    private JSONObject onlyProperty() {
        // Asserting exactly one record makes get(0) the property just saved rather than an older
        // one.
        assertEquals(1, store().properties.size());
        return store().properties.get(0);
    }

    // ---- the property list ----

    @Test
    public void propertyListShowsItsHintThenTheRowsWithTheirStatus() throws Exception {
        Sidemenu menu = open(Sidemenu.class, new Intent());
        list(menu, 1, 0);
        // With no properties the list shows its hint and hides the pay-now bar.
        assertEquals("CLICK ON THE TOP RIGHT CORNER TO ADD YOUR HOUSE DETAILS", ((TextView) menu.findViewById(R.id.empty)).getText());
        assertEquals(View.GONE, menu.findViewById(R.id.paynowlinearid).getVisibility());

        // Three records with different status arguments: none, "1","1" and "3","1","2","6"; the
        // menu is reopened so that the list loads them.
        property("Palm Villa", "0", null);
        property("Sea House", "0", "1", "1");
        property("Old Flat", "0", "3", "1", "2", "6");
        menu = open(Sidemenu.class, new Intent());
        ListView rows = list(menu, 1, 3);
        // A plain row flattens to its name, then an address joined from building, road, block and
        // area, then the phone with +973 added, then DELETE.
        assertEquals("[Palm Villa, 12 34 5 Seef, +973 33445566, DELETE]", texts(row(rows, 0)).toString());
        assertTrue(texts(row(rows, 1)).contains("Standard"));
        assertEquals(View.VISIBLE, row(rows, 1).findViewById(R.id.list_cat_check).getVisibility());
        // The third record's row shows "Package expired" and hides its delete button, while the
        // pay-now bar is now visible.
        assertTrue(texts(row(rows, 2)).contains("Package expired"));
        assertEquals(View.GONE, row(rows, 2).findViewById(R.id.deleteid).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.paynowlinearid).getVisibility());
    }

    // ---- adding a property ----

    @Test
    public void addingAPropertyAndBookingOpensPackages() throws Exception {
        AddProperityCategory form = addForm();
        fill(form);
        tap(form, R.id.ticketsubmitid);
        // Submitting saves the property, opens Packages and finishes the form; the saved phone
        // gains the +973 prefix, and payment_status is "5".
        assertScreen(Packages.class, started());
        JSONObject p = onlyProperty();
        assertEquals("Palm Villa", p.optString("prop_name"));
        assertEquals("+973 33445566", p.optString("prop_mobile"));
        assertEquals("Villa", p.optString("propertype"));
        assertEquals("4", p.optString("no_of_rooms"));
        assertEquals("5", p.optString("payment_status"));
        // The new prop_id is also kept in static Constants, which Packages relies on together with
        // book_package_skip.
        assertEquals(p.optString("prop_id"), Constants.propertyid);
        assertEquals("bookpackage", Constants.book_package_skip);
        assertTrue(form.isFinishing());
    }

    // ---- after adding: thanks, more or the list ----

    @Test
    public void addingAndSkippingThanksThenOffersMoreOrTheList() throws Exception {
        AddProperityCategory form = addForm();
        fill(form);
        // Skip still saves the property but opens the thanks screen instead of Packages.
        tap(form, R.id.skipid);
        Intent thanks = assertScreen(TankforAddpropeity.class, started());
        assertEquals("Palm Villa", onlyProperty().optString("prop_name"));

        // The thanks screen is opened again from the same intent before each button, so that each
        // button is tapped on a fresh screen.
        TankforAddpropeity done = open(TankforAddpropeity.class, thanks);
        assertTrue(shown(done).contains("Your property has been successfully registered."));
        tap(done, R.id.addmoreid);
        assertScreen(AddProperityCategory.class, nextStarted());
        done = open(TankforAddpropeity.class, thanks);
        tap(done, R.id.notnowid);
        // "Not now" returns to Sidemenu with the addproperityfrommenu extra, and that menu lists
        // the one saved property.
        Intent back = assertScreen(Sidemenu.class, nextStarted());
        assertTrue(back.hasExtra("addproperityfrommenu"));
        list(open(Sidemenu.class, back), 1, 1);
    }

    // ---- validation ----

    @Test
    public void aFormWithMissingFieldsIsRefused() throws Exception {
        AddProperityCategory form = addForm();
        fill(form);
        // Clearing the area and typing a 2-digit phone triggers both field errors and the "Please
        // fill mandatory fields" dialog.
        type(form, R.id.area, "");
        type(form, R.id.housephoneid, "12");
        tap(form, R.id.ticketsubmitid);
        assertTrue(dialogText().contains("Please fill mandatory fields"));
        assertEquals("Required", String.valueOf(((EditText) form.findViewById(R.id.area)).getError()));
        assertEquals("Invalid phone number", String.valueOf(((EditText) form.findViewById(R.id.housephoneid)).getError()));

        ((Spinner) form.findViewById(R.id.housetypeid)).setSelection(0);
        type(form, R.id.area, "Seef");
        type(form, R.id.housephoneid, "33445566");
        idle();
        tap(form, R.id.skipid);
        assertTrue(dialogText().contains("Please fill your missing field"));
        assertTrue(store().properties.isEmpty());
    }

    // ---- deleting a property ----

    @Test
    public void deletingAPropertyRemovesItAndReloadsTheList() throws Exception {
        String prop = property("Palm Villa", "0", null);
        Sidemenu menu = open(Sidemenu.class, new Intent());
        ListView rows = list(menu, 1, 1);
        // Delete asks for confirmation first; only the positive button removes the record, shows
        // the toast and restarts Sidemenu with the addproperityfrommenu extra.
        row(rows, 0).findViewById(R.id.deleteid).performClick();
        assertTrue(dialogText().contains("Do you really want to delete this item ?"));
        press(DialogInterface.BUTTON_POSITIVE);
        Intent back = started();
        assertNull(store().property(prop));
        assertEquals("Successfully deleted", ShadowToast.getTextOfLatestToast());
        assertTrue(back.hasExtra("addproperityfrommenu"));
        list(open(Sidemenu.class, back), 1, 0);
    }

    // ---- row taps by status ----

    @Test
    public void aRowTapFollowsThePropertyStatus() throws Exception {
        // Rows follow the seed order: 0 waiting, 1 unbooked, 2 expired, 3 approved.
        property("Waiting", "0", "2");
        String unbooked = property("Unbooked", "0", null);
        property("Expired", "0", "3", "1", "2", "6");
        String approved = property("Approved", "0", "1", "1");
        Sidemenu menu = open(Sidemenu.class, new Intent());
        ListView rows = list(menu, 1, 4);

        // A waiting property only shows the approval dialog and starts no screen.
        tapRow(rows, 0);
        assertTrue(dialogText().contains("Waiting for Property Approval"));
        assertNull(nextStarted());

        tapRow(rows, 1);
        assertScreen(Packages.class, nextStarted());
        assertEquals(unbooked, Constants.propertyid);
        assertEquals("bookpackage", Constants.book_package_skip);

        // Tapping the approved row selects it, and submit then passes the selection as ids joined
        // with a trailing comma, here approved + ",".
        tapRow(rows, 3);
        tap(menu, R.id.list_item_submit);
        assertScreen(PaymentSummery.class, nextStarted());
        assertEquals(approved + ",", Constants.selectpakids);

        // An expired property opens UpdatePackages and shows the expiry toast.
        tapRow(rows, 2);
        assertScreen(UpdatePackages.class, nextStarted());
        assertEquals("your package is expire", ShadowToast.getTextOfLatestToast());
    }

    // ---- property details ----

    @Test
    public void propertyDetailsShowThePlanPanelAndFeatures() throws Exception {
        property("Elite Villa", "0", "3", "1", "2");
        property("Palm Villa", "0", null);
        Sidemenu menu = open(Sidemenu.class, new Intent());
        // Drawer position 3 lists the same properties, and a tap there opens the details screen.
        ListView rows = list(menu, 3, 2);

        tapRow(rows, 0);
        ProperityDescrptionED details = open(ProperityDescrptionED.class, nextStarted());
        // For an Elite plan only the elite panel is visible, the renewal button is shown and the
        // pay panel hidden.
        assertEquals(View.VISIBLE, details.findViewById(R.id.elitelinearid).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.standardlinearid).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.noplanids).getVisibility());
        assertEquals("Elite", ((TextView) details.findViewById(R.id.etxtid)).getText().toString());
        assertTrue(texts(details.findViewById(R.id.featurlistid)).contains("Air Conditioning(8)"));
        assertEquals(View.VISIBLE, details.findViewById(R.id.updaterenevalid).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.paylinearid).getVisibility());
        assertTrue(shown(details).contains("Seef"));

        tapRow(rows, 1);
        details = open(ProperityDescrptionED.class, nextStarted());
        // A property with no booking hides the whole plan block and the renewal button.
        assertEquals(View.GONE, details.findViewById(R.id.plandetailid).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.updaterenevalid).getVisibility());
        assertTrue(shown(details).contains("Palm Villa"));
    }

    // ---- adding a property: the location ----

    @Test
    public void aPickedPlaceBecomesThePropertyLocation() throws Exception {
        AddProperityCategory form = addForm();
        tap(form, R.id.houselocationid);
        Intent search = assertScreen(PlaceAutocompleteActivity.class, started());
        PlaceAutocompleteActivity picker = open(PlaceAutocompleteActivity.class, search);
        // The picker's first content child holds a text field at index 0 and a button at index 1.
        LinearLayout box = (LinearLayout) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) box.getChildAt(0)).setText("Seef District, Manama");
        box.getChildAt(1).performClick();
        assertTrue(picker.isFinishing());
        // Robolectric does not route a finished activity's result back by itself, so the picker's
        // result is handed to the form, which then starts the map screen.
        shadowOf(form).receiveResult(search, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        Intent map = assertScreen(GoogleMapActivity.class, started());
        GoogleMapActivity place = open(GoogleMapActivity.class, map);
        assertTrue(shown(place).contains("Seef District, Manama"));
        // The map screen's done button sets RESULT_OK, and its result intent is delivered to the
        // form the same way, filling the location field.
        tap(place, R.id.googlemap_done);
        assertEquals(Activity.RESULT_OK, shadowOf(place).getResultCode());
        shadowOf(form).receiveResult(map, Activity.RESULT_OK, shadowOf(place).getResultIntent());
        assertEquals("Seef District, Manama", ((TextView) form.findViewById(R.id.houselocationid)).getText().toString());

        fill(form);
        tap(form, R.id.skipid);
        // The saved record is read only after the skip has started the next screen.
        started();
        assertEquals("Seef District, Manama", onlyProperty().optString("prop_location"));
    }

    // ---- an older list edits a property ----

    @Test
    public void theOlderPropertyListEditsAProperty() throws Exception {
        String prop = property("Palm Villa", "0", null);
        PropertyListActivity older = open(PropertyListActivity.class, new Intent());
        ListView rows = rows(older.getWindow().getDecorView(), R.id.listcatpro, 1);
        row(rows, 0).findViewById(R.id.editlinearid).performClick();
        AddProperityMenu edit = open(AddProperityMenu.class, nextStarted());
        Spinner type = edit.findViewById(R.id.housetypeid);
        // House types load asynchronously; 4 entries means they have arrived and the saved "Villa"
        // could be selected.
        waitFor(() -> type.getCount() == 4);
        assertEquals("Villa", type.getSelectedItem());
        fill(edit, "Palm Villa East", "5");
        tap(edit, R.id.ticketsubmitid);
        // The edit form saves into the same record (the count stays 1) and reopens the menu with
        // the frommenupro extra.
        assertTrue(started().hasExtra("frommenupro"));
        assertEquals("Palm Villa East", store().property(prop).optString("prop_name"));
        assertEquals(1, store().properties.size());
    }

    // ---- the property lists and forms when a call fails, a reload overlaps, or a date is not year-month-day ----

    @Test
    public void aDeleteThatGetsNoAnswerClosesItsProgressAndKeepsTheProperty() throws Exception {
        String prop = property("Palm Villa", "0", null);
        ListView rows = list(open(Sidemenu.class, new Intent()), 1, 1);
        // Calls fail only from here on, after the list has loaded, so only the delete gets no
        // answer.
        noServer();
        row(rows, 0).findViewById(R.id.deleteid).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        // The progress dialog must close even though no answer came, and the record stays in the
        // store.
        waitFor(() -> !dialogText().contains("Please wait..."));
        assertNotNull(store().property(prop));
    }

    @Test
    public void aRowDrawnWhileTheListReloadsStillShowsTheListShown() throws Exception {
        property("Palm Villa", "0", null);
        ActivityController<Sidemenu> menu = Robolectric.buildActivity(Sidemenu.class, new Intent()).setup();
        ListView rows = list(menu.get(), 1, 1);
        // Emptying the store and setting saveproperty to "yes" makes the resume reload a list that
        // now has no rows.
        store().properties.clear();
        Constants.saveproperty = "yes";
        synchronized (store()) {
            menu.pause().resume();
            idle();
        }
        // Polls in 20 ms steps for up to 15 s until the main looper has queued work, the point
        // where the reload's answer has arrived.
        long end = System.currentTimeMillis() + 15000;
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) Thread.sleep(20);
        assertEquals("Palm Villa", texts(row(rows, 0)).get(0)); // the reload's answer is in, its rows not yet shown
        // Once the queued work runs, the list settles at zero rows.
        list(menu.get(), 1, 0);
    }

    @Test
    public void theOlderListsShowACreatedDateNotInYearMonthDayAsReceived() throws Exception {
        // A created_date written as day/month/year must reach both older list screens unchanged.
        store().property(property("Palm Villa", "0", null)).put("created_date", "12/05/2024");
        for (Class<? extends Activity> type : List.of(PropertyListActivity.class, PropertyListActivityTicketLogin.class)) {
            ListView rows = rows(open(type, new Intent()).getWindow().getDecorView(), R.id.listcatpro, 1);
            assertTrue(type.getName(), texts(row(rows, 0)).contains("12/05/2024"));
        }
    }

    /**
     * Three forms that share the same field ids, including the house type spinner and the submit
     * button.
     */
    private static final List<Class<? extends Activity>> TYPE_FORMS = List.of(ServiceRequestAdd.class, ServiceRequestAddActivity.class, AddProperityMenu.class);

    private static void fillForm(Activity form) {
        fill(form, "Palm Villa", "4");
        type(form, R.id.houseaddid, "12 34 5 Seef");
    }

    @Test
    public void aSubmitWhenTheHouseTypesDidNotLoadAsksForTheMissingType() {
        // Calls fail from the start, so the house types never load and the spinner has nothing to
        // choose.
        noServer();
        for (Class<? extends Activity> type : TYPE_FORMS) {
            Activity form = open(type, new Intent());
            waitFor(() -> !dialogText().contains("Please wait..."));
            fillForm(form);
            tap(form, R.id.ticketsubmitid);
            assertEquals(type.getName(), "Please select missing field", alertMessage());
        }
    }

    @Test
    public void aSubmitAfterARefusedOneSendsTheHouseTypeNowChosen() throws Exception {
        // Removing this user makes the first submit be refused with "Please log in again.";
        // re-adding it lets the second submit succeed.
        JSONObject sara = store().user(user);
        for (Class<? extends Activity> type : TYPE_FORMS) {
            Activity form = open(type, new Intent());
            Spinner houseType = form.findViewById(R.id.housetypeid);
            waitFor(() -> houseType.getCount() == 4);
            fillForm(form);
            houseType.setSelection(3);
            store().users.remove(sara);
            tap(form, R.id.ticketsubmitid);
            waitFor(() -> dialogText().contains("Please log in again."));
            store().users.add(sara);
            // Position 2 is "Flat" and 3 is "Villa", so a saved "Flat" shows that the later choice
            // was sent, not the one from the refused submit.
            houseType.setSelection(2);
            tap(form, R.id.ticketsubmitid);
            started();
            assertEquals(type.getName(), "Flat", store().properties.get(store().properties.size() - 1).optString("propertype"));
        }
    }
}
