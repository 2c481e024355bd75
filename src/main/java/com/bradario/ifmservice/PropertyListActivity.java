/*
 * Shows the signed-in user's properties in a list fetched from a web service, and lets the user
 * open, edit, add or delete one. onCreate copies the saved user id into Constants.userid and
 * starts PropertyListViewActivity, which posts that id, turns the JSON array into parraylist and
 * then binds ProListAdapteractibvity to the list view. Tapping a row puts its prop_id into
 * Constants.propertyid and opens TicketCreatemenu, and a row's edit area sends its fields as
 * extras to AddProperityMenu. The delete area asks for confirmation, removes the row locally and
 * runs CallServerDatadelete, which reads proidss, so proidss must be set before that task starts.
 * Both tasks share the one pDialog field.
 */
package com.bradario.ifmservice;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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

public class PropertyListActivity extends AppCompatActivity {

	/**
	 * Set in onPreExecute and cleared in onPostExecute by whichever background task is running.
	 */
	private ProgressDialog pDialog;
	JSONArray prolistarray = null;
	private String jsonStr;
	/**
	 * Holds one map per property, with keys prop_id, prop_name, prop_address, created_date,
	 * prop_mobile and prop_type. The loader fills it, and the adapter and every row handler read
	 * from it by list position.
	 */
	ArrayList<HashMap<String, String>> parraylist;
	/**
	 * Holds the fields of the row last edited or deleted. The delete task posts proidss, so the
	 * confirm handler has to assign it before starting that task.
	 */
	String proidss="",pt_type="";
	String prop_name="";
	String prop_address="";
	String prop_mobile="";
	ProListAdapteractibvity padapter;
	ListView my_listview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.propertylist);

		SharedPreferences settings =
				getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE);
		// When no id was saved this is -1, and the string "-1" is still sent to the service.
		int userid = settings.getInt("userid", -1);
		Constants.userid=String.valueOf(userid) ;

		// Created before the task starts, so onPostExecute can always bind it. A null or
		// unparseable response then gives an empty list rather than a null one.
		parraylist = new ArrayList<HashMap<String, String>>();

		if( LibraryHelper.isNetworkAvailable(PropertyListActivity.this) ) {
			new PropertyListViewActivity().execute();
		}else{
			Toast.makeText(PropertyListActivity.this,Constants.networkfailuremsg,Toast.LENGTH_LONG).show();
		}
	}

	private class PropertyListViewActivity extends AsyncTask<Void, Void, Void> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Showing progress dialog
			pDialog = new ProgressDialog(PropertyListActivity.this);
			pDialog.setMessage("Please wait...");
			pDialog.setCancelable(false);
			pDialog.show();

		}

		@Override
		protected Void doInBackground(Void... params) {
			ServiceHandler sh = new ServiceHandler();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
			nameValuePairs.add(new BasicNameValuePair("id", Constants.userid));
			// The user id is the only parameter sent. A null result means no data came back and
			// leaves parraylist empty.
			jsonStr = sh.makeServiceCall("https://helpdesk.example/WebService/Properties", ServiceHandler.POST,nameValuePairs);

			Log.d("Response: ", "> " + jsonStr);

			if (jsonStr != null) {
				Log.d("Response: ", "> " + jsonStr);

				try {
					// The response must be a top-level JSON array. If any element lacks one of the
					// six keys, getString throws and the loop stops, but the rows already added
					// stay in the list.
					prolistarray = new JSONArray(jsonStr);
					if (prolistarray!=null) {
						for (int i = 0; i < prolistarray.length(); i++) {
							HashMap<String, String> map = new HashMap<String, String>();
							
							JSONObject curr	 = prolistarray.getJSONObject(i);
							
							String prop_id = curr.getString("prop_id");
							String prop_name = curr.getString("prop_name");
							String prop_address = curr.getString("prop_address");
							String created_date = curr.getString("created_date");
							String prop_mobile = curr.getString("prop_mobile");
							String prop_type = curr.getString("prop_type");
							

							map.put("prop_id", prop_id);
							map.put("prop_name", prop_name);
							map.put("prop_address", prop_address);
							map.put("created_date", created_date);
							map.put("prop_mobile", prop_mobile);
							map.put("prop_type", prop_type);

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
			try {
				// Dismissing can throw once the activity window is gone. Both catch blocks ignore
				// that, and the finally block clears the field either way.
				if (pDialog != null && pDialog.isShowing()) {
					pDialog.dismiss();
				}
				pDialog = null;
			} catch (IllegalArgumentException ill) {
			} catch (Exception e) {
				
			} finally {
				pDialog = null;
			}

			my_listview = findViewById(R.id.listcatpro);
			View empty = findViewById(R.id.empty);
			
			
			// The adapter keeps the same list object as parraylist, so later removals show up
			// after notifyDataSetChanged.
			padapter= new ProListAdapteractibvity(PropertyListActivity.this, parraylist);
			my_listview.setAdapter(padapter);
			
			 AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		            public void onItemClick(AdapterView<?> parent, View container, int position, long id) {
		            	
		            	Intent newIntent = new Intent(PropertyListActivity.this, TicketCreatemenu.class);
                        // The chosen id is handed on through the static Constants.propertyid, not
                        // as an intent extra.
                        String prop_id_con = parraylist.get(position).get("prop_id");
		         		Constants.propertyid=prop_id_con;
		         		startActivity(newIntent);
		            }
		        };
		        my_listview.setOnItemClickListener(itemClickListener);
			
				
			// R.id.empty serves as both the text holder and the empty view, so the list shows it
			// only while the adapter has zero rows.
			TextView emptyText = findViewById(R.id.empty);
			emptyText.setText("No Data Found");
			my_listview.setEmptyView(empty);

		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.addpromenu, menu);

		// The add item is made visible here, and selecting it opens AddProperityMenu with no
		// extras, which marks a new property.
		MenuItem item = menu.findItem(R.id.item_add);
		item.setVisible(true);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result;
		switch (item.getItemId()) {

			case R.id.item_add:

				Intent newIntent = new Intent(PropertyListActivity.this,AddProperityMenu.class);
				startActivity(newIntent);

				result = true;
				break;

			default:
				result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	/**
	 * Adapter over the property maps. getItem returns null and getItemId returns 0, so callers
	 * identify rows only by position and look them up in parraylist.
	 */
	public class ProListAdapteractibvity extends BaseAdapter {
		 
	    Context context;
	    ArrayList<HashMap<String, String>> data;
	    LayoutInflater inflater;
	    
	    public ProListAdapteractibvity(Activity context,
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
	        return null;
	    }
	 
	    @Override
	    public long getItemId(int position) {
	        return 0;
	    }
	 
	    @Override
	    public View getView(final int position, View convertView, ViewGroup parent) {
	        
	    	View rowView = convertView;
	    	
	    	// A row is inflated only when no recycled view is supplied. Its ViewHolder tag caches
	    	// the four text views, so recycled rows skip findViewById.
	    	if (rowView == null) {
	    		rowView = inflater.inflate(R.layout.z_property_row, null);
	            // configure view holder
	            ViewHolder viewholder = new ViewHolder();
	           
	            viewholder.prop_name = rowView.findViewById(R.id.housenameid);
	            viewholder.prop_address = rowView.findViewById(R.id.houseaddress);
	            viewholder.created_date = rowView.findViewById(R.id.housecreatedate);
	            viewholder.prop_mobile = rowView.findViewById(R.id.houseuserphone);
	            rowView.setTag(viewholder);

			}

			// fill data
		    ViewHolder holder = (ViewHolder) rowView.getTag();
		    String name=parraylist.get(position).get("prop_name");
		    String address=parraylist.get(position).get("prop_address");
		    String createdDate=parraylist.get(position).get("created_date");
		    String mobile=parraylist.get(position).get("prop_mobile");

		    // Only the text before the first space is parsed. A value such as "yyyy-MM-dd
		    // HH:mm:ss" keeps its yyyy-MM-dd part, which is reprinted as dd-MM-yyyy.
		    String[] parts = createdDate.split(" ");


		    DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
		    DateFormat outputFormat = new SimpleDateFormat("dd-MM-yyyy");

		    Date date = null;
		    String output = null;

		        String createdate = parts[0];

		    try {
		        date = inputFormat.parse(createdate);

		    } catch (ParseException e) {
		        e.printStackTrace();
		    }

		    // If parsing fails, the raw date part is shown unchanged.
		    output = date == null ? createdate : outputFormat.format(date);


		    holder.prop_name.setText(name);
		    holder.prop_address.setText(address);
		    holder.created_date.setText(output);
		    holder.prop_mobile.setText(mobile);
	        
	        // The listeners are set again on every getView call, so a recycled row's edit and
	        // delete areas always act on the position that row now shows.
	        LinearLayout editline = rowView.findViewById(R.id.editlinearid);
	        editline.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					// Copies the row into the activity fields and passes them as extras. The id
					// goes under the key "proid", while the other keys match the field names.
					proidss = parraylist.get(position).get("prop_id");
					prop_name = parraylist.get(position).get("prop_name");
					prop_address = parraylist.get(position).get("prop_address");
					prop_mobile = parraylist.get(position).get("prop_mobile");
					pt_type = parraylist.get(position).get("prop_type");


					Intent newIntent = new Intent(PropertyListActivity.this, AddProperityMenu.class);
					newIntent.putExtra("proid", proidss);
					newIntent.putExtra("prop_name", prop_name);
					newIntent.putExtra("prop_address", prop_address);
					newIntent.putExtra("prop_mobile", prop_mobile);
					newIntent.putExtra("pt_type", pt_type);

					startActivity(newIntent);
				}
		      });
	        
	        
	        LinearLayout deleteline = rowView.findViewById(R.id.deletlineraid);
	        deleteline.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					String message="Do you really want to delete this item ?";
					new AlertDialog.Builder(PropertyListActivity.this).setTitle("IFM")
		            .setMessage(message)
		            .setIcon(android.R.drawable.ic_dialog_alert)
		            .setPositiveButton("Yes", 
		            	new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int whichButton)
		                {

		                	// proidss is set before the task starts because CallServerDatadelete
		                	// reads it on its worker thread. The row is removed and the list
		                	// refreshed before the server replies, whatever that reply turns out
		                	// to be.
		                	proidss = parraylist.get(position).get("prop_id");

		                	if(LibraryHelper.isNetworkAvailable(PropertyListActivity.this)){
		                		parraylist.remove(position);
				                padapter.notifyDataSetChanged();

		                		if( LibraryHelper.isNetworkAvailable(PropertyListActivity.this) ) {
									new CallServerDatadelete().execute();
								}else{
									Toast.makeText(PropertyListActivity.this, Constants.networkfailuremsg, Toast.LENGTH_LONG).show();
								}
		                	}else{
		                		Toast.makeText(PropertyListActivity.this,Constants.networkfailuremsg,Toast.LENGTH_LONG).show();
		                	}
		                	
		                	
		                }

		            })

		            .setNegativeButton("No", null).show();
					
				}
		      });
	 
	        return rowView;
	    }
	    
	    private class ViewHolder {
	    	public AutofitTextView prop_name, prop_address,created_date,prop_mobile;;
	    	public ImageView scat_image;
	        public RelativeLayout layout;
	    }

	}
	
	/**
	 * Posts proidss to the delete service and shows a toast only when the JSON reply has status
	 * "success". Any other reply, or none, shows no message.
	 */
	private class CallServerDatadelete extends AsyncTask<Void, Void, Void> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Showing progress dialog
			pDialog = new ProgressDialog(PropertyListActivity.this);
			pDialog.setMessage("Please wait...");
			pDialog.setCancelable(false);
			pDialog.show();

		}

		@Override
		protected Void doInBackground(Void... params) {
			ServiceHandler sh = new ServiceHandler();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			nameValuePairs.add(new BasicNameValuePair("id",proidss));
			jsonStr = sh.makeServiceCall("https://helpdesk.example/WebService/Deleteproperties" , ServiceHandler.POST, nameValuePairs);
			Log.d("Response: ", "> " + jsonStr);
			JSONObject jsonObj=null;
			try {
				if (jsonStr != null) {
					// A null or unparseable reply leaves jsonObj null, so the status check below
					// is skipped.
					jsonObj = new JSONObject(jsonStr);
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			try {
				if (jsonObj != null) {
					String status = jsonObj.getString("status");
					if (status.equals(new String("success"))) {
						// doInBackground runs off the main thread, so the toast is posted to the
						// UI thread.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(PropertyListActivity.this, "Successfully deleted", Toast.LENGTH_LONG).show();
							}
						});
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * Only closes the progress dialog, because the list was already updated before the request
		 * went out.
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				if (pDialog != null && pDialog.isShowing()) {
					pDialog.dismiss();
				}
				pDialog = null;
			} catch (IllegalArgumentException ill) {
			} catch (Exception e) {
			} finally {
				pDialog = null;
			}

		}

	}

}
