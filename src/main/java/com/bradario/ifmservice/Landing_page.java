/*
 * Home screen that loads the service catalogue from a web service in the background and shows it
 * two ways: the first four services in an image grid, and every service in a spinner. Picking from
 * either opens the service detail screen with that service's image, title, body and detail text.
 * onCreate wires the views and starts CallServerData. Its doInBackground fills arraylist and
 * arraylist1 and posts titles to spinnerAdapter on the UI thread; onPostExecute then binds the
 * grid adapter and its click listener. A static flag in Constants keeps the bottom panel's shown
 * or hidden state, and the stored user id decides where the service request panel leads.
 */
package com.bradario.ifmservice;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bradario.ifmservice.libraries.Constants;
import com.bradario.ifmservice.libraries.Helper;
import com.bradario.ifmservice.libraries.LibraryHelper;
import com.bradario.ifmservice.libraries.ServiceHandler;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Landing_page extends AppCompatActivity implements View.OnClickListener {

	/**
	 * arraylist holds the grid entries (at most four) and arraylist1 holds every parsed service in
	 * server order. Each map has the keys title, bodycontent, image and detailcontent. Both lists
	 * are replaced on each fetch and are read on the UI thread only after onPostExecute.
	 */
	ArrayList<HashMap<String, String>> arraylist, arraylist1;
	GridView landing_grid_view;
	CustomAdapter adapter;
	Context context = this;
	private String jsonStr;
	private ProgressDialog pDialog;
	Button view_btn;
	EditText search_text;
	Spinner search;
	LinearLayout aboutus, whatweoffer, howitworks, packages, servicerequest,
			contact;
	TextView quick_tips_text;
	LinearLayout bottomrelative;

	Boolean islog;
	ImageView showhide, service_request;
	TextView textView24;
	ScrollView scroll;
	ArrayAdapter<String> spinnerAdapter;
	/**
	 * False until the spinner's first onItemSelected call, then true for the rest of the
	 * activity's life.
	 */
	Boolean flag = false;
	TextView tipsnotes;
	/**
	 * Set in the background task and shown in tipsnotes by onPostExecute; it stays empty if the
	 * fetch or the parsing fails.
	 */
	String expert_advice_title = "";
	/**
	 * This is -1 when no user id is stored in preferences, which is read as "not logged in" in
	 * onCreate and onClick.
	 */
	int userid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.landing_page);
		showhide = findViewById(R.id.showhide);
		bottomrelative = findViewById(R.id.bottomrelative);
		// Constants.showhide is static, so the panel state is shared by every screen that reads
		// it; onResume repeats this check for that reason.
		if (Constants.showhide == true) {
			bottomrelative.setVisibility(View.VISIBLE);
			showhide.setImageResource(R.drawable.showicon);

		} else {
			bottomrelative.setVisibility(View.GONE);
			showhide.setImageResource(R.drawable.hideicon);

		}
		showhide.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				if (Constants.showhide == true) {
					bottomrelative.setVisibility(View.GONE);
					showhide.setImageResource(R.drawable.hideicon);
					Constants.showhide = false;

				} else {
					bottomrelative.setVisibility(View.VISIBLE);
					showhide.setImageResource(R.drawable.showicon);
					Constants.showhide = true;
				}
			}
		});

		// The ImageLoader singleton must be initialised before any grid row calls displayImage, so
		// this runs before the fetch is started.
		ChooseUniversalImage(context);

		setTitle("HOME");
		SharedPreferences sh = getSharedPreferences(Constants.PREF_NAME, MODE_PRIVATE);
		islog = sh.getBoolean("logout", false);
		userid = sh.getInt("userid", -1);

		search = findViewById(R.id.search);
		landing_grid_view = findViewById(R.id.landing_grid_view);
		view_btn = findViewById(R.id.view_btn);

		quick_tips_text = findViewById(R.id.quick_tips_text);

		tipsnotes = findViewById(R.id.tipsnotes);
		aboutus = findViewById(R.id.about_us1);
		whatweoffer = findViewById(R.id.whatweoffer);
		howitworks = findViewById(R.id.howitworks);
		packages = findViewById(R.id.packages_ll);
		servicerequest = findViewById(R.id.servicerequest);
		contact = findViewById(R.id.contact_ll);
		scroll = findViewById(R.id.scroll);
		view_btn.setOnClickListener(this);
		quick_tips_text.setOnClickListener(this);
		aboutus.setOnClickListener(this);
		whatweoffer.setOnClickListener(this);
		howitworks.setOnClickListener(this);
		packages.setOnClickListener(this);
		servicerequest.setOnClickListener(this);
		contact.setOnClickListener(this);

		service_request = findViewById(R.id.service_request);
		textView24 = findViewById(R.id.textView24);
		// With no stored user, the service request tile is relabelled and re-iconed as a register
		// or login prompt.
		if (userid == -1) {
			textView24.setText(getResources().getString(R.string.reg_log_en));
			service_request.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.login_icon_blue));
		}

		// Spinner Drop down elements
		spinnerAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, android.R.id.text1);
		// The adapter starts empty; titles are added later by the background task through
		// runOnUiThread.
		spinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		search.setAdapter(spinnerAdapter);
		search.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The first selection is made by the spinner itself and is skipped
				if (flag) {

					// The spinner position indexes arraylist1 directly. A title is posted only
					// after its map has been added, so the spinner order matches the list order.
					String image = arraylist1.get(position).get("image");

					String title = arraylist1.get(position).get("title");
					String bodycontent = arraylist1.get(position).get(
							"bodycontent");
					String detailcontent = arraylist1.get(position).get(
							"detailcontent");

					Intent list = new Intent(context, ServiceDetail.class);
					list.putExtra("image", image);
					list.putExtra("title", title);
					list.putExtra("description", bodycontent);
					list.putExtra("detailcontent", detailcontent);
					startActivity(list);

				}
				flag = true;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// The fetch starts only when a network is available; otherwise a toast is shown and the
		// grid and spinner stay empty.
		if (LibraryHelper.isNetworkAvailable(context)) {
			new CallServerData().execute();
		} else {
			Toast.makeText(context, Constants.networkfailuremsg,
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onClick(View v) {
		// Every view registered with this listener in onCreate is dispatched here by its id.
		switch (v.getId()) {

		case R.id.about_us1:
			Intent i = new Intent(context, AboutUs.class);
			startActivity(i);
			break;

		case R.id.whatweoffer:
			Intent i1 = new Intent(context, What_We_Offer.class);
			startActivity(i1);
			break;
		case R.id.howitworks:
			Intent i2 = new Intent(context, Howitworks.class);
			startActivity(i2);
			break;

		case R.id.packages_ll:
			Intent i3 = new Intent(context, PackageMenuIntro.class);
			startActivity(i3);
			break;
		case R.id.servicerequest:
			// For a logged-in user, the user id and membership flag (default "0") are copied into
			// static Constants fields before Sidemenu opens. Without a user, the user type chooser
			// opens instead.
			if (userid != -1) {
				Constants.userid = String.valueOf(userid);
				
				String is_ykmember = getSharedPreferences(Constants.PREF_NAME,
						MODE_PRIVATE).getString("is_ykmember", "0");
				Constants.is_ykmember = is_ykmember;
				Intent i4 = new Intent(Landing_page.this, Sidemenu.class);
				i4.putExtra("fromsplash", "");
				startActivity(i4);
			} else {
				Intent i4 = new Intent(Landing_page.this, UserType.class);

				startActivity(i4);
			}
			break;
		case R.id.contact_ll:
			Intent i5 = new Intent(context, PreLoginContactUs.class);
			startActivity(i5);
			break;

		// The view button opens the same screen as the whatweoffer panel.
		case R.id.view_btn:
			Intent i6 = new Intent(context, What_We_Offer.class);
			startActivity(i6);
			break;
		case R.id.quick_tips_text:
			Intent i7 = new Intent(context, ExpertAdvicePage.class);
			startActivity(i7);
			break;
		}

	}

	/**
	 * Grid adapter: the count comes from data, but the row content is read from the outer
	 * arraylist. onPostExecute passes that same list, so the two agree.
	 */
	public class CustomAdapter extends BaseAdapter {
		private class ViewHolder {
			public ImageView img;
			TextView title;

		}

		Context context;
		ArrayList<HashMap<String, String>> data;

		LayoutInflater inflater;

		public CustomAdapter(Activity context,
				ArrayList<HashMap<String, String>> parrayList) {
			this.context = context;
			this.data = parrayList;
			inflater = LayoutInflater.from(this.context);

		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			// Items carry no objects or ids; click handlers use the position alone.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View rowView, ViewGroup parent) {

			CustomAdapter.ViewHolder viewholder = null;

			// The row is inflated only when none is recycled, and its views are cached in the tag
			// so later calls skip findViewById.
			if (rowView == null) {
				rowView = inflater
						.inflate(R.layout.z_landingpage_new, null);
				viewholder = new CustomAdapter.ViewHolder();
				viewholder.title = (TextView) rowView
						.findViewById(R.id.land_text);
				viewholder.img = rowView.findViewById(R.id.img);
				rowView.setTag(viewholder);
			} else {
				viewholder = (CustomAdapter.ViewHolder) rowView.getTag();
			}
			String title = arraylist.get(position).get("title");
			String img = arraylist.get(position).get("image");

			// The image is loaded asynchronously from the service's image URL into the reused
			// ImageView.
			ImageLoader.getInstance().displayImage(img, viewholder.img);
			viewholder.title.setText(title);
			return rowView;
		}
	}

	/**
	 * Configures the global image loader: images are cached in memory at one size only, the disk
	 * cache holds 50 MiB under MD5 file names, and a LIFO queue loads the most recently requested
	 * image first. Threads run two steps below normal priority.
	 */
	public static void ChooseUniversalImage(Context context) {
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.resetViewBeforeLoading(true).build();

		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(
				context);
		config.threadPriority(Thread.NORM_PRIORITY - 2);
		config.denyCacheImageMultipleSizesInMemory();
		config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
		config.diskCacheSize(50 * 1024 * 1024); // 50 MiB
		config.tasksProcessingOrder(QueueProcessingType.LIFO);
		config.writeDebugLogs();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config.build());

	}

	/**
	 * Another screen may have toggled Constants.showhide, so the panel and icon are re-applied on
	 * every return.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (Constants.showhide == true) {
			bottomrelative.setVisibility(View.VISIBLE);
			showhide.setImageResource(R.drawable.showicon);

		} else {
			bottomrelative.setVisibility(View.GONE);
			showhide.setImageResource(R.drawable.hideicon);

		}

	}

	/**
	 * A non-cancelable dialog blocks the screen from onPreExecute until onPostExecute dismisses
	 * it.
	 */
	private class CallServerData extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Showing progress dialog
			pDialog = new ProgressDialog(context);
			pDialog.setMessage("Please wait...");
			pDialog.setCancelable(false);
			pDialog.show();

		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// Creating service handler class instance
			ServiceHandler sh = new ServiceHandler();
			// The POST body is the single pair opt=service; the capacity of 3 is only an initial
			// size.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
			nameValuePairs.add(new BasicNameValuePair("opt", "service"));
			jsonStr = sh.makeServiceCall("https://www.facility-services.example/webservice.php",
					ServiceHandler.POST, nameValuePairs);
			// Both lists are recreated before the null check. On a failed call they are empty
			// rather than null, and onPostExecute builds an empty grid.
			arraylist = new ArrayList<HashMap<String, String>>();

			arraylist1 = new ArrayList<HashMap<String, String>>();

			if (jsonStr != null) {
				Log.d("Response: ", "> " + jsonStr);

				try {
					JSONObject jobj = new JSONObject(jsonStr);
					JSONArray gridvaluesarray = null;

					// The service and blog fields are read as strings and parsed again, so they
					// may hold nested JSON or JSON text. If either key is missing, getString
					// throws, the outer catch runs and both loops are skipped.
					String servicestr = jobj.getString("service");
					String blogstr = jobj.getString("blog");
					JSONObject blogobj = new JSONObject(blogstr);
					// A missing blog title leaves the tip empty; the services still load.
					expert_advice_title = blogobj.optString("title");

					gridvaluesarray = new JSONArray(servicestr);

					// The grid shows only the first four services
					for (int i = 0; i < 4; i++) {

						// The loop always tries indexes 0 to 3. A missing index or a missing key
						// throws, is caught for that item alone, and is skipped. With two
						// services, for example, the grid gets two entries.
						HashMap<String, String> map = new HashMap<String, String>();
						try {

							final JSONObject hash = gridvaluesarray
									.getJSONObject(i);
							map.put("title", hash.getString("title"));
							map.put("bodycontent", hash.getString("content"));
							map.put("image", hash.getString("bgimage"));
							map.put("detailcontent",
									hash.getString("detailcontent"));
							arraylist.add(map);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					// Every service goes into arraylist1; a service lacking any of the four keys
					// is skipped, and its title never reaches the spinner.
					for (int i = 0; i < gridvaluesarray.length(); i++) {

						HashMap<String, String> map = new HashMap<String, String>();
						try {

							final JSONObject hash = gridvaluesarray
									.getJSONObject(i);
							
							map.put("title", hash.getString("title"));
							map.put("bodycontent", hash.getString("content"));
							map.put("image", hash.getString("bgimage"));
							map.put("detailcontent",
									hash.getString("detailcontent"));
							arraylist1.add(map);
							
							// The ArrayAdapter must be changed on the UI thread. Posted runnables
							// run in order, so the spinner titles keep the arraylist1 order.
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									try {

										spinnerAdapter.add(hash
												.getString("title"));
									} catch (JSONException e) {
										e.printStackTrace();
									}

								}
							});

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// Posted after all the adds, so the refresh runs after every title is in the
					// adapter.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							spinnerAdapter.notifyDataSetChanged();

						}
					});

				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				Log.e("ServiceHandler", "Couldn't get any data from the url");
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// Dismiss the progress dialog
			try {
				// Dismissal errors (for example when the window is already gone) are swallowed,
				// and pDialog is cleared either way.
				if (pDialog != null) {
					if (pDialog.isShowing())
						pDialog.dismiss();

				}

				pDialog = null;

			} catch (IllegalArgumentException ie) {

			} catch (Exception e) {

			} finally {
				pDialog = null;
			}

			// The grid shows arraylist, while the click handler below reads arraylist1 at the same
			// position; the first entries of both come from the same service objects in order.
			adapter = new CustomAdapter(Landing_page.this, arraylist);
			tipsnotes.setText(expert_advice_title);
			landing_grid_view.setAdapter(adapter);
			AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					String image = arraylist1.get(position).get("image");

					String title = arraylist1.get(position).get("title");
					String bodycontent = arraylist1.get(position).get(
							"bodycontent");
					String detailcontent = arraylist1.get(position).get(
							"detailcontent");

					Intent list = new Intent(context, ServiceDetail.class);
					list.putExtra("image", image);
					list.putExtra("title", title);
					list.putExtra("description", bodycontent);
					list.putExtra("detailcontent", detailcontent);
					startActivity(list);

				}
			};
			landing_grid_view.setOnItemClickListener(itemClickListener);
			// Returns the scroll view to the top once the grid has content.
			scroll.smoothScrollTo(0, 0);
			Helper.getGridViewSize(landing_grid_view);
		}
	}

}
