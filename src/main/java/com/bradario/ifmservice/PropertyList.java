/*
 * Shows the signed-in user's properties, loaded from a web service, as a list whose rows and tap
 * actions depend on each property's payment status code. onCreateView reads the user id from
 * shared preferences and starts PropertyListView. That task posts the id, parses the JSON array
 * into string maps and, back on the UI thread, installs parraylist, a ProListAdapter and the row
 * click listener. Rows with status "1" can be checked; the submit button totals the checked
 * amounts and hands ids and total to PaymentSummery through static Constants fields. The delete
 * control removes a row locally and CallServerDatadelete posts its id. onPause and onResume
 * together trigger a reload after another screen sets Constants.saveproperty.
 */
package com.bradario.ifmservice;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.grantland.widget.AutofitTextView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PropertyList extends Fragment {

    // Declare Variables
    ListView my_listview;
    String pt_type;
    String prop_name;
    /**
     * prop_id of the row confirmed for deletion; set on the UI thread before CallServerDatadelete
     * starts and read in its background step.
     */
    public String deletepid="";
    /**
     * False from onCreateView until the first onPause, so onResume never reloads on the initial
     * resume, which would duplicate the load onCreateView already started.
     */
    Boolean flag;
    TextView  instruction;
    LinearLayout paynowlinearid;
    Button submitbtn;
    View rootView;
    /**
     * Incremented once for every checked row the submit handler finds, across all presses.
     */
    Integer chkcount =0;
    /**
     * Shared by both tasks: each onPreExecute replaces it with a new dialog, and each
     * onPostExecute dismisses it and sets it back to null.
     */
    private ProgressDialog pDialog;
    /**
     * Raw response of the most recent service call, written from the background thread of
     * whichever task ran last.
     */
    private String jsonStr;

    /**
     * Rows currently shown, one map of strings per property, replaced as a whole after each load;
     * the adapter, the submit handler and the click listener all index it by list position, and
     * its "checked" entry is "0" or "1".
     */
    ArrayList<HashMap<String, String>> parraylist;
    ArrayList<HashMap<String, String>> pasckagearray;

    /**
     * Array parsed from the last list response.
     */
    JSONArray prolistarray;
    /**
     * Adapter bound in PropertyListView.onPostExecute; the delete confirmation calls
     * notifyDataSetChanged on it after removing a row.
     */
    ProListAdapter padapter;
    JSONArray featurearray;
    String pname;
    String t2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needed so the framework calls onCreateOptionsMenu and places the add item in the action
        // bar.
        setHasOptionsMenu(true);
        rootView = inflater.inflate(R.layout.propertylist, container,
                false);

        Constants.update_planid="";
        flag = false;
        // The stored user id defaults to -1 when absent and is copied into Constants.userid as
        // text; this must happen before the load starts, because PropertyListView posts
        // Constants.userid as its "id" parameter.
        SharedPreferences sharedpreferences = getActivity().getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE);
        int userid = sharedpreferences.getInt("userid", -1);
        Constants.userid = String.valueOf(userid);
        // The submit button and the pay-now bar start hidden; the load shows them only when at
        // least one row has payment status "1".
        submitbtn = rootView.findViewById(R.id.list_item_submit);
        submitbtn.setVisibility(View.GONE);
        paynowlinearid = rootView.findViewById(R.id.paynowlinearid);
        paynowlinearid.setVisibility(View.GONE);
        instruction = rootView.findViewById(R.id.instruction);
        // Without a network the list is never loaded, so parraylist and the list view stay unset
        // until a later reload.
        if(LibraryHelper.isNetworkAvailable(getActivity())) {
            new PropertyListView().execute();
        }else{
            Toast.makeText(getActivity(), Constants.networkfailuremsg, Toast.LENGTH_LONG).show();
        }

        // Sums the rows whose "checked" flag is "1". Example: rows with prop_id 12, amount "500.0"
        // and prop_id 15, amount "250", both checked, give ids "12,15," (each id is followed by a
        // comma) and total 750.0.
        submitbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int i;
                String ids="";
                Double total= Double.valueOf(0);
                for( i=0;i < parraylist.size();i++)
                {
                    if (parraylist.get(i).get("checked").equals("1")  ) {
                        // Stores the count before incrementing it
                        Constants.ckcount = chkcount++;
                        ids=ids+parraylist.get(i).get("prop_id")+",";
                        // Every checked row's amount must parse as a double, or parseDouble throws
                        // NumberFormatException.
                        Double amount=Double.parseDouble(parraylist.get(i).get("amount"));
                        total= total+amount;

                    }
                }

                // An empty id string means no row was checked, so no payment screen opens.
                if (ids.equals("")) {
                    Toast.makeText(getActivity(), "Please Select Any one", Toast.LENGTH_LONG).show();
                }else{
                    // The selection goes to the payment screen through static Constants fields,
                    // not intent extras, so they are assigned before startActivity.
                    Intent i1 = new Intent(getActivity(), PaymentSummery.class);
                    Constants.selectpakids=ids;
                    Constants.selectamt = total;
                    startActivity(i1);
                }


            }
        });

        return rootView;
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Adds the add-property action from the addpromenu resource and forces it visible.
        inflater.inflate(R.menu.addpromenu, menu);
        MenuItem item = menu.findItem(R.id.item_add);
        item.setVisible(true);
    }

    public void onPause() {
        super.onPause();
        flag = true;
    }

    /**
     * Reloads only when the fragment has been paused before and Constants.saveproperty is
     * non-empty; the flag is cleared first, so one signal causes one reload.
     */
    @Override
    public void onResume() {
        super.onResume();

        if(flag && ! Constants.saveproperty.equals("")){
            Constants.saveproperty ="";
            if(LibraryHelper.isNetworkAvailable(getActivity())) {
                new PropertyListView().execute();
            }else{
                Toast.makeText(getActivity(), Constants.networkfailuremsg, Toast.LENGTH_LONG).show();
            }
        }
    }
    /**
     * The add action opens AddProperityCategory; onResume reloads the list on return if
     * Constants.saveproperty was set meanwhile. Other items go to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            case R.id.item_add:
                // Take appropriate action for each action item click
                Intent intent = new Intent(getActivity(), AddProperityCategory.class);
                startActivity(intent);
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;

        }
        return result;
    }

    /**
     * Posts the id in deletepid to the delete endpoint; if the reply's status is "success" it
     * shows a toast, copies the is_ykmember preference (default "0") into Constants and starts
     * Sidemenu with an empty "addproperityfrommenu" extra.
     */
    private class CallServerDatadelete extends AsyncTask<Void, Void, Void> {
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
            ServiceHandler sh = new ServiceHandler();
            List<NameValuePair> nameValuePairs = new ArrayList<>(1);
            nameValuePairs.add(new BasicNameValuePair("id", deletepid));

            // Making a request to url and getting response
            jsonStr = sh.makeServiceCall("https://helpdesk.example/WebService/Deleteproperties", ServiceHandler.POST, nameValuePairs);

            Log.d("Response: ", "> " + jsonStr);

            // A null or unparsable response leaves jsonObj null, so no success action runs and the
            // user gets no message.
            JSONObject jsonObj = null;
            try {
                if (jsonStr != null) {
                    jsonObj = new JSONObject(jsonStr);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // getString throws JSONException when the reply has no "status" key; the catch
                // below absorbs it.
                if (jsonObj != null && jsonObj.getString("status").equals(new String("success"))) {
                    // doInBackground runs off the main thread, so the toast, preference read and
                    // activity start are posted to the UI thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {


                            Toast.makeText(getActivity(), "Successfully deleted", Toast.LENGTH_LONG).show();
                            SharedPreferences sharedpreferences = getActivity().getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE);
                            String  is_ykmember_str = sharedpreferences.getString("is_ykmember", "0");
                            Constants.is_ykmember = is_ykmember_str;
                            Intent intent = new Intent(getActivity(), Sidemenu.class);
                            intent.putExtra("addproperityfrommenu", "");
                            startActivity(intent);

                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void args) {
            // Dismiss the progress dialog
            super.onPostExecute(args);
            // Any exception from dismissing, for example when the dialog's window is already gone,
            // is ignored, and pDialog is cleared in every case.
            try{
                if (pDialog!=null && pDialog.isShowing())
                    pDialog.dismiss();
                pDialog = null;
            }catch(IllegalArgumentException ie){
            }catch(Exception e){
            }finally{
                pDialog = null;
            }

        }
    }



    /**
     * Binds each property map to a row layout. data is the same list object as parraylist when the
     * adapter is built, so getCount follows parraylist; getView reads most fields from parraylist
     * and only "checked" from data. getItem and getItemId return fixed values, so callers look
     * rows up in parraylist by position instead.
     */
    public class ProListAdapter extends BaseAdapter
    {
        Context context;
        ArrayList<HashMap<String, String>> data;

        LayoutInflater inflater;

        public ProListAdapter(Activity context,
                              ArrayList<HashMap<String, String>> parrayList) {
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

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View rowView;
            rowView = convertView;
            // Reuse views
            if (rowView == null) {
                rowView = inflater.inflate(R.layout.z_property_row_ticket, null);
                // Configure view holder
                ViewHolder viewholder = new ViewHolder();
                viewholder.prop_name = rowView.findViewById(R.id.housenameid);
                viewholder.prop_address = rowView.findViewById(R.id.houseaddress);
                viewholder.created_date = rowView.findViewById(R.id.housecreatedate);
                viewholder.prop_mobile = rowView.findViewById(R.id.houseuserphone);
                viewholder.psucc = rowView.findViewById(R.id.successimgid);
                viewholder.packagenames=rowView.findViewById(R.id.packagenames);
                viewholder.approveid = rowView.findViewById(R.id.approveid);
                viewholder.packexp = rowView.findViewById(R.id.pack_expire);
                viewholder.checkbox1 = rowView.findViewById(R.id.list_cat_check);
                viewholder.editids=rowView.findViewById(R.id.editid);
                viewholder.deleteids=rowView.findViewById(R.id.deleteid);
                rowView.setTag(viewholder);
            }

            ViewHolder holder = (ViewHolder) rowView.getTag();

            // payment_status is stored under "paymentsts" and drives which controls the row shows.
            String name = parraylist.get(position).get("prop_name");
            String address = parraylist.get(position).get("prop_address");
            String createdDate = parraylist.get(position).get("created_date");
            String mobile = parraylist.get(position).get("prop_mobile");
            String s5 = parraylist.get(position).get("paymentsts");
            String planName= parraylist.get(position).get("plan_name");
            String s10= parraylist.get(position).get("expiry_date");
            String checked=data.get(position).get("checked");
            // Restores the checkbox from the row's flag, because a recycled view may still show
            // another row's state.
            if(checked.equals("0")) {
                holder.checkbox1.setChecked(false);
            }else{
                holder.checkbox1.setChecked(true);
            }
// The date view shows the row's expiry date, or stays blank when expiry_date is empty;
// created_date is read but not displayed.
String date="";
            // Hidden by default; only status "1" makes it visible below.
            holder.checkbox1.setVisibility(View.GONE);
            LibraryHelper.ChangeDateFormat(createdDate, "yyyy-MM-dd", "dd-MM-yyyy");
            LibraryHelper.ChangeDateFormat(s10, "yyyy-MM-dd", "dd-MM-yyyy");
            if(!s10.equals(""))
            {
                date=s10;
            }
            holder.prop_name.setText(name);
            holder.prop_address.setText(address);
            holder.created_date.setText(date);
            holder.prop_mobile.setText(mobile);
            // Recycled views keep the visibility set for their previous row, so every optional
            // control is reset to hidden before the status checks.
            holder.psucc.setVisibility(View.GONE);
            holder.approveid.setVisibility(View.GONE);
            holder.packexp.setVisibility(View.GONE);
            holder.editids.setVisibility(View.GONE);
            holder.deleteids.setVisibility(View.GONE);
            // Status codes map to controls: "2" shows the success image, "1" shows the checkbox,
            // "6" shows the expiry label and hides the checkbox, and "5" or "0" show the delete
            // control. Example: a status "1" row shows only its checkbox; a status "0" row shows
            // only delete.
            if (s5.equals("2")) {
                holder.psucc.setVisibility(View.VISIBLE);

            } else {
                holder.psucc.setVisibility(View.GONE);
            }

            if (s5.equals("1")) {
                holder.approveid.setVisibility(View.GONE);
                holder.checkbox1.setVisibility(View.VISIBLE);

            } else {
                holder.approveid.setVisibility(View.GONE);
            }
            if (s5.equals("6")) {
                holder.packexp.setVisibility(View.VISIBLE);
                holder.checkbox1.setVisibility(View.GONE);
            } else {
                holder.packexp.setVisibility(View.GONE);
            }
            if (s5.equals("5")) {

                holder.deleteids.setVisibility(View.VISIBLE);
            } else if (s5.equals("0")) {

                holder.deleteids.setVisibility(View.VISIBLE);
            }else{

                // The edit view is hidden for every status, since no branch makes it visible.
                holder.editids.setVisibility(View.GONE);
                holder.deleteids.setVisibility(View.GONE);
            }
holder.packagenames.setText(planName);
            // A new listener is attached on every bind, capturing this bind's position.
            holder.deleteids.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    String msg="Do you really want to delete this item ?";


                    // Asks for confirmation first; "No" closes the dialog without changes.
                    new AlertDialog.Builder(getActivity())
                            .setTitle("IFM")
                            .setMessage(msg)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // deletepid must be set before CallServerDatadelete starts,
                                    // because its background step reads this field.
                                    deletepid=parraylist.get(position).get("prop_id");
                                    if(LibraryHelper.isNetworkAvailable(getActivity())) {
                                        // The row is removed and the list redrawn before the
                                        // server request is sent, so the list reflects the removal
                                        // without waiting for the reply.
                                        parraylist.remove(position);
                                        padapter.notifyDataSetChanged();
                                        if (LibraryHelper.isNetworkAvailable(getActivity())) {
                                            new CallServerDatadelete().execute();
                                        } else {
                                            Toast.makeText(getActivity(), Constants.networkfailuremsg, Toast.LENGTH_LONG).show();
                                        }
                                    }else{
                                        Toast.makeText(getActivity(), Constants.networkfailuremsg, Toast.LENGTH_LONG).show();
                                    }
                                }})
                            .setNegativeButton("No", null).show();



                }
            });

            return rowView;
        }

        /**
         * Child views cached per inflated row, so rebinding a recycled row does not search the
         * layout again.
         */
        private class ViewHolder {
            public AutofitTextView prop_name;
            public AutofitTextView prop_address;
            public AutofitTextView created_date;
            public AutofitTextView prop_mobile;

            public ImageView psucc;
            public ImageView cgold;
            public ImageView csilver;
            public ImageView celite;
            public TextView editids;
            public TextView packagenames;
            public TextView deleteids;
            public ImageView scat_image;
            public RelativeLayout layout;
            public TextView approveid;
            public TextView packexp;
            CheckBox checkbox1;
        }
    }

    private class PropertyListView extends AsyncTask<Void, Void, Void>{
        // the rows being loaded: they replace parraylist in onPostExecute, on the UI thread that the adapter draws from
        ArrayList<HashMap<String, String>> rows;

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
        protected Void doInBackground(Void... voids) {

            // Posts the user id read in onCreateView; the reply is expected to be a top-level JSON
            // array with one object per property.
            ServiceHandler sh = new ServiceHandler();
            List<NameValuePair> nameValuePairs = new ArrayList<>(3);
            nameValuePairs.add(new BasicNameValuePair("id", Constants.userid));
            jsonStr = sh.makeServiceCall("https://helpdesk.example/WebService/Properties", ServiceHandler.POST, nameValuePairs);

            Log.d("Response: ", "> "+ jsonStr);

            rows = new ArrayList<>();
            pasckagearray= new ArrayList<>();
            // A null response leaves rows empty, so onPostExecute binds an empty list and the
            // empty-view hint appears.
            if(jsonStr != null) {
                Log.d("Response: ","> " + jsonStr);
                try {
                    // Any JSONException, including a missing key in one row, ends parsing; rows
                    // added before that point are still shown.
                    prolistarray = new JSONArray(jsonStr);
                    if (prolistarray != null) {
                        JSONObject curr;
                        // Becomes true if any row has payment_status "1", which is the only status
                        // that can be selected for payment.
                        Boolean paynow=false;
                        for (int i = 0; i < prolistarray.length(); i++) {
                            HashMap<String, String> map = new HashMap<>();
                            JSONArray features;
                            curr = prolistarray.getJSONObject(i);


                            // "packages" arrives as a string: either empty, or a JSON object
                            // encoded as text that is parsed again here, whose "feature" is itself
                            // an encoded array.
                            if (curr.getString("packages").equals("")) {
                                map.put("pack_name", "");
                                map.put("featurename", "");

                                map.put("package_id", "");
                            } else {

                                JSONObject packageObj = new JSONObject(curr.getString("packages"));
                                map.put("pack_name", packageObj.getString("package_name"));
                                map.put("package_id", packageObj.getString("package_id"));
                                 features = new JSONArray(packageObj.getString("feature"));

                                // Each feature overwrites the same key, so only the last name
                                // remains; features A then B leave "featurename" as "B", and an
                                // empty feature array leaves the key unset.
                                for (int j = 0; j < features.length(); j++) {
                                    JSONObject  feature = features.getJSONObject(j);
                                  map.put("featurename",  feature.getString("feature_name"));
                                }
                            }
                            map.put("prop_id", curr.getString("prop_id"));
                            map.put("prop_name", curr.getString("prop_name"));
                            map.put("prop_address", curr.getString("prop_address"));
                            map.put("created_date", curr.getString("created_date"));
                            map.put("prop_mobile", curr.getString("prop_mobile"));
                            map.put("status", curr.getString("status"));
                            map.put("paymentsts", curr.getString("payment_status"));
                            if (curr.getString("payment_status").equals("1")) {
                                paynow = true;
                            }
                            map.put("renewal", curr.getString("renewal"));
                            map.put("expiry_date", curr.getString("expiry_date"));
                            // The raw packages text is kept so the click listener can parse the
                            // feature list again for status "2" rows.
                            map.put("packagesdatas", curr.getString("packages"));
                            map.put("planid", curr.getString("plan_id"));
                            map.put("plan_name", curr.getString("plan_name"));
                            map.put("amount", curr.getString("amount"));
                            // Every load starts with all rows unchecked, so earlier selections do
                            // not carry over.
                            map.put("checked", "0");
                            map.put("payment_history_count",curr.getString("payment_history_count"));
                            map.put("is_ykproperty", curr.getString("is_ykproperty"));
                            rows.add(map);

                        }
                        if (paynow) {
                            // View visibility must change on the UI thread, so the change is
                            // posted there from the background step.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    submitbtn.setVisibility(View.VISIBLE);
                                    paynowlinearid.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    }
                    } catch(JSONException e){
                        e.printStackTrace();
                        Log.e("error", e.getMessage());
                    }
            }else {
                    Log.e("ServiceHandler", "Couldn't get any data from the url");
                }


            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            // Dismiss the progress dialog
            super.onPostExecute(result);
            try
            {
                if (pDialog!=null && pDialog.isShowing())
                    pDialog.dismiss();
                pDialog = null;
            }catch(IllegalArgumentException ie){
            }catch(Exception e){
            }finally{
                pDialog = null;
            }

            // The fragment may be detached by the time the load finishes; then nothing is bound.
            if (getActivity() == null) return;
            // The new list replaces the old one here on the UI thread, which is the only thread
            // the adapter and listeners read it from.
            parraylist = rows;
            my_listview = rootView.findViewById(R.id.listcatpro);
            View empty = rootView.findViewById(R.id.empty);
            // With no properties the instruction text is cleared, leaving the empty-view hint as
            // the only guidance.
            if (parraylist.size() ==  0){
                instruction.setText("");}

            // Pass results to ListViewAdapter Class
            padapter = new ProListAdapter(getActivity(), parraylist);

            // Binds the Adapter to the ListView
            my_listview.setAdapter(padapter);
            // Reads the tapped row, copies its yk flags into Constants, then acts on its payment
            // status.
            AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
                String prop_id_con;


                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    prop_id_con = parraylist.get(position).get("prop_id");
                    String paymentactive = parraylist.get(position).get("paymentsts");
                    String planidsstr = parraylist.get(position).get("planid");
                    String is_ykproperty = parraylist.get(position).get("is_ykproperty");
                    Constants.forpackage=is_ykproperty;
                    Constants.is_ykproperty=is_ykproperty;
                    pname= parraylist.get(position).get("plan_name");
                    // Reset on every tap, so a status "2" row whose features cannot be read passes
                    // an empty selection.
                    Constants.fselectpackage = new JSONArray();
                    HashMap<String, String> temp = parraylist.get(position);
                    // The checkbox is taken from the tapped row's view, so toggling it here
                    // changes only what is on screen; the "checked" flag in the map is what submit
                    // reads.
                    CheckBox checkbox = view.findViewById(R.id.list_cat_check);

                    // Every status except "5" and "6" sets propertypackage to "1".
                    if(!paymentactive.equals("5")&& !paymentactive.equals("6")){
                        Constants.propertypackage ="1";

                    }
                    // "0" means the property awaits approval and only an alert is shown.
                    if (paymentactive.equals("0")) {
                        LibraryHelper.alertmessage("IFM", "Waiting for Property Approval",getActivity());
                    } else if (paymentactive.equals("1")) {
                        // "1" toggles both the checkbox and the row's "checked" flag; tapping
                        // twice returns it to "0".
                        if(!checkbox.isChecked()){
                            checkbox.setChecked(true);
                            temp.put("checked", "1");
                        }else{
                            temp.put("checked", "0");
                            checkbox.setChecked(false);
                        }
                    } else if (paymentactive.equals("2")) {
                        String is_ykmember_str1 = is_ykproperty;
                        Constants.is_ykproperty =is_ykmember_str1;
                        Intent intent = new Intent(getActivity(), ChooseCategoryStartMenu.class);
                        Constants.propertyid = prop_id_con;
                        Constants.packagetype=planidsstr;
                        JSONArray fearray1 = new JSONArray();
                        JSONArray fearray2 = new JSONArray();
                        JSONArray fearray3 = new JSONArray();
                        String pac = parraylist.get(position).get("packagesdatas");
                        new HashMap<>();

                        // An empty packagesdatas string makes the JSONObject constructor throw;
                        // the exception is caught, and the activity still starts with
                        // fselectpackage empty while fselectpackagecount and fselectpackagelimit
                        // keep their previous values.
                        try {
                            JSONObject prolistarrayco = new JSONObject(pac);
                            String pacage_nameid=prolistarrayco.getString("package_id");
                            String pacname =prolistarrayco.getString("package_name");

                            String pac_name =parraylist.get(position).get("plan_name");
                            JSONArray jarrayfeaturenew  = new JSONArray(prolistarrayco.getString("feature"));
                            for (int j = 0; j < jarrayfeaturenew.length() ; j++) {
                                JSONObject curr5 = jarrayfeaturenew.getJSONObject(j);
                                if (pname.equals(pac_name)) {
                                    fearray1.put(curr5.getString("feature_id"));
                                    fearray2.put(curr5.getString("remaining_call"));
                                    fearray3.put(curr5.getString("limited"));
                                    Constants.fselectpackage = fearray1;
                                    Constants.fselectpackagecount =fearray2;
                                    Constants.fselectpackagelimit =fearray3;

                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        startActivity(intent);
                    } else if (paymentactive.equals("3")) {
                        Intent intent = new Intent(getActivity(), Paymentstatus.class);
                        Constants.propertyid = prop_id_con;
                        Constants.packagetype = "3";
                        Constants.packagetype=planidsstr;
                        startActivity(intent);
                    } else if (paymentactive.equals("4")) {
                        Intent intent = new Intent(getActivity(), Paymentstatus.class);
                        Constants.propertyid = prop_id_con;
                        Constants.packagetype = planidsstr;
                        startActivity(intent);
                    } else if (paymentactive.equals("5")) {
                        Intent intent = new Intent(getActivity(), Packages.class);
                        Constants.book_package_skip ="bookpackage";
                        Constants.propertyid = prop_id_con;
                        startActivity(intent);
                    } else if (paymentactive.equals("6")) {
                        Toast.makeText(getActivity(), "your package is expire", Toast.LENGTH_SHORT).show();
                        Constants.payment_history_count=parraylist.get(position).get("payment_history_count");
                        Intent upgr = new Intent(getActivity(), UpdatePackages.class);
                        Constants.update_prop_id= prop_id_con;
                        startActivity(upgr);
                        if(!checkbox.isChecked()){
                            checkbox.setChecked(true);
                            temp.put("checked", "1");
                        }else{
                            temp.put("checked", "0");
                            checkbox.setChecked(false);
                        }

                    }

                    // temp is the map already stored at this position, so the put calls above have
                    // changed the list already.
                    parraylist.set(position, temp);
                }

            };

            // Listview on item click listener
            my_listview.setOnItemClickListener(itemClickListener);

            // Hint shown when the list is empty
            TextView empty_txt=rootView.findViewById(R.id.empty);
            // The list view shows this hint in place of rows whenever the adapter count is zero.
            empty_txt.setText("CLICK ON THE TOP RIGHT CORNER TO ADD YOUR HOUSE DETAILS");
            my_listview.setEmptyView(empty);

        }
    }

}
