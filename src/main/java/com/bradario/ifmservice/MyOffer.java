/*
 * Fragment that fetches the offer list from a web service in the background and shows each offer
 * as a row with its category, discount percentage, package name and image. onCreateView stores the
 * user id in Constants, initialises the image loader and starts OfferListView when a network is
 * available. The task's doInBackground parses the top-level JSON array into parraylist maps.
 * onPostExecute binds ProListAdapter to the list and shows or hides the empty-state view. Row
 * clicks do nothing.
 */
package com.bradario.ifmservice;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bradario.ifmservice.libraries.Constants;
import com.bradario.ifmservice.libraries.LibraryHelper;
import com.bradario.ifmservice.libraries.ServiceHandler;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOffer extends Fragment {
	private String jsonStr;
	private ProgressDialog pDialog;
	String pt_type, prop_name;
	/**
	 * Holds one map per offer with the keys off_discount, category_name, offer_image and
	 * package_name.
	 */
	ArrayList<HashMap<String, String>> parraylist;
	ListView my_listview;
	View rootView;
	TextView empty;
	JSONArray prolistarray;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		setHasOptionsMenu(true);
		rootView = inflater.inflate(R.layout.my_offer, container, false);
		empty = rootView.findViewById(R.id.empty);

		int userid = getActivity().getSharedPreferences(Constants.PREF_NAME,
				Context.MODE_PRIVATE).getInt("userid", -1);

		// With no stored user, this becomes the string "-1".
		Constants.userid = String.valueOf(userid);
		ChooseUniversalImage(getActivity());

		if (LibraryHelper.isNetworkAvailable(getActivity())) {

			new OfferListView().execute();
		} else {
			Toast.makeText(getActivity(), Constants.networkfailuremsg,
					Toast.LENGTH_LONG).show();
		}

		return rootView;

	}

	/**
	 * Sets up the same loader configuration as the home screen, without display options.
	 */
	public static void ChooseUniversalImage(Context context) {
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

	private class OfferListView extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Showing progress dialog
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Please wait...");
			pDialog.setCancelable(false);
			pDialog.show();

		}

		@Override
		protected Void doInBackground(Void... arg0) {

			// Creating service handler class instance
			ServiceHandler sh = new ServiceHandler();
			// No parameters are added, so the POST is sent with an empty body.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
			jsonStr = sh.makeServiceCall("https://helpdesk.facility-services.example/WebService/Offers",
					ServiceHandler.POST, nameValuePairs);
			Log.d("Response: ", "> " + jsonStr);
			// Created before the null check so that onPostExecute always has a list to size, even
			// after a failed call.
			parraylist = new ArrayList<HashMap<String, String>>();
			if (jsonStr != null) {
				Log.d("Response: ", "> " + jsonStr);

				try {

					// The response must be a top-level JSON array. If any offer lacks one of the
					// four keys, getJSONObject or getString throws and the loop stops, keeping
					// only the offers parsed before it.
					prolistarray = new JSONArray(jsonStr);

					if (prolistarray != null) {

						for (int i = 0; i < prolistarray.length(); i++) {

							HashMap<String, String> map = new HashMap<String, String>();

							final JSONObject curr = prolistarray
									.getJSONObject(i);

							map.put("off_discount",
									curr.getString("off_discount"));

							map.put("category_name",
									curr.getString("category_name"));

							map.put("offer_image", curr.getString("offer_image"));

							map.put("package_name", curr.getString("package_name"));

							parraylist.add(map);
						}
					}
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

			// The fragment may be detached by the time the task ends. Returning here, after the
			// dialog cleanup, avoids touching views with no activity.
			if (getActivity() == null) return;
			my_listview = rootView.findViewById(R.id.listoffer);

			// The empty view is hidden when there are rows and shown when there are none; it is
			// left unchanged otherwise.
			if (parraylist.size() > 0) {
				empty.setVisibility(View.GONE);
			}

			padapter = new ProListAdapter(getActivity(), parraylist);
			my_listview.setAdapter(padapter);

			if (parraylist.isEmpty()) {
				empty.setVisibility(View.VISIBLE);
			}

			AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

				}
			};

			my_listview.setOnItemClickListener(itemClickListener);

		}
	}

	ProListAdapter padapter;

	/**
	 * List adapter that binds offer maps to rows, reusing row views through ViewHolder tags.
	 */
	public class ProListAdapter extends BaseAdapter {

		Context context;

		ArrayList<HashMap<String, String>> data;
		LayoutInflater inflater;

		public ProListAdapter(Activity context,
				ArrayList<HashMap<String, String>> arrayList) {
			super();
			this.context = context;
			this.data = arrayList;
			inflater = LayoutInflater.from(this.context);

		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(final int position, View vi, ViewGroup parent) {

			ViewHolder viewholder = null;
			View rowView = vi;
			if (rowView == null) {
				rowView = inflater.inflate(R.layout.z_myoffer_row, null);
				viewholder = new ViewHolder();
				viewholder.category_name = (TextView) rowView
						.findViewById(R.id.catnameid);

				viewholder.off_discount = (TextView) rowView
						.findViewById(R.id.offdiscountid);

				viewholder.package_name = (TextView) rowView
						.findViewById(R.id.packagenameid);

				viewholder.offimg = (ImageView) rowView
						.findViewById(R.id.offerimageid);
				rowView.setTag(viewholder);
				// A GIF is loaded into the image only when the row is first created; the offer
				// image is then requested into the same view below.
				Glide.with(getActivity()).load(R.drawable.loading1).asGif()
						.into(viewholder.offimg);

			} else {
				viewholder = (ViewHolder) rowView.getTag();
			}

			String catname = data.get(position).get("category_name");
			String offdiscount = data.get(position).get("off_discount");
			String packagname = data.get(position).get("package_name");

			viewholder.category_name.setText(catname);
			// An off_discount of "15", for example, shows as "15% discount".
			viewholder.off_discount.setText(offdiscount + "% discount");
			viewholder.package_name.setText("coupon available in "
					+ packagname + " plan");
			// offer_image is a path joined directly to the host, so it must start with a slash to
			// form a valid URL.
			ImageLoader.getInstance().displayImage(
					"https://helpdesk.facility-services.example"
							+ data.get(position).get("offer_image"),
					viewholder.offimg);

			return rowView;
		}

		private class ViewHolder {
			public TextView category_name;
			public TextView off_discount;
			public TextView package_name;
			public RelativeLayout layout;
			public ImageView offimg;
		}

	}

}
