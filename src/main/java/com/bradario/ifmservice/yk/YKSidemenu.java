/*
 * Hosts a navigation drawer with ten entries, and each entry's list position is the index that
 * displayView acts on. displayView either swaps a fragment into frame_container, starts another
 * activity, or signs the user out. onCreate works out which launch extra is present, builds the
 * drawer list from two parallel resource arrays, and wires list clicks and the action bar toggle.
 * On a fresh start it then picks the first screen from that extra. The GoogleApiClient built here
 * serves the sign-out entry, which also logs out of Facebook through LoginManager.
 */
package com.bradario.ifmservice.yk;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.bradario.ifmservice.AboutIfm;
import com.bradario.ifmservice.ContactUs;
import com.bradario.ifmservice.Landing_page;
import com.bradario.ifmservice.MyOffer;
import com.bradario.ifmservice.ProfileTabs;
import com.bradario.ifmservice.QuationTicketlist;
import com.bradario.ifmservice.R;
import com.bradario.ifmservice.UserType;
import com.bradario.ifmservice.libraries.Constants;
import com.bradario.ifmservice.sidemenuadapter.NavDrawerListAdapter;
import com.bradario.ifmservice.sidemenumodel.NavDrawerItem;

import java.util.ArrayList;

/**
 * Implements the connection-failure listener because enableAutoManage in onCreate registers this
 * activity as the client's failure callback.
 */
public class YKSidemenu extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener {

    private NavDrawerListAdapter adapter;

    private static final int RC_SIGN_IN = 9001;
    /**
     * Holds the launch-extra key found in onCreate, or stays empty when none matched; empty falls
     * through to index 1 when the first screen is chosen.
     */
    private String pagetype = "";
    /**
     * Its connection is tied to this activity's lifecycle by enableAutoManage; displayView(9)
     * passes it to the Google sign-out call.
     */
    GoogleApiClient mGoogleApiClient;
    // nav drawer title
    private CharSequence mDrawerTitle;
    // used to store app title
    private CharSequence mTitle;
    // slide menu items
    private String[] navMenuTitles;
    /**
     * Read once in onCreate and recycled there right after the ten resource ids are taken, so it
     * must not be used afterwards.
     */
    private TypedArray navMenuIcons;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Position in this list equals the index given to displayView and to navMenuTitles, so its
     * order must match the switch cases.
     */
    private ArrayList<NavDrawerItem> navDrawerItems;
    /**
     * Window in milliseconds within which a second back press exits.
     */
    private static final int TIME_INTERVAL = 2000;
    /**
     * Time of the last back press that showed the exit hint; it starts at 0, so the first press
     * never exits.
     */
    private long mBackPressed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sidemenu);
        // Initializes the Facebook SDK before LoginManager is used by the sign-out entry.
        FacebookSdk.sdkInitialize(getApplicationContext());

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        // This dialog is built and shown on every onCreate, before the drawer is set up; its OK
        // button only dismisses it.
        AlertDialog alertDialog = new AlertDialog.Builder(
                YKSidemenu.this).create();

// Setting Dialog Title
        alertDialog.setTitle("Alert");

// Setting Dialog Message
        alertDialog.setMessage("YK Menu to be shown");

// Setting OK Button
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });

// Showing Alert Message
        alertDialog.show();


        // enableAutoManage connects and disconnects with this activity's lifecycle and sends
        // failures to onConnectionFailed; gso adds the email request to default sign-in.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Only the first matching key in this order is kept; an intent carrying both fromRegister
        // and fromticket yields fromRegister and so opens index 1, not 2.
        if (extras != null) {
            if (extras.containsKey("fromRegister")) {
                pagetype = "fromRegister";

            } else if (extras.containsKey("ticketfrommenu")) {
                pagetype = "ticketfrommenu";
            } else if (extras.containsKey("addproperityfrommenu")) {
                pagetype = "addproperityfrommenu";
            } else if (extras.containsKey("fromlogin")) {
                pagetype = "fromlogin";
            } else if (extras.containsKey("propertylist")) {
                pagetype = "propertylist";
            } else if (extras.containsKey("fromccategory")) {
                pagetype = "fromccategory";
            } else if (extras.containsKey("fromticket")) {
                pagetype = "fromticket";
            } else if (extras.containsKey("fromsplash")) {
                pagetype = "fromsplash";
            } else if (extras.containsKey("fromloginregister")) {
                pagetype = "fromloginregister";
            } else if (extras.containsKey("frommenupro")) {
                pagetype = "frommenupro";
            } else if (extras.containsKey("fromquation")) {
                pagetype = "fromquation";
            } else if (extras.containsKey("fromeditpwd")) {
                pagetype = "fromeditpwd";
            }
        }


        // Both title fields start as the activity title.
        mTitle = mDrawerTitle = getTitle();
        // load slide menu items
        navMenuTitles = getResources().getStringArray(R.array.ykc_nav_droner_items);
        // nav drawer icons from resources
        navMenuIcons = getResources()
                .obtainTypedArray(R.array.ykc_nav_droner_icons);

        // The layout must contain drawer_layout and list_slidermenu, or the calls below fail on
        // null views.
        mDrawerLayout = findViewById(R.id.drawer_layout);
        mDrawerList = findViewById(R.id.list_slidermenu);

        // The titles array must hold at least ten entries, since indexes 0 to 9 are read here and
        // displayView later reads navMenuTitles[position].
        navDrawerItems = new ArrayList<NavDrawerItem>();
        // adding nav drawer items to array
        navDrawerItems.add(new NavDrawerItem(navMenuTitles[0], navMenuIcons.getResourceId(
                0, -1)));
        navDrawerItems.add(new NavDrawerItem(navMenuTitles[1], navMenuIcons.getResourceId(
                1, 0)));
        navDrawerItems.add(new NavDrawerItem(navMenuTitles[2], navMenuIcons.getResourceId(
                2, 1)));
        navDrawerItems.add(new NavDrawerItem(navMenuTitles[3], navMenuIcons.getResourceId(
                3, 2)));
        navDrawerItems.add(new NavDrawerItem(navMenuTitles[4], navMenuIcons.getResourceId(
                4, 3)));
        navDrawerItems.add(new NavDrawerItem(navMenuTitles[5], navMenuIcons.getResourceId(
                5, 4)));
        navDrawerItems.add(new NavDrawerItem(navMenuTitles[6], navMenuIcons.getResourceId(
                6, 5)));
        navDrawerItems.add(new NavDrawerItem(navMenuTitles[7], navMenuIcons.getResourceId(
                7, 6)));

        navDrawerItems.add(new NavDrawerItem(navMenuTitles[8], navMenuIcons.getResourceId(
                8, 7)));
        navDrawerItems.add(new NavDrawerItem(navMenuTitles[9], navMenuIcons.getResourceId(
                9, 8)));


        // Recycle the typed array
        navMenuIcons.recycle();

        // A click passes the list position straight to displayView, so list order decides which
        // screen opens.
        mDrawerList.setOnItemClickListener(new SlideMenuClickListener());

        adapter = new NavDrawerListAdapter(getApplicationContext(),
                navDrawerItems);
        mDrawerList.setAdapter(adapter);

        // enabling action bar app icon and behaving it as toggle button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // The empty anonymous subclass keeps the default open and close behaviour; both
        // accessibility descriptions use the app name.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                R.string.app_name, // nav drawer open - description for
                // accessibility
                R.string.app_name // nav drawer close - description for
                // accessibility
        ) {
        };
        // Lets the toggle follow the drawer's slide and open state so the action bar icon changes
        // with it.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // After recreation the fragment manager restores the last fragment itself, so the first
        // screen is chosen only on a fresh start. fromRegister, addproperityfrommenu, fromlogin,
        // propertylist, fromccategory, fromsplash, fromloginregister and no key open 1;
        // ticketfrommenu and fromticket open 2; frommenupro opens 3; fromquation 6; fromeditpwd 8.
        if (savedInstanceState == null) {
            // on first time display view for first nav item
            if (pagetype.equals("fromRegister") || pagetype.equals("addproperityfrommenu") || pagetype.equals("fromlogin")) {
                displayView(1);
            } else if (pagetype.equals("ticketfrommenu")) {
                displayView(2);
            } else if (pagetype.equals("propertylist") || pagetype.equals("fromccategory")) {
                displayView(1);
            } else if (pagetype.equals("fromsplash") || pagetype.equals("fromloginregister")) {
                displayView(1);
            } else if (pagetype.equals("fromticket")) {
                displayView(2);
            } else if (pagetype.equals("frommenupro")) {
                displayView(3);
            } else if (pagetype.equals("fromquation")) {
                displayView(6);
            } else if (pagetype.equals("fromeditpwd")) {
                displayView(8);
            } else {
                displayView(1);
            }
        }

    }

    /**
     * A press at 10000 ms stores that time and shows the hint. A press at 11500 ms then exits
     * because 10000 + 2000 is greater than 11500, while one at 12500 ms shows the hint again and
     * stores the new time.
     */
    @Override
    public void onBackPressed() {
        // exit only when back is pressed twice within TIME_INTERVAL
        if (mBackPressed + TIME_INTERVAL > System.currentTimeMillis()) {
            super.onBackPressed();
        } else {
            Toast.makeText(this, "Tap back button again to exit", Toast.LENGTH_SHORT).show();
            mBackPressed = System.currentTimeMillis();
        }

    }

    /**
     * Called by the auto-managed client when connecting fails; the body takes no action.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }


    /**
     * Slide menu item click listener
     */
    private class SlideMenuClickListener implements
            ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // display view for selected nav drawer item
            displayView(position);
        }
    }

    /**
     * Returns true without inflating any items, so the options menu is empty.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * The toggle consumes the home button press to open or close the drawer; any other item goes
     * to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // toggle nav drawer on selecting action bar app icon/title
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Diplaying fragment view for selected nav drawer list item
     */
    private void displayView(int position) {
        // update the main content by replacing fragments
        switch (position) {
            // Starts the landing page without calling finish, so this activity stays on the back
            // stack beneath it.
            case 0:
                Intent intent = new Intent(YKSidemenu.this, Landing_page.class);
                startActivity(intent);


                break;
            case 1:
                // Each fragment case creates a new instance and replaces the content of
                // frame_container without adding to the back stack, so back never returns to a
                // previous fragment.
                YKPropertyList propertyList = new YKPropertyList();
                // The visible screen title is set on the action bar here, because the overridden
                // setTitle below only stores its argument.
                getSupportActionBar().setTitle("CHOOSE YOUR PROPERTY");
                getFragmentManager().beginTransaction().replace(R.id.frame_container, propertyList)
                        .commit();

                break;
            case 2:
                YKMyRequest myrequest = new YKMyRequest();
                FragmentManager fragmentManager1 = getFragmentManager();
                getSupportActionBar().setTitle("MY REQUEST");
                fragmentManager1.beginTransaction().replace(R.id.frame_container, myrequest)
                        .commit();

                break;
            case 3:
                YKPackagePropertyListMenu packagemenu = new YKPackagePropertyListMenu();
                getSupportActionBar().setTitle("PROPERTY LIST");
                getFragmentManager().beginTransaction()
                        .replace(R.id.frame_container, packagemenu).commit();
                break;
            case 4:
                AboutIfm aboutifm = new AboutIfm();
                getSupportActionBar().setTitle("ABOUT THE APP");
                getFragmentManager().beginTransaction()
                        .replace(R.id.frame_container, aboutifm).commit();
                break;
            case 5:
                MyOffer myoffer = new MyOffer();
                getSupportActionBar().setTitle("OFFERS");
                getFragmentManager().beginTransaction()
                        .replace(R.id.frame_container, myoffer).commit();
                break;

            case 6:
                QuationTicketlist quotationList = new QuationTicketlist();
                getSupportActionBar().setTitle("QUOTATION  ");
                getFragmentManager().beginTransaction()
                        .replace(R.id.frame_container, quotationList).commit();
                break;
            case 7:
                ContactUs contactus = new ContactUs();
                getSupportActionBar().setTitle("CONTACT US");
                getFragmentManager().beginTransaction()
                        .replace(R.id.frame_container, contactus).commit();
                break;

            case 8:
                ProfileTabs profileinfo = new ProfileTabs();
                getSupportActionBar().setTitle("SETTINGS");
                getFragmentManager().beginTransaction()
                        .replace(R.id.frame_container, profileinfo).commit();
                break;

            case 9:
                // The preferences are cleared and committed first, and only then is the logout
                // flag written, so afterwards the file holds just logout set to true.
                SharedPreferences pManager = getSharedPreferences(Constants.PREF_NAME,
                        MODE_PRIVATE);
                SharedPreferences.Editor editor = pManager.edit();
                editor.clear();
                editor.commit();
                editor.putBoolean("logout", true);
                editor.commit();
                // Resets the static category and property selections held in Constants.
                Constants.catid = "";
                Constants.aftercatid = "";
                Constants.catid = "";
                Constants.propertyid = "";
                Constants.generalproid = "";
                LoginManager.getInstance().logOut();
                // Sign-out runs asynchronously with a callback that does nothing, so UserType is
                // started without waiting for the result.
                Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                        new ResultCallback<Status>() {
                            @Override
                            public void onResult(Status status) {
                                // Google sign out
                            }
                        });

                Constants.back_affter_finish_activity = "noback";
                Intent intentLogout = new Intent(YKSidemenu.this, UserType.class);
                startActivity(intentLogout);
                // Finishing removes this menu from the back stack, so back from UserType does not
                // return to it.
                finish();
                break;
            // Any other position changes no screen, but the steps after the switch still run with
            // that position.
            default:
                break;
        }

        // update selected item and title, then close the drawer
        mDrawerList.setItemChecked(position, true);
        mDrawerList.setSelection(position);
        setTitle(navMenuTitles[position]);
        mDrawerLayout.closeDrawer(mDrawerList);
    }

    /**
     * Overrides without calling super, so the window title is never changed; only mTitle records
     * the value.
     */
    @Override
    public void setTitle(CharSequence title) {
        mTitle = title;
    }

    /**
     * When using the ActionBarDrawerToggle, you must call it during
     * onPostCreate() and onConfigurationChanged()...
     */

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwards configuration changes so the toggle stays in step with the drawer.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }
}
