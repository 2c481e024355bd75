/*
 * Shows the signed-in user's paid transactions and lets them go on to card payment for the listed
 * properties. onCreate reads the stored user id into Constants.userid and, if a network is
 * available, starts PropertyListView. That task posts the id, keeps only response entries whose
 * pay_flag is "2", and fills parraylist with one map of display strings per entry. When it
 * finishes, onPostExecute binds parraylist to ProListAdapter, which renders each row. The submit
 * button joins every row's prop_id into Constants.selectpakids and opens Cardpayment.
 */
package com.bradario.ifmservice;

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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransationHistory extends AppCompatActivity{

    /**
     * One map per kept transaction with keys prop_id, prop_name, pack_name, plan_start_date,
     * plan_end_date and amount; filled by the background task, then shared by the adapter and the
     * submit handler.
     */
    ArrayList<HashMap<String, String>> parraylist;
    ArrayList<HashMap<String, String>> pasckagearray;
    /**
     * The whole parsed response array, including entries that the pay_flag filter dropped.
     */
    JSONArray prolistarray;
    View rootView;
    String pt_type;
    ListView  my_listview;
    ProListAdapter padapter;
    private String jsonStr;
    JSONArray featurearray;
    Integer chkcount=0;
    private ProgressDialog pDialog;
    String deletepid="";
    Double amo=0.0;
    Button list_item_submit;
    TextView totalamid;
    LinearLayout tmounlineartids;
    String prop_name,pname,ids="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transatinhistory);
        // Falls back to -1 when no id is stored, so the request then sends "-1".
        int userid=getSharedPreferences(Constants.PREF_NAME, MODE_PRIVATE).getInt("userid", -1);
        Constants.userid=String.valueOf(userid);
        parraylist = new ArrayList<HashMap<String, String>>();
        pasckagearray = new ArrayList<HashMap<String, String>>();
        list_item_submit=findViewById(R.id.list_item_submit);
        totalamid=findViewById(R.id.totalamid);
        tmounlineartids=findViewById(R.id.tmounlineartids);
        // The total-amount row is hidden on this screen and nothing here shows it again.
        tmounlineartids.setVisibility(View.GONE);
        setTitle("TRANSATION HISTORY");
        // Without a network no task runs, so the list view never receives an adapter.
        if (LibraryHelper.isNetworkAvailable(TransationHistory.this)) {
            new PropertyListView().execute();
        }
        else{
            Toast.makeText(TransationHistory.this, Constants.networkfailuremsg, Toast.LENGTH_LONG).show();
        }
        list_item_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds a comma-terminated list, e.g. rows with prop_id 7 and 9 give "7,9,"; this
                // local hides the field of the same name.
                String ids="";
                for(int i=0;i<parraylist.size();i++){
                    JSONObject o = null;
                    try {
                        // If reading the JSON entry at this index throws, the append below is
                        // skipped and that row's id is left out.
                        o = prolistarray.getJSONObject(i);
                        ids=ids+parraylist.get(i).get("prop_id")+",";
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // The ids reach Cardpayment only through this static field, so it must be set
                // before startActivity.
                Constants.selectpakids=ids;
                Intent i=new Intent(TransationHistory.this,Cardpayment.class);
                startActivity(i);

            }
        });
    }

    /**
     * Loads the transaction list off the UI thread, with a blocking progress dialog shown while it
     * runs.
     */
    private class PropertyListView extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Not cancelable, so the screen stays blocked until onPostExecute dismisses it.
            pDialog = new ProgressDialog(TransationHistory.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            // Creating service handler class instance
            ServiceHandler sh = new ServiceHandler();

            // Making a request to url and getting response
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
            nameValuePairs.add(new BasicNameValuePair("user_id", Constants.userid));

            jsonStr = sh.makeServiceCall("https://helpdesk.service.example/WebService/TransactionHistory", ServiceHandler.POST, nameValuePairs);

            Log.d("Response: ", "> " + jsonStr);

            // A null response leaves parraylist empty, so the adapter shows no rows.
            if (jsonStr != null) {
                Log.d("Response: ", "> " + jsonStr);
                try {

                    // The body must be a top-level JSON array; a parse error or missing key jumps
                    // to the catch and keeps any rows already added.
                    prolistarray = new JSONArray(jsonStr);
                    if (prolistarray != null) {
                        for (int i = 0; i < prolistarray.length(); i++) {
                            HashMap<String, String> map = new HashMap<String, String>();
                            JSONObject curr = prolistarray.getJSONObject(i);
                            // Only entries whose pay_flag is exactly the string "2" become rows;
                            // all others are skipped.
                            if(curr.getString("pay_flag").equals("2")) {
                                map.put("prop_id", curr.getString("prop_id"));
                                map.put("prop_name", curr.getString("property_name"));
                                map.put("pack_name", curr.getString("package_name"));
                                map.put("plan_start_date", curr.getString("plan_start_date"));
                                map.put("plan_end_date", curr.getString("plan_end_date"));

                                // Rounds to three decimals, e.g. "12.5" becomes "12.500"; a
                                // non-numeric amount throws NumberFormatException and ends the
                                // loop.
                                Double amount = Double.parseDouble(curr.getString("pay_amount"));
                                String resamount = String.format("%.3f", amount);
                                map.put("amount", resamount);
                                parraylist.add(map);
                            }

                        }
                    }

                } catch (final JSONException | NumberFormatException e) {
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
            try {
                // Exceptions from dismissing are swallowed and pDialog is cleared in every case.
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                pDialog = null;
            } catch (final IllegalArgumentException e) {
            } catch (final Exception e) {
            } finally {
                pDialog = null;
            }

            my_listview = findViewById(R.id.listcat);
            // The adapter keeps a reference to parraylist itself, not a copy.
            padapter = new ProListAdapter(TransationHistory.this, parraylist);
            my_listview.setAdapter(padapter);
        }
    }

    /**
     * Renders each transaction map as a row showing property, package, start date and amount.
     */
    public class ProListAdapter extends BaseAdapter {

        Context context;
        // Declare Variables
        LayoutInflater inflater;
        ArrayList<HashMap<String, String>> data;
        public ProListAdapter(Activity context,ArrayList<HashMap<String, String>> parrayList) {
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
            // Rows are built directly from the list by position, so no item object or stable id is
            // supplied.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Declare Variables
            View rowView;

            final ViewHolder viewholder;
            rowView = convertView;

            // Inflates and caches the row's views only when there is no recycled row; a recycled
            // row reuses its tagged holder.
            if (rowView == null) {
                rowView = inflater.inflate(R.layout.z_transationrow, null);
                viewholder = new ViewHolder();
                viewholder.pronameid = rowView.findViewById(R.id.pronameid);
                viewholder.packnameid = rowView.findViewById(R.id.paknameid);
                viewholder.locid= rowView.findViewById(R.id.lokid);
                viewholder.amtid= rowView.findViewById(R.id.amtid);
                viewholder.deleteids=rowView.findViewById(R.id.deleteid);

                rowView.setTag(viewholder);
            } else {
                // recycled row, reuse its ViewHolder
                viewholder = (ViewHolder) rowView.getTag();
            }
            final ViewHolder holder =viewholder;

            // Reads the outer parraylist, which is the same list that was passed in as data.
            String name=parraylist.get(position).get("prop_name");
            String packName=parraylist.get(position).get("pack_name");
            String startDate=parraylist.get(position).get("plan_start_date");
            String amount=parraylist.get(position).get("amount");


            // Keeps only the text before the first space, so a value of the form yyyy-MM-dd
            // followed by a time is rewritten as dd-MM-yyyy.
            String[] parts = startDate.split(" ");
            DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
            DateFormat outputFormat = new SimpleDateFormat("dd-MM-yyyy");
            String inputDateStr=parts[0];
            Date date = null;
            try {
                date = inputFormat.parse(inputDateStr);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // If parsing fails, the full original start date string is shown unchanged.
            String outputDateStr = date == null ? startDate : outputFormat.format(date);

            holder.pronameid.setText(name);
            holder.packnameid.setText(packName);
            holder.locid.setText(outputDateStr);
            // The amount is shown with a "BD " prefix.
            holder.amtid.setText("BD "+amount);

            return rowView;
        }


        // Declare Views
        private class ViewHolder {
            public TextView pronameid;
            public TextView packnameid;
            public TextView locid;
            public TextView amtid;
            public ImageView scat_image,psucc,celite,cgold,csilver;
            public ImageView deleteids;
            CheckBox checkbox1;
        }

    }
}
