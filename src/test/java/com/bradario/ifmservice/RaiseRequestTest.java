/*
 * Drives the request flow screen by screen under Robolectric, from a category grid through the
 * defects list and the photo grid to the notes screen, and checks the ticket the test server's
 * store received. Each screen is opened from the intent the one before it started, so a wrong next
 * screen fails at assertScreen before any later step runs. The signed-in menu screens read their
 * selection (property, package features, picked defect ids, photos) from static Constants fields,
 * so several tests set those fields before opening a screen. The three full flows share
 * throughDefects, addCameraPhoto and submitNotes. The remaining tests cover refused input, the
 * defect-id string kept across visits, the fetch flag, empty category answers and images already
 * in the image loader's memory cache. cachedImageStays is a package-visible static method so that
 * YkTest can run the same check on the YK screens.
 */
package com.bradario.ifmservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.function.Supplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bradario.ifmservice.libraries.Constants;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.Request;
import com.nostra13.universalimageloader.core.ImageLoader;

/** Raising a service request: signed in from an active property, from Packages, and as a guest. */
public class RaiseRequestTest extends AppTestBase {

    @Test
    public void signedInRequestWithTwoDefectsAndAPhotoIsStoredAndOpensMyRequest() throws Exception {
        customer("0");
        // activeProperty returns the property id, which the stored ticket must carry, and fills
        // the package arrays in Constants that the category tap consults.
        String prop = activeProperty();

        ChooseCategoryStartMenu start = open(ChooseCategoryStartMenu.class, null);
        AdapterView<?> repair = start.findViewById(R.id.repairgrid);
        // The grid is filled from a server answer off the main thread, so the test waits for a row
        // before tapping; tapRow on an empty adapter would have nothing to tap.
        waitFor(() -> repair.getAdapter() != null && repair.getAdapter().getCount() > 0);
        tapRow(repair, 0); // Plumbing: in the package with calls left, so no dialog
        // The categorycount set by the tap comes back on the ticket as is_gust. Here both read
        // "0"; in the Packages flow both read "4".
        assertEquals("0", Constants.categorycount);

        // Two defects are ticked, so the problems array on the ticket must hold exactly two
        // entries.
        Activity images = throughDefects(nextStarted(), 2);
        addCameraPhoto(images);
        tap(images, R.id.save);
        // assertScreen checks the started component and returns the intent, so the notes screen is
        // opened with the same extras the app passed.
        Intent create = assertScreen(TicketCreatemenu.class, nextStarted());

        submitNotes(open(TicketCreatemenu.class, create), "Tap drips all night");
        // get(0) is safe because submitNotes has already waited until the store holds exactly one
        // ticket.
        JSONObject t = store().tickets.get(0);
        assertEquals(user, t.optString("userid"));
        assertEquals(prop, t.optString("property_id"));
        assertEquals("Plumbing", t.optString("cat_name"));
        assertEquals(2, t.optJSONArray("problems").length());
        assertEquals(1, t.optJSONArray("user_files").length());
        assertEquals("0", t.optString("is_gust"));

        // The positive button of the success dialog must start Sidemenu with the ticketfrommenu
        // extra, and that extra makes Sidemenu open on its MyRequest page.
        press(DialogInterface.BUTTON_POSITIVE);
        Intent side = nextStarted();
        assertTrue(side.hasExtra("ticketfrommenu"));
        assertTrue(page(open(Sidemenu.class, side)) instanceof MyRequest);
    }

    @Test
    public void serviceRequestFromPackagesGoesThroughTheSameFlow() throws Exception {
        customer("0");
        Constants.forpackage = "0"; // as PropertyList sets for the row of an owned property (status "5")
        Constants.book_package_skip = "bookpackage";
        Constants.propertyid = property("Home", "0", null);

        Packages packages = open(Packages.class, null);
        // The service-request button is only tapped once it is shown, and whether it is shown
        // depends on the Constants fields set above.
        assertEquals(View.VISIBLE, packages.findViewById(R.id.servicerequetid).getVisibility());
        tap(packages, R.id.servicerequetid);
        // The dialog raised by that button has to be accepted before the category screen is
        // started.
        press(DialogInterface.BUTTON_POSITIVE);
        ChooseCategoryStartMenu start = open(ChooseCategoryStartMenu.class, nextStarted());
        AdapterView<?> repair = start.findViewById(R.id.repairgrid);
        waitFor(() -> repair.getAdapter() != null && repair.getAdapter().getCount() > 0);
        // Row 2 yields categorycount "4", unlike the free row 0 in the signed-in test, and the
        // ticket carries the same value as is_gust.
        tapRow(repair, 2);
        assertEquals("4", Constants.categorycount);

        Activity images = throughDefects(nextStarted(), 1);
        // Skip goes on to the notes screen without a photo, so the ticket's user_files array must
        // be empty.
        tap(images, R.id.skip);
        submitNotes(open(TicketCreatemenu.class, nextStarted()), "AC is warm");
        JSONObject t = store().tickets.get(0);
        assertEquals(Constants.propertyid, t.optString("property_id"));
        assertEquals("4", t.optString("is_gust"));
        assertEquals(0, t.optJSONArray("user_files").length());
    }

    @Test
    public void guestRequestFromUserTypeReachesTheServerAndReturnsToUserType() throws Exception {
        // On UserType, the gocreateproid button starts the guest property form rather than a
        // sign-in screen.
        tap(open(UserType.class, null), R.id.gocreateproid);
        AddProperityActivity form = open(AddProperityActivity.class, nextStarted());
        fillGuestForm(form);
        // With every required field filled, submit starts ChooseCategoryStartActivity, the guest
        // counterpart of the menu category screen.
        tap(form, R.id.ticketsubmitid);

        ChooseCategoryStartActivity start = open(ChooseCategoryStartActivity.class, nextStarted());
        AdapterView<?> additional = start.findViewById(R.id.additionalgrid);
        waitFor(() -> additional.getAdapter() != null && additional.getAdapter().getCount() > 0);
        tapRow(additional, 0); // Deep Cleaning
        // The guest flow must reach GeneralProblemActivity. throughDefects picks the class to open
        // from the intent, so this assert is what separates the two flows.
        Activity images = throughDefects(assertScreen(GeneralProblemActivity.class, nextStarted()), 1);
        addCameraPhoto(images);
        tap(images, R.id.save);
        Intent create = assertScreen(TicketCreateActivity.class, nextStarted());

        submitNotes(open(TicketCreateActivity.class, create), "Before moving in");
        JSONObject t = store().tickets.get(0);
        assertEquals("1", t.optString("is_gust"));
        assertEquals("Deep Cleaning", t.optString("cat_name"));
        assertEquals(1, t.optJSONArray("user_files").length());
        // The name and house name typed into the form must reach the stored ticket. Only the
        // ticket's JSON text is searched, because the fields they land in are not asserted.
        assertTrue(t.toString(), t.toString().contains("Nadia") && t.toString().contains("Seef Villa"));

        press(DialogInterface.BUTTON_POSITIVE);
        Intent back = assertScreen(UserType.class, nextStarted());
        // FLAG_ACTIVITY_CLEAR_TASK clears the task, so pressing back from UserType cannot return
        // to the finished request screens.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void emptyRequiredFieldsAreRefused() {
        AddProperityActivity form = open(AddProperityActivity.class, null);
        fillGuestForm(form);
        // Only area is cleared, so it is the one field that fails validation.
        type(form, R.id.area, "");
        tap(form, R.id.ticketsubmitid);
        // No started intent means the form refused to submit.
        assertNull(nextStarted());
        assertEquals("Required", ((EditText) form.findViewById(R.id.area)).getError().toString());
        press(DialogInterface.BUTTON_POSITIVE);

        // The notes screen reads the photo list from Constants.ticketimages, so the list is reset
        // to empty before the screen opens.
        Constants.ticketimages = new ArrayList<>();
        TicketCreatemenu notes = open(TicketCreatemenu.class, null);
        tap(notes, R.id.tsubmit);
        assertEquals("Required", ((EditText) notes.findViewById(R.id.tickecteditid)).getError().toString());
        // An empty note must be refused before anything is sent to the server.
        assertTrue(store().tickets.isEmpty());

        Activity images = open(TicketImagesActivity.class, null);
        // Save with only the add tile in the grid starts nothing and shows a toast instead.
        tap(images, R.id.save);
        assertNull(nextStarted());
        assertEquals("Please add Images to Save or Skip to next screen", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPickedPhotoCanBeDeleted() throws Exception {
        Activity images = open(TicketImagesActivity.class, null);
        AbsListView grid = images.findViewById(R.id.ticket_image_grid);
        // The placeholder tile is loaded by number ("drawable://2130837595"); YKTicketImages uses 2130837616.
        assertEquals(2130837595, R.drawable.addimage);
        assertEquals(2130837616, R.drawable.ykaddimage);
        ImageView add = row(grid, 0).findViewById(R.id.gridimgs);
        // The add tile's image loads off the main thread.
        waitFor(() -> add.getDrawable() != null);

        File picked = new File(context().getCacheDir(), "my photo.jpg");
        picked.createNewFile();
        Uri uri = Uri.parse("content://gallery.example/images/7");
        // The fake cursor says it has a first row, maps every column name to index 0 and returns
        // the file's path for any column. Whatever column the screen looks up, it reads picked's
        // path.
        shadowOf(images.getContentResolver()).setCursor(uri, new BaseCursor() {
            @Override public boolean moveToFirst() { return true; }
            @Override public int getColumnIndex(String column) { return 0; }
            @Override public String getString(int column) { return picked.getPath(); }
            @Override public void close() { }
        });
        // Tapping the tile opens a chooser. Choosing the library entry starts the gallery pick for
        // a result, and the pick intent must target MediaStore's external images.
        tapRow(grid, 0);
        choose("Choose from Library");
        Intent pick = shadowOf(images).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        shadowOf(images).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        // The grid goes from the add tile alone (1) to 2 tiles, and the picked photo sits at index
        // 0, ahead of the add tile.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("file://" + picked.getPath(), tile(images, 0, "images"));

        grid.setItemChecked(0, true); // what a long press on the tile does
        // findText walks the whole decor view, so the Delete item is reached by its label rather
        // than by an id.
        findText(images.getWindow().getDecorView(), "Delete").performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, grid.getAdapter().getCount());
        // After the delete only the add tile is left, and its "id" value is "0".
        assertEquals("0", tile(images, 0, "id"));
    }

    // ---- steps ----

    /** Ticks the first defects on the defects screen the intent opens, submits, and returns the photo screen. */
    private Activity throughDefects(Intent defects, int count) {
        // One intent can open either defects screen. The test compares the component's class name
        // and opens GeneralProblemMenu for the menu flow, otherwise GeneralProblemActivity.
        Class<? extends Activity> type = GeneralProblemMenu.class.getName().equals(defects.getComponent().getClassName())
                ? GeneralProblemMenu.class : GeneralProblemActivity.class;
        Activity screen = open(type, defects);
        AdapterView<?> list = screen.findViewById(R.id.listcat);
        // The list fills asynchronously. Waiting for at least count rows, for example 2 for the
        // first test, ensures each tapRow below has a row to tap.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= count);
        for (int i = 0; i < count; i++) tapRow(list, i);
        tap(screen, R.id.list_item_submit);
        // The submit must have started TicketImagesActivity, and that screen is returned so the
        // caller can add photos, save or skip.
        return open(TicketImagesActivity.class, assertScreen(TicketImagesActivity.class, nextStarted()));
    }

    private void addCameraPhoto(Activity images) {
        shadowOf((Application) context()).grantPermissions(Manifest.permission.CAMERA);
        AdapterView<?> grid = images.findViewById(R.id.ticket_image_grid);
        tapRow(grid, grid.getAdapter().getCount() - 1);
        choose("Take Photo");
        Intent camera = shadowOf(images).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        shadowOf(images).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        assertTrue(tile(images, 0, "images").startsWith("file://"));
    }

    /**
     * Types the note and submits, then waits for two things: the store holding exactly one ticket,
     * and a support AlertDialog showing. The upload is asynchronous, and the callers read the
     * ticket and press the dialog's buttons right after this returns.
     */
    private void submitNotes(Activity notes, String text) {
        type(notes, R.id.tickecteditid, text);
        tap(notes, R.id.tsubmit);
        waitFor(() -> store().tickets.size() == 1 && ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Fills the guest form: the house-type spinner is set to position 3, and each field is looked
     * up by its resource name through getIdentifier and typed in turn. The refusal test later
     * blanks area on top of this.
     */
    private static void fillGuestForm(Activity form) {
        ((Spinner) form.findViewById(R.id.housetypeid)).setSelection(3);
        String[][] fields = {{"guestnameid", "Nadia"}, {"guestemailid", "nadia@mail.example"}, {"housephoneid", "36003344"},
                {"housenamaeid", "Seef Villa"}, {"romeid", "4"}, {"building_no", "12"}, {"road_no", "3401"},
                {"block_no", "434"}, {"area", "Seef"}};
        for (String[] f : fields) type(form, form.getResources().getIdentifier(f[0], "id", form.getPackageName()), f[1]);
    }

    /** A property of user booked on package 1 and marked paid (status "2"), picked as PropertyList does. */
    private String activeProperty() throws Exception {
        String prop = property("Home", "0", "1", "2");
        // The three arrays are parallel. Entry i of each holds feature i's id, remaining calls and
        // limit flag, in the order the store lists the features.
        JSONArray ids = new JSONArray(), counts = new JSONArray(), limits = new JSONArray();
        JSONArray features = store().property(prop).getJSONObject("packages").getJSONArray("feature");
        for (int i = 0; i < features.length(); i++) {
            ids.put(features.getJSONObject(i).getString("feature_id"));
            counts.put(features.getJSONObject(i).getString("remaining_call"));
            limits.put(features.getJSONObject(i).getString("limited"));
        }
        // Each of these fields is static and outlives the screen that set it, so the property and
        // its package are set here directly instead of through the property list.
        Constants.is_ykproperty = "0";
        Constants.propertyid = prop;
        Constants.fselectpackage = ids;
        Constants.fselectpackagecount = counts;
        Constants.fselectpackagelimit = limits;
        return prop;
    }

    /** A value ("images" or "id") of a photo tile. */
    private static String tile(Activity images, int i, String key) {
        // Each entry of the screen's arraylist is a map keyed by "images" and "id". An index past
        // the end throws.
        return ((TicketImagesActivity) images).arraylist.get(i).get(key);
    }

    /**
     * Searches depth-first and returns the first TextView whose text equals the given text
     * exactly. contentEquals compares the text's characters whatever CharSequence type holds them.
     * Returns null if no view matches.
     */
    private static View findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = findText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        return null;
    }

    // ---- picked defects, the fetch flag, a refused guest request, categories without lists, cached images ----

    @Test
    public void defectsPickedEarlierAreKeptAndOneUncheckedOnReturnIsDropped() {
        ChooseCategoryStartActivity.ChooseUniversalImage(context()); // as the category screen before it does
        // Both defect screens run the same steps in turn. generalproid is static and keeps its
        // value across screens, so it is reset at the start of each round.
        for (Class<? extends Activity> type : Arrays.asList(GeneralProblemActivity.class, GeneralProblemMenu.class)) {
            Constants.generalproid = "21,"; // picked before under Electrical
            Activity defects = open(type, new Intent(context(), type).putExtra("cat_id", "1"));
            // rows waits until the list holds 3 rows.
            AdapterView<?> list = rows(defects.getWindow().getDecorView(), R.id.listcat, 3);
            tapRow(list, 0);
            tapRow(list, 1);
            // The ticked ids are appended after the earlier "21," in tap order, so the string
            // becomes "21," + "11," + "12,".
            tap(defects, R.id.list_item_submit);
            assertEquals(type.getSimpleName(), "21,11,12,", Constants.generalproid);
            tapRow(list, 1); // back from the photos, 12 unticked
            // Resubmitting with row 1 unticked drops only "12,". The "21," from another category,
            // which is not listed on this screen, is kept.
            tap(defects, R.id.list_item_submit);
            assertEquals(type.getSimpleName(), "21,11,", Constants.generalproid);
        }
    }

    @Test
    public void defectsAreFetchedWithThePropertyFlagTheScreenWasGiven() throws Exception {
        ChooseCategoryStartActivity.ChooseUniversalImage(context());
        // Constants says "0" while the intent below says "1", so the request sent shows which
        // source the screen used.
        Constants.is_ykproperty = "0";
        record();
        // The latch keeps a blocking task on AsyncTask's executor until the screen has been
        // opened, so the screen's fetch cannot run before the screen has read its intent.
        CountDownLatch opened = new CountDownLatch(1);
        AsyncTask.execute(() -> { // a task of the screen before still running: the app's tasks run one after another
            try {
                opened.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        open(GeneralProblemMenu.class, new Intent(context(), GeneralProblemMenu.class).putExtra("cat_id", "1").putExtra("is_ykproperty", "1"));
        // Releasing the latch lets the queued fetch run.
        opened.countDown();
        waitFor(() -> !sentTo("GeneralProblems").isEmpty());
        // If the check fails, the message shows the request that was actually sent.
        assertTrue(sentTo("GeneralProblems"), sentTo("GeneralProblems").contains("is_yk=1"));
    }

    @Test
    public void aRefusedGuestRequestShowsTheServerMessage() {
        Constants.catid = ""; // no category picked
        Constants.ticketimages = new ArrayList<>();
        TicketCreateActivity notes = open(TicketCreateActivity.class, null);
        type(notes, R.id.tickecteditid, "Before moving in");
        tap(notes, R.id.tsubmit);
        // The refusal comes back in an alert after the asynchronous submit, so the test waits for
        // its text. The store must stay empty.
        waitFor(() -> "Please choose a category.".equals(alertMessage()));
        assertTrue(store().tickets.isEmpty());
    }

    @Test
    public void categoriesAnsweredWithoutTheirListsLeaveEmptyGrids() throws Exception {
        store().catalogue.getJSONObject("categories").remove("WebService"); // the service answers an error, no datas1/datas2
        View start = open(ChooseCategoryStartMenu.class, null).getWindow().getDecorView();
        // Each grid must end up with exactly zero rows.
        rows(start, R.id.repairgrid, 0);
        rows(start, R.id.additionalgrid, 0);
    }

    @Test
    public void categoryImagesAlreadyLoadedAreNotCoveredByTheLoadingGif() throws Exception {
        // The same check runs on both grids of both category screens.
        cachedImageStays(() -> open(ChooseCategoryStartActivity.class, null), R.id.repairgrid, R.id.categoryimage);
        cachedImageStays(() -> open(ChooseCategoryStartActivity.class, null), R.id.additionalgrid, R.id.categoryimage);
        cachedImageStays(() -> open(ChooseCategoryStartMenu.class, null), R.id.repairgrid, R.id.categoryimage);
        cachedImageStays(() -> open(ChooseCategoryStartMenu.class, null), R.id.additionalgrid, R.id.categoryimage);
    }

    @Test
    public void defectImagesAlreadyLoadedAreNotCoveredByTheLoadingGif() throws Exception {
        for (Class<? extends Activity> type : Arrays.asList(GeneralProblemActivity.class, GeneralProblemMenu.class))
            cachedImageStays(() -> open(type, new Intent(context(), type).putExtra("cat_id", "1")), R.id.listcat, R.id.scat_image);
    }

    /**
     * Opens the screen with loading held, puts the image of its first cell into the image loader's memory cache (as once
     * loaded), lets Glide start afresh without the loading GIF in memory, and opens the screen again: that cell keeps the
     * image once Glide is done.
     */
    static void cachedImageStays(Supplier<Activity> screen, int listId, int imageId) throws Exception {
        ChooseCategoryStartActivity.ChooseUniversalImage(RuntimeEnvironment.getApplication()); // as the category screen does
        // With the loader paused, the first open leaves the cell waiting, so the uri it is waiting
        // on can be read for that view.
        ImageLoader.getInstance().pause();
        ImageView image = firstImage(screen.get(), listId, imageId);
        // That uri is used as the memory-cache key, so the second open finds this 8x8 bitmap
        // already loaded.
        ImageLoader.getInstance().getMemoryCache().put(ImageLoader.getInstance().getLoadingUriForView(image),
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        ImageLoader.getInstance().resume();
        // Glide.tearDown is not public, so it is called by reflection. It discards Glide's
        // instance, so no loaded GIF is held in memory.
        Method fresh = Glide.class.getDeclaredMethod("tearDown");
        fresh.setAccessible(true);
        fresh.invoke(null);
        ImageView again = firstImage(screen.get(), listId, imageId);
        // The view's Glide request is kept as its tag. The test waits until there is none or it
        // has stopped running, so Glide cannot replace the drawable afterwards.
        waitFor(() -> !(again.getTag() instanceof Request) || !((Request) again.getTag()).isRunning());
        // The cell must end with the cached bitmap rather than the loading GIF, and a failing
        // assert shows which drawable it holds.
        assertTrue(String.valueOf(again.getDrawable()), again.getDrawable() instanceof BitmapDrawable);
    }

    /**
     * Waits for the first cell to be laid out and returns the image view with the given id inside
     * it.
     */
    private static ImageView firstImage(Activity screen, int listId, int imageId) {
        AdapterView<?> list = screen.findViewById(listId);
        waitFor(() -> list.getChildCount() > 0);
        return list.getChildAt(0).findViewById(imageId);
    }
}
