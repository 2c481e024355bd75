/*
 * Shows the signed-in user's properties, fetched from a web service, and lets the user act on each
 * one according to its payment status. onCreateView reads the stored user id into Constants and
 * starts PropertyListView, which posts that id in the background and then, on the UI thread,
 * parses the JSON reply into parraylist, binds ProListAdapter and attaches a row-click handler.
 * Row taps, the submit button and the delete dialog all read and change parraylist, and they pass
 * their results to other screens through static Constants fields set just before startActivity.
 * Deleting stores the id in deletepid, removes the row locally and then runs CallServerDatadelete,
 * which reopens the side menu on success.
 */
package com.bradario.ifmservice.yk;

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

import com.bradario.ifmservice.AddProperityCategory;
import com.bradario.ifmservice.PaymentSummery;
import com.bradario.ifmservice.Paymentstatus;
import com.bradario.ifmservice.R;
import com.bradario.ifmservice.Sidemenu;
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

/**
 * Fragment whose list, buttons and tasks all depend on getActivity(), so each network task and
 * click handler assumes the fragment is still attached when it runs.
 */
public class YKPropertyList extends Fragment {

    ListView my_listview;
    View rootView;
    /**
     * Raw response text of whichever task ran last; the list loader and the delete task both write
     * it from their background threads.
     */
    private String jsonStr;
    /**
     * One map per property with every value stored as a string. The "checked" key holds "0" or "1"
     * and is toggled by row taps. The list is recreated on every load.
     */
    ArrayList<HashMap<String, String>> parraylist;
    ArrayList<HashMap<String, String>> pasckagearray;
    JSONArray prolistarray;
    JSONArray featurearray;
    ProListAdapter padapter;
    /**
     * Shared by both tasks: each onPreExecute creates and shows a new dialog, and each
     * onPostExecute dismisses it and sets it back to null.
     */
    private ProgressDialog pDialog;
    Button submitbtn;
    LinearLayout paynowlinearid;
    /**
     * False when the view is created and true after the first pause, so onResume can reload only
     * when the user returns to this screen, not on the first resume.
     */
    Boolean flag;
    Integer chkcount=0;
    String t2;
    TextView instruction;
    /**
     * Set by the delete confirmation before CallServerDatadelete starts; the task reads it in
     * doInBackground.
     */
    public String deletepid="";
    String pt_type,pname,prop_name;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // invoked.
        setHasOptionsMenu(true);
        rootView = inflater.inflate(R.layout.propertylist, container, false);
        Constants.update_planid="";
        flag=false;
        SharedPreferences settings=getActivity().getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE);
        // Falls back to -1 when no id is stored, and that is then sent to the service as the
        // string "-1".
        int userid=settings.getInt("userid", -1);
        Constants.userid=String.valueOf(userid);
        submitbtn = rootView.findViewById(R.id.list_item_submit);
        // The submit button and pay-now panel start hidden; PropertyListView shows them only when
        // a loaded row has payment_status "1". The load itself runs only when LibraryHelper
        // reports a network; otherwise a toast is shown and no adapter is set.
        submitbtn.setVisibility(View.GONE);
        paynowlinearid=rootView.findViewById(R.id.paynowlinearid);
        paynowlinearid.setVisibility(View.GONE);
        instruction=rootView.findViewById(R.id.instruction);
        // fetch  all property type//
        if(LibraryHelper.isNetworkAvailable(getActivity())) { new PropertyListView().execute(); }
        else { Toast.makeText(getActivity(),Constants.networkfailuremsg,Toast.LENGTH_LONG).show();}

        //end all property type//
        submitbtn.setOnClickListener(new View.OnClickListener() {
            // Walks parraylist and, for every row whose "checked" flag is "1", appends its prop_id
            // plus a comma and adds its amount to the total. Example: checked rows (prop_id 7,
            // amount "100.50") and (prop_id 9, amount "200") give ids "7,9," and total 300.5.
            @Override public void onClick(View v) {
                String ids="";
                Double total=0.0;
                for (int i = 0; i < parraylist.size(); i++) {
                    if (parraylist.get(i).get("checked").equals("1")) {
                        Integer chkcount = YKPropertyList.this.chkcount;
                        YKPropertyList.this.chkcount = YKPropertyList.this.chkcount + 1;
                        Constants.ckcount=chkcount;
                        ids=ids + parraylist.get(i).get("prop_id") + ",";
                        // Amount is stored as text, so it must be numeric for parseDouble to
                        // succeed.
                        Double amount=Double.parseDouble(parraylist.get(i).get("amount"));
                        total+=amount;
                    }
                }
                // An empty id string means no row had its flag set, so nothing is sent to the
                // payment screen.
                if (ids.equals("")) {
                    Toast.makeText(getActivity(), "Please Select Any one", Toast.LENGTH_LONG).show();
                }
                else{
                    Intent i = new Intent(getActivity(), PaymentSummery.class);
                    // The selection is handed over through static fields, set before startActivity
                    // so that PaymentSummery can read them.
                    Constants.selectpakids=ids;
                    Constants.selectamt=total;
                    startActivity(i);
                }
            }
        });

        return rootView;
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is inflated with its add item hidden.
        inflater.inflate(R.menu.addpromenu, menu);
        MenuItem addItem = menu.findItem(R.id.item_add);
        addItem.setVisible(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Records that the screen was left, which arms the reload check in onResume.
        flag=true;
    }
    @Override
    public void onResume() {
        super.onResume();
        if(flag) {
            // Reloads only when another screen has put a non-empty value in
            // Constants.saveproperty. Clearing it first means one save causes exactly one reload.
            if (!Constants.saveproperty.equals("")) {
                Constants.saveproperty = "";

                if(LibraryHelper.isNetworkAvailable(getActivity())) {
                    new PropertyListView().execute();
                } else {
                    Toast.makeText(getActivity(),Constants.networkfailuremsg,Toast.LENGTH_LONG).show();
                }
            }
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // item_add opens AddProperityCategory; any other item goes to the default handling.
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.item_add:
                Intent intent = new Intent(getActivity(), AddProperityCategory.class);
                startActivity(intent);
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
    //property list//
    private class PropertyListView extends AsyncTask<Void, Void, Void> {

        /**
         * Shows a non-cancelable progress dialog on the UI thread before the request starts.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected Void doInBackground(Void... params) {
            // Posts the user id as the single "id" field and keeps the raw reply in jsonStr. A
            // null reply is handled later as "no data".
            ServiceHandler sh = new ServiceHandler();
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);

            nameValuePairs.add(new BasicNameValuePair("id",Constants.userid));
            jsonStr = sh.makeServiceCall("https://helpdesk.service.example/WebService/Properties", ServiceHandler.POST,nameValuePairs);
            Log.d("Response: ", "> " + jsonStr);
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                if (pDialog != null&&pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                pDialog = null;
            } catch (IllegalArgumentException ie) {

            } catch (Exception e) {

            }finally {
                pDialog = null;
            }
            // Stops if the fragment has been detached, because everything below needs the activity
            // and rootView.
            if (getActivity() == null) return;
            // Fresh lists on each load, so a reload replaces the rows instead of appending to
            // them.
            parraylist = new ArrayList<HashMap<String, String>>();
            pasckagearray = new ArrayList<HashMap<String, String>>();
            if (jsonStr != null) {
                Log.d("Response: ", "> " + jsonStr);
                try {
                    // The reply must be a JSON array of property objects; any other shape throws
                    // and is handled by the catch below.
                    prolistarray = new JSONArray(jsonStr);
                    if (prolistarray != null) {
                        Boolean paynow = false;
                        for (int i = 0; i < prolistarray.length(); i++) {
                            HashMap<String, String> map = new HashMap<String, String>();
                            HashMap<String, String> pknamemap = new HashMap<String, String>();
                            HashMap<String, String> fnamemap = new HashMap<String, String>();
                            JSONObject curr = prolistarray.getJSONObject(i);
                            // "packages" is either an empty string or a string that itself
                            // contains a JSON object, which is why it is parsed a second time
                            // here.
                            if (curr.getString("packages").equals("")) {

                                map.put("pack_name", "");
                                map.put("featurename", "");
                                map.put("package_id", "");


                            } else {

                                JSONObject packageObj = new JSONObject(curr.getString("packages"));

                                map.put("pack_name", packageObj.getString("package_name"));

                                map.put("package_id", packageObj.getString("package_id"));

                                // "feature" is likewise a string-encoded array. Each pass
                                // overwrites "featurename", so only the last feature's name stays;
                                // for example, features A then B leave "B". An empty array leaves
                                // the key unset.
                                JSONArray features = new JSONArray(packageObj.getString("feature"));
                                for (int j = 0; j < features.length(); j++)
                                {

                                    JSONObject feature = features.getJSONObject(j);
                                    map.put("featurename", feature.getString("feature_name"));
                                }


                            }
                            // Every getString throws JSONException when a key is absent. That ends
                            // the loop at that row, and rows added before it are kept.
                            map.put("prop_id", curr.getString("prop_id"));
                            map.put("prop_name", curr.getString("prop_name"));
                            map.put("prop_address", curr.getString("prop_address"));
                            map.put("created_date", curr.getString("created_date"));
                            map.put("prop_mobile", curr.getString("prop_mobile"));
                            map.put("status", curr.getString("status"));
                            // payment_status drives the whole screen: "1" means payable, and one
                            // such row is enough to enable pay now.
                            map.put("paymentsts", curr.getString("payment_status"));
                            if(curr.getString("payment_status").equals("1"))
                            {
                                paynow=true;
                            }
                            map.put("renewal", curr.getString("renewal"));
                            map.put("expiry_date", curr.getString("expiry_date"));
                            map.put("packagesdatas", curr.getString("packages"));
                            map.put("planid", curr.getString("plan_id"));
                            map.put("plan_name", curr.getString("plan_name"));
                            map.put("amount", curr.getString("amount"));
                            // Every row starts unchecked; only taps on status "1" rows change
                            // this.
                            map.put("checked", "0");
                            map.put("payment_history_count", curr.getString("payment_history_count"));
                            parraylist.add(map);
                        }
                        // paynow is true when at least one row had payment_status "1".
                        if(paynow)
                        {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    submitbtn.setVisibility(View.VISIBLE);
                                    paynowlinearid.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    }
                } catch (final JSONException e) {
                    e.printStackTrace();
                    Log.e("error", e.getMessage());
                }
            } else {
                // With no reply the list stays empty, and the code below still binds it and shows
                // the empty view.
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
            my_listview = rootView.findViewById(R.id.listcatpro);
            View empty = rootView.findViewById(R.id.empty);
            // With no properties the instruction text is cleared, leaving only the empty-view
            // message.
            if (parraylist.size() == 0) {
                instruction.setText("");
            }
            // The adapter holds the same list object, so flags changed by the click handler appear
            // when rows are redrawn.
            padapter = new ProListAdapter(getActivity(), parraylist);
            my_listview.setAdapter(padapter);
            AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

                // Dispatches on the row's paymentsts. "0" shows an approval-pending alert, "1"
                // toggles selection, "2" opens YKChooseCategoryStartMenu with the package
                // features, "3" and "4" open Paymentstatus, and "6" shows an expiry toast. "5" and
                // unknown codes only get the Constants updates made before the dispatch.
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    String prop_id_con = parraylist.get(position).get("prop_id");
                    String paymentactive = parraylist.get(position).get("paymentsts");
                    String planidsstr = parraylist.get(position).get("planid");
                    pname=parraylist.get(position).get("plan_name");
                    // Resets the selected-feature array on every tap, so a row without features
                    // cannot carry over an earlier row's selection.
                    Constants.fselectpackage=new JSONArray();
                    HashMap<String, String> temp = parraylist.get(position);
                    CheckBox checkbox = view.findViewById(R.id.list_cat_check);
                    // Constants.propertypackage is set to "1" for every status except "5" and "6",
                    // and is left unchanged for those two.
                    if (paymentactive.equals("5") || paymentactive.equals("6")) {

                    } else {
                        Constants.propertypackage = "1";
                    }
                    if (paymentactive.equals("0")) {
                        LibraryHelper.alertmessage("HomeCare", "Waiting for Property Approval", getActivity());
                    } else if (paymentactive.equals("1")) {
                        // Keeps the visible checkbox and the stored flag in step. The submit loop
                        // reads the flag, and getView redraws the checkbox from it.
                        if (checkbox.isChecked() == false) {
                            checkbox.setChecked(true);
                            temp.put("checked", "1");
                        } else {
                            temp.put("checked", "0");
                            checkbox.setChecked(false);
                        }
                    } else if (paymentactive.equals("2")) {
                        Intent intent = new Intent(getActivity(), YKChooseCategoryStartMenu.class);
                        Constants.propertyid = prop_id_con;
                        Constants.packagetype = planidsstr;
                        JSONArray fearray1 = new JSONArray();
                        JSONArray fearray2 = new JSONArray();
                        JSONArray fearray3 = new JSONArray();

                        // The row's raw "packages" string is parsed again. If it is an empty
                        // string, the parse throws, the catch logs it, and the activity still
                        // opens with the empty feature array set above.
                        String pac = parraylist.get(position).get("packagesdatas");
                        HashMap<String, String> fnamemaps = new HashMap<String, String>();

                        try {
                            JSONObject prolistarrayco = new JSONObject(pac);
                            String pac_id=prolistarrayco.getString("package_id");
                            String pac_id2 = prolistarrayco.getString("package_name");
                            String pac_name = parraylist.get(position).get("plan_name");
                            JSONArray jarrayfeaturenew = new JSONArray(prolistarrayco.getString("feature"));
                            for (int j = 0; j < jarrayfeaturenew.length(); j++) {
                                JSONObject curr5 = jarrayfeaturenew.getJSONObject(j);
                                // pname was read from this same row's plan_name, so for a row with
                                // a plan name every feature is copied.
                                if (pname.equals(pac_name)) {
                                    // Builds three parallel arrays indexed alike: feature id,
                                    // remaining calls and the limited flag. With two features,
                                    // index 0 and index 1 describe the same feature in each array.
                                    fearray1.put(curr5.getString("feature_id"));
                                    fearray2.put(curr5.getString("remaining_call"));
                                    fearray3.put(curr5.getString("limited"));
                                    Constants.fselectpackage = fearray1;
                                    Constants.fselectpackagecount = fearray2;
                                    Constants.fselectpackagelimit = fearray3;
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Starts the category screen whether or not the package parse succeeded.
                        startActivity(intent);

                    } else if (paymentactive.equals("3")) {
                        Intent intent = new Intent(getActivity(), Paymentstatus.class);
                        Constants.propertyid = prop_id_con;
                        Constants.packagetype = "3";
                        Constants.packagetype = planidsstr;
                        startActivity(intent);

                     } else if (paymentactive.equals("4")) {
                        // Status "4" takes the same route as "3": the property id and plan id are
                        // set and the payment status screen opens.
                        Intent intent = new Intent(getActivity(), Paymentstatus.class);
                        Constants.propertyid = prop_id_con;
                        Constants.packagetype = planidsstr;
                        startActivity(intent);
                    } else if (paymentactive.equals("6")) {
                        Toast.makeText(getActivity(), "your package is expire", Toast.LENGTH_SHORT).show();
                    }
                    // temp is the same map object that was read from this position, so this puts
                    // the possibly toggled entry back in place.
                    parraylist.set(position, temp);
                }
            };
            // A new listener, together with the adapter above, is attached on every load.
            my_listview.setOnItemClickListener(itemClickListener);
            TextView emtytext = rootView.findViewById(R.id.empty);
            emtytext.setText("CLICK ON THE TOP RIGHT CORNER TO ADD YOUR HOUSE DETAILS");
            // The ListView shows this message view whenever the adapter's count is zero.
            my_listview.setEmptyView(empty);
        }

    }
    //property list//
    public class ProListAdapter extends BaseAdapter {
        /**
         * Context used only to obtain the layout inflater.
         */
        Context context;
        ArrayList<HashMap<String, String>> data;
        LayoutInflater inflater;
        /**
         * Caches a row's child views on the row through setTag, so that recycled rows skip
         * findViewById.
         */
        private class ViewHolder {
            public TextView editids;
            public TextView deleteids;
            public TextView packexp;
            public AutofitTextView created_date;
            public AutofitTextView prop_mobile;
            public AutofitTextView prop_address;
            public AutofitTextView prop_name;
            public ImageView cgold;
            public ImageView psucc;
            public ImageView scat_image;
            public ImageView csilver;
            public ImageView celite;
            public TextView approveid;
            public TextView packagenames;
            CheckBox checkbox1;
            public RelativeLayout layout;

        }

        /**
         * Keeps a reference to the caller's list rather than a copy, so later removals from
         * parraylist change getCount.
         */
        public ProListAdapter(Activity actyvity,
                              ArrayList<HashMap<String, String>> parrayList) {
            this.context = actyvity;
            this.data = parrayList;
            inflater = LayoutInflater.from(context);
        }

        /**
         * Row count comes from data, which is the same list that getView reads through parraylist.
         */
        public int getCount() {
            return data.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        /**
         * Inflates a row only when no recycled view is given. Because a recycled row still carries
         * the previous row's state, every visibility and text is set again on each call.
         */
        public View getView( final int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            if (convertView == null) {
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

            ViewHolder holder = (ViewHolder) rowView.getTag();
            final String name = parraylist.get(position).get("prop_name");
            String address = parraylist.get(position).get("prop_address");
            String createdDate = parraylist.get(position).get("created_date");
            String mobile = parraylist.get(position).get("prop_mobile");
            String s5=parraylist.get(position).get("paymentsts");
            String planName = parraylist.get(position).get("plan_name");
            String s10 = parraylist.get(position).get("expiry_date");
            String checked=data.get(position).get("checked");
            // The checkbox mirrors the stored "checked" flag, so selections survive scrolling and
            // recycling.
            if(checked.equals("0")) {
                holder.checkbox1.setChecked(false);
            } else {
                holder.checkbox1.setChecked(true);
            }
            // Hidden by default; the status rules below show it only for payable rows.
            holder.checkbox1.setVisibility(View.GONE);
            LibraryHelper.ChangeDateFormat(createdDate,"yyyy-MM-dd","dd-MM-yyyy");
            LibraryHelper.ChangeDateFormat(s10,"yyyy-MM-dd","dd-MM-yyyy");
            String date = "";
            // The date view shows expiry_date when it is non-empty and stays blank otherwise.
            if(!s10.equals("")) {
                date=s10;
            }
            holder.prop_name.setText(name);
            holder.prop_address.setText(address);
            holder.created_date.setText(date);
            holder.prop_mobile.setText(mobile);
            // Resets the status views to hidden before the rules below turn the right ones on for
            // this row.
            holder.psucc.setVisibility(View.GONE);
            holder.approveid.setVisibility(View.GONE);
            holder.packexp.setVisibility(View.GONE);
            holder.editids.setVisibility(View.GONE);
            holder.deleteids.setVisibility(View.GONE);

            // Status rules for display: "2" shows the success icon, "1" shows the checkbox, "6"
            // shows the expiry label and hides the checkbox, and "0" or "5" show the delete link.
            if(s5.equals("2")){
                holder.psucc.setVisibility(View.VISIBLE);
            }else{
                holder.psucc.setVisibility(View.GONE);
            }
            if(s5.equals("1")){
                holder.approveid.setVisibility(View.GONE);
                holder.checkbox1.setVisibility(View.VISIBLE);
            }else{
                holder.approveid.setVisibility(View.GONE);
            }
            if(s5.equals("6")){
                holder.packexp.setVisibility(View.VISIBLE);
                holder.checkbox1.setVisibility(View.GONE);
            }else{
                holder.packexp.setVisibility(View.GONE);
            }
            if(s5.equals("5")) {
                holder.deleteids.setVisibility(View.VISIBLE);
            } else {
                if(s5.equals("0"))
                {
                    holder.deleteids.setVisibility(View.VISIBLE);
                } else {
                    holder.editids.setVisibility(View.GONE);
                    holder.deleteids.setVisibility(View.GONE);
                }
            }

            holder.packagenames.setText(planName);
            // The listener is attached again on each bind and captures the position currently
            // shown by this row.
            holder.deleteids.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view)
                {
                    String msg="Do you really want to delete this item ?";
                    new AlertDialog.Builder(getActivity())
                            .setTitle("HomeCare")
                            .setMessage(msg)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                                // Reads prop_id into deletepid before removing the row, since
                                // removal shifts every later position up by one. The row leaves
                                // the local list and the list is refreshed before the server call
                                // runs, so a failed delete does not bring it back.
                                public void onClick(DialogInterface dialog, int whichButton)
                                {
                                    deletepid=parraylist.get(position).get("prop_id");
                                    if(LibraryHelper.isNetworkAvailable(getActivity())) {
                                        parraylist.remove(position);
                                        padapter.notifyDataSetChanged();
                                        if(LibraryHelper.isNetworkAvailable(getActivity())) {
                                            new CallServerDatadelete().execute();
                                        } else{ Toast.makeText(getActivity(), Constants.networkfailuremsg, Toast.LENGTH_LONG).show(); }
                                    } else {
                                        Toast.makeText(getActivity(),Constants.networkfailuremsg,Toast.LENGTH_LONG).show();
                                    }
                                }
                            })
                            .setNegativeButton("No", null)
                            .show();
                }
            });

            return rowView;

        }
    }
    //property list//

    //Calling service class for deletion//
    private class CallServerDatadelete extends AsyncTask<Void, Void, Void> {
        /**
         * Uses the same shared progress dialog pattern as the list loader.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected Void doInBackground(Void... params) {
            // Posts deletepid as "id". A missing reply or one that is not JSON leaves jobj null,
            // and the success branch is skipped.
            JSONObject jobj = null;
            ServiceHandler sh = new ServiceHandler();
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("id",deletepid));
            jsonStr = sh.makeServiceCall("https://helpdesk.service.example/WebService/Deleteproperties", ServiceHandler.POST, nameValuePairs);
            Log.d("Response: ", "> " + jsonStr);
            try {
                if (jsonStr != null) {
                    jobj = new JSONObject(jsonStr);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // Only a "status" of "success" counts. doInBackground runs off the UI thread, so
                // the toast and the navigation go through runOnUiThread. Success reloads
                // is_ykmember from preferences, defaulting to "0", and opens Sidemenu with an
                // empty "addproperityfrommenu" extra.
                if (jobj != null && jobj.getString("status").equals(new String("success"))) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getActivity(), "Successfully deleted", Toast.LENGTH_LONG).show();
                            SharedPreferences settings = getActivity().getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE);
                            String is_ykmember_str = settings.getString("is_ykmember", "0");
                            Constants.is_ykmember = is_ykmember_str;
                            Intent intent = new Intent(getActivity(), Sidemenu.class);
                            intent.putExtra("addproperityfrommenu", "");
                            startActivity(intent);
                        }
                    });
                }
            } catch (JSONException jsone) {
                jsone.printStackTrace();
            }
            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            // Dismisses and clears the dialog. This runs after doInBackground has queued any
            // success navigation.
            super.onPostExecute(result);
            try {
                if (pDialog != null&&pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                pDialog = null;
            } catch (IllegalArgumentException ie) {

            } catch (Exception e) {

            }finally {
                pDialog = null;
            }
        }

    }
    //Calling service class for deletion//
}
