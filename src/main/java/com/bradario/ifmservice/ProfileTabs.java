/*
 * Builds a three-tab profile screen (Profile, Notification, Account) that opens on Account, fills
 * its fields from an asynchronous POST of the stored user id, and lets the user edit the name and
 * mobile in place. onCreateView copies the saved user id into Constants.userid, finds the views,
 * starts GetProfileInfo and then wires click handlers. Each editable row switches between an
 * "edit" and a "save" state, which is kept in the row's view tag. Leaving the save state runs
 * checkValidation and, if it passes and the network is up, starts Saveprofile. Both background
 * tasks share the jsonStr and pDialog fields: each shows the dialog in onPreExecute and clears it
 * in onPostExecute before parsing the JSON reply.
 */
package com.bradario.ifmservice;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.bradario.ifmservice.libraries.Constants;
import com.bradario.ifmservice.libraries.LibraryHelper;
import com.bradario.ifmservice.libraries.ServiceHandler;
import com.bradario.ifmservice.libraries.validation;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileTabs  extends Fragment {
	
	/**
	 * Raw reply of the latest web call; doInBackground writes it and onPostExecute reads it, and
	 * both tasks share it.
	 */
	private String jsonStr;
	/**
	 * Progress dialog shared by both tasks; onPreExecute creates it, and onPostExecute nulls it
	 * after dismissing it.
	 */
	private ProgressDialog pDialog;
	ListView lv;
	View rootView;
	JSONArray getproarray;
	EditText nameeid,emaileid,mobileeid;
	LinearLayout namelinearid,mobilelinearid,editpwdidl,housedetailidl;
	ImageView namesaveimgid,mobilesaveimgid;
	String nflag="0";
	String mflag="0";
	String allname="";
	String allmobile="";
	validation Validation=new validation();
	/**
	 * Values parsed from the profile reply and copied into the three fields; a name that arrives
	 * as the text "null" becomes an empty string.
	 */
	String nameconcur="";
	String emailconcur="";
	String phoneconcur="";
	/**
	 * auth_id from the profile reply; a non-empty value keeps the change-password row hidden, and
	 * an empty one shows it.
	 */
	String auth_id="";
	
	JSONObject jbpro=null;
	
	
	/**
	 * Fixed labels shown as rows of the notification list; clicking a row toasts its label.
	 */
	public static String[] prgmNameList6={"Let Us C","c++sdwsfefsdffsdsf","JAVAhuhsdu jhjhhjuh","Jsp","Microsoft .Net","Android","PHP","Jquery","JavaScript","Let Us C","c++","JAVA","Jsp","Microsoft .Net","Android","PHP","Jquery","JavaScript","Let Us C","c++","JAVA","Jsp","Microsoft .Net","Android","PHP","Jquery","JavaScript",
		"Let Us C","c++","JAVA","Jsp","Microsoft .Net","Android","PHP","Jquery","JavaScript"};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
       
		setHasOptionsMenu(true);
		
		rootView = inflater.inflate(R.layout.profile_tabs, container, false);
		
		
		// The saved user id (-1 when absent) is published through Constants.userid, which both the
		// profile request and the save request send as "id".
		SharedPreferences settings = getActivity().getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE);
		int userid=settings.getInt("userid", -1);
        Constants.userid=String.valueOf(userid);
		
		 lv=rootView.findViewById(R.id.notification_lv_id);
		 lv.setAdapter(new CustomAdapter3(ProfileTabs.this,prgmNameList6));
		 
		 nameeid=rootView.findViewById(R.id.nameeid);
		 emaileid=rootView.findViewById(R.id.emaileid);
		 mobileeid=rootView.findViewById(R.id.mobileeid);
		 
		 namesaveimgid=rootView.findViewById(R.id.namesaveimgid);
		 mobilesaveimgid=rootView.findViewById(R.id.mobilesaveimgid);
		 
		 namelinearid=rootView.findViewById(R.id.namelinearid);
		 mobilelinearid=rootView.findViewById(R.id.mobilelinearid);
		 
		 editpwdidl=rootView.findViewById(R.id.editpwdidl);
		 // Stays hidden unless the profile reply carries an empty auth_id.
		 editpwdidl.setVisibility(View.GONE);
		 housedetailidl=rootView.findViewById(R.id.housedetailidl);
		 
		 
		 
		 
		 
		     //calling profile info web services scenerio
				if (LibraryHelper.isNetworkAvailable(getActivity())) {
					// The request runs off the UI thread, so the fields are filled only when its
					// onPostExecute runs, after this method has returned.
					new GetProfileInfo().execute();
				} else {
					Toast.makeText(getActivity(),Constants.networkfailuremsg, Toast.LENGTH_LONG).show();
				}
		 
		 
		 // The fields start read-only; the row click handlers below unlock them.
		 nameeid.setEnabled(false);
		 emaileid.setEnabled(false);
		 mobileeid.setEnabled(false);
		 
		 allname=nameeid.getText().toString();
		 allmobile=mobileeid.getText().toString();
		 
		 // The tag holds the row's state: "edit" means the next click unlocks the field, and
		 // "save" means the next click locks it and submits.
		 namelinearid.setTag("edit");
		 mobilelinearid.setTag("edit");
		 
		 namelinearid.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				String text=v.getTag().toString();
				
				if(text.equals("edit"))
				{
				 nameeid.setEnabled(true);
				 v.setTag("save");
				 namesaveimgid.setImageResource(R.drawable.saveiconbro1);
				}
				else
				{
					 // Leaving edit mode locks the field and restores the pencil icon before
					 // validating, so a failed check still leaves the row read-only; Saveprofile
					 // sends both name and mobile, not just this field.
					 nameeid.setEnabled(false);
					 v.setTag("edit");
					 namesaveimgid.setImageResource(R.drawable.editpencil);
					 if(checkValidation())
					 {
					//call the web services
				if (LibraryHelper.isNetworkAvailable(getActivity())) {
					new Saveprofile().execute();
				} else {

					Toast.makeText(getActivity(),Constants.networkfailuremsg, Toast.LENGTH_LONG).show();
				}	
				 
					 }
				}
			 }
		});
		 
		 mobilelinearid.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				String text=v.getTag().toString();
				if(text.equals("edit"))
				{
				 mobileeid.setEnabled(true);
				 v.setTag("save");
				 mobilesaveimgid.setImageResource(R.drawable.saveiconbro1);
				}
				else
				{
					 // Same toggle as the name row; saving from here also validates and sends the
					 // name.
					 mobileeid.setEnabled(false);
					 v.setTag("edit");
					 mobilesaveimgid.setImageResource(R.drawable.editpencil);
					  if(checkValidation())
						 {
					//call the web services
				if (LibraryHelper.isNetworkAvailable(getActivity())) {
					new Saveprofile().execute();
				} else {

					Toast.makeText(getActivity(),Constants.networkfailuremsg, Toast.LENGTH_LONG).show();
				}	 
					 }

				}
			 }
		});
		 
		 editpwdidl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				 Intent i=new Intent(getActivity(),Editpassword.class);
				 startActivity(i);
			}
		}); 
		 
		 housedetailidl.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
			 // Refreshes Constants.is_ykmember from preferences (default "0") before opening
			 // Sidemenu with an empty "fromticket" extra.
			 String is_ykmember_str = getActivity().getSharedPreferences(Constants.PREF_NAME,Activity.MODE_PRIVATE).getString("is_ykmember", "0");
			    Constants.is_ykmember=is_ykmember_str;
				 Intent i=new Intent(getActivity(),Sidemenu.class);
				 i.putExtra("fromticket","");
				 startActivity(i);
			  }
			}); 
		 
		 
	    //set tab
		 TabHost mTabHost = rootView.findViewById(R.id.tabhostid2);
		 // setup() must run before addTab when the TabHost comes from a layout rather than from a
		 // TabActivity.
		 mTabHost.setup();
		 TabSpec tab1 = mTabHost.newTabSpec("Profile");
		 tab1.setContent(R.id.tab1);
		 tab1.setIndicator("Profile");
		 mTabHost.addTab(tab1);
	    
		 TabSpec tab2 = mTabHost.newTabSpec("Notification");
		 tab2.setContent(R.id.tab2);
		 tab2.setIndicator("Notification"); 
		 mTabHost.addTab(tab2);
		 
		 //set third tab
		 
		 TabSpec tab3 = mTabHost.newTabSpec("Account");
		 tab3.setContent(R.id.tab3);
		 tab3.setIndicator("Account"); 
		 mTabHost.addTab(tab3);
		 // Index 2 selects the third tab, Account, as the opening tab; tw.setCurrentTab(2) below
		 // keeps the widget in step.
		 mTabHost.setCurrentTab(2);
		 
	
		TabWidget tw = (TabWidget)rootView. findViewById(android.R.id.tabs);
		// Sets each tab title to size 18 and white, which relies on each indicator containing
		// android.R.id.title.
		for (int i = 0; i < tw.getChildCount(); i++)
		{
		    TextView tv = tw.getChildTabViewAt(i).findViewById( android.R.id.title );
		    tv.setTextSize(18);
		    tv.setTextColor(Color.parseColor("#ffffff"));
		}
		
		tw.setCurrentTab(2);
		
		return rootView;
	}
	
	
	/**
	 * Adapter over a plain String array; getItem and getItemId both return the position, not the
	 * string.
	 */
	public class CustomAdapter3 extends BaseAdapter {
		String[] result;
		Context context;
		private LayoutInflater inflater=null;
		/**
		 * The mainActivity argument is not stored; the context comes from the enclosing fragment's
		 * getActivity(), so the fragment must be attached when the adapter is built.
		 */
		public CustomAdapter3(ProfileTabs mainActivity, String[] prgmNameList) {
			result=prgmNameList;
			context=getActivity();
			inflater = ( LayoutInflater )context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return result.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		//holds the text view of a row
		public class Holder
		{
			TextView tv;
			
		}

	
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ProfileTabs.CustomAdapter3.Holder holder=new ProfileTabs.CustomAdapter3.Holder();
			View rowView;
			// A fresh row is inflated on each call without reusing convertView, and the Holder
			// only carries this row's text view.
			rowView= inflater.inflate(R.layout.z_notification_row, null);
			
			holder.tv=rowView.findViewById(R.id.hour_id);
			holder.tv.setText(result[position]);
			
			
			rowView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// position is final, so each listener toasts the label of the row it was built
					// for.
					Toast.makeText(context, "You Clicked "+result[position], Toast.LENGTH_LONG).show();
				}
			});
			return rowView;
		}
	}
	
	 //Back end Work Goes Here
	 private class GetProfileInfo extends AsyncTask<Void, Void, Void> {

			protected void onPreExecute() {
				super.onPreExecute();
				// Showing progress dialog
				pDialog = new ProgressDialog(getActivity());
				pDialog.setMessage("Please wait...");
				// The dialog cannot be dismissed by the user, so it stays up until onPostExecute
				// removes it.
				pDialog.setCancelable(false);
				pDialog.show();
			}

			protected Void doInBackground(Void... arg0) {
				// Creating service handler class instance
				ServiceHandler sh = new ServiceHandler();
				// Making a request to url and getting response
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
				// Only the user id is posted; the capacity of 3 does not limit the list.
				nameValuePairs.add(new BasicNameValuePair("id", Constants.userid));
				
				jsonStr = sh.makeServiceCall("https://helpdesk.example/WebService/Profile",ServiceHandler.POST,nameValuePairs);
				Log.d("Response: ", "> " + jsonStr);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// Dismiss the progress dialog
				try {
					  // Dismissal is guarded, any exception is swallowed, and pDialog is nulled in
					  // finally either way, so a dialog whose window is gone cannot abort the
					  // parsing below.
					  if ((pDialog != null) && pDialog.isShowing()) {
					   pDialog.dismiss();
					  }
					  pDialog = null;
					 } catch (final IllegalArgumentException e) {
					  // Handle or log or ignore
					 } catch (final Exception e) {
					  // Handle or log or ignore
					 } finally {
						 pDialog = null;
					 
					 }
				// A null reply is only logged, and the fields keep their layout contents.
				if (jsonStr != null) {
					try {
						
						jbpro = new JSONObject(jsonStr);
						
						// getString throws JSONException on a missing key, which skips the rest of
						// this block and leaves the fields unchanged; a JSON null comes back as
						// the text "null", e.g. {"name":null} yields an empty name.
						String name=jbpro.getString("name");
						
						if(name==null || name.equals("null"))
						{
							nameconcur="";
						}
						else
						{
						 nameconcur = jbpro.getString("name");
						}
						
						
						emailconcur = jbpro.getString("email");
						phoneconcur = jbpro.getString("phone");
						auth_id = jbpro.getString("auth_id");
						
                        
						// auth_id is only tested for emptiness, e.g. "" shows the change-password
						// row; email and phone are shown without the "null" check applied to name.
						if (!auth_id.isEmpty()) {
							               editpwdidl.setVisibility(View.GONE); 
							       }
							       else {
							    	   editpwdidl.setVisibility(View.VISIBLE);
							       }  
						
						nameeid.setText(nameconcur);
						
						emaileid.setText(emailconcur);
						
						mobileeid.setText(phoneconcur);
						

					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					Log.e("ServiceHandler", "Couldn't get any data from the url");
				}

			}

		}
	 
	 
	 //save profile
	 private class Saveprofile extends AsyncTask<Void, Void, Void> {

			protected void onPreExecute() {
				super.onPreExecute();
				// Showing progress dialog
				pDialog = new ProgressDialog(getActivity());
				pDialog.setMessage("Please wait...");
				pDialog.setCancelable(false);
				pDialog.show();
			}

			protected Void doInBackground(Void... arg0) {
				// The field text is read on the background thread at the moment the task runs.
				String name=nameeid.getText().toString();
				String mobile=mobileeid.getText().toString();
				
				// Creating service handler class instance
				ServiceHandler sh = new ServiceHandler();
				// Making a request to url and getting response
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
				nameValuePairs.add(new BasicNameValuePair("name", name));
				nameValuePairs.add(new BasicNameValuePair("mobile", mobile));
				// The form is posted as name, mobile and id, with id coming from Constants.userid
				// set in onCreateView.
				nameValuePairs.add(new BasicNameValuePair("id", Constants.userid));
				jsonStr = sh.makeServiceCall("https://helpdesk.example/WebService/EditProfile",ServiceHandler.POST,nameValuePairs);
				Log.d("Response: ", "> " + jsonStr);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// Dismiss the progress dialog
				try {
					  if ((pDialog != null) && pDialog.isShowing()) {
					   pDialog.dismiss();
					  }
					  pDialog = null;
					 } catch (final IllegalArgumentException e) {
					  // Handle or log or ignore
					 } catch (final Exception e) {
					  // Handle or log or ignore
					 } finally {
						 pDialog = null;
					 
					 }
				if (jsonStr != null) {
					try {
						
						JSONObject jbpro = new JSONObject(jsonStr);
						String status = jbpro.getString("status");
						
						// Only the exact status "success" counts; any other status shows the
						// reply's message in an alert, and a missing message key throws into the
						// catch below.
						if(status.equals("success"))
						{
				    Toast.makeText(getActivity(), "Insert Successfully", Toast.LENGTH_LONG).show();
						}
						else
						{
							String message = jbpro.getString("message");
							LibraryHelper.alertmessage("save fail", message, getActivity());
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					
					 // onPostExecute already runs on the UI thread, so runOnUiThread here runs the
					 // toast at once.
					 getActivity().runOnUiThread(new Runnable() {
						    public void run() {
						    Toast.makeText(getActivity(),Constants.networkfailuremsg, Toast.LENGTH_LONG).show();
						    }
						});
					Log.e("ServiceHandler", "Couldn't get any data from the url");
				}

			}

		}
	 
	   
	//validates the mobile number and the name
		 private boolean checkValidation(){
		        // Both checks run even when the first fails; the save proceeds only if the mobile
		        // passes isPhoneNumber with the flag true and the name has text.
		        boolean ret = true;
		        
		        	if (!Validation.isPhoneNumber(mobileeid, true)) ret = false;
		        	if (!Validation.hasText(nameeid)) ret = false;
		            
		             return ret;
		        	  }
}
