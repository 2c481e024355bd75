/*
 * Runs the main signed-in screen: a navigation drawer whose eleven entries come from paired title
 * and icon resource arrays, with a content frame that shows one fragment at a time. onCreate reads
 * which extra key the launching intent carries and uses it to pick the starting drawer position.
 * Both that start-up choice and later drawer clicks go through displayView, which swaps fragments
 * in frame_container, starts Landing_page at position 0, or signs the user out at position 10. A
 * Google sign-in client and the Facebook SDK are set up at creation so that logout can sign out of
 * both.
 */
package com.bradario.ifmservice;

import android.app.FragmentManager;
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
import com.bradario.ifmservice.libraries.Constants;
import com.bradario.ifmservice.sidemenuadapter.NavDrawerListAdapter;
import com.bradario.ifmservice.sidemenumodel.NavDrawerItem;

import java.util.ArrayList;

/**
 * Implements the connection-failure listener because enableAutoManage below needs one to report
 * failures it cannot resolve.
 */
public class Sidemenu extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener  {
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	private CharSequence mDrawerTitle;
	private String[] navMenuTitles;
	private TypedArray navMenuIcons;
	private ArrayList<NavDrawerItem> navDrawerItems;
	private NavDrawerListAdapter adapter;
	/**
	 * Time in milliseconds of the last back press that showed the exit toast; it stays 0 until the
	 * first press.
	 */
	private long mBackPressed;
	/**
	 * Window in milliseconds within which a second back press exits.
	 */
	private static final int TIME_INTERVAL = 2000;
	private static final int RC_SIGN_IN = 9001;
	private CharSequence mTitle;
	/**
	 * Holds the first matching extra key, checked in the order below, or "" when the intent has
	 * none of them.
	 */
	private String pagetype="";
	GoogleApiClient mGoogleApiClient;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sidemenu);
		FacebookSdk.sdkInitialize(getApplicationContext());
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestEmail()
				.build();
		// enableAutoManage ties connecting and disconnecting the client to this activity's
		// lifecycle and sends unresolved failures to onConnectionFailed.
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.enableAutoManage(this, this )
				.addApi(Auth.GOOGLE_SIGN_IN_API, gso)
				.build();

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// Only the presence of a key matters, never its value, and the first key found wins; for
		// example, TankforAddpropeity sends "addproperityfrommenu" with an empty value, which
		// gives pagetype "addproperityfrommenu".
		if (extras != null) {
			if(extras.containsKey("fromRegister")) {
				pagetype="fromRegister";
			}
		  else if(extras.containsKey("ticketfrommenu")) {
				pagetype="ticketfrommenu";
			}
			else if(extras.containsKey("addproperityfrommenu")) {
				pagetype="addproperityfrommenu";
			}
			else if(extras.containsKey("fromlogin")) {
				pagetype="fromlogin";
			}
			else if(extras.containsKey("propertylist")) {
				pagetype="propertylist";
			}

			else if(extras.containsKey("fromccategory")) {
				pagetype="fromccategory";
			}
			else if(extras.containsKey("fromticket")) {
				pagetype="fromticket";
			}
			else if(extras.containsKey("fromsplash")) {
				pagetype="fromsplash";
			}
			else if(extras.containsKey("fromloginregister")) {
				pagetype="fromloginregister";
			}
			else if(extras.containsKey("frommenupro")) {
				pagetype="frommenupro";
			}
			else if(extras.containsKey("fromquation")) {
				pagetype="fromquation";
			}
			else if(extras.containsKey("fromeditpwd")) {
				pagetype="fromeditpwd";
			}

		}

		mTitle = mDrawerTitle = getTitle();
		// Titles are indexed by drawer position, and displayView reads navMenuTitles[position], so
		// the array needs an entry for every position it is called with.
		navMenuTitles = getResources().getStringArray(R.array.nav_droner_items);
		navMenuIcons = getResources().obtainTypedArray(R.array.nav_droner_icons);
		mDrawerLayout = findViewById(R.id.drawer_layout);
		mDrawerList = findViewById(R.id.list_slidermenu);
		navDrawerItems = new ArrayList<NavDrawerItem>();
		// Each entry pairs title i with the icon resource at index i; the second argument is only
		// the fallback returned when that icon entry is not a resource.
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[0], navMenuIcons.getResourceId(0, -1)));
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[1], navMenuIcons.getResourceId(1, 0)));
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[2], navMenuIcons.getResourceId(2, 1)));
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[3], navMenuIcons.getResourceId(3, 2)));
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[4], navMenuIcons.getResourceId(4, 3)));
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[5], navMenuIcons.getResourceId(5, 4)));
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[6], navMenuIcons.getResourceId(6, 5)));
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[7], navMenuIcons.getResourceId(7, 5)));
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[8], navMenuIcons.getResourceId(8, 5)));
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[9], navMenuIcons.getResourceId(9, 5)));
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[10], navMenuIcons.getResourceId(10, 5)));

		// All icon IDs are read before this point; the TypedArray must not be used after it is
		// recycled.
		navMenuIcons.recycle();
		mDrawerList.setOnItemClickListener(new SlideMenuClickListener());
		adapter = new NavDrawerListAdapter(getApplicationContext(), navDrawerItems);
		mDrawerList.setAdapter(adapter);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		// The same string is used for both the open and close accessibility descriptions.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.string.app_name, R.string.app_name) {
		};
		// Registering the toggle as the drawer listener keeps the home indicator in step with the
		// drawer while it slides.
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		// Only on first creation: after recreation the fragment manager restores the previous
		// fragment, and replacing it here would throw that away.
		if (savedInstanceState == null) {
			// For example, "ticketfrommenu" and "fromticket" open position 2, "frommenupro" opens
			// 3, "fromquation" opens 7 and "fromeditpwd" opens 9, while every other key, or no
			// extras at all, opens 1.
			if(pagetype.equals("fromRegister")||pagetype.equals("addproperityfrommenu")||pagetype.equals("fromlogin")) {
				displayView(1);
			}
			else if(pagetype.equals("ticketfrommenu")){
				displayView(2);
			}
			else if(pagetype.equals("propertylist")||pagetype.equals("fromccategory")) {
				displayView(1);
			}
			else if(pagetype.equals("fromsplash")||pagetype.equals("fromloginregister")) {
				displayView(1);
			}
			else if(pagetype.equals("fromticket")){
				displayView(2);
			}
			else if(pagetype.equals("frommenupro")){
				displayView(3);
			}
			else if(pagetype.equals("fromquation")){
				displayView(7);
			}
			else if(pagetype.equals("fromeditpwd")){
				displayView(9);
			}
			else {
				displayView(1);
			}
		}
	}
	@Override
	public void onBackPressed() {
		// For example, a first press at 10000 ms stores 10000 and shows the toast; a press at
		// 11500 passes the check (12000 > 11500) and exits, but a press at 12500 shows the toast
		// again and resets the time.
		if (mBackPressed + TIME_INTERVAL > System.currentTimeMillis()) {
			super.onBackPressed();
		}
		else {
			Toast.makeText(this, "Tap back button again to exit", Toast.LENGTH_SHORT).show(); mBackPressed = System.currentTimeMillis();
		}
	}
	@Override
	public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
		// An unresolvable error has occurred and Google APIs (including Sign-In) will not
		// be available.
	}
	private class SlideMenuClickListener implements
			ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The clicked row's position is the same index used for navDrawerItems and for the
			// cases in displayView.
			displayView(position);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		// Returns true without inflating anything, so the bar has no menu items, but the home
		// button still reaches onOptionsItemSelected.
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle consumes the home button click to open or close the drawer; other items fall
		// through to the default handling.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	/**
	 * Positions 1 to 9 replace the content fragment and set the action bar text, position 0 starts
	 * Landing_page, and position 10 logs out. The list and drawer updates after the switch run for
	 * every position, including 0 and 10.
	 */
	private void displayView(int position) {
		switch (position) {
			case 0:
				Intent intent2 = new Intent(this, Landing_page.class);
				startActivity(intent2);
				break;
			case 1:
				PropertyList propertyList = new PropertyList();
				getSupportActionBar().setTitle("CHOOSE YOUR PROPERTY");
				// Replacing without adding to the back stack means back does not return to the
				// previous fragment; it goes to the double-press check in onBackPressed instead.
				getFragmentManager().beginTransaction().replace(R.id.frame_container, propertyList).commit();
				break;
			case 2:
				MyRequest myrequest=new MyRequest();
				FragmentManager fragmentManager = getFragmentManager();
				getSupportActionBar().setTitle("MY REQUEST");
				fragmentManager.beginTransaction().replace(R.id.frame_container, myrequest).commit();
				break;
			case 3:
				PackagePropertyListMenu packagemenu = new PackagePropertyListMenu();
				getSupportActionBar().setTitle("PROPERTY LIST");
				getFragmentManager().beginTransaction().replace(R.id.frame_container, packagemenu).commit();
				break;
			case 4:
				AboutIfm aboutifm = new AboutIfm();
				getSupportActionBar().setTitle("ABOUT THE APP");
				getFragmentManager().beginTransaction().replace(R.id.frame_container, aboutifm).commit();
				break;

			case 5:
				MyOffer myoffer = new MyOffer();
				getSupportActionBar().setTitle("OFFERS");
				getFragmentManager().beginTransaction().replace(R.id.frame_container, myoffer).commit();
				break;

			case 6:
				PackageMenu packages = new PackageMenu();
				getSupportActionBar().setTitle("PACKAGES");
				getFragmentManager().beginTransaction().replace(R.id.frame_container, packages).commit();
				break;

			case 7:
				QuationTicketlist quotationList = new QuationTicketlist();
				getSupportActionBar().setTitle("QUOTATION  ");
				getFragmentManager().beginTransaction().replace(R.id.frame_container, quotationList).commit();
				break;
			case 8:
				ContactUs contactus = new ContactUs();
				getSupportActionBar().setTitle("CONTACT US");
				getFragmentManager().beginTransaction().replace(R.id.frame_container, contactus).commit();
				break;
            case 9:
				ProfileTabs profileinfo = new ProfileTabs();
				getSupportActionBar().setTitle("SETTINGS");
				getFragmentManager().beginTransaction().replace(R.id.frame_container, profileinfo).commit();
				break;
			case 10:
				// Clearing and committing first, then writing only logout=true, leaves the flag as
				// the only stored value, so Splash later finds no userid and opens Landing_page.
				SharedPreferences sharedpreferences =getSharedPreferences(Constants.PREF_NAME, MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedpreferences.edit();
				editor.clear();
				editor.commit();
				editor.putBoolean("logout", true);
				editor.commit();
				// Resets the shared static selection fields so that the next session starts with
				// nothing chosen.
				Constants.catid= "";
				Constants.aftercatid= "";
				Constants.catid= "";
				Constants.propertyid= "";
				Constants.generalproid= "";
				LoginManager.getInstance().logOut();
				// The sign-out result is not waited for; the callback is empty and UserType opens
				// straight away.
				Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
						new ResultCallback<Status>() {
							@Override
							public void onResult(@NonNull Status status) {

							}

						});

				Constants.back_affter_finish_activity="noback";
				Intent intent = new Intent(Sidemenu.this, UserType.class);
				startActivity(intent);
				// Finishing removes the drawer screen, so back from UserType cannot return to it.
				finish();
				break;
			default:
				break;
		}
		// Marks the chosen row as checked and scrolls the list to it before the drawer closes.
		mDrawerList.setItemChecked(position, true);
		mDrawerList.setSelection(position);
		setTitle(navMenuTitles[position]);
		mDrawerLayout.closeDrawer(mDrawerList);
	}
	@Override
	public void setTitle(CharSequence title) {
		// Only stores the title and does not call the superclass, so the text actually shown in
		// the bar comes from the getSupportActionBar().setTitle calls in displayView.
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
		mDrawerToggle.onConfigurationChanged(newConfig);
	}
}
