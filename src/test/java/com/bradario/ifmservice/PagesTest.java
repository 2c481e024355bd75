/*
 * Robolectric tests that open the app's information screens, either from the landing page's grid
 * and buttons or from a signed-in Sidemenu drawer position. They check item counts, texts, titles
 * and the HTML loaded into WebViews against the data the screens load. Most tests start from
 * home(), which waits for the grid's adapter, then tap a view and follow the screen it started.
 * The shared static flag Constants.showhide is set before every test, so the bottom bar's state
 * does not depend on which test ran before.
 */
package com.bradario.ifmservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradario.ifmservice.libraries.Constants;

/** The company pages: home, service detail, about, expert advice, what we offer, packages, offers, contact. */
public class PagesTest extends AppTestBase {

    @Before
    public void barShown() {
        // Constants.showhide is static and outlives a test; the toggle test below flips it through
        // the UI, so it is reset here before each test.
        Constants.showhide = true;
    }

    private Landing_page home() {
        Landing_page home = open(Landing_page.class, null);
        // The grid is filled only after its data arrives, so callers would otherwise see a null
        // adapter.
        waitFor(() -> home.landing_grid_view.getAdapter() != null);
        return home;
    }

    /** Taps a view of one screen and opens the screen it started, as the app does. */
    private static <T extends Activity> T open(Activity from, int id, Class<T> expected) {
        // The order matters: the tap records the started intent, and follow then turns it into a
        // running activity of the expected class.
        tap(from, id);
        return follow(expected);
    }

    /** Sidemenu of a signed-in user at a drawer position. */
    private Sidemenu menu(int position) {
        // Only Sidemenu pages need a signed-in user; the "fromsplash" extra is given an empty
        // value, so only its presence counts.
        signIn(1, "0");
        Sidemenu menu = open(Sidemenu.class, new Intent().putExtra("fromsplash", ""));
        drawer(menu, position);
        return menu;
    }

    private static String html(View webView) {
        // Returns "" when nothing has been loaded yet, so contains() inside waitFor gives false
        // and keeps polling instead of throwing on null.
        return shadowOf((WebView) webView).getLastLoadDataWithBaseURL() == null ? "" : shadowOf((WebView) webView).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void homeShowsTheServersServicesAndTip() {
        Landing_page home = home();
        // The grid and the search box are filled from the same load but hold different counts, 4
        // tiles against 5 search entries.
        assertEquals(4, home.landing_grid_view.getAdapter().getCount());
        assertEquals(5, home.search.getAdapter().getCount());
        View tile = row(home.landing_grid_view, 1);
        assertEquals("Air Conditioning", ((TextView) tile.findViewById(R.id.land_text)).getText().toString());
        assertTrue(home.tipsnotes.getText().toString().contains("Five checks before summer"));
        assertEquals("HOME", home.getTitle().toString());
        assertTrue(shown(home).contains("Login / Register"));
    }

    @Test
    public void aTileOpensItsServiceDetail() {
        // Tile 2 is Cleaning, so the detail screen must show that title and its HTML body.
        tapRow(home().landing_grid_view, 2);
        ServiceDetail detail = follow(ServiceDetail.class);
        assertEquals("Cleaning", detail.destitle.getText().toString());
        assertTrue(html(detail.webview01).contains("kitchen degreasing"));
        assertEquals("SERVICE DETAIL", detail.getTitle().toString());
    }

    @Test
    public void aboutShowsTheAboutText() {
        AboutUs about = open(home(), R.id.about_us1, AboutUs.class);
        // The about text loads asynchronously into the WebView, so the test polls rather than
        // asserting at once.
        waitFor(() -> html(about.webView).contains("one service desk"));

        // The same text reached through drawer position 4, whose WebView is looked up by id on the
        // menu activity.
        Sidemenu menu = menu(4);
        waitFor(() -> html(menu.findViewById(R.id.webView)).contains("one service desk"));
        assertEquals("ABOUT THE APP", title(menu));
    }

    @Test
    public void expertAdviceListAndAnArticle() {
        ExpertAdvicePage page = open(home(), R.id.quick_tips_text, ExpertAdvicePage.class);
        waitFor(() -> page.expert_listview.getAdapter() != null);
        assertEquals(3, page.expert_listview.getAdapter().getCount());
        View first = row(page.expert_listview, 0);
        assertEquals("Five checks before summer", ((TextView) first.findViewById(R.id.expert_title)).getText().toString());

        tapRow(page.expert_listview, 1);
        ExpertAdviceDesc article = follow(ExpertAdviceDesc.class);
        assertEquals("EXPERT ADVICE", article.getTitle().toString());
        assertEquals("Stopping a dripping tap", article.destitle.getText().toString());
        assertTrue(html(article.webview01).contains("worn washer"));
    }

    @Test
    public void whatWeOfferRowsAndBook() {
        What_We_Offer offer = open(home(), R.id.view_btn, What_We_Offer.class);
        // my_listview is assigned only once the rows have loaded, so its null check doubles as the
        // load wait.
        waitFor(() -> offer.my_listview != null);
        assertEquals(5, offer.my_listview.getAdapter().getCount());
        View garden = row(offer.my_listview, 4);
        assertEquals("Garden Care", ((TextView) garden.findViewById(R.id.titleid)).getText().toString());
        // A visitor's book button leads to UserType, while tapping the row itself passes the row's
        // title as the "title" extra.
        garden.findViewById(R.id.bookid).performClick();
        assertScreen(UserType.class, nextStarted());
        tapRow(offer.my_listview, 4);
        assertEquals("Garden Care", nextStarted().getStringExtra("title"));

        // Signed in as user 7, the same book button goes to Sidemenu instead, and Constants.userid
        // keeps "7".
        signIn(7, "0");
        What_We_Offer signedIn = open(What_We_Offer.class, null);
        waitFor(() -> signedIn.my_listview != null);
        row(signedIn.my_listview, 0).findViewById(R.id.bookid).performClick();
        assertTrue(assertScreen(Sidemenu.class, nextStarted()).hasExtra("fromsplash"));
        assertEquals("7", Constants.userid);
    }

    @Test
    public void preLoginPackagesShowBothLists() throws Exception {
        // With this customer set up, the member list layout is shown and the elite button goes to
        // Sidemenu.
        customer("1");
        PackageMenuIntro packages = open(home(), R.id.packages_ll, PackageMenuIntro.class);
        waitFor(() -> packages.recycler_view_cat2.getAdapter() != null);
        RecyclerView first = packages.recycler_view_cat, second = packages.recycler_view_cat2;
        assertEquals(3, first.getAdapter().getItemCount());
        assertEquals(3, second.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, packages.hide_liner_layout.getVisibility());
        tap(packages, R.id.elitebtn);
        assertScreen(Sidemenu.class, nextStarted());

        // a row: name and price, its header toggles the features
        RecyclerView.ViewHolder holder = first.getAdapter().createViewHolder(first, 0);
        first.getAdapter().bindViewHolder(holder, 2);
        assertTrue(texts(holder.itemView).contains("Elite"));
        assertTrue(texts(holder.itemView).contains("BD 420/Per Annum"));
        View features = holder.itemView.findViewById(R.id.hide_id);
        // Clicking the row header reveals the hidden features block, which lists counts such as
        // "Pest Control(2)".
        holder.itemView.findViewById(R.id.pack_click).performClick();
        assertEquals(View.VISIBLE, features.getVisibility());
        assertTrue(texts(features).contains("Pest Control(2)"));

        // no member: the member list stays hidden
        context().getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE).edit().clear().commit();
        Constants.userid = "";
        PackageMenuIntro visitor = open(PackageMenuIntro.class, null);
        waitFor(() -> visitor.recycler_view_cat2.getAdapter() != null);
        assertEquals(View.GONE, visitor.hide_liner_layout.getVisibility());
        visitor.standardbtn.performClick();
        assertScreen(UserType.class, nextStarted());
    }

    /** Drawer 5: the offers page with the server's offers. */
    @Test
    public void offersList() {
        Sidemenu menu = menu(5);
        // Drawer position 5 must put a MyOffer page in the menu.
        assertTrue(page(menu) instanceof MyOffer);
        assertEquals("OFFERS", title(menu));
        // Waits until listoffer holds 3 rows; row 1 flattens to its title, discount and coupon
        // texts.
        ListView list = rows(menu.getWindow().getDecorView(), R.id.listoffer, 3);
        assertEquals("[Pest Control, 15% discount, coupon available in Elite plan]", texts(row(list, 1)).toString());
        // The empty hint stays hidden because the list has rows.
        assertEquals(View.GONE, menu.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void contactOpens() {
        PreLoginContactUs contact = open(home(), R.id.contact_ll, PreLoginContactUs.class);
        assertEquals("CONTACT US", contact.getTitle().toString());
        assertTrue(shown(contact).contains("Phone: +973 1700 0000"));

        Sidemenu menu = menu(8);
        assertTrue(shown(menu).contains("Phone: +973 1700 0000"));
        assertEquals("CONTACT US", title(menu));
    }

    @Test
    public void theShowHideToggleCarriesAcrossScreens() {
        Landing_page home = home();
        View bar = home.findViewById(R.id.bottomrelative);
        // Tapping showhide hides the bottom bar on the landing page.
        tap(home, R.id.showhide);
        assertEquals(View.GONE, bar.getVisibility());
        // performClick calls the listener even though the view is inside a GONE bar, so the hidden
        // button can still be reached.
        home.findViewById(R.id.howitworks).performClick(); // in the hidden bar
        Howitworks how = follow(Howitworks.class);
        // The new screen opens with its bar already hidden, so the toggle state carries across
        // screens; tapping showhide there shows it again.
        assertEquals(View.GONE, how.findViewById(R.id.bottomrelative).getVisibility());
        tap(how, R.id.showhide);
        assertEquals(View.VISIBLE, how.findViewById(R.id.bottomrelative).getVisibility());
        assertTrue(shown(how).contains("2. Add your property: home or office."));
    }
}
