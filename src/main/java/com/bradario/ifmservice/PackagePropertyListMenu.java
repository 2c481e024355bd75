/*
 * Fetches the signed-in user's properties from a web service and lists them, so that tapping a row
 * opens a property detail screen and the submit button passes the selected rows to a payment
 * summary. onCreateView copies the stored user id into Constants and then starts PropertyListView.
 * That task shows a blocking progress dialog, POSTs the id, and turns each JSON property into a
 * string map in parraylist off the UI thread. When it finishes, it binds ProListAdapter and the
 * row click listener. The adapter and both click handlers read that same parraylist. Data for
 * later screens goes out through static fields on Constants as well as Intent extras.
 */
package com.bradario.ifmservice;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradario.ifmservice.libraries.Constants;
import com.bradario.ifmservice.libraries.LibraryHelper;
import com.bradario.ifmservice.libraries.ServiceHandler;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import me.grantland.widget.AutofitTextView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PackagePropertyListMenu extends Fragment{
	
	/**
	 * Raw response body from the properties call, or null when the service call returned nothing;
	 * it is written on the background thread and only read there.
	 */
	private String jsonStr;
	JSONArray prolistarray,featurearray;
	ListView my_listview;
	/**
	 * One map per property row, all values kept as strings under the keys chosen in
	 * doInBackground; the adapter and both click handlers index into this list by position.
	 */
	ArrayList<HashMap<String,String >> parraylist,pasckagearray;
	String pname;

	Button submitbtn;
	ProListAdapter padapter;
	LinearLayout paynowlinearid;
	TextView instruction;
	String prop_name,pt_type;
	private ProgressDialog pDialog;
	/**
	 * Running count of checked rows seen by the submit handler; it is never reset, so it keeps
	 * growing across repeated clicks.
	 */
	Integer chkcount = 0;
	
	View rootView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		rootView = inflater.inflate(R.layout.propertylist, container, false);
		
		// A missing "userid" preference yields -1, which is then sent to the service as the string
		// "-1".
		SharedPreferences pref = getActivity().getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE);
		int userid = pref.getInt("userid", -1);
		Constants.userid = String.valueOf(userid);
	
	
		paynowlinearid = rootView.findViewById(R.id.paynowlinearid);
		// The pay-now panel and the submit button start hidden; nothing in this class makes them
		// visible again.
		paynowlinearid.setVisibility(View.GONE);
		instruction = rootView.findViewById(R.id.instruction);
		instruction.setText("");
		submitbtn = rootView.findViewById(R.id.list_item_submit);
		
		submitbtn.setVisibility(View.GONE);
	
		parraylist = new ArrayList<HashMap<String,String>>();
		pasckagearray = new ArrayList<HashMap<String,String >>();
		
		// The list is only fetched when a network is available; otherwise the toast is the only
		// feedback and the list view is never given an adapter.
		if (LibraryHelper.isNetworkAvailable(getActivity())) {
			new PropertyListView().execute();
		} else {
			Toast error = Toast.makeText(getActivity(), Constants.networkfailuremsg, Toast.LENGTH_LONG);
			error.show();
		}
		
		
		submitbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String ids = "";
				Double total = 0.0;
				// Walks every loaded row and keeps those whose "checked" value is "1", building a
				// comma-terminated id list and a summed amount. For example, rows with prop_id 12
				// and 15 and amounts "100.5" and "50" give ids "12," then "12,15," and a total of
				// 150.5.
				for (int i = 0; i < parraylist.size(); i++) {
					if (parraylist.get(i).get("checked").equals("1")) {
						Integer chkcount;
						// The local copy holds the count before the increment, so
						// Constants.ckcount receives 0 for the first checked row, 1 for the next,
						// and so on.
						chkcount = PackagePropertyListMenu.this.chkcount;
						PackagePropertyListMenu.this.chkcount += 1;
						Constants.ckcount = chkcount;
						
						ids += parraylist.get(i).get("prop_id") + ",";
						
						// Double.parseDouble throws NumberFormatException on an empty or
						// non-numeric amount, which would end the click handler before any screen
						// starts.
						Double amount  = Double.parseDouble (parraylist.get(i).get("amount"));
						
						total += amount;

					}
				}
				// An empty id string means no row was checked, so the user is prompted instead of
				// moving on.
				if (ids.equals("")) {
					Toast.makeText(getActivity(), "Please Select Any one", Toast.LENGTH_LONG).show();
				} else {
					Intent i = new Intent(getActivity(), PaymentSummery.class);
					// PaymentSummery gets the selection only through these static fields, so they
					// must be set before startActivity.
					Constants.selectpakids = ids;
					Constants.selectamt = total;
					startActivity(i);
				}		
			}
		});
		
		return rootView;
		
	}

	

	/**
	 * Loads the property list in three stages: a non-cancelable dialog on the UI thread, the
	 * network call and JSON parsing in the background, then dialog dismissal and list binding back
	 * on the UI thread.
	 */
	private class PropertyListView extends AsyncTask<Void, Void, Void>{
		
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
			// The user id is the only parameter posted to the service.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
			nameValuePairs.add(new BasicNameValuePair("id", Constants.userid));			
			// Making a request to url and getting response
			jsonStr = sh.makeServiceCall("https://helpdesk.example/WebService/Properties",
					ServiceHandler.POST,nameValuePairs);

			Log.d("Response: ", "> " + jsonStr);

			if (jsonStr != null) {
				Log.d("Response: ", "> " + jsonStr);
				try {
					// The response must be a top-level JSON array; any other shape throws
					// JSONException and leaves parraylist empty.
					prolistarray = new JSONArray(jsonStr);
					// looping through all properties
					if (prolistarray != null) {

						for (int i = 0; i < prolistarray.length(); i++) {
							HashMap<String, String> map = new HashMap<String, String>();
							JSONObject curr = prolistarray.getJSONObject(i);
							// An empty "packages" string means the property has no package, so the
							// package keys are filled with empty strings to keep later lookups
							// non-null.
							if (curr.getString("packages").equals("")) {
								map.put("pack_name", "");
								map.put("featurename", "");
								map.put("package_id", "");
							} else {
								
								// "packages" arrives as a string that contains a JSON object, and
								// that object's "feature" is itself a JSON array encoded as a
								// string, so each one is parsed a second time.
								JSONObject packageObj = new JSONObject(curr.getString("packages"));
							
								map.put("pack_name", packageObj.getString("package_name"));
								map.put("package_id", packageObj.getString("package_id"));
								JSONArray features = new JSONArray(packageObj.getString("feature"));
								
								
								// Each pass overwrites "featurename", so the map ends up holding
								// only the last feature's name, and the key is absent when the
								// feature array is empty.
								for (int j = 0; j < features.length(); j++) {
									JSONObject feature = features.getJSONObject(j);
									map.put("featurename", feature.getString("feature_name"));
								}
								
							}
							
							
							
							
							// getString throws JSONException when a key is missing. This exits the
							// loop at the catch below, keeping the rows already added and dropping
							// the current row and every row after it.
							map.put("prop_id", curr.getString("prop_id"));
							map.put("prop_name", curr.getString("prop_name"));
							map.put("prop_address",curr.getString("prop_address"));					 
							map.put("created_date", curr.getString("created_date"));
							map.put("prop_mobile", curr.getString("prop_mobile"));						
							map.put("prop_type", curr.getString("prop_type"));
							map.put("no_of_rooms", curr.getString("no_of_rooms"));
							map.put("prop_location", curr.getString("prop_location"));
							map.put("amenities", curr.getString("amenities"));
							map.put("created_date", curr.getString("created_date"));
							map.put("packages", curr.getString("packages"));						
							map.put("propertype", curr.getString("propertype"));
							// Server fields are renamed here: plan_desc becomes "plan_desc222",
							// payment_status becomes "paymentsts" and plan_id becomes "planid".
							// Readers must use these map keys, not the JSON names.
							map.put("plan_desc222", curr.getString("plan_desc"));								
							map.put("status", curr.getString("status"));
							map.put("paymentsts", curr.getString("payment_status"));
							map.put("renewal", curr.getString("renewal"));
							map.put("expiry_date", curr.getString("expiry_date"));
							map.put("packagesdatas", curr.getString("packages"));
							map.put("planid", curr.getString("plan_id"));
							map.put("plan_name", curr.getString("plan_name"));
							map.put("amount", curr.getString("amount"));
							// Every row starts unchecked; the submit handler only counts rows
							// whose value is "1".
							map.put("checked", "0");
							map.put("payment_history_count", curr.getString("payment_history_count"));
							
							map.put("is_ykproperty", curr.getString("is_ykproperty"));
							
							
							// isNull is true both for a JSON null and for a missing key, so these
							// four address parts become empty strings rather than throwing like
							// the fields above.
							if(curr.isNull("villa_no")) {
								map.put("villa_no", "");
							} else {
								map.put("villa_no", curr.getString("villa_no"));
							}
							
							if(curr.isNull("road_no")) {
								map.put("road_no", "");
							} else {
								map.put("road_no", curr.getString("road_no"));
							}
							
							if(curr.isNull("block_no")) {
								map.put("block_no", "");
							} else {
								map.put("block_no", curr.getString("block_no"));
							}
							
							if(curr.isNull("area")) {
								map.put("area", "");
							} else {
								map.put("area", curr.getString("area"));
							}
							
							
							// adding property to property list
							parraylist.add(map);
							
						}
					
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Log.e("error", e.getMessage());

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
				// The dialog may already be detached from a destroyed window, so dismissal is
				// wrapped and any failure is ignored; the reference is cleared either way.
				if (pDialog != null && pDialog.isShowing())
					pDialog.dismiss();
				pDialog = null;

			} catch (final IllegalArgumentException e) {
				// Handle or log or ignore
			} catch (final Exception e) {
				// Handle or log or ignore
			} finally {
				pDialog = null;
			}
			// If the fragment has been detached while the request ran, there is no activity for
			// the adapter or for starting screens, so binding is skipped.
			if (getActivity() == null) return;

			my_listview = rootView.findViewById(R.id.listcatpro);
			View empty = rootView.findViewById(R.id.empty);
			// The adapter gets the same list instance that was filled in the background, not a
			// copy.
			padapter = new ProListAdapter(getActivity(), parraylist);
			my_listview.setAdapter(padapter);
			AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					
					Intent intent = new Intent(getActivity(), ProperityDescrptionED.class);
					 // The detail screen reads some values from static Constants fields and others
					 // from extras, so both must be set before startActivity.
					 String is_ykproperty= parraylist.get(position).get("is_ykproperty");
					 Constants.forpackage=is_ykproperty;
					String prop_id_con = parraylist.get(position).get("prop_id");
					String prop_name_con = parraylist.get(position).get("prop_name");
					String prop_address_con = parraylist.get(position).get("prop_address");
					String prop_mobile_con = parraylist.get(position).get("prop_mobile");
					String prop_type_con = parraylist.get(position).get("prop_type");
					String no_of_rooms_con= parraylist.get(position).get("no_of_rooms");
					String prop_location_con= parraylist.get(position).get("prop_location");
					String amenities_con= parraylist.get(position).get("amenities");
					String createdate_con= parraylist.get(position).get("created_date");	
					String protype_con= parraylist.get(position).get("propertype");
					String pack_name= parraylist.get(position).get("pack_name");
				
					String plan_name_con= parraylist.get(position).get("plan_name");
					// The "planid" extra carries the package's package_id, not the row's plan_id,
					// and it is empty when the property has no package.
					String planid_con= parraylist.get(position).get("package_id");
					String amount_con= parraylist.get(position).get("amount");
					String plan_desc_con= parraylist.get(position).get("plan_desc222");
				
					String expirydate_con= parraylist.get(position).get("expiry_date");
					String paystatas= parraylist.get(position).get("paymentsts");
					
					String renewalcon= parraylist.get(position).get("renewal");
					
					String allpack_con= parraylist.get(position).get("packages");
					Constants.allpackages = allpack_con;
					String villa_no_str = parraylist.get(position).get("villa_no");
					String road_no_str = parraylist.get(position).get("road_no");
					String block_no_str = parraylist.get(position).get("block_no");
					String area_str = parraylist.get(position).get("area");
					
					String payment_history_count = parraylist.get(position).get("payment_history_count");
					Constants.payment_history_count = payment_history_count;
					
					intent.putExtra("prop_id", prop_id_con);
					intent.putExtra("prop_name", prop_name_con);
					intent.putExtra("prop_address", prop_address_con);
					intent.putExtra("prop_mobile", prop_mobile_con);
					// Several extras go out under keys that differ from the map keys, such as
					// prop_type as "pt_type" and plan_desc222 as "plan_desc22"; the receiving
					// screen depends on these exact names.
					intent.putExtra("pt_type", prop_type_con);
					intent.putExtra("no_of_rooms", no_of_rooms_con);
					intent.putExtra("prop_location", prop_location_con);
					intent.putExtra("amenities_con", amenities_con);
					intent.putExtra("created_date", createdate_con);
				
					intent.putExtra("plan_name", plan_name_con);
					intent.putExtra("planid", planid_con);
					intent.putExtra("amount", amount_con);
					intent.putExtra("plan_desc22", plan_desc_con);
					intent.putExtra("expirydate_con", expirydate_con);
					intent.putExtra("renewal", renewalcon);
					intent.putExtra("paystatas", paystatas);
					intent.putExtra("propertype", protype_con);
					intent.putExtra("villa_no_str", villa_no_str);
					intent.putExtra("road_no_str", road_no_str);
					intent.putExtra("block_no_str", block_no_str);
					intent.putExtra("area_str", area_str);
					intent.putExtra("pack_name", pack_name);
					startActivity(intent);
				
				}
			};
			my_listview.setOnItemClickListener(itemClickListener);
			
	

			// The empty view's text is set after the adapter, and setEmptyView then shows it in
			// place of the list whenever the adapter reports zero rows.
			TextView tview = rootView.findViewById(R.id.empty);
			tview.setText("No Data Found");

			my_listview.setEmptyView(empty);

			
		}
	}

	
	
	/**
	 * Row adapter over the property maps. Each row's visibility flags depend on the "paymentsts"
	 * code.
	 */
	public class ProListAdapter extends BaseAdapter {
		LayoutInflater inflater;
		Context context;
		ArrayList<HashMap<String, String>> data;

		public ProListAdapter(Activity activity, ArrayList<HashMap<String, String>> parrayList) {

			context = activity;
			data = parrayList;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {

			// No item object or stable id is exposed; the click listener reads parraylist by
			// position instead.
			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			// Views are inflated and looked up only for a new row; recycled rows reuse the
			// ViewHolder stored in the tag.
			if (rowView == null) {
				rowView = inflater.inflate(R.layout.z_property_row_ticket, null);
				ViewHolder viewholder = new ViewHolder();
				viewholder.prop_name = rowView.findViewById(R.id.housenameid);
				viewholder.prop_address = rowView.findViewById(R.id.houseaddress);
				viewholder.created_date = rowView.findViewById(R.id.housecreatedate);
				viewholder.prop_mobile = rowView.findViewById(R.id.houseuserphone);
				
				viewholder.psucc = rowView.findViewById(R.id.successimgid);
				viewholder.packagenames = rowView.findViewById(R.id.packagenames);
				viewholder.approveid = rowView.findViewById(R.id.approveid);
				viewholder.packexp = rowView.findViewById(R.id.pack_expire);
			
				viewholder.checkbox1 = rowView.findViewById(R.id.list_cat_check);
			
				viewholder.editids = rowView.findViewById(R.id.editid);
				viewholder.deleteids = rowView.findViewById(R.id.deleteid);
			
				rowView.setTag(viewholder);
			}
			final ViewHolder holder = (ViewHolder) rowView.getTag();
			
			
			// These values come from the outer parraylist rather than data, which only gives the
			// same result because the constructor received that same list.
			String name = parraylist.get(position).get("prop_name");
			String address = parraylist.get(position).get("prop_address");
			String date = parraylist.get(position).get("created_date");
			String mobile = parraylist.get(position).get("prop_mobile");
			
			String s5 = parraylist.get(position).get("paymentsts");
			
			
			
			
	
			
			String planName = parraylist.get(position).get("plan_name");
	
			String s10 = parraylist.get(position).get("expiry_date");
			
			String checked = data.get(position).get("checked");
			
			
			// The checkbox state is reset from the map on every bind, so a recycled row never
			// keeps a previous row's check.
			if (checked.equals("0")) {
				holder.checkbox1.setChecked(false);
			} else {
				holder.checkbox1.setChecked(true);
			}
			
			
			holder.checkbox1.setVisibility(View.GONE);
			
			String newdate = "";
			
			
			String [] parts = date.split(" ");
			DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
			DateFormat outputFormat = new SimpleDateFormat("dd-MM-yyyy");
			String inputDateStr=parts[0];
			Date date2 = null;
			try {
				date2 = inputFormat.parse(inputDateStr);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			newdate = date2 == null ? inputDateStr : outputFormat.format(date2);
			
			String newdate2 = "";
			if(!s10.equals("")) {
				newdate2 = s10;
			}
						
			// Setting all values in listview
			holder.prop_name.setText(name);
			holder.prop_address.setText(address);
			// The date view shows the raw expiry_date string, which is empty when the server sends
			// an empty value.
			holder.created_date.setText(newdate2);
			holder.prop_mobile.setText(mobile);
			
			
			
			// All status views are hidden first, so a recycled row starts from a known state
			// before the status checks below.
			holder.psucc.setVisibility(View.GONE);
			holder.approveid.setVisibility(View.GONE);
			holder.packexp.setVisibility(View.GONE);
			
			// A payment status of "2" shows the success image, and "6" shows the expiry marker.
			if (s5.equals("2")) {
				holder.psucc.setVisibility(View.VISIBLE);
			} else {
				holder.psucc.setVisibility(View.GONE);
			}
			if (s5.equals("1")) {
				holder.approveid.setVisibility(View.GONE);
				holder.checkbox1.setVisibility(View.GONE);
				// Status "1" on any bound row hides the fragment's submit button, a change that
				// affects the whole screen and not just this row.
				PackagePropertyListMenu.this.submitbtn.setVisibility(View.GONE);
			} else {
				holder.approveid.setVisibility(View.GONE);
				
			} 
			if (s5.equals("6")) {
				holder.packexp.setVisibility(View.VISIBLE);
			} else {
				holder.packexp.setVisibility(View.GONE);
			}
			
			
			if (s5.equals("5")) {
			} else {
				holder.editids.setVisibility(View.GONE);
				holder.deleteids.setVisibility(View.GONE);
				
			}
			// Together with the check above, this hides edit and delete for every status value,
			// since a string cannot equal both "5" and "0".
			if (s5.equals("0")) {
			} else {
				holder.editids.setVisibility(View.GONE);
				holder.deleteids.setVisibility(View.GONE);
			}
			
			// The package label shows plan_name, which comes from the row's own field and not from
			// the parsed packages object.
			holder.packagenames.setText(planName);
			
			return rowView;
		}
		
		/**
		 * Caches the child views of a row so that getView skips findViewById when it rebinds a
		 * recycled row.
		 */
		private class ViewHolder {
			public AutofitTextView prop_name, prop_address, created_date,
					prop_mobile;
			public RelativeLayout layout;
			CheckBox checkbox1;
			public ImageView scat_image, csilver, cgold, celite, psucc;
			public TextView packagenames,approveid,packexp,editids,deleteids;
		}
	
	}
	
	

}
