package com.bradario.ifmservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradario.ifmservice.libraries.Constants;

/** The company pages: home, service detail, about, expert advice, what we offer, packages, offers, contact. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PagesTest extends AppTestBase {

    @Before
    public void barShown() {
        Constants.showhide = true;
    }

    private Landing_page home() {
        Landing_page home = Robolectric.buildActivity(Landing_page.class).setup().get();
        waitFor(() -> home.landing_grid_view.getAdapter() != null);
        return home;
    }

    /** Clicks a view of one screen and opens the screen it started, as the app does. */
    private static <T extends Activity> T open(Activity from, int id, Class<T> expected) {
        from.findViewById(id).performClick();
        return follow(from, expected);
    }

    private static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = nextStarted(from);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    private static String html(View webView) {
        return shadowOf((WebView) webView).getLastLoadData() == null ? "" : shadowOf((WebView) webView).getLastLoadData().data;
    }

    private static void clickRow(AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
    }

    @Test
    public void homeShowsTheServersServicesAndTip() {
        Landing_page home = home();
        assertEquals(4, home.landing_grid_view.getAdapter().getCount());
        assertEquals(5, home.search.getAdapter().getCount());
        View tile = home.landing_grid_view.getAdapter().getView(1, null, home.landing_grid_view);
        assertEquals("Air Conditioning", ((TextView) tile.findViewById(R.id.land_text)).getText().toString());
        assertTrue(home.tipsnotes.getText().toString().contains("Five checks before summer"));
        assertEquals("HOME", home.getTitle().toString());
        assertTrue(shown(home).contains("Login / Register"));
    }

    @Test
    public void aTileOpensItsServiceDetail() {
        Landing_page home = home();
        clickRow(home.landing_grid_view, 2);
        ServiceDetail detail = follow(home, ServiceDetail.class);
        assertEquals("Cleaning", detail.destitle.getText().toString());
        assertTrue(html(detail.webview01).contains("kitchen degreasing"));
        assertEquals("SERVICE DETAIL", detail.getTitle().toString());
    }

    @Test
    public void aboutShowsTheAboutText() {
        AboutUs about = open(home(), R.id.about_us1, AboutUs.class);
        waitFor(() -> html(about.webView).contains("one service desk"));

        signIn(1, "0");
        Sidemenu menu = Robolectric.buildActivity(Sidemenu.class, new Intent().putExtra("fromsplash", "")).setup().get();
        drawer(menu, 4);
        waitFor(() -> html(menu.findViewById(R.id.webView)).contains("one service desk"));
        assertEquals("ABOUT THE APP", menu.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void expertAdviceListAndAnArticle() {
        ExpertAdvicePage page = open(home(), R.id.quick_tips_text, ExpertAdvicePage.class);
        waitFor(() -> page.expert_listview.getAdapter() != null);
        assertEquals(3, page.expert_listview.getAdapter().getCount());
        View row = page.expert_listview.getAdapter().getView(0, null, page.expert_listview);
        assertEquals("Five checks before summer", ((TextView) row.findViewById(R.id.expert_title)).getText().toString());

        clickRow(page.expert_listview, 1);
        ExpertAdviceDesc article = follow(page, ExpertAdviceDesc.class);
        assertEquals("EXPERT ADVICE", article.getTitle().toString());
        assertEquals("Stopping a dripping tap", article.destitle.getText().toString());
        assertTrue(html(article.webview01).contains("worn washer"));
    }

    @Test
    public void whatWeOfferRowsAndBook() {
        What_We_Offer offer = open(home(), R.id.view_btn, What_We_Offer.class);
        waitFor(() -> offer.my_listview != null);
        assertEquals(5, offer.my_listview.getAdapter().getCount());
        View row = offer.my_listview.getAdapter().getView(4, null, offer.my_listview);
        assertEquals("Garden Care", ((TextView) row.findViewById(R.id.titleid)).getText().toString());
        row.findViewById(R.id.bookid).performClick();
        assertEquals(UserType.class.getName(), nextStarted(offer).getComponent().getClassName());
        clickRow(offer.my_listview, 4);
        assertEquals("Garden Care", nextStarted(offer).getStringExtra("title"));

        signIn(7, "0");
        What_We_Offer signedIn = Robolectric.buildActivity(What_We_Offer.class).setup().get();
        waitFor(() -> signedIn.my_listview != null);
        signedIn.my_listview.getAdapter().getView(0, null, signedIn.my_listview).findViewById(R.id.bookid).performClick();
        Intent next = nextStarted(signedIn);
        assertEquals(Sidemenu.class.getName(), next.getComponent().getClassName());
        assertTrue(next.hasExtra("fromsplash"));
        assertEquals("7", Constants.userid);
    }

    @Test
    public void preLoginPackagesShowBothLists() throws Exception {
        String member = server.store().addUser("Member", "m@x.example", "3300", "pw", "1").getString("id");
        signIn(Integer.parseInt(member), "1");
        PackageMenuIntro packages = open(home(), R.id.packages_ll, PackageMenuIntro.class);
        waitFor(() -> packages.recycler_view_cat2.getAdapter() != null);
        RecyclerView first = packages.recycler_view_cat, second = packages.recycler_view_cat2;
        assertEquals(3, first.getAdapter().getItemCount());
        assertEquals(3, second.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, packages.hide_liner_layout.getVisibility());
        packages.findViewById(R.id.elitebtn).performClick();
        assertEquals(Sidemenu.class.getName(), nextStarted(packages).getComponent().getClassName());

        // a row: name and price, its header toggles the features
        RecyclerView.ViewHolder holder = first.getAdapter().createViewHolder(first, 0);
        first.getAdapter().bindViewHolder(holder, 2);
        assertTrue(texts(holder.itemView).contains("Elite"));
        assertTrue(texts(holder.itemView).contains("BD 420/Per Annum"));
        View features = holder.itemView.findViewById(R.id.hide_id);
        holder.itemView.findViewById(R.id.pack_click).performClick();
        assertEquals(View.VISIBLE, features.getVisibility());
        assertTrue(texts(features).contains("Pest Control(2)"));

        // no member: the member list stays hidden
        context().getSharedPreferences(Constants.PREF_NAME, 0).edit().clear().commit();
        Constants.userid = "";
        PackageMenuIntro visitor = Robolectric.buildActivity(PackageMenuIntro.class).setup().get();
        waitFor(() -> visitor.recycler_view_cat2.getAdapter() != null);
        assertEquals(View.GONE, visitor.hide_liner_layout.getVisibility());
        visitor.standardbtn.performClick();
        assertEquals(UserType.class.getName(), nextStarted(visitor).getComponent().getClassName());
    }

    @Test
    public void offersList() {
        signIn(1, "0");
        Sidemenu menu = Robolectric.buildActivity(Sidemenu.class, new Intent().putExtra("fromsplash", "")).setup().get();
        drawer(menu, 5);
        waitFor(() -> ((ListView) menu.findViewById(R.id.listoffer)).getAdapter() != null);
        ListView list = menu.findViewById(R.id.listoffer);
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("[Pest Control, 15% discount, coupon available in Elite plan]", texts(row).toString());
        assertEquals(View.GONE, menu.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void contactOpens() {
        PreLoginContactUs contact = open(home(), R.id.contact_ll, PreLoginContactUs.class);
        assertEquals("CONTACT US", contact.getTitle().toString());
        assertTrue(shown(contact).contains("Phone: +973 1700 0000"));

        signIn(1, "0");
        Sidemenu menu = Robolectric.buildActivity(Sidemenu.class, new Intent().putExtra("fromsplash", "")).setup().get();
        drawer(menu, 8);
        assertTrue(shown(menu).contains("Phone: +973 1700 0000"));
        assertEquals("CONTACT US", menu.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void theShowHideToggleCarriesAcrossScreens() {
        Landing_page home = home();
        View bar = home.findViewById(R.id.bottomrelative);
        home.findViewById(R.id.showhide).performClick();
        assertEquals(View.GONE, bar.getVisibility());
        Howitworks how = open(home, R.id.howitworks, Howitworks.class);
        assertEquals(View.GONE, how.findViewById(R.id.bottomrelative).getVisibility());
        how.findViewById(R.id.showhide).performClick();
        assertEquals(View.VISIBLE, how.findViewById(R.id.bottomrelative).getVisibility());
        assertTrue(shown(how).contains("2. Add your property: home or office."));
    }

    @Test
    public void homeScreenPicture() throws Exception {
        Landing_page home = home();
        waitFor(() -> home.landing_grid_view.getHeight() > 0 && home.landing_grid_view.getChildCount() == 4);
        View root = home.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // the build folder: the one that holds test-classes
        File dir = new File(PagesTest.class.getClassLoader().getResource("com/android/tools/test_config.properties").toURI())
                .getParentFile().getParentFile().getParentFile().getParentFile().getParentFile();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "home.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void drawer(Sidemenu menu, int position) {
        ListView list = menu.findViewById(R.id.list_slidermenu);
        clickRow(list, position);
        idle();
    }
}
