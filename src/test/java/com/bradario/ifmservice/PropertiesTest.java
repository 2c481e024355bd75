package com.bradario.ifmservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bradario.ifmservice.libraries.Constants;
import com.bradario.ifmservice.libraries.ServiceHandler;
import com.google.android.gms.location.places.ui.PlaceAutocompleteActivity;

/** A signed-in customer's properties: list, add (with location), delete, details. */
public class PropertiesTest extends AppTestBase {

    private String user;

    // ---- set-up through the customer's own calls; approval and payment only through Store ----

    private JSONObject call(String path, String... kv) throws Exception {
        List<NameValuePair> p = new ArrayList<>();
        for (int i = 0; i < kv.length; i += 2) p.add(new BasicNameValuePair(kv[i], kv[i + 1]));
        return new JSONObject(new ServiceHandler().makeServiceCall(server.base() + "/WebService/" + path, 2, p));
    }

    private void customer() {
        user = server.store().addUser("Sara", "sara@mail.example", "33445566", "secret1", "0").optString("id");
        signIn(Integer.parseInt(user), "0");
    }

    /** A property of the customer, booked with packId (or none), then moved to status by test code. */
    private String property(String name, String packId, String... statuses) throws Exception {
        String id = call("CreateProperties", "id", user, "prop_name", name, "type", "3", "mobile", "+973 33445566",
                "villa_no", "12", "road_no", "34", "block_no", "5", "area", "Seef", "is_ykproperty", "0").getString("prop_id");
        if (packId != null) call("Createpropertypackage", "proid", id, "mem_id", user, "pac_id", packId);
        for (String s : statuses) server.store().setPaymentStatus(id, s);
        return id;
    }

    // ---- screen helpers ----

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The next screen started, passing over the location permission request (never granted here). */
    private static Intent started(Activity from) {
        waitFor(() -> {
            Intent next = shadowOf(from).peekNextStartedActivity();
            if (next != null && next.getComponent() == null) nextStarted(from);
            return next != null && next.getComponent() != null;
        });
        return nextStarted(from);
    }

    private static void assertScreen(Class<?> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
    }

    /** Sidemenu at a drawer position, once its property list holds count rows. */
    private static ListView list(Sidemenu menu, int position, int count) {
        if (position != 1) ((ListView) menu.findViewById(R.id.list_slidermenu)).performItemClick(null, position, position);
        idle();
        ListView list = menu.findViewById(R.id.listcatpro);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static void tap(ListView list, int position) {
        list.performItemClick(row(list, position), position, position);
        idle();
    }

    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? "" : String.join(" | ", texts(d.getWindow().getDecorView()));
    }

    private static void typeIn(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The add form filled as a customer does; the house type is a Villa (position 3). */
    private static void fill(AddProperityCategory form) {
        ((Spinner) form.findViewById(R.id.housetypeid)).setSelection(3);
        typeIn(form, R.id.housenamaeid, "Palm Villa");
        typeIn(form, R.id.housephoneid, "33445566");
        typeIn(form, R.id.romeid, "4");
        typeIn(form, R.id.building_no, "12");
        typeIn(form, R.id.road_no, "34");
        typeIn(form, R.id.block_no, "5");
        typeIn(form, R.id.area, "Seef");
        idle();
    }

    /** PropertyList's add menu opens the form. */
    private AddProperityCategory addForm() {
        Sidemenu menu = open(Sidemenu.class, new Intent());
        list(menu, 1, 0);
        shadowOf(menu).clickMenuItem(R.id.item_add);
        Intent add = started(menu);
        assertScreen(AddProperityCategory.class, add);
        return open(AddProperityCategory.class, add);
    }

    private JSONObject onlyProperty() {
        assertEquals(1, server.store().properties.size());
        return server.store().properties.get(0);
    }

    // ---- J26 ----

    @Test
    public void propertyListShowsItsHintThenTheRowsWithTheirStatus() throws Exception {
        customer();
        Sidemenu menu = open(Sidemenu.class, new Intent());
        list(menu, 1, 0);
        assertEquals("CLICK ON THE TOP RIGHT CORNER TO ADD YOUR HOUSE DETAILS", ((TextView) menu.findViewById(R.id.empty)).getText());
        assertEquals(View.GONE, menu.findViewById(R.id.paynowlinearid).getVisibility());

        property("Palm Villa", null);
        property("Sea House", "1", "1");
        property("Old Flat", "3", "1", "2", "6");
        menu = open(Sidemenu.class, new Intent());
        ListView rows = list(menu, 1, 3);
        assertEquals("[Palm Villa, 12 34 5 Seef, +973 33445566, DELETE]", texts(row(rows, 0)).toString());
        assertTrue(texts(row(rows, 1)).contains("Standard"));
        assertEquals(View.VISIBLE, row(rows, 1).findViewById(R.id.list_cat_check).getVisibility());
        assertTrue(texts(row(rows, 2)).contains("Package expired"));
        assertEquals(View.GONE, row(rows, 2).findViewById(R.id.deleteid).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.paynowlinearid).getVisibility());
    }

    // ---- J27 ----

    @Test
    public void addingAPropertyAndBookingOpensPackages() throws Exception {
        customer();
        AddProperityCategory form = addForm();
        fill(form);
        form.findViewById(R.id.ticketsubmitid).performClick();
        assertScreen(Packages.class, started(form));
        JSONObject p = onlyProperty();
        assertEquals("Palm Villa", p.optString("prop_name"));
        assertEquals("+973 33445566", p.optString("prop_mobile"));
        assertEquals("Villa", p.optString("propertype"));
        assertEquals("4", p.optString("no_of_rooms"));
        assertEquals("5", p.optString("payment_status"));
        assertEquals(p.optString("prop_id"), Constants.propertyid);
        assertEquals("bookpackage", Constants.book_package_skip);
        assertTrue(form.isFinishing());
    }

    // ---- J28, J29 ----

    @Test
    public void addingAndSkippingThanksThenOffersMoreOrTheList() throws Exception {
        customer();
        AddProperityCategory form = addForm();
        fill(form);
        form.findViewById(R.id.skipid).performClick();
        Intent thanks = started(form);
        assertScreen(TankforAddpropeity.class, thanks);
        assertEquals("Palm Villa", onlyProperty().optString("prop_name"));

        TankforAddpropeity done = open(TankforAddpropeity.class, thanks);
        assertTrue(shown(done).contains("Your property has been successfully registered."));
        done.findViewById(R.id.addmoreid).performClick();
        assertScreen(AddProperityCategory.class, nextStarted(done));
        done = open(TankforAddpropeity.class, thanks);
        done.findViewById(R.id.notnowid).performClick();
        Intent back = nextStarted(done);
        assertScreen(Sidemenu.class, back);
        assertTrue(back.hasExtra("addproperityfrommenu"));
        list(open(Sidemenu.class, back), 1, 1);
    }

    // ---- validation ----

    @Test
    public void aFormWithMissingFieldsIsRefused() throws Exception {
        customer();
        AddProperityCategory form = addForm();
        fill(form);
        typeIn(form, R.id.area, "");
        typeIn(form, R.id.housephoneid, "12");
        form.findViewById(R.id.ticketsubmitid).performClick();
        idle();
        assertTrue(dialogText().contains("Please fill mandatory fields"));
        assertEquals("Required", String.valueOf(((EditText) form.findViewById(R.id.area)).getError()));
        assertEquals("Invalid phone number", String.valueOf(((EditText) form.findViewById(R.id.housephoneid)).getError()));

        ((Spinner) form.findViewById(R.id.housetypeid)).setSelection(0);
        typeIn(form, R.id.area, "Seef");
        typeIn(form, R.id.housephoneid, "33445566");
        idle();
        form.findViewById(R.id.skipid).performClick();
        idle();
        assertTrue(dialogText().contains("Please fill your missing field"));
        assertTrue(server.store().properties.isEmpty());
    }

    // ---- J30 ----

    @Test
    public void deletingAPropertyRemovesItAndReloadsTheList() throws Exception {
        customer();
        String prop = property("Palm Villa", null);
        Sidemenu menu = open(Sidemenu.class, new Intent());
        ListView rows = list(menu, 1, 1);
        row(rows, 0).findViewById(R.id.deleteid).performClick();
        assertTrue(dialogText().contains("Do you really want to delete this item ?"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent back = started(menu);
        assertNull(server.store().property(prop));
        assertEquals("Successfully deleted", ShadowToast.getTextOfLatestToast());
        assertTrue(back.hasExtra("addproperityfrommenu"));
        list(open(Sidemenu.class, back), 1, 0);
    }

    // ---- J31, and the other row taps by status ----

    @Test
    public void aRowTapFollowsThePropertyStatus() throws Exception {
        customer();
        property("Waiting", "2");
        String unbooked = property("Unbooked", null);
        property("Expired", "3", "1", "2", "6");
        String approved = property("Approved", "1", "1");
        Sidemenu menu = open(Sidemenu.class, new Intent());
        ListView rows = list(menu, 1, 4);

        tap(rows, 0);
        assertTrue(dialogText().contains("Waiting for Property Approval"));
        assertNull(nextStarted(menu));

        tap(rows, 1);
        assertScreen(Packages.class, nextStarted(menu));
        assertEquals(unbooked, Constants.propertyid);
        assertEquals("bookpackage", Constants.book_package_skip);

        tap(rows, 3);
        menu.findViewById(R.id.list_item_submit).performClick();
        assertScreen(PaymentSummery.class, nextStarted(menu));
        assertEquals(approved + ",", Constants.selectpakids);

        tap(rows, 2);
        assertScreen(UpdatePackages.class, nextStarted(menu));
        assertEquals("your package is expire", ShadowToast.getTextOfLatestToast());
    }

    // ---- J32 ----

    @Test
    public void propertyDetailsShowThePlanPanelAndFeatures() throws Exception {
        customer();
        property("Elite Villa", "3", "1", "2");
        property("Palm Villa", null);
        Sidemenu menu = open(Sidemenu.class, new Intent());
        ListView rows = list(menu, 3, 2);

        tap(rows, 0);
        ProperityDescrptionED details = open(ProperityDescrptionED.class, nextStarted(menu));
        assertEquals(View.VISIBLE, details.findViewById(R.id.elitelinearid).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.standardlinearid).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.noplanids).getVisibility());
        assertEquals("Elite", ((TextView) details.findViewById(R.id.etxtid)).getText().toString());
        assertTrue(texts(details.findViewById(R.id.featurlistid)).contains("Air Conditioning(8)"));
        assertEquals(View.VISIBLE, details.findViewById(R.id.updaterenevalid).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.paylinearid).getVisibility());
        assertTrue(shown(details).contains("Seef"));

        tap(rows, 1);
        details = open(ProperityDescrptionED.class, nextStarted(menu));
        assertEquals(View.GONE, details.findViewById(R.id.plandetailid).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.updaterenevalid).getVisibility());
        assertTrue(shown(details).contains("Palm Villa"));
    }

    // ---- J27: the location ----

    @Test
    public void aPickedPlaceBecomesThePropertyLocation() throws Exception {
        customer();
        AddProperityCategory form = addForm();
        form.findViewById(R.id.houselocationid).performClick();
        Intent search = started(form);
        assertScreen(PlaceAutocompleteActivity.class, search);
        PlaceAutocompleteActivity picker = open(PlaceAutocompleteActivity.class, search);
        LinearLayout box = (LinearLayout) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) box.getChildAt(0)).setText("Seef District, Manama");
        box.getChildAt(1).performClick();
        assertTrue(picker.isFinishing());
        shadowOf(form).receiveResult(search, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        Intent map = started(form);
        assertScreen(GoogleMapActivity.class, map);
        GoogleMapActivity place = open(GoogleMapActivity.class, map);
        assertTrue(shown(place).contains("Seef District, Manama"));
        place.findViewById(R.id.googlemap_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(place).getResultCode());
        shadowOf(form).receiveResult(map, Activity.RESULT_OK, shadowOf(place).getResultIntent());
        assertEquals("Seef District, Manama", ((TextView) form.findViewById(R.id.houselocationid)).getText().toString());

        fill(form);
        form.findViewById(R.id.skipid).performClick();
        started(form);
        assertEquals("Seef District, Manama", onlyProperty().optString("prop_location"));
    }

    // ---- J69-J71: an orphan list edits a property ----

    @Test
    public void theOlderPropertyListEditsAProperty() throws Exception {
        customer();
        String prop = property("Palm Villa", null);
        PropertyListActivity older = open(PropertyListActivity.class, new Intent());
        ListView rows = older.findViewById(R.id.listcatpro);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        row(rows, 0).findViewById(R.id.editlinearid).performClick();
        AddProperityMenu edit = open(AddProperityMenu.class, nextStarted(older));
        Spinner type = edit.findViewById(R.id.housetypeid);
        waitFor(() -> type.getCount() == 4);
        assertEquals("Villa", type.getSelectedItem());
        typeIn(edit, R.id.housenamaeid, "Palm Villa East");
        typeIn(edit, R.id.housephoneid, "33445566");
        typeIn(edit, R.id.romeid, "5");
        typeIn(edit, R.id.building_no, "12");
        typeIn(edit, R.id.road_no, "34");
        typeIn(edit, R.id.block_no, "5");
        typeIn(edit, R.id.area, "Seef");
        edit.findViewById(R.id.ticketsubmitid).performClick();
        assertTrue(started(edit).hasExtra("frommenupro"));
        assertEquals("Palm Villa East", server.store().property(prop).optString("prop_name"));
        assertEquals(1, server.store().properties.size());
    }
}
