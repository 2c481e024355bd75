/*
 * Lets the user choose a service package for a property and registers that choice with a web
 * service. On creation, Packagelist posts to a package service, parses the reply into one map per
 * package and shows each package as a coloured, expandable card in a RecyclerView through
 * CatMyAdapter. Tapping a card's button, or one of the fixed elite, premium or standard buttons,
 * stores a package id in send_pack_id and runs VerifyProperity, which posts the property, member
 * and package ids and, on success, opens TankforAddpropeity. All three AsyncTasks share the
 * activity fields jsonStr and pDialog: doInBackground writes jsonStr and onPostExecute reads it
 * and dismisses pDialog, so only one task should run at a time. Choices also travel to other
 * screens through static Constants fields.
 */
package com.bradario.ifmservice;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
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

public class Packages extends AppCompatActivity {
/**
 * Fixed booking buttons. Each one writes a package type code to Constants and to send_pack_id
 * before posting; skipid starts hidden.
 */
Button elitebtn,preminumbtn,standardbtn,skipid;
    /**
     * The three *listlinearid panels are shown and hidden by the toggle listeners in onCreate, and
     * servicerequetid opens the ordinary-request flow instead of booking a package.
     */
    LinearLayout orlinearid,elitebutton,preminumbutton,standardbutton,Elitelistlinearid,preminumlistlinearid,standardlistlinearid,servicerequetid;
    /**
     * Info buttons start hidden but toggle the same panels and flags as their matching header
     * layouts.
     */
    FloatingActionButton eliteinfoid,preminuminfoid,standardinfoid;
    /**
     * prolistarray is reassigned by whichever parsing task ran last and holds that task's
     * top-level package or feature array.
     */
    JSONArray prolistarray,featurearray,featurearray2,featurearray3;
    /**
     * Shared by every AsyncTask here: onPreExecute creates and shows it, and onPostExecute
     * dismisses it and sets it back to null.
     */
    private ProgressDialog pDialog;
    /**
     * Raw response text. It is written on the background thread in doInBackground and read in
     * onPostExecute, which AsyncTask runs after doInBackground returns.
     */
    private String jsonStr;
    /**
     * Header labels for the three ListViews. Each adapter's getView overwrites them with the name
     * and price of the row it is currently drawing.
     */
    TextView epack,ppack,spack,epricepack,ppricepack,spricepack;

    ListView elitelistview,premiumlistview,standardlistview;
    /**
     * Adapter 1 backs the standard list, adapter 2 the premium list and adapter 3 the elite list
     * (see OfferListView.onPostExecute).
     */
    ProListAdapter padapter1;
    ProListAdapter2 padapter2;
    ProListAdapter3 padapter3;
    /**
     * parraylist1 is rebuilt by both Packagelist (package cards with keys such as package_name,
     * color_code and feature) and OfferListView (pack_id "1" feature rows). The two tasks use
     * different keys, so each adapter relies on the task that filled the list.
     */
    ArrayList<HashMap<String, String>> parraylist1,parraylist2,parraylist3;
    final Context context=this;
    /**
     * flag1..flag3 record whether the elite, premium and standard panels are open, and start false
     * to match the panels being hidden in onCreate. flagbg is a single light/dark switch shared by
     * all three ListView adapters.
     */
    boolean flag1=false,flag2=false,flag3=false,flagbg=false;


    JSONArray fearray1=new JSONArray(),fearray2=new JSONArray(),fearray3=new JSONArray();

    ArrayList<Integer> iconList = new ArrayList<Integer>();

    RecyclerView recycler_view_cat;
    RecyclerView.Adapter cat_mAdapter;
    /**
     * Package id sent as pac_id by VerifyProperity. The fixed buttons set it from
     * Constants.packagetype, and a card's button sets it from that row's pack_id.
     */
    RecyclerView.LayoutManager cat_mLayoutManager;String send_pack_id="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.packages);

        // Get and Send User Information
        SharedPreferences prefs = getSharedPreferences(Constants.PREF_NAME, MODE_PRIVATE);
        // If no user id was ever saved, -1 is returned, so the next line stores the string "-1".
        int userid = prefs.getInt("userid", -1); //no id: default value

        // Kept as a string because VerifyProperity posts it directly as mem_id.
        Constants.userid=String.valueOf(userid);
        recycler_view_cat= findViewById(R.id.recyle_id);
        orlinearid= findViewById(R.id.orlinearid);
        elitebtn= findViewById(R.id.elitebtn);
        preminumbtn= findViewById(R.id.preminumbtn);
        standardbtn= findViewById(R.id.standardbtn);
        servicerequetid= findViewById(R.id.servicerequetid);


        Elitelistlinearid= findViewById(R.id.Elitelistlinearid);
        preminumlistlinearid= findViewById(R.id.preminumlistlinearid);
        standardlistlinearid= findViewById(R.id.standardlistlinearid);

        elitebutton= findViewById(R.id.elitebutton);
        preminumbutton= findViewById(R.id.preminumbutton);
        standardbutton= findViewById(R.id.standardbutton);

        eliteinfoid= findViewById(R.id.eliteinfoid);
        preminuminfoid= findViewById(R.id.preminuminfoid);
        standardinfoid= findViewById(R.id.standardinfoid);

        epack= findViewById(R.id.packeid);
        ppack= findViewById(R.id.packpid);
        spack= findViewById(R.id.packsid);

        epricepack= findViewById(R.id.packeprice);
        ppricepack= findViewById(R.id.packpprice);
        spricepack= findViewById(R.id.packsprice);
        skipid= findViewById(R.id.skipid);
        // Start with every panel collapsed, which matches flag1..flag3 being false. If one were
        // shown here, its first tap would hide it instead of opening it.
        Elitelistlinearid.setVisibility(View.GONE);
        preminumlistlinearid.setVisibility(View.GONE);
        standardlistlinearid.setVisibility(View.GONE);

        eliteinfoid.setVisibility(View.GONE);
        preminuminfoid.setVisibility(View.GONE);
        standardinfoid.setVisibility(View.GONE);
        // The skip button stays hidden unless other code makes it visible.
        skipid.setVisibility(View.GONE);
        setTitle("BOOK YOUR PACKAGE");
        // The package cards are loaded only once, here. Without a network, only a toast is shown
        // and the RecyclerView stays empty until the activity is recreated.
        if(LibraryHelper.isNetworkAvailable(this)) {
            new Packagelist().execute();
        }else Toast.makeText(this, Constants.networkfailuremsg, Toast.LENGTH_LONG).show();
        // Goes straight to TankforAddpropeity without posting any package choice. This activity
        // stays on the back stack.
        skipid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Packages.this,TankforAddpropeity.class);
                startActivity(intent);
            }
        });

        // Toggles the elite panel. Because the info button below reads and writes the same flag1,
        // either control can close a panel the other one opened.
        elitebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(flag1){
                    Elitelistlinearid.setVisibility(View.GONE);
                    flag1=false;
                }else{
                    Elitelistlinearid.setVisibility(View.VISIBLE);
                    flag1=true;
                }

            }
        });
        // Same toggle as elitebutton, so both controls stay consistent through flag1.
        eliteinfoid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(flag1){
                    Elitelistlinearid.setVisibility(View.GONE);
                    flag1=false;
                }else{
                    Elitelistlinearid.setVisibility(View.VISIBLE);
                    flag1=true;
                }

            }
        });

        // Toggles the premium panel through flag2. The info button below shares this flag.
        preminumbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(flag2){
                    preminumlistlinearid.setVisibility(View.GONE);
                    flag2=false;
                }else{
                    preminumlistlinearid.setVisibility(View.VISIBLE);
                    flag2=true;
                }

            }
        });
        // Mirrors preminumbutton using flag2.
        preminuminfoid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(flag2){
                    preminumlistlinearid.setVisibility(View.GONE);
                    flag2=false;
                }else{
                    preminumlistlinearid.setVisibility(View.VISIBLE);
                    flag2=true;
                }

            }
        });

        // Toggles the standard panel through flag3. The info button below shares this flag.
        standardbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(flag3){
                    standardlistlinearid.setVisibility(View.GONE);
                    flag3=false;
                }else{
                    standardlistlinearid.setVisibility(View.VISIBLE);
                    flag3=true;
                }

            }
        });
        // Mirrors standardbutton using flag3.
        standardinfoid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(flag3){
                    standardlistlinearid.setVisibility(View.GONE);
                    flag3=false;
                }else{
                    standardlistlinearid.setVisibility(View.VISIBLE);
                    flag3=true;
                }

            }
        });

        // Elite maps to type code "3", premium to "2" and standard to "1". These are the same
        // pack_id values OfferListView uses to group feature rows. The code is copied into
        // send_pack_id because VerifyProperity reads only that field.
        elitebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Constants.packagetype="3";
                Constants.packagenames="Elite";
                send_pack_id=Constants.packagetype;
                if(LibraryHelper.isNetworkAvailable(Packages.this)) {
                    new VerifyProperity().execute();
                }else Toast.makeText(Packages.this, Constants.networkfailuremsg, Toast.LENGTH_LONG).show();

            }
        });
        // Premium booking uses type code "2". It follows the same flow as the elite button.
        preminumbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Constants.packagetype="2";
                Constants.packagenames="Premium";
                send_pack_id=Constants.packagetype;

                if(LibraryHelper.isNetworkAvailable(Packages.this)) {
                    new VerifyProperity().execute();
                }else Toast.makeText(Packages.this, Constants.networkfailuremsg, Toast.LENGTH_LONG).show();

            }
        });
        // Standard booking uses type code "1". The display name stored in Constants is lower-case
        // here, unlike the other two.
        standardbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Constants.packagetype="1";
                Constants.packagenames="standard";
                send_pack_id=Constants.packagetype;

                if(LibraryHelper.isNetworkAvailable(Packages.this)) {
                    new VerifyProperity().execute();
                }else Toast.makeText(Packages.this, Constants.networkfailuremsg, Toast.LENGTH_LONG).show();

            }
        });


        // Asks the user to confirm that charges apply before leaving the package flow. Choosing
        // "No" closes the dialog and does nothing else.
        servicerequetid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg = "Click continue to proceed with this request and charges applied";
                new AlertDialog.Builder(Packages.this)
                        .setTitle("Helpdesk")
                        .setMessage(msg)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton("Continue", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The extra tells ChooseCategoryStartMenu that the request came
                                // from this screen. Constants.fselectpackage is reset to an empty
                                // array so that no earlier package selection is carried into the
                                // ordinary request.
                                Intent i2 = new Intent(getApplicationContext(),ChooseCategoryStartMenu.class);
                                i2.putExtra("ordinaryrequestfrompackage","ordinarysrequest");
                                Constants.fselectpackage=new JSONArray();
                                startActivity(i2);

                            }})
                        .setNegativeButton("No", null)
                        .show();



            }
        });

        // When Constants.forpackage is "1", the ordinary-request option and its separator are
        // hidden, so the user can only pick a package. The same value is posted as is_yk by
        // Packagelist.
        if(Constants.forpackage.equals("1")){
            orlinearid.setVisibility(View.GONE);
            servicerequetid.setVisibility(View.GONE);
        }







    }



    // Verify Property Information
    private class VerifyProperity extends AsyncTask<Void, Void, Void> {

        /**
         * The dialog cannot be cancelled, so the user cannot start a second booking while this one
         * is in flight.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(Packages.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            ServiceHandler sh = new ServiceHandler();

            // The capacity of 3 matches the three parameters added below: property id, member id
            // and package id.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
            // Building post parameters, key and value pair
            nameValuePairs.add(new BasicNameValuePair("proid", Constants.propertyid));
            nameValuePairs.add(new BasicNameValuePair("mem_id", Constants.userid));
            nameValuePairs.add(new BasicNameValuePair("pac_id", send_pack_id));



            // This is a blocking network call, so it runs only on the AsyncTask worker thread. Its
            // result goes into the shared jsonStr for onPostExecute.
            jsonStr = sh.makeServiceCall("https://portal.example/WebService/Createpropertypackage", ServiceHandler.POST, nameValuePairs);

            Log.d("Response: ", "> " + jsonStr);



            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Dismiss the progress dialog
            try {
                // Dismissal is guarded and any exception is swallowed, for example when the
                // dialog's window is already gone. finally always clears the field so that the
                // next task starts fresh.
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                pDialog = null;
            } catch (final IllegalArgumentException e) {
            } catch (final Exception e) {
            } finally {
                pDialog = null;
            }

            // With no response, only a log entry is written. The dialog is already closed, so the
            // user stays on this screen with no message.
            if (jsonStr != null) {

                Log.d("Response: ", "> " + jsonStr);


                try {

                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // Expects an object with a "status" string. If "status" or, on failure,
                    // "message" is missing, getString throws a JSONException, which is only
                    // printed below.
                    if(jsonObj.getString("status").equals("success")){
                        // The flag is left in Constants so that later screens can see that the
                        // property was saved with a package.
                        Constants.saveproperty="yes";
                        Intent intent = new Intent(Packages.this,TankforAddpropeity.class);
                        startActivity(intent);
                        // finish removes this screen, so pressing back from TankforAddpropeity
                        // does not return to the package picker.
                        finish();
                    }else{
                        // On any status other than "success", the server's "message" text is shown
                        // and the user stays here to choose again.
                        AlertDialog alertDialog = new AlertDialog.Builder(Packages.this).create();
                        alertDialog.setTitle("Helpdesk");
                        alertDialog.setMessage(jsonObj.getString("message"));
                        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });

                        alertDialog.show();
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
     * ListView adapter for the elite list. It is built over parraylist3, which holds the pack_id
     * "3" rows. Each row shows one feature category, and every getView also rewrites the elite
     * header labels.
     */
    public class ProListAdapter3 extends BaseAdapter {

        Context context;
        LayoutInflater inflater;
        ArrayList<HashMap<String, String>> data;

        public ProListAdapter3(Activity context, ArrayList<HashMap<String, String>> parrayList3) {
            this.context = context;
            this.data = parrayList3;
            inflater = LayoutInflater.from(this.context);

        }

        @Override
        public int getCount() {
            // The count comes from the list passed in, while getView reads parraylist3 directly.
            // Both are the same list when built by OfferListView.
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

                // The holder is created only for newly inflated rows. Recycled rows reuse the
                // holder stored in their tag.
                rowView = inflater.inflate(R.layout.z_package_dec, null);
                // configure view holder
                ViewHolder viewHolder = new ViewHolder();

                viewHolder.category_name = rowView.findViewById(R.id.packagedeid);
                rowView.setTag(viewHolder);
            }

            // fill data
            ViewHolder holder = (ViewHolder) rowView.getTag();


            // Each value is read with get, so a key that is missing from the row's map yields
            // null.
            final String categoryname = parraylist3.get(position).get("categoryname");
            final String packagename = parraylist3.get(position).get("packagename");
            final String price = parraylist3.get(position).get("price");
            final String featurecount = parraylist3.get(position).get("featurecount");




            // Overwrites the shared elite header on every row drawn, so the header shows the name
            // and price of the last row rendered.
            epack.setText(packagename);
            // Example: a price of "120" gives "BD 120/Per Annum".
            String epri="BD "+price+"/Per Annum";
            epricepack.setText(epri);


            // An empty count shows only the category name. Otherwise it is appended, e.g.
            // "Cleaning" with "2" gives "Cleaning (2)". A null count would throw here.
            if (featurecount.equals("")){
                holder.category_name.setText(categoryname);
            }else {
                holder.category_name.setText(categoryname+" ("+featurecount+")");
            }

            // The colour flips on every getView call, and flagbg is shared with the other two
            // adapters. The light/dark pattern therefore follows the order in which rows are drawn
            // across all lists, not the row position.
            if(flagbg){

                holder.category_name.setBackgroundColor(getResources().getColor(R.color.packagelistdgray));
                flagbg=false;
            }else {
                flagbg=true;
                holder.category_name.setBackgroundColor(getResources().getColor(R.color.packagelistlgray));
            }







            return rowView;
        }

        private class ViewHolder {
            public RelativeLayout layout;
            public TextView category_name;

        }
    }

    /**
     * ListView adapter for the premium list. It is built over parraylist2, which holds the pack_id
     * "2" rows, and it writes the premium header labels.
     */
    public class ProListAdapter2 extends BaseAdapter {

        Context context;
        LayoutInflater inflater;
        ArrayList<HashMap<String, String>> data;

        public ProListAdapter2(Activity context, ArrayList<HashMap<String, String>> parrayList2) {
            this.context = context;
            this.data = parrayList2;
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
                // configure view holder
                ViewHolder viewHolder = new ViewHolder();

                viewHolder.category_name = rowView.findViewById(R.id.packagedeid);
                rowView.setTag(viewHolder);
            }

            // fill data
            ViewHolder holder = (ViewHolder) rowView.getTag();


            final String categoryname = parraylist2.get(position).get("categoryname");
            final String packagename = parraylist2.get(position).get("packagename");
            final String price = parraylist2.get(position).get("price");
            final String featurecount = parraylist2.get(position).get("featurecount");
            // The shared premium header is overwritten by every row drawn, so it shows the last
            // row's package name and price.
            ppack.setText(packagename);
            String ppri="BD "+price+"/Per Annum";
            ppricepack.setText(ppri);

            // An empty featurecount shows the bare category name; otherwise the count is added in
            // parentheses.
            if (featurecount.equals("")){
                holder.category_name.setText(categoryname);
            }else {
                holder.category_name.setText(categoryname+" ("+featurecount+")");
            }

            // This uses the same shared flagbg alternation as the other two adapters.
            if(flagbg){

                holder.category_name.setBackgroundColor(getResources().getColor(R.color.packagelistdgray));
                flagbg=false;
            }else {
                flagbg=true;
                holder.category_name.setBackgroundColor(getResources().getColor(R.color.packagelistlgray));
            }


            return rowView;
        }

        private class ViewHolder {
            public RelativeLayout layout;
            public TextView category_name;

        }
    }

    /**
     * ListView adapter for the standard list. It is built over parraylist1 when OfferListView
     * fills it with pack_id "1" rows, and it writes the standard header labels.
     */
    public class ProListAdapter extends BaseAdapter {

        Context context;
        LayoutInflater inflater;
        ArrayList<HashMap<String, String>> data;

        public ProListAdapter(Activity context, ArrayList<HashMap<String, String>> parrayList) {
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
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;

            if (rowView == null) {

                rowView = inflater.inflate(R.layout.z_package_dec, null);
                // configure view holder
                ViewHolder viewHolder = new ViewHolder();

                viewHolder.category_name = rowView.findViewById(R.id.packagedeid);
                rowView.setTag(viewHolder);
            }

            // fill data
            ViewHolder holder = (ViewHolder) rowView.getTag();


            // Reads from the activity field parraylist1, so it depends on that list still holding
            // feature rows rather than the package cards Packagelist puts there.
            final String categoryname = parraylist1.get(position).get("categoryname");
            final String packagename = parraylist1.get(position).get("packagename");
            final String price = parraylist1.get(position).get("price");
            final String featurecount = parraylist1.get(position).get("featurecount");
            // The shared standard header is overwritten by every row drawn, so it shows the last
            // row's package name and price.
            spack.setText(packagename);
            String spri="BD "+price+"/Per Annum";
            spricepack.setText(spri);
            if (featurecount.equals("")){
                holder.category_name.setText(categoryname);
                }else {
                holder.category_name.setText(categoryname+" ("+featurecount+")");
            }

            // This uses the same shared flagbg alternation as the other two adapters.
            if(flagbg){

                holder.category_name.setBackgroundColor(getResources().getColor(R.color.packagelistdgray));
                flagbg=false;
            }else {
                flagbg=true;
                holder.category_name.setBackgroundColor(getResources().getColor(R.color.packagelistlgray));
            }





            return rowView;
        }

        private class ViewHolder {
            public RelativeLayout layout;
            public TextView category_name;

        }
    }

    /**
     * Loads feature rows for all packages from one service call. It sorts them by pack_id into
     * three lists and binds them to the elite, premium and standard ListViews.
     */
    private class OfferListView extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(Packages.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            ServiceHandler sh = new ServiceHandler();

            // No parameters are added, so the request is a POST with an empty body list.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);



            jsonStr = sh.makeServiceCall("https://portal.example/WebService/PackageFeatures", ServiceHandler.POST, nameValuePairs);


            Log.d("Response: ", "> " + jsonStr);

            if (jsonStr != null) {

                Log.d("Response: ", "> " + jsonStr);

                //initializing our list view


                parraylist1 = new ArrayList<HashMap<String, String>>();
                // The lists are recreated before parsing so that rows from an earlier run are not
                // appended twice.
                parraylist2 = new ArrayList<HashMap<String, String>>();
                parraylist3 = new ArrayList<HashMap<String, String>>();



                try {


                    // The response must be a top-level JSON array; a JSON object here throws and
                    // leaves all three lists empty.
                    prolistarray = new JSONArray(jsonStr);


                    if (prolistarray != null) {

                        // Each element needs pack_id, categoryname, packagename, price and
                        // featurecount. A missing key throws out of the whole loop, keeping only
                        // the rows added before it.
                        for (int i = 0; i < prolistarray.length(); i++) {

                            HashMap<String, String> map1 = new HashMap<String, String>();
                            HashMap<String, String> map2 = new HashMap<String, String>();
                            HashMap<String, String> map3 = new HashMap<String, String>();
                            JSONObject curr1 = prolistarray.getJSONObject(i);
                            JSONObject curr2 = prolistarray.getJSONObject(i);
                            JSONObject curr3 = prolistarray.getJSONObject(i);

                            // pack_id "1", "2" and "3" go to parraylist1, 2 and 3. Any other id is
                            // skipped. The three curr objects are the same element read three
                            // times.
                            String pack_id = curr1.getString("pack_id");
                            if (pack_id.equals("1")) {

                                map1.put("categoryname", curr1.getString("categoryname"));
                                map1.put("packagename", curr3.getString("packagename"));
                                map1.put("price", curr3.getString("price"));
                                map1.put("packclickid", curr3.getString("pack_id"));
                                map1.put("featurecount", curr3.getString("featurecount"));

                                parraylist1.add(map1);






                            } else if (pack_id.equals("2")) {
                                // Premium feature row, stored with the same keys as the other two
                                // groups.
                                map2.put("categoryname", curr2.getString("categoryname"));
                                map2.put("packagename", curr3.getString("packagename"));
                                map2.put("price", curr3.getString("price"));
                                map2.put("packclickid", curr3.getString("pack_id"));
                                map2.put("featurecount", curr3.getString("featurecount"));

                                parraylist2.add(map2);



                            } else if (pack_id.equals("3")) {

                                // Elite feature row, stored with the same keys as the other two
                                // groups.
                                map3.put("categoryname", curr3.getString("categoryname"));
                                map3.put("packagename", curr3.getString("packagename"));
                                map3.put("price", curr3.getString("price"));
                                map3.put("packclickid", curr3.getString("pack_id"));
                                map3.put("featurecount", curr3.getString("featurecount"));

                                parraylist3.add(map3);

                            }




                        }  // End of Main For loop


                    }


                } catch (JSONException e) {
                    // Parsing stops at the first malformed element. Rows already grouped are still
                    // bound in onPostExecute.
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
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                pDialog = null;
            } catch (final IllegalArgumentException e) {
            } catch (final Exception e) {
            } finally {
                pDialog = null;
            }




            // Add Pro List

            elitelistview = findViewById(R.id.elistlstviewid);
            // The ListViews are looked up here, after the background work, because they are needed
            // only once the data is ready.
            premiumlistview = findViewById(R.id.premlistviewid);
            standardlistview = findViewById(R.id.stanlistview);


            if(parraylist1.size()>0){


            }

            if(parraylist2.size()>0){



            }

            if(parraylist3.size()>0){



            }

            padapter1 = new ProListAdapter(Packages.this,parraylist1);
            padapter2 = new ProListAdapter2(Packages.this,parraylist2);
            padapter3 = new ProListAdapter3(Packages.this,parraylist3);


            // The ids cross over on purpose: the elite view gets the pack_id "3" rows, and the
            // standard view gets the pack_id "1" rows. This matches the type codes set by elitebtn
            // and standardbtn.
            elitelistview.setAdapter(padapter3);
            premiumlistview.setAdapter(padapter2);
            standardlistview.setAdapter(padapter1);


            // One listener with an empty body is shared by all three lists, so tapping a row does
            // nothing.
            AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                }
            };
            elitelistview.setOnItemClickListener(listener);
            // Helper.getListViewSize runs after the adapter is set, so it sees the rows just
            // bound.
            Helper.getListViewSize(elitelistview);

            premiumlistview.setOnItemClickListener(listener);
            Helper.getListViewSize(premiumlistview);

            standardlistview.setOnItemClickListener(listener);
            Helper.getListViewSize(standardlistview);


        }
    }

    // Package list
    public class CatMyAdapter extends RecyclerView.Adapter<CatMyAdapter.ViewHolder> {
        // Provide a reference to the views for each data item
        // Complex data items may need more than one view per item, and
        // you provide access to all the views for a data item in a view holder
        private List<String> values;
        /**
         * Package maps built by Packagelist; each one needs pack_id, package_name, price,
         * color_code and feature.
         */
        ArrayList<HashMap<String, String>> data;

        /**
         * Holds the card's views. Only the fields looked up in onCreateViewHolder are set; the
         * others stay null.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public View layout;
            public TextView amount_of_item,describe_more,spin_category,item_id,packsid,packsprice;
            public Button standardbtn;
            public LinearLayout pack_click;
            public LinearLayout hide_id,dynamic_textview;


            public ViewHolder(View v) {
                super(v);
                layout = v;

            }
        }

        public CatMyAdapter(Context context, ArrayList<HashMap<String, String>> arraylist) {

            this.data = arraylist;

        }




        // Create new views (invoked by the layout manager)
        @Override
        public CatMyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                          int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.z_package_list_row, parent, false);
            // Views are found once per created holder, so onBindViewHolder can reuse them on
            // recycled cards without searching again.
            final ViewHolder vh = new ViewHolder(v);
            vh.packsid =  v.findViewById(R.id.packsid);
            vh.packsprice =  v.findViewById(R.id.packsprice);
            vh.standardbtn =  v.findViewById(R.id.standardbtn);
            vh.pack_click =  v.findViewById(R.id.pack_click);
            vh.hide_id =  v.findViewById(R.id.hide_id);
            vh.dynamic_textview =  v.findViewById(R.id.dynamic_textview);


            return vh;
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            // package_name fills the card title, and the price uses the same "BD ... /Per Annum"
            // format as the ListView headers.
            holder.packsid.setText(data.get(position).get("package_name"));
            String spri="BD "+data.get(position).get("price")+"/Per Annum";
            holder.packsprice.setText(spri);
            // color_code must be a string that Color.parseColor accepts, such as "#RRGGBB";
            // otherwise it throws IllegalArgumentException during binding.
            holder.pack_click.setBackgroundColor( Color.parseColor(data.get(position).get("color_code")));
            holder.pack_click.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the card flips its detail section between visible and gone. The
                    // state lives in the view itself, so a recycled card keeps the visibility it
                    // had before.
                    holder.hide_id.setVisibility(holder.hide_id.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }
            });


            // Recycled rows still hold the feature views of their previous item
            holder.dynamic_textview.removeAllViews();
            String fstr;JSONArray fullpackage_service;
            try {
                // feature holds a JSON array in text form, where each element needs cat_name and
                // call_count. If it is malformed, the card is left with whatever feature rows were
                // added before the error.
                fstr=data.get(position).get("feature");
                fullpackage_service=new JSONArray(fstr);
                int N = fullpackage_service.length();
                for (int i = 0; i < N; i++) {

                    JSONObject curr2 = fullpackage_service.getJSONObject(i);
                    TextView tv1 = new TextView(Packages.this);
                    // Example: cat_name "Plumbing" with call_count "4" gives "Plumbing(4)", with
                    // no space before the bracket.
                    tv1.setText(curr2.getString("cat_name")+"("+curr2.getString("call_count")+")");

                    // Ids run 5, 6, 7, … from the loop index, so they repeat across cards.
                    tv1.setId(i + 5);

                    tv1.setGravity(Gravity.CENTER);
                    tv1.setPadding(0,10, 0, 10);
                    tv1.setTextColor(Color.BLACK);

                    // The shade is chosen from the row index, giving packagelistdgray for even
                    // rows and packagelistlgray for odd ones. Unlike the ListView adapters, this
                    // does not depend on drawing order.
                    if (i % 2 == 0) {
                        tv1.setBackgroundColor(getResources().getColor(R.color.packagelistdgray));
                    } else {
                        tv1.setBackgroundColor(getResources().getColor(R.color.packagelistlgray));
                    }

                    holder.dynamic_textview.addView(tv1);

                }





            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The final position captured here ties the button to this row. Only send_pack_id
            // changes; Constants.packagetype and packagenames keep whatever the fixed buttons last
            // set.
            holder.standardbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    send_pack_id=data.get(position).get("pack_id");
                    if(LibraryHelper.isNetworkAvailable(Packages.this)) {
                        new VerifyProperity().execute();
                    }else Toast.makeText(Packages.this, Constants.networkfailuremsg, Toast.LENGTH_LONG).show();

                }
            });






        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            // One card is shown per package map parsed by Packagelist.
            return  data.size() ;
        }
    }

    /**
     * Fetches the package list and builds the RecyclerView cards. It is started only from
     * onCreate.
     */
    private class Packagelist extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(Packages.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            ServiceHandler sh = new ServiceHandler();

            // The single parameter forwards Constants.forpackage. This is the same value that
            // decides in onCreate whether the ordinary-request option is hidden.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
            // Building post parameters, key and value pair
            nameValuePairs.add(new BasicNameValuePair("is_yk", Constants.forpackage));



            // This is a blocking call on the worker thread, and its result goes into the shared
            // jsonStr.
            jsonStr = sh.makeServiceCall("https://portal.example/WebService/Packages", ServiceHandler.POST, nameValuePairs);


            Log.d("Response: ", "> " + jsonStr);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Dismiss the progress dialog
            try {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                pDialog = null;
            } catch (final IllegalArgumentException e) {
            } catch (final Exception e) {
            } finally {
                pDialog = null;
            }




            if (jsonStr != null) {

                Log.d("Response: ", "> " + jsonStr);

                //initializing our list view


                parraylist1 = new ArrayList<HashMap<String, String>>();



                try {
                    // Expects an object whose "packages" member is a JSON array. A missing key or
                    // a non-object response throws, and no cards are added.
                    JSONObject firstdata = new JSONObject(jsonStr);
                    // getString on an array value returns its JSON text, which is parsed again
                    // here into prolistarray.
                    prolistarray = new JSONArray(firstdata.getString("packages"));


                    if (prolistarray != null) {

                        // A missing key in any element ends the loop at that element. Earlier
                        // packages are kept.
                        for (int i = 0; i < prolistarray.length(); i++) {

                            HashMap<String, String> map1 = new HashMap<String, String>();

                            JSONObject curr1 = prolistarray.getJSONObject(i);


                                    // pack_id is stored twice, as pack_id and packclickid. The
                                    // card button reads pack_id.
                                    map1.put("pack_id", curr1.getString("pack_id"));
                                    map1.put("package_name", curr1.getString("package_name"));
                                    map1.put("price", curr1.getString("price"));
                                    map1.put("packclickid", curr1.getString("pack_id"));
                                    map1.put("color_code", curr1.getString("color_code"));
                                    map1.put("feature", curr1.getString("feature"));

                                    parraylist1.add(map1);

                           }  // End of Main For loop


                    }


                } catch (JSONException e) {
                    // Parse errors are only printed. The code below still runs, so any packages
                    // parsed before the error are shown.
                    e.printStackTrace();
                }

                // The adapter is set even when parsing stopped early. setHasFixedSize tells the
                // RecyclerView that adapter changes do not alter its own size.
                cat_mLayoutManager = new LinearLayoutManager(Packages.this, LinearLayoutManager.VERTICAL, false);
                recycler_view_cat.setLayoutManager(cat_mLayoutManager);
                cat_mAdapter = new CatMyAdapter(Packages.this, parraylist1);
                recycler_view_cat.setAdapter(cat_mAdapter);
                recycler_view_cat.setHasFixedSize(true);

            } else {
                // With no response, no layout manager or adapter is set, so the package area stays
                // empty.
                Log.e("ServiceHandler", "Couldn't get any data from the url");

            }

        }
    }


}
