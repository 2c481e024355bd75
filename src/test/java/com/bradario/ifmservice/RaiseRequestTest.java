package com.bradario.ifmservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bradario.ifmservice.libraries.Constants;
import com.bradario.ifmservice.libraries.ServiceHandler;

/** Raising a service request: signed in from an active property, from Packages, and as a guest. */
@Config(shadows = {FollowUpTest.RealTabHost.class, FollowUpTest.RealTabSpec.class}) // MyRequest's tabs
public class RaiseRequestTest extends AppTestBase {

    /** Defects picked earlier in this JVM are skipped by the defect screens; a fresh app has none. */
    @Before
    public void noEarlierSelection() {
        Constants.generalproid = "";
    }

    @Test
    public void signedInRequestWithTwoDefectsAndAPhotoIsStoredAndOpensMyRequest() throws Exception {
        String user = server.store().addUser("Sara", "sara@mail.example", "36001122", "pw", "0").optString("id");
        signIn(Integer.parseInt(user), "0");
        String prop = activeProperty(user);

        ChooseCategoryStartMenu start = Robolectric.buildActivity(ChooseCategoryStartMenu.class).setup().get();
        AdapterView<?> repair = start.findViewById(R.id.repairgrid);
        waitFor(() -> repair.getAdapter() != null && repair.getAdapter().getCount() > 0);
        tap(repair, 0); // Plumbing: in the package with calls left, so no dialog
        assertEquals("0", Constants.categorycount);

        Activity images = throughDefects(nextStarted(start), 2);
        addCameraPhoto(images);
        images.findViewById(R.id.save).performClick();
        Intent create = nextStarted(images);
        assertEquals(TicketCreatemenu.class.getName(), create.getComponent().getClassName());

        Activity notes = submitNotes(Robolectric.buildActivity(TicketCreatemenu.class, create).setup().get(), "Tap drips all night");
        JSONObject t = server.store().tickets.get(0);
        assertEquals(user, t.optString("userid"));
        assertEquals(prop, t.optString("property_id"));
        assertEquals("Plumbing", t.optString("cat_name"));
        assertEquals(2, t.optJSONArray("problems").length());
        assertEquals(1, t.optJSONArray("user_files").length());
        assertEquals("0", t.optString("is_gust"));

        okOnDialog();
        Intent side = nextStarted(notes);
        assertTrue(side.hasExtra("ticketfrommenu"));
        Sidemenu menu = Robolectric.buildActivity(Sidemenu.class, side).setup().get();
        idle();
        assertTrue(menu.getFragmentManager().findFragmentById(R.id.frame_container) instanceof MyRequest);
    }

    @Test
    public void serviceRequestFromPackagesGoesThroughTheSameFlow() throws Exception {
        String user = server.store().addUser("Ali", "ali@mail.example", "36002233", "pw", "0").optString("id");
        signIn(Integer.parseInt(user), "0");
        Constants.forpackage = "0"; // as PropertyList sets for the row of an owned property (status "5")
        Constants.book_package_skip = "bookpackage";
        Constants.propertyid = newProperty(user);

        Packages packages = Robolectric.buildActivity(Packages.class).setup().get();
        View request = packages.findViewById(R.id.servicerequetid);
        assertEquals(View.VISIBLE, request.getVisibility());
        request.performClick();
        okOnDialog();
        ChooseCategoryStartMenu start = Robolectric.buildActivity(ChooseCategoryStartMenu.class, nextStarted(packages)).setup().get();
        AdapterView<?> repair = start.findViewById(R.id.repairgrid);
        waitFor(() -> repair.getAdapter() != null && repair.getAdapter().getCount() > 0);
        tap(repair, 2);
        assertEquals("4", Constants.categorycount);

        Activity images = throughDefects(nextStarted(start), 1);
        images.findViewById(R.id.skip).performClick();
        submitNotes(Robolectric.buildActivity(TicketCreatemenu.class, nextStarted(images)).setup().get(), "AC is warm");
        JSONObject t = server.store().tickets.get(0);
        assertEquals(Constants.propertyid, t.optString("property_id"));
        assertEquals("4", t.optString("is_gust"));
        assertEquals(0, t.optJSONArray("user_files").length());
    }

    @Test
    public void guestRequestFromUserTypeReachesTheServerAndReturnsToUserType() throws Exception {
        UserType userType = Robolectric.buildActivity(UserType.class).setup().get();
        userType.findViewById(R.id.gocreateproid).performClick();
        AddProperityActivity form = Robolectric.buildActivity(AddProperityActivity.class, nextStarted(userType)).setup().get();
        fillGuestForm(form);
        form.findViewById(R.id.ticketsubmitid).performClick();

        ChooseCategoryStartActivity start = Robolectric.buildActivity(ChooseCategoryStartActivity.class, nextStarted(form)).setup().get();
        AdapterView<?> additional = start.findViewById(R.id.additionalgrid);
        waitFor(() -> additional.getAdapter() != null && additional.getAdapter().getCount() > 0);
        tap(additional, 0); // Deep Cleaning
        Intent defects = nextStarted(start);
        assertEquals(GeneralProblemActivity.class.getName(), defects.getComponent().getClassName());

        Activity images = throughDefects(defects, 1);
        addCameraPhoto(images);
        images.findViewById(R.id.save).performClick();
        Intent create = nextStarted(images);
        assertEquals(TicketCreateActivity.class.getName(), create.getComponent().getClassName());

        Activity notes = submitNotes(Robolectric.buildActivity(TicketCreateActivity.class, create).setup().get(), "Before moving in");
        JSONObject t = server.store().tickets.get(0);
        assertEquals("1", t.optString("is_gust"));
        assertEquals("Deep Cleaning", t.optString("cat_name"));
        assertEquals(1, t.optJSONArray("user_files").length());
        assertTrue(t.toString(), t.toString().contains("Nadia") && t.toString().contains("Seef Villa"));

        okOnDialog();
        Intent back = nextStarted(notes);
        assertEquals(UserType.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void emptyRequiredFieldsAreRefused() {
        AddProperityActivity form = Robolectric.buildActivity(AddProperityActivity.class).setup().get();
        fillGuestForm(form);
        ((EditText) form.findViewById(R.id.area)).setText("");
        form.findViewById(R.id.ticketsubmitid).performClick();
        assertNull(nextStarted(form));
        assertEquals("Required", ((EditText) form.findViewById(R.id.area)).getError().toString());
        okOnDialog();

        Constants.ticketimages = new ArrayList<>();
        TicketCreatemenu notes = Robolectric.buildActivity(TicketCreatemenu.class).setup().get();
        notes.findViewById(R.id.tsubmit).performClick();
        idle();
        assertEquals("Required", ((EditText) notes.findViewById(R.id.tickecteditid)).getError().toString());
        assertTrue(server.store().tickets.isEmpty());

        Activity images = Robolectric.buildActivity(TicketImagesActivity.class).setup().get();
        images.findViewById(R.id.save).performClick();
        assertNull(nextStarted(images));
        assertEquals("Please add Images to Save or Skip to next screen", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPickedPhotoCanBeDeleted() throws Exception {
        Activity images = Robolectric.buildActivity(TicketImagesActivity.class).setup().get();
        AbsListView grid = images.findViewById(R.id.ticket_image_grid);
        // The placeholder tile is loaded by number ("drawable://2130837595"); YKTicketImages uses 2130837616.
        assertEquals(2130837595, R.drawable.addimage);
        assertEquals(2130837616, R.drawable.ykaddimage);
        ImageView add = grid.getAdapter().getView(0, null, grid).findViewById(R.id.gridimgs);
        waitFor(() -> add.getDrawable() != null);

        File picked = new File(context().getCacheDir(), "my photo.jpg");
        picked.createNewFile();
        Uri uri = Uri.parse("content://gallery.example/images/7");
        shadowOf(images.getContentResolver()).setCursor(uri, new BaseCursor() {
            @Override public boolean moveToFirst() { return true; }
            @Override public int getColumnIndex(String column) { return 0; }
            @Override public String getString(int column) { return picked.getPath(); }
            @Override public void close() { }
        });
        tap(grid, 0);
        chooseInDialog("Choose from Library");
        Intent pick = shadowOf(images).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        shadowOf(images).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("file://" + picked.getPath(), tileImage(images, 0));

        grid.setItemChecked(0, true); // what a long press on the tile does
        View delete = findText(images.getWindow().getDecorView(), "Delete");
        delete.performClick();
        okOnDialog();
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("0", tileId(images, 0));
    }

    // ---- steps ----

    /** Ticks the first defects on the defects screen the intent opens, submits, and returns the photo screen. */
    private Activity throughDefects(Intent defects, int count) {
        Class<? extends Activity> type = GeneralProblemMenu.class.getName().equals(defects.getComponent().getClassName())
                ? GeneralProblemMenu.class : GeneralProblemActivity.class;
        Activity screen = Robolectric.buildActivity(type, defects).setup().get();
        AdapterView<?> list = screen.findViewById(R.id.listcat);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= count);
        for (int i = 0; i < count; i++) tap(list, i);
        screen.findViewById(R.id.list_item_submit).performClick();
        Intent next = nextStarted(screen);
        assertEquals(TicketImagesActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(TicketImagesActivity.class, next).setup().get();
    }

    private void addCameraPhoto(Activity images) {
        shadowOf((Application) context()).grantPermissions(Manifest.permission.CAMERA);
        AdapterView<?> grid = images.findViewById(R.id.ticket_image_grid);
        tap(grid, grid.getAdapter().getCount() - 1);
        chooseInDialog("Take Photo");
        Intent camera = shadowOf(images).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        shadowOf(images).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        assertTrue(tileImage(images, 0).startsWith("file://"));
    }

    private Activity submitNotes(Activity notes, String text) {
        ((EditText) notes.findViewById(R.id.tickecteditid)).setText(text);
        notes.findViewById(R.id.tsubmit).performClick();
        waitFor(() -> server.store().tickets.size() == 1 && ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return notes;
    }

    private static void fillGuestForm(Activity form) {
        ((Spinner) form.findViewById(R.id.housetypeid)).setSelection(3);
        String[][] fields = {{"guestnameid", "Nadia"}, {"guestemailid", "nadia@mail.example"}, {"housephoneid", "36003344"},
                {"housenamaeid", "Seef Villa"}, {"romeid", "4"}, {"building_no", "12"}, {"road_no", "3401"},
                {"block_no", "434"}, {"area", "Seef"}};
        for (String[] f : fields) {
            int id = form.getResources().getIdentifier(f[0], "id", form.getPackageName());
            ((EditText) form.findViewById(id)).setText(f[1]);
        }
    }

    /** A property of the user booked on package 1 and marked paid (status "2"), picked as PropertyList does. */
    private String activeProperty(String user) throws Exception {
        String prop = newProperty(user);
        call("Createpropertypackage", "proid", prop, "mem_id", user, "pac_id", "1");
        server.store().setPaymentStatus(prop, "2");
        JSONArray ids = new JSONArray(), counts = new JSONArray(), limits = new JSONArray();
        JSONArray features = server.store().property(prop).getJSONObject("packages").getJSONArray("feature");
        for (int i = 0; i < features.length(); i++) {
            ids.put(features.getJSONObject(i).getString("feature_id"));
            counts.put(features.getJSONObject(i).getString("remaining_call"));
            limits.put(features.getJSONObject(i).getString("limited"));
        }
        Constants.is_ykproperty = "0";
        Constants.propertyid = prop;
        Constants.fselectpackage = ids;
        Constants.fselectpackagecount = counts;
        Constants.fselectpackagelimit = limits;
        return prop;
    }

    private String newProperty(String user) throws Exception {
        return new JSONObject(call("CreateProperties", "id", user, "type", "3", "prop_name", "Home", "mobile", "36001122",
                "area", "Juffair")).getString("prop_id");
    }

    private static String call(String path, String... kv) {
        List<NameValuePair> p = new ArrayList<>();
        for (int i = 0; i < kv.length; i += 2) p.add(new BasicNameValuePair(kv[i], kv[i + 1]));
        return new ServiceHandler().makeServiceCall("http://helpdesk.example/WebService/" + path, 2, p);
    }

    private static void tap(AdapterView<?> view, int position) {
        idle();
        View row = view.getChildAt(position - view.getFirstVisiblePosition());
        view.performItemClick(row != null ? row : view.getAdapter().getView(position, null, view), position, 0);
    }

    private static void chooseInDialog(String item) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        AdapterView<?> list = dialog.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (item.equals(String.valueOf(list.getAdapter().getItem(i)))) list.performItemClick(null, i, i);
    }

    private static void okOnDialog() {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        if (d instanceof AlertDialog) ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        else ((android.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static String tileImage(Activity images, int i) {
        return ((TicketImagesActivity) images).arraylist.get(i).get("images");
    }

    private static String tileId(Activity images, int i) {
        return ((TicketImagesActivity) images).arraylist.get(i).get("id");
    }

    private static View findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                View v = findText(((android.view.ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        return null;
    }
}
