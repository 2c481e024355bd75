/*
 * Shows the cart of properties picked for payment, lets the user drop entries, sends the rest to a
 * web payment page and then asks the server whether the payment went through. On start the screen
 * shows the total held in Constants.selectamt, and PropertyListView fetches the user's properties
 * into parraylist for ProListAdapter, keeping only those whose ids are in Constants.selectpakids.
 * The submit button rebuilds Constants.selectpakids from the remaining rows, sets flag and opens
 * the browser. The next onResume sees flag and runs Paytoday against the same ids. parraylist,
 * pDialog, jsonStr and the Constants fields are state shared by the two tasks, the adapter and the
 * click handlers.
 */
package com.bradario.ifmservice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradario.ifmservice.libraries.Constants;
import com.bradario.ifmservice.libraries.LibraryHelper;
import com.bradario.ifmservice.libraries.ServiceHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentSummery extends AppCompatActivity {
    ListView my_listview;
    private ProgressDialog pDialog;
    View rootView;
    JSONArray prolistarray,featurearray;
    ProListAdapter padapter;
    /**
     * parraylist holds one map per cart row, keyed by the names written in PropertyListView; the
     * adapter and both click handlers read it by position, so its order is the row order on
     * screen.
     */
    ArrayList<HashMap<String, String>> parraylist,pasckagearray;
    Button list_item_submit;
    private String jsonStr;
    String prop_name;
    String pt_type;
    TextView totalamid;
    String pname;
    Integer chkcount=0;
    String deletepid="";
    Double amo=0.0;
    String ids="";

    /**
     * Set just before the browser is opened and cleared on the next onResume, so the payment check
     * runs once per trip to the payment page, not on every resume.
     */
    Boolean flag = false;
    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_summery);
        // A missing userid falls back to -1, which is then sent to the server as the string "-1".
        SharedPreferences settings2 = getSharedPreferences(Constants.PREF_NAME, MODE_PRIVATE);
        int userid = settings2.getInt("userid", -1);
        Constants.userid = String.valueOf(userid);
        list_item_submit=findViewById(R.id.list_item_submit);
        totalamid=findViewById(R.id.totalamid);
        parraylist = new ArrayList<HashMap<String, String>>();
        pasckagearray = new ArrayList<HashMap<String, String>>();
        Double tamount1 = Constants.selectamt;
        // Shown with three decimals, e.g. 12.5 becomes "BD 12.500"; this format uses the device's
        // default locale, while the row amounts use Locale.US.
        String tamount = String.format("%.3f", tamount1);
        totalamid.setText("BD "+tamount);
        setTitle("CART");
        // The cart is loaded only when a network is available; otherwise a toast is shown and the
        // list stays empty.
        if (LibraryHelper.isNetworkAvailable(PaymentSummery.this)) {
            new PropertyListView().execute();
        }else{
            Toast.makeText(PaymentSummery.this,Constants.networkfailuremsg,Toast.LENGTH_LONG).show();
        }

        list_item_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens when the cart is empty.
                if(parraylist.size()>0) {
                    String ids = "";
                    // Builds a comma-joined id list with a trailing comma, e.g. rows 12 and 15
                    // give "12,15,". The getJSONObject call on prolistarray at the same index only
                    // decides whether the id is kept: if it throws, that id is left out.
                    for (int i = 0; i < parraylist.size(); i++) {
                        try {
                            prolistarray.getJSONObject(i);
                            ids = ids + parraylist.get(i).get("prop_id")+",";
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Stored globally so that Paytoday, which runs after the user returns from the
                    // browser, checks the same ids.
                    Constants.selectpakids = ids;
                    flag=true;
                    // The ids go straight into the query string of the payment page, which opens
                    // in an external browser via ACTION_VIEW rather than inside this app.
                    String url = "https://helpdesk.service.example/EBenefitPayment/index?payfor=property&property_or_ticket_id="+Constants.selectpakids;
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);

                }
            }
        });
    }


    // Returning from the payment page: check whether the payment went through
    @SuppressLint("WrongConstant")
    @Override
    public void onResume() {
        super.onResume();
        if (flag) {
            // Cleared before the task starts, so a later resume without a new submit does not
            // check again.
            flag=false;
            if (LibraryHelper.isNetworkAvailable(PaymentSummery.this)) {
                new Paytoday().execute();
            }else{
                Toast.makeText(PaymentSummery.this,Constants.networkfailuremsg,Toast.LENGTH_LONG).show();
            }

        }

    }

    /**
     * Asks the server whether the payment for Constants.selectpakids succeeded and, on success,
     * empties the cart and offers to go back to the side menu.
     */
    private class Paytoday extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // pDialog is shared with PropertyListView; each task creates its own dialog here and
            // clears the field in onPostExecute.
            pDialog = new ProgressDialog(PaymentSummery.this);
            // Showing progress dialog
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            String userid = Constants.userid;
            ServiceHandler sh = new ServiceHandler();
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
            nameValuePairs.add(new BasicNameValuePair("flag", "property"));
            nameValuePairs.add(new BasicNameValuePair("property_or_ticket_id", Constants.selectpakids));
            // Sends flag=property plus the id list; the raw reply lands in jsonStr, which
            // PropertyListView also writes, and is parsed on the UI thread in onPostExecute.
            jsonStr = sh.makeServiceCall("https://helpdesk.service.example/WebService/CheckPaymentIsSuccess", ServiceHandler.POST, nameValuePairs);
            Log.d("Response: ", "> " + jsonStr);
            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                // Dismissal errors, e.g. when the activity window is already gone, are swallowed,
                // and the field is reset either way.
                if ((pDialog != null) && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            } catch ( final IllegalArgumentException e ) {
            } catch ( final Exception e ) {
            } finally {
                pDialog = null;
            }

            if (jsonStr != null) {
                Log.d("Response: ", "> " + jsonStr);
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    // Only a status of exactly "success" counts; any other status shows the
                    // server's message, and a reply without status or message ends in the
                    // JSONException branch with nothing shown.
                    if (jsonObj.getString("status").equals("success")) {
                        // Swaps in a new empty list and adapter. my_listview is assigned only in
                        // PropertyListView.onPostExecute, so this relies on the cart having been
                        // loaded earlier in this activity.
                        parraylist = new ArrayList<HashMap<String, String>>();
                        padapter = new ProListAdapter(PaymentSummery.this, parraylist);
                        my_listview.setAdapter(padapter);
                        totalamid.setText("BD 0.000");
                        new AlertDialog.Builder(PaymentSummery.this)
                                .setTitle("Helpdesk")
                                .setMessage(jsonObj.getString("message"))
                                .setCancelable(false)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // Refreshes Constants.is_ykmember from preferences
                                        // (default "0") before opening Sidemenu with an empty
                                        // addproperityfrommenu extra.
                                        SharedPreferences settings2 = getSharedPreferences(Constants.PREF_NAME, MODE_PRIVATE);
                                        String is_ykmember_str = settings2.getString("is_ykmember", "0");
                                        Constants.is_ykmember = is_ykmember_str;
                                        Intent i = new Intent(PaymentSummery.this, Sidemenu.class);
                                        i.putExtra("addproperityfrommenu", "");
                                        startActivity(i);
                                    }})
                                .setNegativeButton(android.R.string.no, null).show();
                    } else {
                        LibraryHelper.alertmessage("", jsonObj.getString("message"), PaymentSummery.this);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // A null reply is only logged; the user sees no message.
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
        }
    }

    /**
     * Loads all of the user's properties and turns those in the cart into row maps. Parsing runs
     * on the background thread, and only the adapter setup runs on the UI thread.
     */
    private class PropertyListView extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(PaymentSummery.this);
            // Showing progress dialog
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            ServiceHandler sh = new ServiceHandler();
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
            nameValuePairs.add(new BasicNameValuePair("id", Constants.userid));
            jsonStr = sh.makeServiceCall("https://helpdesk.service.example/WebService/Properties", ServiceHandler.POST, nameValuePairs);
            Log.d("Response: ", "> " + jsonStr);
            // Replaced before parsing, so a null or unparseable reply leaves an empty cart rather
            // than old rows.
            parraylist = new ArrayList<HashMap<String, String>>();
            if (jsonStr != null) {
                Log.d("Response: ", "> " + jsonStr);
                try {
                    prolistarray = new JSONArray(jsonStr);

                    if (prolistarray != null) {
                        for (int i = 0; i < prolistarray.length(); i++) {
                            HashMap<String, String> map = new HashMap<String, String>();
                            JSONObject curr = prolistarray.getJSONObject(i);


                            // Keep only the properties selected for payment
                            String selepakid=Constants.selectpakids;
                            // Splitting "12,15," on commas gives ["12","15"] because Java drops
                            // trailing empty strings. Each property is compared with every id, so
                            // an id listed twice adds the same map twice.
                            String[] ar= selepakid.split("[,]");
                            for (int k = 0; k<ar.length; k++) {
                                if(curr.getString("prop_id").equals(ar[k])) {
                                    // An empty packages string gives empty package fields;
                                    // otherwise packages holds a JSON object in string form with
                                    // package_name, package_id and a feature array, also in string
                                    // form.
                                    if (curr.getString("packages").equals("")) {
                                        map.put("pack_name", "");
                                        map.put("featurename", "");
                                        map.put("package_id", "");
                                    } else {
                                        JSONObject packageObj = new JSONObject(curr.getString("packages"));
                                        map.put("pack_name", packageObj.getString("package_name"));
                                        map.put("package_id", packageObj.getString("package_id"));
                                        JSONArray features = new JSONArray(packageObj.getString("feature"));
                                        // Each feature overwrites featurename, so only the last
                                        // feature's name is kept; with no features the key is
                                        // never set.
                                        for (int j = 0; j < features.length(); j++) {
                                            JSONObject feature = features.getJSONObject(j);
                                            map.put("featurename", feature.getString("feature_name"));
                                        }

                                    }
                                    map.put("prop_id", curr.getString("prop_id"));
                                    map.put("prop_name", curr.getString("prop_name"));
                                    map.put("prop_address", curr.getString("prop_address"));
                                    map.put("created_date", curr.getString("created_date"));
                                    map.put("prop_mobile", curr.getString("prop_mobile"));
                                    map.put("status", curr.getString("status"));
                                    map.put("paymentsts", curr.getString("payment_status"));
                                    map.put("renewal", curr.getString("renewal"));
                                    map.put("expiry_date", curr.getString("expiry_date"));
                                    map.put("packagesdatas", curr.getString("packages"));
                                    map.put("planid", curr.getString("plan_id"));
                                    map.put("plan_name", curr.getString("plan_name"));
                                    Double amount = Double.parseDouble(curr.getString("amount"));
                                    // Locale.US keeps the dot as decimal separator so that
                                    // Double.parseDouble in the delete handler can read the value
                                    // back, e.g. "7.5" is stored as "7.500".
                                    String resamount = String.format(Locale.US, "%.3f", amount);
                                    map.put("amount", resamount);
                                    map.put("prop_location", curr.getString("prop_location"));
                                    // Every row starts with checked set to "0".
                                    map.put("checked", "0");
                                    parraylist.add(map);
                                }

                            }

                        }
                    }
                } catch (JSONException e) {
                    // A JSON error stops parsing midway; rows added before it stay in parraylist
                    // and are still shown.
                    e.printStackTrace();
                    Log.e("error",e.getMessage());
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
            } catch ( final IllegalArgumentException e ) {
            } catch ( final Exception e ) {
            } finally {
                pDialog = null;
            }
            // The list view is looked up and bound only here, after loading, so my_listview stays
            // null until the first load completes.
            my_listview = findViewById(R.id.listcat);
            padapter = new ProListAdapter(PaymentSummery.this, parraylist);
            my_listview.setAdapter(padapter);


        }

    }

    /**
     * Binds cart rows to z_packagesummery_row views and handles removing a row. getView reads the
     * activity's parraylist rather than its own data field, so both must refer to the same list
     * for getCount and the rows to agree. getItem and getItemId return fixed values.
     */
    public class ProListAdapter extends BaseAdapter {
        Context context;
        LayoutInflater inflater;
        ArrayList<HashMap<String, String>> data;

        public ProListAdapter(Activity context, ArrayList<HashMap<String, String>> parrayList) {
            this.context = context;
            data = parrayList;
            inflater = LayoutInflater.from(this.context);

        }

        public int getCount() {

            return data.size();

        }

        public Object getItem(int position) {

            return null;

        }

        public long getItemId(int position) {

            return 0;

        }

        @SuppressLint("WrongConstant")
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a new view and ViewHolder are made only when convertView is null,
            // and the holder is kept in the view's tag for reuse.
            View rowView = convertView;
            if (rowView == null) {
                rowView = inflater.inflate(R.layout.z_packagesummery_row, null);
                final ViewHolder viewholder = new ViewHolder();
                viewholder.pronameid = rowView.findViewById(R.id.pronameid);
                viewholder.packnameid = rowView.findViewById(R.id.paknameid);
                viewholder.locid = rowView.findViewById(R.id.lokid);
                viewholder.amtid = rowView.findViewById(R.id.amtid);
                viewholder.deleteids = rowView.findViewById(R.id.deleteid);
                rowView.setTag(viewholder);

            }
            final ViewHolder holder = (ViewHolder) rowView.getTag();




            String name = parraylist.get(position).get("prop_name");
            String planName = parraylist.get(position).get("plan_name");
            String location = parraylist.get(position).get("prop_location");
            String amount = parraylist.get(position).get("amount");
            String s = parraylist.get(position).get("paymentsts");
            holder.pronameid.setText(name);
            holder.packnameid.setText(planName);
            holder.locid.setText(location);
            holder.amtid.setText("BD " + amount);


            // A fresh listener is set on every bind, so the captured position always matches the
            // row now shown.
            holder.deleteids.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    String msg="Are you sure want to remove this Package?";
                    new AlertDialog.Builder(PaymentSummery.this)
                            .setTitle("Helpdesk")
                            .setMessage(msg)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // The row is read by the position captured when the view was
                                    // bound; removing it shifts later rows down, and
                                    // notifyDataSetChanged rebinds them with their new positions.
                                    deletepid = parraylist.get(position).get("prop_id");
                                    if (LibraryHelper.isNetworkAvailable(PaymentSummery.this)) {
                                        // Removal is local: it subtracts the row amount from
                                        // Constants.selectamt and redraws the total, e.g. 30.000
                                        // minus 10.000 shows "BD 20.000"; no request is sent.
                                        Double amount= Double.parseDouble(parraylist.get(position).get("amount"));
                                        amo=amount;
                                        Double tamount1 = Constants.selectamt;
                                        Constants.selectamt=tamount1-amo;
                                        Double  mdamount = tamount1-amo;
                                        String tamount = String.format("%.3f", mdamount);
                                        totalamid.setText("BD "+tamount);
                                        parraylist.remove(position);
                                        padapter.notifyDataSetChanged();
                                        if (LibraryHelper.isNetworkAvailable(PaymentSummery.this)) {
                                            Toast.makeText(PaymentSummery.this,"Removed Successfully",Toast.LENGTH_LONG).show();
                                            // Removing the last row closes the screen.
                                            if(parraylist.isEmpty()){
                                                finish();
                                            }

                                        } else {

                                            Toast.makeText(PaymentSummery.this,Constants.networkfailuremsg,Toast.LENGTH_LONG).show();
                                        }


                                    } else {
                                        Toast.makeText(PaymentSummery.this, Constants.networkfailuremsg, Toast.LENGTH_LONG).show();
                                    }


                                }})
                            .setNegativeButton("No", null).show();

                }


            });


            return rowView;
        }



        /**
         * Caches a row's views; getView fills only pronameid, packnameid, locid, amtid and
         * deleteids.
         */
        private class ViewHolder {
            public TextView pronameid;
            public TextView packnameid;
            public TextView locid;
            public TextView amtid;
            public ImageView cgold;
            public ImageView celite;
            public ImageView psucc;
            public ImageView csilver;
            public ImageView scat_image;
            public ImageView deleteids;
            CheckBox checkbox1;

        }

    }
}
