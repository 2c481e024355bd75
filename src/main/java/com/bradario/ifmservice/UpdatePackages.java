/*
 * Shows the upgrade packages for a property and sends the user's choice to a web service. In
 * onCreate, Packagelist fetches the package list and fills the RecyclerView through CatMyAdapter.
 * A row's select button either opens a payment page in the browser or, when Constants.forpackage
 * is not "0", posts the change at once with chk_yk_r_not. On the browser path the flag field is
 * set, so onResume on return runs Paytoday to ask the server whether the payment went through. The
 * tasks share the static Constants fields, the jsonStr and jsonStr2 buffers and the single pDialog
 * reference; OfferListView and the three ProListAdapter classes render an older three-tier layout
 * from parraylist1 to parraylist3.
 */
package com.bradario.ifmservice;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradario.ifmservice.libraries.Constants;
import com.bradario.ifmservice.libraries.Helper;
import com.bradario.ifmservice.libraries.LibraryHelper;
import com.bradario.ifmservice.libraries.ServiceHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePackages extends AppCompatActivity {

    final Context context = this;
    /**
     * Response buffer shared by Paytoday, OfferListView, VerifyProperity and Packagelist: each
     * task writes it in doInBackground and reads it back in its own onPostExecute.
     */
    private String jsonStr;
	/**
	 * Kept apart from jsonStr so that chk_yk_r_not's response does not overwrite the buffer the
	 * other tasks read.
	 */
	String jsonStr2 = "";
    Button elitebtn,preminumbtn,standardbtn;
    /**
     * Holds only the dialog of the task started most recently; every onPostExecute dismisses
     * whatever this points at and then sets it to null.
     */
    private ProgressDialog pDialog;
    LinearLayout Elitelistlinearid,preminumlistlinearid,standardlistlinearid,elitebutton,preminumbutton,standardbutton;
    ListView elitelistview,premiumlistview,standardlistview;
    /**
     * Rows as string maps. Packagelist refills parraylist1 with pack_id, package_name, price,
     * packclickid, color_code and feature keys. OfferListView splits rows with pack_id "1", "2"
     * and "3" into lists 1, 2 and 3, keyed by categoryname, packagename, price, packclickid and
     * featurecount.
     */
    ArrayList<HashMap<String, String>> parraylist1 = new ArrayList<HashMap<String, String>>(),parraylist2 = new ArrayList<HashMap<String, String>>(),parraylist3 = new ArrayList<HashMap<String, String>>();
    JSONArray prolistarray,featurearray,featurearray2,featurearray3;

    ProListAdapter padapter1;
    ProListAdapter2 padapter2;
    ProListAdapter3 padapter3;
    FloatingActionButton eliteinfoid,preminuminfoid,standardinfoid;
    TextView epack, ppack, spack, epricepack, ppricepack, spricepack;
    /**
     * flag1 to flag3 record whether the elite, premium and standard panels are open, and start
     * false to match the panels hidden in onCreate; flagbg alternates the row background and is
     * shared by all three ProListAdapter classes.
     */
    boolean flag1=false,flag2=false,flag3=false,flagbg=false;
    LinearLayout servicerequetid,orlinearid;
	Button skipid;

    RecyclerView recycler_view_cat;
    RecyclerView.Adapter cat_mAdapter;
    RecyclerView.LayoutManager cat_mLayoutManager;
    /**
     * pack_id of the row whose select button was tapped last; copied into
     * Constants.update_packagetype before paying or updating.
     */
    String send_pack_id = "";
	
	/**
	 * Set to true just before the browser payment page is opened, so that the next onResume knows
	 * to check the payment; cleared again there.
	 */
	Boolean flag=false;
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.packages);

        //Shared Preferance
        SharedPreferences pref = getSharedPreferences(Constants.PREF_NAME, MODE_PRIVATE);
        // Defaults to -1 when no user id is stored, so Constants.userid then becomes the string
        // "-1" rather than staying empty.
        int userid=pref.getInt("userid", -1);
        Constants.userid=String.valueOf(userid);

        recycler_view_cat=findViewById(R.id.recyle_id);
        elitebtn=findViewById(R.id.elitebtn);
        preminumbtn=findViewById(R.id.preminumbtn);
        standardbtn=findViewById(R.id.standardbtn);
        servicerequetid=findViewById(R.id.servicerequetid);
        Elitelistlinearid=findViewById(R.id.Elitelistlinearid);
        preminumlistlinearid=findViewById(R.id.preminumlistlinearid);
        standardlistlinearid=findViewById(R.id.standardlistlinearid);
        elitebutton=findViewById(R.id.elitebutton);
        preminumbutton=findViewById(R.id.preminumbutton);
        standardbutton=findViewById(R.id.standardbutton);
        orlinearid=findViewById(R.id.orlinearid);
        setTitle("BOOK YOUR PACKAGE");
        // The service-request and "or" panels start hidden; nothing in this class shows them
        // again.
        servicerequetid.setVisibility(View.GONE);
        orlinearid.setVisibility(View.GONE);

        eliteinfoid=findViewById(R.id.eliteinfoid);
        preminuminfoid=findViewById(R.id.preminuminfoid);
        standardinfoid=findViewById(R.id.standardinfoid);

        epack=findViewById(R.id.packeid);
        ppack=findViewById(R.id.packpid);
        spack=findViewById(R.id.packsid);

        epricepack=findViewById(R.id.packeprice);
        ppricepack=findViewById(R.id.packpprice);
        spricepack=findViewById(R.id.packsprice);
        
        skipid=findViewById(R.id.skipid);

        // All three tier panels start collapsed, which is the state flag1, flag2 and flag3 assume
        // when false.
        Elitelistlinearid.setVisibility(View.GONE);
        preminumlistlinearid.setVisibility(View.GONE);
        standardlistlinearid.setVisibility(View.GONE);
        eliteinfoid.setVisibility(View.GONE);
        preminuminfoid.setVisibility(View.GONE);
        standardinfoid.setVisibility(View.GONE);
		skipid.setVisibility(View.GONE);
		
		// Skip opens TankforAddpropeity without changing any package value in Constants.
		skipid.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Intent intent = new Intent(UpdatePackages.this, TankforAddpropeity.class);
                startActivity(intent);


            }
        });

        // The header and its info button flip the same panel through the same flag1, so they stay
        // in step: open with one and close with the other. Example: flag1 false, a tap on either
        // makes the panel VISIBLE and flag1 true, and a second tap on either hides it again.
        elitebutton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(flag1==true){
                    Elitelistlinearid.setVisibility(View.GONE);
                    flag1=false;
                }else {
                    Elitelistlinearid.setVisibility(View.VISIBLE);
                    flag1=true;
                }
            }
        });

        eliteinfoid.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(flag1==true){
                    Elitelistlinearid.setVisibility(View.GONE);
                    flag1=false;
                }else {
                    Elitelistlinearid.setVisibility(View.VISIBLE);
                    flag1=true;
                }
            }
        });

        // Same two-button toggle for the premium panel, driven by flag2.
        preminumbutton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(flag2==true){
                    preminumlistlinearid.setVisibility(View.GONE);
                    flag2=false;
                }else {
                    preminumlistlinearid.setVisibility(View.VISIBLE);
                    flag2=true;
                }
            }
        });

        preminuminfoid.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(flag2==true){
                    preminumlistlinearid.setVisibility(View.GONE);
                    flag2=false;
                }else {
                    preminumlistlinearid.setVisibility(View.VISIBLE);
                    flag2=true;
                }
            }
        });

        // Same two-button toggle for the standard panel, driven by flag3.
        standardbutton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(flag3==true){
                    standardlistlinearid.setVisibility(View.GONE);
                    flag3=false;
                }else {
                    standardlistlinearid.setVisibility(View.VISIBLE);
                    flag3=true;
                }
            }
        });

        standardinfoid.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(flag3==true){
                    standardlistlinearid.setVisibility(View.GONE);
                    flag3=false;
                }else {
                    standardlistlinearid.setVisibility(View.VISIBLE);
                    flag3=true;
                }
            }
        });

        // Elite maps to package type "3", which pairs with parraylist3, the pack_id "3" rows.
        elitebtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
				Constants.update_packagetype="3";
				
				String price="";
                // The loop keeps overwriting price, so it ends with the last row's price, or ""
                // when the list is empty. Example: rows priced "40" then "45" give an
                // update_amount of "45".
                for(int h=0;h<parraylist3.size();h++) {
                    price=parraylist3.get(h).get("price");
                }
				Constants.update_amount=price;
				
				// flag is set before startActivity because leaving for the browser pauses this
				// activity, and its onResume on return must find flag already true in order to run
				// Paytoday.
				if(LibraryHelper.isNetworkAvailable(UpdatePackages.this)) {
					flag = true;
				
					// The property id and the new package type are appended to the query as raw
					// strings.
					String url = "https://service.example/EBenefitPayment/index?payfor=property&property_or_ticket_id="+Constants.update_prop_id+"&updateorrenew=update&newpacktype="+Constants.update_packagetype;
					
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					startActivity(i);
					
					
					
				}else
				{
					Toast.makeText(UpdatePackages.this, Constants.networkfailuremsg, Toast.LENGTH_LONG).show();
				}
				
				
            }
        });

        // Premium maps to package type "2" and takes its amount from the last row of parraylist2,
        // in the same way as the elite handler.
        preminumbtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
               
			   Constants.update_packagetype="2";
			   
			   String price="";
               for(int h=0;h<parraylist2.size();h++) {
				   price=parraylist2.get(h).get("price");
               }
			   Constants.update_amount=price;
			   
			   if(LibraryHelper.isNetworkAvailable(UpdatePackages.this)) {
				
					flag = true;
				String url = "https://service.example/EBenefitPayment/index?payfor=property&property_or_ticket_id="+Constants.update_prop_id+"&updateorrenew=update&newpacktype="+Constants.update_packagetype;
					
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					startActivity(i);


			   }else
			{
				Toast.makeText(UpdatePackages.this, Constants.networkfailuremsg, Toast.LENGTH_LONG).show();
			}
            }
        });

        // Standard maps to package type "1" and takes its amount from the last row of parraylist1.
        standardbtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                
				Constants.update_packagetype="1";
				String price="";
                for(int h=0;h<parraylist1.size();h++) {
                    price=parraylist1.get(h).get("price");
                }
				Constants.update_amount=price;
				
				if(LibraryHelper.isNetworkAvailable(UpdatePackages.this)) {
						
						flag = true;
						String url = "https://service.example/EBenefitPayment/index?payfor=property&property_or_ticket_id="+Constants.update_prop_id+"&updateorrenew=update&newpacktype="+Constants.update_packagetype;
					
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(url));
						startActivity(i);
						
						
				   }else
				{
					Toast.makeText(UpdatePackages.this, Constants.networkfailuremsg, Toast.LENGTH_LONG).show();
				}
            }
        });


        // Asks for confirmation first. Continue clears Constants.fselectpackage to an empty
        // JSONArray and opens ChooseCategoryStartMenu with the ordinaryrequestfrompackage extra;
        // No only closes the dialog.
        servicerequetid.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String msg = "You are select the service request so labour charges  applicable";

                new AlertDialog.Builder(UpdatePackages.this)
                        .setTitle("IFM")
                        .setMessage(msg)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                //Stuff to do when the button is pressed

                                Intent intent = new Intent(getApplicationContext(), ChooseCategoryStartMenu.class);
                                intent.putExtra("ordinaryrequestfrompackage", "ordinarysrequest");
								Constants.fselectpackage=new JSONArray();
                                startActivity(intent);
                            }
                        })

                        .setNegativeButton("No", null)
                        .show();
            }
        });


        // The list is loaded once per onCreate; with no network the user gets a toast and the
        // RecyclerView stays empty until the activity is created again.
        if (LibraryHelper.isNetworkAvailable(UpdatePackages.this)) {
            new Packagelist().execute();
        } else {
            Toast.makeText(UpdatePackages.this, Constants.networkfailuremsg, Toast.LENGTH_LONG).show();
        }

        // Repeats the hiding from onCreate's start, so these panels stay hidden whatever
        // forpackage holds.
        if(Constants.forpackage.equals("1")){
            orlinearid.setVisibility(View.GONE);
            servicerequetid.setVisibility(View.GONE);
        }



    }
    @Override
    public void onResume() {
        super.onResume();

        // onResume also runs on the first start, but flag is still false then, so the payment
        // check runs only after a return from the browser.
        if (flag) {
			
			// Cleared before the task starts, so that a later pause and resume does not post the
			// same payment check again.
			flag=false;
			
			if(LibraryHelper.isNetworkAvailable(UpdatePackages.this)) {
			new Paytoday().execute();
			}else
			{
				Toast.makeText(UpdatePackages.this, Constants.networkfailuremsg, Toast.LENGTH_LONG).show();
			}
			
		
			
        }
    }
	
	/**
	 * Asks the payment-check service whether the upgrade payment for Constants.update_prop_id
	 * succeeded, then shows the server's message in a dialog whose OK button leads to Sidemenu.
	 */
	private class Paytoday extends AsyncTask<Void, Void, Void> {
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(UpdatePackages.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();
        }
		
		protected Void doInBackground(Void... arg0) {
		
		
		String userid = Constants.userid;

            ServiceHandler sh = new ServiceHandler();

            // Making a request to url and getting response
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);

            nameValuePairs.add(new BasicNameValuePair("flag", "property"));
            // payment_history_count and the other values come from static Constants fields that
            // earlier screens must have set; this task does not check them.
            nameValuePairs.add(new BasicNameValuePair("payment_history_count",Constants.payment_history_count));
            nameValuePairs.add(new BasicNameValuePair("updateorrenew","update"));
            nameValuePairs.add(new BasicNameValuePair("newpacktype",Constants.update_packagetype));
            nameValuePairs.add(new BasicNameValuePair("property_or_ticket_id",Constants.update_prop_id));


     // Runs off the main thread; the server reply, or null when no data came back, is left in
     // jsonStr for onPostExecute.
     jsonStr = sh.makeServiceCall("https://service.example/WebService/CheckPaymentIsSuccess", ServiceHandler.POST, nameValuePairs);

            Log.d("Response: ", "> " + jsonStr);


            return null;
        }
		
		 @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Exceptions while dismissing are swallowed, so a dialog whose window has already gone
            // cannot crash the callback; finally always drops the reference.
            try {
                if ((pDialog != null) && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            } catch (final IllegalArgumentException er) {

            } catch (final Exception e) {

            } finally {
                pDialog = null;
            }

            // When there is no response, the only trace is a log line and the user sees no dialog.
            if (jsonStr != null) {
                Log.d("Response: ", "> " + jsonStr);
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // getString throws JSONException when "status" is missing; it is caught below
                    // and only printed, so the user gets no dialog in that case.
                    String staus_str = jsonObj.getString("status");

                    // Both branches build the same non-cancelable dialog with the server's
                    // "message" and the same OK action; the status only chooses which branch runs.
                    if(staus_str.equals("success")){



                        new android.app.AlertDialog.Builder(UpdatePackages.this)
                                .setTitle("IFM")
                                .setCancelable(false)
                                .setMessage(jsonObj.getString("message"))
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        SharedPreferences preferences;
                                        preferences = getSharedPreferences(Constants.PREF_NAME, MODE_PRIVATE);
                                        // Reloads is_ykmember from preferences, with "0" as the
                                        // default, into Constants before Sidemenu is opened.
                                        String  is_ykmember_str = preferences.getString("is_ykmember","0");
                                        Constants.is_ykmember=is_ykmember_str;
                                        Intent intent = new Intent(UpdatePackages.this, Sidemenu.class);
                                        // An empty addproperityfrommenu extra is passed to
                                        // Sidemenu together with the intent.
                                        intent.putExtra("addproperityfrommenu", "");
                                        startActivity(intent);

                                    }
                                }).show();

                    }else
                    {

                        new android.app.AlertDialog.Builder(UpdatePackages.this)
                                .setTitle("IFM")
                                .setCancelable(false)
                                .setMessage(jsonObj.getString("message"))
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    // Same action as the success branch: refresh
                                    // Constants.is_ykmember and go to Sidemenu.
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        SharedPreferences preferences;
                                        preferences = getSharedPreferences(Constants.PREF_NAME, MODE_PRIVATE);
                                        String  is_ykmember_str = preferences.getString("is_ykmember","0");
                                        Constants.is_ykmember=is_ykmember_str;
                                        Intent intent = new Intent(UpdatePackages.this, Sidemenu.class);
                                        intent.putExtra("addproperityfrommenu", "");
                                        startActivity(intent);

                                    }
                                }).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
        }
	}

    /**
     * ListView adapter for the elite panel, fed with the pack_id "3" rows. Each bind also writes
     * that row's package name and price into the activity's elite header views, so the header ends
     * up showing the values of the row bound last.
     */
    public class ProListAdapter3 extends BaseAdapter {

        Context context;
        ArrayList<HashMap<String, String>> data;
        LayoutInflater inflater;



        public ProListAdapter3(Activity context, ArrayList<HashMap<String, String>> parrayList3) {
            this.context = context;
            data = parrayList3;
            inflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount() {
            // The count comes from data, while getView reads the parraylist3 field; OfferListView
            // passes that same list in, so the two agree.
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            // No item object or stable id is exposed, so a click listener always receives id 0.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View rowView = convertView;
            // A new row view and holder are made only when the ListView has no recycled view to
            // give; a recycled view brings its holder along in the tag.
            if (rowView == null) {
                rowView = inflater.inflate(R.layout.z_package_dec, null);
                // Do some initialization
                ViewHolder viewholder = new ViewHolder();

                viewholder.category_name = rowView.findViewById(R.id.packagedeid);
                rowView.setTag(viewholder);
            }

            ViewHolder holder = (ViewHolder) rowView.getTag();


            String categoryname, packagename, price, featurecount;
            // Every value is read from the outer field by position, so position must be below
            // parraylist3's current size.
            categoryname = parraylist3.get(position).get("categoryname");
            packagename = parraylist3.get(position).get("packagename");
            price = parraylist3.get(position).get("price");
            featurecount = parraylist3.get(position).get("featurecount");

            epack.setText(packagename);

            // Example: a price of "25" shows as "BD 25/per Annums".
            epricepack.setText("BD "+price + "/per Annums");

            // An empty featurecount shows the bare category name; otherwise the count is added in
            // brackets, so "Plumbing" and "4" show as "Plumbing(4)".
            if(featurecount.equals("")){

                holder.category_name.setText(categoryname);
            }
            else
            {
                holder.category_name.setText(categoryname+"("+featurecount+")");
            }

            // flagbg flips on every getView call, not once per position, and the three adapters
            // share it, so the stripe colours follow the order in which rows are bound across all
            // lists.
            if(flagbg==true) {
                holder.category_name.setBackgroundColor(getResources().getColor(R.color.packagelistdgray));
                flagbg = false;
            }else
            {
                flagbg = true;
                holder.category_name.setBackgroundColor(getResources().getColor(R.color.packagelistlgray));
            }

            return rowView;
        }

        /**
         * Caches the row's text view so that a recycled row does not need findViewById again.
         */
        private class ViewHolder {

            public TextView category_name;
            public RelativeLayout layout;
        }


    }

    /**
     * Premium panel adapter over the pack_id "2" rows, writing into the premium header views;
     * otherwise it works like ProListAdapter3.
     */
    public class ProListAdapter2 extends BaseAdapter {

        Context context;
        ArrayList<HashMap<String, String>> data;
        LayoutInflater inflater;



        public ProListAdapter2(Activity context, ArrayList<HashMap<String, String>> parrayList2) {
            this.context = context;
            data = parrayList2;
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
        public View getView(int position, View convertView, ViewGroup parent) {

            View rowView = convertView;
            if (rowView == null) {
                rowView = inflater.inflate(R.layout.z_package_dec, null);
                // Do some initialization
                ViewHolder viewholder = new ViewHolder();

                viewholder.category_name = rowView.findViewById(R.id.packagedeid);
                rowView.setTag(viewholder);
            }

            ViewHolder holder = (ViewHolder) rowView.getTag();


            String categoryname, packagename, price, featurecount;
            // Reads from parraylist2, the same list OfferListView passes as data.
            categoryname = parraylist2.get(position).get("categoryname");
            packagename = parraylist2.get(position).get("packagename");
            price = parraylist2.get(position).get("price");
            featurecount = parraylist2.get(position).get("featurecount");

            ppack.setText(packagename);

            // Example: a price of "30" shows as "BD 30/per Annums".
            ppricepack.setText("BD "+price + "/per Annums");

            if(featurecount.equals("")){

                holder.category_name.setText(categoryname);
            }
            else
            {
                holder.category_name.setText(categoryname+"("+featurecount+")");
            }

            if(flagbg==true) {
                holder.category_name.setBackgroundColor(getResources().getColor(R.color.packagelistdgray));
                flagbg = false;
            }else
            {
                flagbg = true;
                holder.category_name.setBackgroundColor(getResources().getColor(R.color.packagelistlgray));
            }

            return rowView;
        }

        private class ViewHolder {

            public TextView category_name;
            public RelativeLayout layout;
        }


    }

    /**
     * Standard panel adapter over the pack_id "1" rows, writing into the standard header views;
     * otherwise it works like ProListAdapter3.
     */
    public class ProListAdapter extends BaseAdapter {

        Context context;
        ArrayList<HashMap<String, String>> data;
        LayoutInflater inflater;



        public ProListAdapter(Activity context, ArrayList<HashMap<String, String>> parrayList) {
            this.context = context;
            data = parrayList;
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
        public View getView(int position, View convertView, ViewGroup parent) {

            View rowView = convertView;
            if (rowView == null) {
                rowView = inflater.inflate(R.layout.z_package_dec, null);
                // Do some initialization
                ViewHolder viewholder = new ViewHolder();

                viewholder.category_name = rowView.findViewById(R.id.packagedeid);
                rowView.setTag(viewholder);
            }

            ViewHolder holder = (ViewHolder) rowView.getTag();


            String categoryname, packagename, price, featurecount;
            // Reads from parraylist1, the same list OfferListView passes as data.
            categoryname = parraylist1.get(position).get("categoryname");
            packagename = parraylist1.get(position).get("packagename");
            price = parraylist1.get(position).get("price");
            featurecount = parraylist1.get(position).get("featurecount");

            spack.setText(packagename);

            spricepack.setText("BD "+price + "/per Annums");

            if(featurecount.equals("")) {

                holder.category_name.setText(categoryname);
            }
            else
            {
                holder.category_name.setText(categoryname+"("+featurecount+")");
            }

            if(flagbg==true) {
                holder.category_name.setBackgroundColor(getResources().getColor(R.color.packagelistdgray));
                flagbg = false;
            }else
            {
                flagbg = true;
                holder.category_name.setBackgroundColor(getResources().getColor(R.color.packagelistlgray));
            }

            return rowView;
        }

        private class ViewHolder {

            public TextView category_name;
            public RelativeLayout layout;
        }

    }

    /**
     * Fetches the package features, sorts the rows by pack_id into the three tier lists and binds
     * each list to its panel's ListView.
     */
    private class OfferListView extends AsyncTask<Void, Void, Void> {
        protected void onPreExecute() {
            super.onPreExecute();

            // Showing progress dialog
            pDialog = new ProgressDialog(UpdatePackages.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();

        }

        protected Void doInBackground(Void... arg0) {
            ServiceHandler sh = new ServiceHandler();

            // Making a request to url and getting response
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);


            jsonStr = sh.makeServiceCall("https://service.example/WebService/PackageFeatures", ServiceHandler.POST, nameValuePairs);

            Log.d("Response: ", "> " + jsonStr);

            if (jsonStr != null) {
                Log.d("Response: ", "> " + jsonStr);

                // The lists are replaced before parsing, so a JSONException partway through keeps
                // the rows parsed before it and drops the rest.
                parraylist1 = new ArrayList<HashMap<String, String>>();
                parraylist2 = new ArrayList<HashMap<String, String>>();
                parraylist3 = new ArrayList<HashMap<String, String>>();
                try {
                    // Getting JSON Array node
                    prolistarray = new JSONArray(jsonStr);


                    // looping through All array list
                    if (prolistarray != null) {
                        for (int i = 0; i < prolistarray.length(); i++) {

                            HashMap<String, String> map1 = new HashMap<String, String>();
                            HashMap<String, String> map2 = new HashMap<String, String>();
                            HashMap<String, String> map3 = new HashMap<String, String>();

                            // curr1, curr2 and curr3 are the same element fetched three times, so
                            // mixing them gives the same values.
                            JSONObject curr1 = prolistarray.getJSONObject(i);
                            JSONObject curr2 = prolistarray.getJSONObject(i);
                            JSONObject curr3 = prolistarray.getJSONObject(i);

                            String pack_id = curr1.getString("pack_id");

                            // Rows with a pack_id other than "1", "2" or "3" are skipped.
                            if (pack_id.equals("1")) {
                                map1.put("categoryname", curr1.getString("categoryname"));
                                map1.put("packagename", curr3.getString("packagename"));
                                map1.put("price", curr3.getString("price"));
                                map1.put("packclickid", curr3.getString("pack_id"));
                                map1.put("featurecount", curr3.getString("featurecount"));


                                parraylist1.add(map1);
                            } else if (pack_id.equals("2")) {
                                map2.put("categoryname", curr2.getString("categoryname"));
                                map2.put("packagename", curr3.getString("packagename"));
                                map2.put("price", curr3.getString("price"));
                                map2.put("packclickid", curr3.getString("pack_id"));
                                map2.put("featurecount", curr3.getString("featurecount"));

                                parraylist2.add(map2);
                            } else if (pack_id.equals("3")) {
                                map3.put("categoryname", curr3.getString("categoryname"));
                                map3.put("packagename", curr3.getString("packagename"));
                                map3.put("price", curr3.getString("price"));
                                map3.put("packclickid", curr3.getString("pack_id"));
                                map3.put("featurecount", curr3.getString("featurecount"));

                                parraylist3.add(map3);
                            }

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
                if ((pDialog != null) && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            } catch (final IllegalArgumentException e) {

            } catch (final Exception e) {

            } finally {
                pDialog = null;
            }


            // The ListViews are looked up here, on the main thread, because they are needed only
            // once the data is ready.
            elitelistview = findViewById(R.id.elistlstviewid);
            premiumlistview = findViewById(R.id.premlistviewid);
            standardlistview = findViewById(R.id.stanlistview);


            if (parraylist1.size() > 0) {

            }


            if (parraylist2.size() > 0) {

            }

            if (parraylist3.size() > 0) {

            }


            // Adapters are built even when the lists are empty, which shows empty panels rather
            // than leaving stale adapters in place.
            padapter1 = new ProListAdapter(UpdatePackages.this,
                    parraylist1);

            padapter2 = new ProListAdapter2(UpdatePackages.this,
                    parraylist2);

            padapter3 = new ProListAdapter3(UpdatePackages.this,
                    parraylist3);




            // Elite gets the pack_id "3" rows and standard gets the "1" rows, the same pairing as
            // the package types set by the elitebtn and standardbtn handlers.
            elitelistview.setAdapter(padapter3);
            premiumlistview.setAdapter(padapter2);
            standardlistview.setAdapter(padapter1);



            // ListView Item Click Listener


            AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

                // Empty body: tapping a row does nothing.
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                }

            };


            elitelistview.setOnItemClickListener(itemClickListener);
            // Helper.getListViewSize is called after setAdapter for each list, so the adapter is
            // already in place when it runs.
            Helper.getListViewSize(elitelistview);

            premiumlistview.setOnItemClickListener(itemClickListener);
            Helper.getListViewSize(premiumlistview);

            standardlistview.setOnItemClickListener(itemClickListener);
            Helper.getListViewSize(standardlistview);

        }
    }





    /**
     * Posts the property, member and package ids to the create-package service; on a "success"
     * status it opens TankforAddpropeity, and on any other status the screen stays as it is.
     */
    private class VerifyProperity extends AsyncTask<Void, Void, Void> {
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(UpdatePackages.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();

        }

        protected Void doInBackground(Void... arg0) {


            String userid = Constants.userid;

            ServiceHandler sh = new ServiceHandler();

            // Making a request to url and getting response
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);

            // The three values come straight from Constants: update_prop_id, userid and the chosen
            // update_packagetype.
            nameValuePairs.add(new BasicNameValuePair("proid", Constants.update_prop_id));
            nameValuePairs.add(new BasicNameValuePair("mem_id", Constants.userid));
            nameValuePairs.add(new BasicNameValuePair("pac_id", Constants.update_packagetype));


            jsonStr = sh.makeServiceCall("https://service.example/WebService/Createpropertypackage", ServiceHandler.POST, nameValuePairs);

            Log.d("Response: ", "> " + jsonStr);


            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            try {
                if ((pDialog != null) && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            } catch (final IllegalArgumentException e) {

            } catch (final Exception e) {

            } finally {
                pDialog = null;
            }

            // A null reply or a missing "status" only leads to a log entry or a printed stack
            // trace.
            if (jsonStr != null) {
                Log.d("Response: ", "> " + jsonStr);
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    String staus_str = jsonObj.getString("status");

                    if (staus_str.equals("success")) {

                        Intent intent = new Intent(UpdatePackages.this, TankforAddpropeity.class);
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
        }
    }

	/**
	 * Posts the property, member and package ids to the update-package service and shows the
	 * outcome; this is the path taken when Constants.forpackage is not "0", with no payment page.
	 */
	private class chk_yk_r_not extends AsyncTask<Void, Void, Void> {
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(UpdatePackages.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();

        }

        protected Void doInBackground(Void... arg0) {

            ServiceHandler sh = new ServiceHandler();

            // Making a request to url and getting response
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);

            nameValuePairs.add(new BasicNameValuePair("proid", Constants.update_prop_id));
            nameValuePairs.add(new BasicNameValuePair("mem_id", Constants.userid));
            nameValuePairs.add(new BasicNameValuePair("pac_id", Constants.update_packagetype));


            // The reply goes into jsonStr2 so that it cannot be mixed up with another task's
            // jsonStr.
            jsonStr2 = sh.makeServiceCall("https://service.example/WebService/Updatepropertypackage", ServiceHandler.POST, nameValuePairs);

            Log.d("Response: ", "> " + jsonStr2);


            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            try {
                if ((pDialog != null) && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            } catch (final IllegalArgumentException e) {

            } catch (final Exception e) {

            } finally {
                pDialog = null;
            }

            if (jsonStr2 != null) {
                Log.d("Response: ", "> " + jsonStr2);
                try {
                    JSONObject firstdata = new JSONObject(jsonStr2);
					
					String status= firstdata.getString("status");
					
					// "success" brings a dialog whose OK button leads to Sidemenu; any other
					// status shows the server's message as a toast and the user stays on this
					// screen.
					if (status.equals("success")) {
					
					// This builder is the support-library AlertDialog imported at the top, unlike
					// the android.app version that Paytoday uses.
					AlertDialog alertDialog = new AlertDialog.Builder(
                UpdatePackages.this).create();
 
            // Setting Dialog Title
            alertDialog.setTitle("IFM");
 
            // Setting Dialog Message
            alertDialog.setMessage(firstdata.getString("message"));
 
            
 
            // Setting OK Button
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
						   Intent intent = new Intent(UpdatePackages.this, Sidemenu.class);
                                        intent.putExtra("addproperityfrommenu", "");
                                        startActivity(intent);
                    }
            });
 
            // Showing Alert Message
            alertDialog.show();
					}else
					{
						Toast.makeText(UpdatePackages.this, firstdata.getString("message"), Toast.LENGTH_LONG).show();
					}
					
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
        }
    }

    /**
     * RecyclerView adapter over the package maps that Packagelist builds. Each row shows name,
     * price and colour, a feature list that folds open and shut, and a select button that starts
     * payment or the direct update.
     */
    public class CatMyAdapter extends RecyclerView.Adapter<CatMyAdapter.ViewHolder> {
        private List<String> values;
        ArrayList<HashMap<String, String>> data;

        public class ViewHolder extends RecyclerView.ViewHolder {
            public View layout;
            public TextView packsid;
            public LinearLayout hide_id, pack_click,dynamic_textview;
			public TextView describe_more;
            public TextView amount_of_item;
            public Button standardbtn;
            public TextView spin_category;
            public TextView item_id;
            public TextView packsprice;

            /**
             * Only the root view is stored here; onCreateViewHolder fills the other fields after
             * construction.
             */
            public ViewHolder(View v) {
                super(v);
                layout = v;



            }
        }

        public CatMyAdapter(Context context, ArrayList<HashMap<String, String>> arraylist) {
            // Keeps the list that was passed in, not a copy, so the adapter sees that same list
            // object.
            data = arraylist;
        }

        // Create new views (invoked by the layout manager)
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent,
                                             int viewType) {

            // attachToRoot is false because RecyclerView adds the row itself; passing parent still
            // gives the row layout parameters suited to that parent.
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.z_package_list_row, parent, false);
            ViewHolder vh = new ViewHolder(v);
            vh.packsid = v.findViewById(R.id.packsid);
            vh.packsprice = v.findViewById(R.id.packsprice);
            vh.standardbtn = v.findViewById(R.id.standardbtn);
            vh.pack_click = v.findViewById(R.id.pack_click);
            vh.hide_id = v.findViewById(R.id.hide_id);
            vh.dynamic_textview = v.findViewById(R.id.dynamic_textview);

            return vh;

        }



        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {

            holder.packsid.setText(data.get(position).get("package_name") );
            // Example: a price of "30" shows as "BD 30/Per Annum".
            String priceText = "BD " + data.get(position).get("price") + "/Per Annum";
            holder.packsprice.setText(priceText);

            // Color.parseColor accepts forms such as "#RRGGBB" and "#AARRGGBB" and throws
            // IllegalArgumentException for anything else; that exception is not caught in this
            // method.
            holder.pack_click.setBackgroundColor(Color.parseColor(data.get(position).get("color_code")));


            holder.pack_click.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    // Each tap flips the feature panel between GONE and VISIBLE; the state lives
                    // only on the view.
                    holder.hide_id.setVisibility(holder.hide_id.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);


                }
            });


            // A recycled holder still carries the feature rows of its previous item
            holder.dynamic_textview.removeAllViews();
            // "feature" was stored as a string and is parsed again at each bind. On a
            // JSONException the rows already added stay and the rest of that row's features are
            // skipped.
            try {
                // Getting fullpackage_service
                JSONArray fullpackage_service = new JSONArray(data.get(position).get("feature"));

                // An empty feature array adds no rows, which leaves the panel empty.
                int N = fullpackage_service.length();

                for (int i = 0; i < N; i++) {
                    JSONObject feature = fullpackage_service.getJSONObject(i);

                    // Creating TextView dynamically.
                    TextView tv = new TextView(UpdatePackages.this);

                    // Example: cat_name "Electrical" and call_count "3" show as "Electrical(3)".
                    tv.setText(feature.getString("cat_name") + "(" + feature.getString("call_count") + ")");
                    // The ids start at 5 for the first feature and rise by one per feature, so
                    // they repeat across rows.
                    tv.setId(i + 5);
                    tv.setGravity(Gravity.CENTER);
                    tv.setPadding(0,10,0,10);
                    tv.setTextColor(Color.BLACK);


                    // The stripes restart at each package row: even indexes get the dark grey and
                    // odd ones the light grey, with no shared state between rows, unlike flagbg.
                    if (i % 2 == 0) {
                        tv.setBackgroundColor(getResources().getColor(R.color.packagelistdgray));

                    } else {
                        tv.setBackgroundColor(getResources().getColor(R.color.packagelistlgray));
                    }


                    // Adding it to LinearLayout.
                    holder.dynamic_textview.addView(tv);
                }
            }catch (JSONException e) {
                e.printStackTrace();
            }




                // The listener captures position when it is bound, and it is set again at every
                // bind, so a recycled holder always carries a listener for its current item.
                holder.standardbtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        send_pack_id = data.get(position).get("pack_id");


                        Constants.update_packagetype=send_pack_id;


                        // "0" sends the user to the browser payment page and sets flag, so that
                        // onResume later runs Paytoday; this path has no network check. Any other
                        // value posts the update at once with chk_yk_r_not, and only if the
                        // network is available.
                        if(Constants.forpackage.equals("0")) {
                            flag = true;

                            String url = "https://service.example/EBenefitPayment/index?payfor=property&property_or_ticket_id="+Constants.update_prop_id+"&updateorrenew=update&newpacktype="+Constants.update_packagetype;

                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(url));
                            startActivity(i);

                        }else {
                            if(LibraryHelper.isNetworkAvailable(UpdatePackages.this)) {
                                new chk_yk_r_not().execute();
                            }else
                            {
                                Toast.makeText(UpdatePackages.this, Constants.networkfailuremsg, Toast.LENGTH_LONG).show();
                            }
                        }

                    }
                });


        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            return data.size();
        }


    }

    /**
     * Loads the package catalogue for the current member type and sets up the RecyclerView with
     * CatMyAdapter; onCreate starts it once the network check passes.
     */
    private class Packagelist extends AsyncTask<Void, Void, Void> {
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(UpdatePackages.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();

        }

        protected Void doInBackground(Void... arg0) {

            ServiceHandler sh = new ServiceHandler();

            // Making a request to url and getting response
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);

            // is_yk carries Constants.forpackage, the same value that later decides whether a
            // selection goes through payment or through a direct update.
            nameValuePairs.add(new BasicNameValuePair("is_yk", Constants.forpackage ));


            jsonStr = sh.makeServiceCall("https://service.example/WebService/Packages", ServiceHandler.POST, nameValuePairs);

            Log.d("Response: ", "> " + jsonStr);


            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            try {
                if ((pDialog != null) && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            } catch (final IllegalArgumentException e) {

            } catch (final Exception e) {

            } finally {
                pDialog = null;
            }

            if (jsonStr != null) {
                Log.d("Response: ", "> " + jsonStr);


                // A fresh list is built on every run, so the adapter set below never shares rows
                // with an earlier load.
                parraylist1 = new ArrayList<HashMap<String, String>>();
                try {
                    JSONObject firstdata = new JSONObject(jsonStr);

                    // Expects an object whose "packages" value holds the package array; the value
                    // is read as a string and parsed again, and a missing key throws and leaves
                    // the list empty.
                    prolistarray = new JSONArray(firstdata.getString("packages"));

                    if (prolistarray != null) {
                        for (int i = 0; i < prolistarray.length(); i++) {
                            HashMap<String, String> map1 = new HashMap<String, String>();
                            JSONObject curr1 = prolistarray.getJSONObject(i);

                            map1.put("pack_id", curr1.getString("pack_id"));
                            map1.put("package_name", curr1.getString("package_name"));
                            map1.put("price", curr1.getString("price"));
                            map1.put("packclickid", curr1.getString("pack_id"));
                            map1.put("color_code", curr1.getString("color_code"));
                            // The feature array is kept as a raw JSON string and parsed only when
                            // its row is bound.
                            map1.put("feature", curr1.getString("feature"));


                            parraylist1.add(map1);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }



                // The RecyclerView is set up even after a parse error, with whatever rows were
                // parsed; it is skipped only when there is no response at all.
                cat_mLayoutManager = new LinearLayoutManager(UpdatePackages.this, OrientationHelper.VERTICAL, false);
                recycler_view_cat.setLayoutManager(cat_mLayoutManager);
                // specify an adapter
                cat_mAdapter = new CatMyAdapter(UpdatePackages.this, parraylist1);
                recycler_view_cat.setAdapter(cat_mAdapter);
                // Tells RecyclerView that item changes will not change its own size, so it can
                // skip remeasuring itself when items change.
                recycler_view_cat.setHasFixedSize(true);


            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
        }
    }
}
