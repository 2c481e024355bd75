/*
 * Shows the signed-in user's properties as a list and lets the user open one or add a new one.
 * onCreate copies the saved user id into the static Constants.userid, then, if a network is
 * available, starts a background task that posts that id to the properties web service. The task
 * turns the returned JSON array into one string map per property in parraylist, then on the UI
 * thread closes the progress dialog and binds the list through the inner adapter. Tapping a row
 * stores that property's id in Constants.propertyid before opening Packages, and the menu's add
 * item opens AddProperityActivity.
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
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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

public class PropertyListCategory extends AppCompatActivity {

    private ProgressDialog pDialog;

    ListView my_listview;

    /**
     * Rows filled by the background task and read by both the adapter and the click listener; each
     * map holds prop_id, prop_name, prop_address, created_date, prop_mobile and prop_type as
     * strings.
     */
    ArrayList<HashMap<String, String>> parraylist;
    String prop_name="",prop_address="",prop_mobile="";
    String pt_type="";
    String proidss="";
    JSONArray prolistarray = null;
    private String jsonStr;

    ProListAdapteractibvity padapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.propertylist);
        SharedPreferences settings = getSharedPreferences(Constants.PREF_NAME, MODE_PRIVATE);
        // -1 is the fallback when no id was saved, so the request then sends the string "-1" as
        // the id.
        int userid = settings.getInt("userid", -1);
        // doInBackground reads this static value later, so it has to be set before the task is
        // started.
        Constants.userid=String.valueOf(userid);
        // Created before the task runs so doInBackground can append to it; when offline no task
        // runs, so no adapter and no empty view are ever attached.
        parraylist=new ArrayList<HashMap<String, String>>();
        if (LibraryHelper.isNetworkAvailable(PropertyListCategory.this)) {

            PropertyListViewActivity propertyListViewActivity=new PropertyListViewActivity();
            propertyListViewActivity.execute();
        } else {
            Toast.makeText(PropertyListCategory.this, Constants.networkfailuremsg, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Keeps the request off the main thread: onPreExecute shows a blocking dialog, doInBackground
     * fills parraylist, and onPostExecute, back on the UI thread, binds the list.
     */
    private class PropertyListViewActivity extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(PropertyListCategory.this);
            pDialog.setMessage("Please wait...");
            // Not cancelable, so the user cannot dismiss the dialog and touch the screen before
            // loading ends.
            pDialog.setCancelable(false);
            pDialog.show();

        }
        @Override
        protected Void doInBackground(Void... arg0) {


            // Creating service handler class instance
            ServiceHandler sh = new ServiceHandler();
            // The capacity of 3 is only an initial size; a single id pair is sent.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
            nameValuePairs.add(new BasicNameValuePair("id", Constants.userid));
            // Making a request to url and getting response
            jsonStr = sh.makeServiceCall("https://helpdesk.example/WebService/Properties", ServiceHandler.POST, nameValuePairs);
            Log.d("Response: ", "> " + jsonStr);
            // A null response leaves parraylist empty, which ends with the empty view being shown.
            if (jsonStr != null) {
                Log.d("Response: ", "> " + jsonStr);
                try {
                    // The body must be a top-level JSON array; an object or malformed text throws
                    // JSONException, which is caught below.
                    prolistarray = new JSONArray(jsonStr);
                    if (prolistarray != null) {

                        // getString throws if any of the six keys is missing from an element,
                        // which stops the loop there; rows added before that element stay in the
                        // list.
                        for (int i = 0; i < prolistarray.length(); i++) {
                            // creating new HashMap
                            HashMap<String, String> map = new HashMap<String, String>();
                            JSONObject c = prolistarray.getJSONObject(i);
                            String pro_id=c.getString("prop_id");
                            String pro_name=c.getString("prop_name");
                            String pro_address=c.getString("prop_address");
                            String c_date=c.getString("created_date");
                            String pro_mobile=c.getString("prop_mobile");
                            String prop_type=c.getString("prop_type");
                            // adding each child node to HashMap key => value
                            map.put("prop_id", pro_id);
                            map.put("prop_name", pro_name);
                            map.put("prop_address", pro_address);
                            map.put("created_date", c_date);
                            map.put("prop_mobile", pro_mobile);
                            map.put("prop_type", prop_type);

                            // adding HashList to ArrayList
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
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                // Cleared so later code never touches a dismissed dialog; the finally block
                // repeats this so it also holds when dismiss throws.
                pDialog = null;
            } catch (final IllegalArgumentException e) {
                // Handle or log or ignore
            } catch (final Exception e) {
                // Handle or log or ignore
            } finally {
                pDialog = null;
            }
            my_listview=findViewById(R.id.listcatpro);
            View empty = findViewById(R.id.empty);
            // The adapter keeps a reference to the same list that doInBackground filled.
            padapter=new ProListAdapteractibvity(PropertyListCategory.this,parraylist);
            my_listview.setAdapter(padapter);

            AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
                    Intent intent = new Intent(PropertyListCategory.this, Packages.class);
                    // position indexes parraylist directly because the adapter shows that list in
                    // the same order with no header rows.
                    String prop_id_con=parraylist.get(position).get("prop_id");
                    // The chosen id reaches Packages through the static Constants field, not
                    // through an intent extra.
                    Constants.propertyid=prop_id_con;
                    startActivity(intent);
                }
            };
            my_listview.setOnItemClickListener(itemClickListener);
            TextView emptyTextview = findViewById(R.id.empty);
            emptyTextview.setText("No Data Found");
            // The ListView shows this view whenever the adapter count is zero, for example after a
            // failed request or a JSON error on the first element.
            my_listview.setEmptyView(empty);

        }

    }

    /**
     * getCount comes from the list it was given, while getView reads the activity's parraylist;
     * both are the same list here.
     */
    public class ProListAdapteractibvity extends BaseAdapter  {
        Context context;
        ArrayList<HashMap<String, String>> data;
        LayoutInflater inflater;
        public ProListAdapteractibvity(Activity context,
                                    ArrayList<HashMap<String, String>> parrayList) {
            this.context = context;
            this.data = parrayList;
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

            View rowView = convertView;
            if (rowView == null) {


                // A new row is inflated only when no recycled one is passed in; the ViewHolder
                // kept in the tag saves the findViewById calls when rows are reused.
                rowView = inflater.inflate(R.layout.z_property_row_ticket, null);
                // configure view holder
                final ViewHolder viewholder = new ViewHolder();
                viewholder.prop_name=rowView.findViewById(R.id.housenameid);

                viewholder.prop_address=rowView.findViewById(R.id.houseaddress);
                viewholder.created_date=rowView.findViewById(R.id.housecreatedate);
                viewholder.prop_mobile=rowView.findViewById(R.id.houseuserphone);

                rowView.setTag(viewholder);
            }

            // fill data
            ViewHolder viewholder = (ViewHolder) rowView.getTag();
            String name=parraylist.get(position).get("prop_name");
            String address=parraylist.get(position).get("prop_address");

            String createdDate=parraylist.get(position).get("created_date");
            String mobile=parraylist.get(position).get("prop_mobile");
            // created_date is taken as a date, a space and a time; only the part before the first
            // space is kept and reformatted.
            String[] parts = createdDate.split(" ");
            // Turns year-month-day into day-month-year, so the same numbers are just shown in
            // reverse order with dashes.
            DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
            DateFormat outputFormat = new SimpleDateFormat("dd-MM-yyyy");
            String inputDateStr = parts[0];
            Date parsedDate = null;
            try {
                parsedDate = inputFormat.parse(inputDateStr);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Keep the raw value when it isn't a yyyy-MM-dd date
            String dateString = parsedDate != null ? outputFormat.format(parsedDate) : inputDateStr;

            viewholder.prop_name.setText(name);
            viewholder.prop_address.setText(address);
            viewholder.created_date.setText(dateString);
            viewholder.prop_mobile.setText(mobile);
            return rowView;
        }


        private class ViewHolder {
            public RelativeLayout layout;
            public ImageView scat_image;
            public  AutofitTextView prop_name,prop_address,created_date,prop_mobile;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the add menu and forces item_add visible; returning true makes the menu show.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.addpromenu, menu);
        MenuItem menuItem = menu.findItem(R.id.item_add);
        menuItem.setVisible(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId())
        {
            case R.id.item_add:
                Intent intent = new Intent(PropertyListCategory.this,AddProperityActivity.class);
                startActivity(intent);
                break;
            default:
                // Items other than add go to the superclass, which decides whether they were
                // handled.
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
