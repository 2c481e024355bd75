/*
 * Shows the defect subcategories of one category as a checkable list and, on submit, merges the
 * checked ids into the shared comma-separated string Constants.generalproid before opening
 * YKTicketImages. onCreate reads cat_id from the intent and, when the network is up, starts
 * ChooseCategoryList. That task posts cat_id, parses the JSON reply into maps in arraylist and
 * then binds the list. arraylist is shared by the task, the adapter, the row click listener and
 * the submit handler, where each map's "checked" flag carries the selection. The ids field
 * remembers what the last submit appended, so a later submit can take it back out.
 */
package com.bradario.ifmservice.yk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bradario.ifmservice.R;
import com.bradario.ifmservice.libraries.Constants;
import com.bradario.ifmservice.libraries.LibraryHelper;
import com.bradario.ifmservice.libraries.ServiceHandler;
import com.bradario.ifmservice.libraries.validation;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YKGeneralProblemMenu extends AppCompatActivity {

	EditText generalidtxt;
	String cat_id = "";

	ListView my_listview;

	ArrayList<HashMap<String, String>> arraylist;
	ArrayList<HashMap<String, String>> pos = new ArrayList<HashMap<String, String>>();
	CategoryList adapter;
	private ProgressDialog pDialog;

	public JSONArray jObj;

	private String jsonStr;

	Button submitbtn;
	validation Validation = new validation();
	/**
	 * Ids this screen appended on its last submit, each followed by a comma, e.g. "12,15,".
	 */
	String ids = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_category);
		// When no user id is stored, this yields -1, so Constants.userid becomes "-1".
		int userid = getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE).getInt("userid", -1);
		Constants.userid  = String.valueOf(userid);
		setTitle("SELECT DEFECTS");

		submitbtn = findViewById(R.id.list_item_submit);

		arraylist = new ArrayList<HashMap<String, String>>();
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();

		// Without extras nothing is fetched, so the list stays empty and submit only forwards to
		// the next screen.
		if (extras != null) {

			this.cat_id = intent.getStringExtra("cat_id");

			if (LibraryHelper.isNetworkAvailable(this))
			{
				new ChooseCategoryList().execute();
			}
			else
			{
				Toast.makeText(this, Constants.networkfailuremsg, Toast.LENGTH_LONG).show();
			}

		}

		submitbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// take back the ids this screen added on an earlier submit, then add what is checked now
				Constants.generalproid = ("," + Constants.generalproid).replace("," + ids, ",").substring(1);
				// Example: generalproid "3,12,15," with ids "12,15," becomes ",3,12,15,", then
				// ",3," after the replace, then "3," after substring. With empty ids, the replace
				// swaps "," for "," and changes nothing.
				ids = "";
				// split drops trailing empty strings, so "3," gives ["3"] and an empty string
				// gives [""].
				String defectstr[] = Constants.generalproid.split(",");
				for(int i =0 ; i<arraylist.size() ; i++){
					// Every map gets "checked" in doInBackground, so this lookup is never null.
					if(arraylist.get(i).get("checked").equals("1"))
					{
						String defid = arraylist.get(i).get("scat_id");

						// Skip defects that were already selected earlier
						Boolean flag = true;
						for(int j=0; j<defectstr.length; j++)
						{
							if(defectstr[j].equals(defid))
							{
								flag = false;
								break;
							}
						}
						// Only ids not already present in generalproid are collected, so a defect
						// appears once even if another screen added it.
						if(flag == true)
						{
							ids = ids + arraylist.get(i).get("scat_id") + ",";
						}

					}
				}
				Constants.otherproblem = "";

				// Both branches open YKTicketImages; they differ only in whether new ids are
				// appended.
				if(ids.equals(""))
				{
					Intent intent = new Intent(YKGeneralProblemMenu.this,YKTicketImages.class);
					startActivity(intent);

				}
				else
				{
					// Each collected id ends in a comma, so generalproid keeps its trailing-comma
					// form for the next split and replace.
					Constants.generalproid += ids;

					Intent intent = new Intent(YKGeneralProblemMenu.this,YKTicketImages.class);
					startActivity(intent);
				}

			}

		});

	}

	private boolean checkValidation()
	{
		boolean ret = true;
		return ret;
	}


	/**
	 * getItem returns null and getItemId returns 0, so rows are identified only by their position
	 * in the shared list.
	 */
	public class CategoryList extends BaseAdapter {


		Context context;
		ArrayList<HashMap<String, String>> data;
		LayoutInflater inflater;


		public CategoryList(Activity a, ArrayList<HashMap<String, String>> q) {
			data = q;
			context = a;
			inflater = LayoutInflater.from(context);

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
		public View getView(final int position, View convertView, ViewGroup parent) {

			View vi = convertView;

			// A new row gets a holder and an animated loading placeholder; a recycled row reuses
			// its holder from the tag.
			if (vi == null) {

				vi = inflater.inflate(R.layout.z_generalproblem_row, null);


				ViewHolder holder = new ViewHolder();

				holder.scat_title = vi.findViewById(R.id.scat_title);
				holder.scat_desc = vi.findViewById(R.id.scat_desc);
				holder.scat_image = vi.findViewById(R.id.scat_image);
				holder.checkbox1 = vi.findViewById(R.id.list_cat_check);

				vi.setTag(holder);

				Glide
						.with(YKGeneralProblemMenu.this)
						.load(R.drawable.loading)
						.asGif()
						.into(holder.scat_image);

			}

			final ViewHolder holder = (ViewHolder) vi.getTag();


			// These values come from arraylist rather than data; both are the same instance,
			// passed in by onPostExecute.
			final String title = arraylist.get(position).get("scat_title");
			final String desc = arraylist.get(position).get("scat_desc");



			// The check state is redrawn from the map, so a recycled row does not keep the
			// previous row's checkbox state.
			if (data.get(position).get("checked").equals("0"))
				holder.checkbox1.setChecked(false);
			else
				holder.checkbox1.setChecked(true);

			holder.scat_title.setText(title);
			holder.scat_desc.setText(desc);

			// The stored image path is appended to the fixed host, and the loader replaces the
			// placeholder once the image arrives.
			ImageLoader.getInstance().displayImage("https://helpdesk.example" + arraylist.get(position).get("scat_image"), holder.scat_image, LibraryHelper.showImage);


			return vi;

		}

		private class ViewHolder {

			public RelativeLayout layout;
			public TextView scat_title;
			public TextView scat_desc;
			public ImageView scat_image;
			CheckBox checkbox1;

		}

	}





	/* Async task class to get json by making HTTP call */

	private class ChooseCategoryList extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Showing progress dialog
			pDialog = new ProgressDialog(YKGeneralProblemMenu.this);
			// The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
			// dismisses it.
			pDialog.setMessage("Please wait...");
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {

			// Creating service handler class instance
			ServiceHandler sh = new ServiceHandler();

			// The capacity is only a sizing hint; a single pair is added.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
					3);

			nameValuePairs.add(new BasicNameValuePair("catid", cat_id));


			jsonStr = sh.makeServiceCall("https://helpdesk.example/YKWebService/GeneralProblems",
					ServiceHandler.POST, nameValuePairs);

			Log.d("Response: ", "> " + jsonStr);

			if (jsonStr != null)
			{
				Log.d("Response: ", "> " + jsonStr);

				try {
					// A missing key throws JSONException, which ends parsing but keeps the rows
					// already added.
					jObj = new JSONArray(jsonStr);

					if (jObj != null)
					{

						for (int i = 0; i < jObj.length(); i++)
						{
							HashMap<String, String> map = new HashMap<String, String>();
							JSONObject e = jObj.getJSONObject(i);
							map.put("scat_id",e.getString("scat_id"));
							map.put("scat_title", e.getString("scat_title"));
							map.put("scat_desc", e.getString("scat_desc"));
							map.put("scat_image", e.getString("scat_image"));
							map.put("scat_cat_id",e.getString("scat_cat_id"));
							map.put("created_by",e.getString("created_by"));
							map.put("created_date",e.getString("created_date"));
							map.put("updated_by",e.getString("updated_by"));
							map.put("updated_date",e.getString("updated_date"));

							// All rows start unchecked; later only the row click listener changes
							// this flag.
							map.put("checked",  "0");

							// The list is filled on the background thread, before any adapter is
							// attached in onPostExecute.
							arraylist.add(map);

						}
					}


				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			else {
				Log.e("ServiceHandler", "Couldn't get any data from the url");

			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Dismiss the progress dialog
			try
			{
				// Dismissal errors are swallowed, and the finally block clears pDialog either way.
				if ((pDialog != null) && pDialog.isShowing())
				{
					pDialog.dismiss();
				}
				pDialog = null;

			}
			catch (final IllegalArgumentException e)
			{

			}
			catch (final Exception e)
			{

			}
			finally
			{
				pDialog = null;
			}


			/**
			 * Updating parsed JSON data into ListView
			 * */

			my_listview = findViewById(R.id.listcat);



			// The adapter receives the same arraylist instance the click listener and the submit
			// handler read.
			adapter = new CategoryList(YKGeneralProblemMenu.this, arraylist);

			my_listview.setAdapter(adapter);

			AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, final View view,
										int position, long id) {
					HashMap<String, String> temp = arraylist.get(position);
					CheckBox checkbox = view.findViewById(R.id.list_cat_check);

					// The visible checkbox and the map flag are toggled together, and the submit
					// handler reads only the map flag.
					if (checkbox.isChecked() == false)
					{
						checkbox.setChecked(true);

						temp.put("checked", "1");


					}
					else
					{
						temp.put("checked", "0");
						checkbox.setChecked(false);
					}
					arraylist.set(position, temp);

				}
			};
			my_listview.setOnItemClickListener(itemClickListener);


		}
	}

}
