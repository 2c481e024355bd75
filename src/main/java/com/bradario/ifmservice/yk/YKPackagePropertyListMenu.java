/*
 * Loads the signed-in user's properties from a web service and lists them, then opens either a
 * detail screen or a payment summary. A background task posts the stored user id, flattens each
 * JSON record into a string map in parraylist and binds the list when it finishes. The list
 * adapter and both click handlers read that same list by position. Data moves between screens
 * partly through Intent extras and partly through static fields on Constants. onCreateView must
 * create parraylist and set Constants.userid before the task starts, because the task's background
 * step uses both.
 */
package com.bradario.ifmservice.yk;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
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

import com.bradario.ifmservice.PaymentSummery;
import com.bradario.ifmservice.R;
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

/**
 * Keeps one shared row list, parraylist: the background task fills it, the adapter draws it, and
 * the item and submit listeners read from it by list position.
 */
public class YKPackagePropertyListMenu extends Fragment {
    /**
     * Created and shown in onPreExecute; onPostExecute dismisses it and sets it back to null.
     */
    private ProgressDialog pDialog;
    String pt_type;
    ListView my_listview;
    String prop_name;
    String pname;

    /**
     * prolistarray holds the most recently parsed server response array.
     */
    JSONArray prolistarray, featurearray;
    /**
     * Holds one map per property, with string values under the keys put in doInBackground; every
     * row starts with "checked" set to "0".
     */
    ArrayList<HashMap<String, String>> parraylist;
    ArrayList<HashMap<String, String>> pasckagearray;

    ProListAdapter padapter;
    LinearLayout paynowlinearid;
    TextView instruction;
    Button submitbtn;
    /**
     * Counts checked rows across submit presses; each press adds one per checked row, and nothing
     * in this class resets it.
     */
    Integer chkcount = 0;
    private String jsonStr;

    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        setHasOptionsMenu(true);
        rootView = inflater.inflate(R.layout.propertylist, container,
                false);
        // The user id comes from private preferences; when it is absent the default -1 becomes the
        // string "-1" and is sent as the id.
        SharedPreferences sp = getActivity().getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE);
        int userid = sp.getInt("userid", -1);

        // PropertyListView reads this static field off the UI thread, so it has to be set before
        // the task is executed below.
        Constants.userid = String.valueOf(userid);


        // The pay-now bar, instruction text and submit button all start hidden when the view is
        // created.
        paynowlinearid = rootView.findViewById(R.id.paynowlinearid);
        paynowlinearid.setVisibility(View.GONE);
        instruction = rootView.findViewById(R.id.instruction);


        instruction.setText("");
        submitbtn = rootView.findViewById(R.id.list_item_submit);
        submitbtn.setVisibility(View.GONE);


        // Both lists must exist before the task runs, because doInBackground appends rows to
        // parraylist.
        parraylist = new ArrayList<HashMap<String, String>>();
        pasckagearray = new ArrayList<HashMap<String, String>>();


        // Without a network connection the task never runs, so no adapter or empty view is set and
        // the list stays blank.
        if (LibraryHelper.isNetworkAvailable(getActivity())) {
            new PropertyListView().execute();
        } else {
            Toast.makeText(getActivity(), Constants.networkfailuremsg, Toast.LENGTH_LONG).show();
        }


        submitbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // ids gets each checked prop_id followed by a comma, and total sums their amounts.
                // For example, rows 7 and 12 with amounts "100" and "50.5" give "7,12," and 150.5.
                String ids = "";
                Double total = 0.0;

                // collect the ids and the total amount of all checked properties
                for (int i = 0; i < parraylist.size(); i++) {


                    // Only the exact value "1" counts as checked; doInBackground puts "checked" on
                    // every row, so the lookup is not null.
                    if (parraylist.get(i).get("checked").equals("1")) {
                        // The local copy keeps the count from before this row's increment.
                        // Starting from 0 with three checked rows, Constants.ckcount is set to 0,
                        // 1 and then 2, while the field ends at 3.
                        Integer chkcount = YKPackagePropertyListMenu.this.chkcount;
                        YKPackagePropertyListMenu.this.chkcount = YKPackagePropertyListMenu.this.chkcount + 1;
                        Constants.ckcount = chkcount;

                        ids = ids + parraylist.get(i).get("prop_id") + ",";

                        // A non-numeric amount makes parseDouble throw NumberFormatException,
                        // which propagates out of onClick.
                        Double amount = Double.parseDouble((parraylist.get(i).get("amount")));

                        total = total + amount;


                    }
                }

                // An empty string here means the loop found no checked row.
                if (ids.equals("")) {
                    Toast.makeText(getActivity(), "Please Select Any one", Toast.LENGTH_LONG).show();
                } else {
                    // PaymentSummery gets the selection through static Constants fields, so they
                    // are assigned before startActivity.
                    Intent i = new Intent(getActivity(), PaymentSummery.class);
                    Constants.selectpakids = ids;
                    Constants.selectamt = total;

                    startActivity(i);

                }


            }
        });


        return rootView;
    }


    /**
     * Draws one row per map; the list passed in is the same parraylist object, which getView also
     * reads directly.
     */
    public class ProListAdapter extends BaseAdapter {
        Context context;
        ArrayList<HashMap<String, String>> data;
        private LayoutInflater inflater = null;


        public ProListAdapter(Activity a, ArrayList<HashMap<String, String>> arraylist) {
            context = a;
            data = arraylist;
            inflater = LayoutInflater.from(context);

        }

        /**
         * The row count follows the list passed to the constructor, so rows added later appear on
         * the next redraw.
         */
        public int getCount() {
            return data.size();
        }

        /**
         * Returns no item; the item-click handler looks rows up in parraylist by position instead.
         */
        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }


        /**
         * Uses the view-holder pattern. A new row is inflated and its child views looked up once,
         * then cached in the tag; recycled rows reuse the cache. Every visibility is set on each
         * call because a recycled row keeps the state of whatever row it last showed.
         */
        public View getView(final int position, View view, ViewGroup gparent) {
            View vi = view;
            ViewHolder holder = null;
            if (vi == null) {
                vi = inflater.inflate(
                        R.layout.z_property_row_ticket,
                        null);

                holder = new ViewHolder();
                holder.prop_name = (AutofitTextView) vi
                        .findViewById(R.id.housenameid);
                holder.prop_address = (AutofitTextView) vi
                        .findViewById(R.id.houseaddress);
                holder.created_date = (AutofitTextView) vi
                        .findViewById(R.id.housecreatedate);
                holder.prop_mobile = (AutofitTextView) vi
                        .findViewById(R.id.houseuserphone);
                holder.psucc = vi.findViewById(R.id.successimgid);
                holder.packagenames = vi.findViewById(R.id.packagenames);
                holder.approveid = vi.findViewById(R.id.approveid);
                holder.packexp = vi.findViewById(R.id.pack_expire);
                holder.checkbox1 = vi.findViewById(R.id.list_cat_check);
                holder.editids = vi.findViewById(R.id.editid);
                holder.deleteids = vi.findViewById(R.id.deleteid);

                vi.setTag(holder);
            } else {
                holder = (ViewHolder) vi.getTag();
            }

            // All of these keys are put for every row in doInBackground, so the equals calls below
            // get non-null strings.
            String name = parraylist.get(position).get(
                    "prop_name");

            String address = parraylist.get(position).get(
                    "prop_address");

            String createdDate = parraylist.get(position).get(
                    "created_date");

            String mobile = parraylist.get(position).get(
                    "prop_mobile");
            String s5 = parraylist.get(position).get(
                    "paymentsts");

            String planName = parraylist.get(position).get("plan_name");
            String s10 = parraylist.get(position).get("expiry_date");

            String checked = data.get(position).get("checked");

            // Any value other than "0" shows the box as checked.
            if (checked.equals("0")) {
                holder.checkbox1.setChecked(false);
            } else {
                holder.checkbox1.setChecked(true);
            }

            // The checkbox is hidden on every row whatever its checked value.
            holder.checkbox1.setVisibility(View.GONE);


            String date_post = createdDate;

            // created_date is split on a space and only the first part, the date before any time,
            // is parsed.
            String[] parts = date_post.split(" ");


            DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");


            DateFormat outputFormat = new SimpleDateFormat("dd-MM-yyyy");


            String inputDateStr = parts[0];

            // If parsing fails, date stays null and the raw date text is used instead of the
            // reformatted one.
            Date date = null;
            try {
                date = inputFormat.parse(inputDateStr);
            } catch (ParseException e) {

                e.printStackTrace();
            }
            // The reformatted created date is computed here, but the created-date view is given
            // dateval below.
            String outputDateStr = date == null ? inputDateStr : outputFormat.format(date);

            String dateval=s10;

            // Both branches leave dateval equal to the expiry date, so an empty expiry date shows
            // empty text.
            if(s10.equals("")){

                dateval="";
            }else{
                dateval=s10;

            }



            holder.prop_name.setText(name);
            holder.prop_address.setText(address);
            // The field named created_date displays the expiry date held in dateval.
            holder.created_date.setText(dateval);
            holder.prop_mobile.setText(mobile);
            // These are reset to hidden first so a recycled row does not keep the badges of its
            // previous status.
            holder.psucc.setVisibility(View.GONE);
            holder.approveid.setVisibility(View.GONE);
            holder.packexp.setVisibility(View.GONE);


            // Payment status "2" shows the success image; any other value hides it.
            if (s5.equals("2")) {

                holder.psucc.setVisibility(View.VISIBLE);
            } else {


                holder.psucc.setVisibility(View.GONE);
            }


            // Status "1" hides the fragment-wide submit button, not just this row's controls, as
            // soon as such a row is drawn.
            if (s5.equals("1")) {
                holder.approveid.setVisibility(View.GONE);
                holder.checkbox1.setVisibility(View.GONE);
                submitbtn.setVisibility(View.GONE);
            } else {

                holder.approveid.setVisibility(View.GONE);
            }



            // Status "6" shows the expiry label.
            if (s5.equals("6")) {

                holder.packexp.setVisibility(View.VISIBLE);
            } else {


                holder.packexp.setVisibility(View.GONE);
            }


            // Every status reaches at least one of these two branches, since no value equals both
            // "5" and "0". Edit and delete therefore end up hidden on every row.
            if (!s5.equals("5")) {
                holder.editids.setVisibility(View.GONE);
                holder.deleteids.setVisibility(View.GONE);
            }



            if (!s5.equals("0")) {
                holder.editids.setVisibility(View.GONE);
                holder.deleteids.setVisibility(View.GONE);
            }


            // The package label shows plan_name from the record, not the pack_name parsed from the
            // packages field.
            holder.packagenames.setText(planName);


            return vi;
        }

        /**
         * Caches the child views of one inflated row; it is stored in that row's tag.
         */
        private class ViewHolder {
            public AutofitTextView prop_name, prop_mobile, prop_address,
                    created_date;
            public RelativeLayout layout;
            public ImageView psucc, celite, csilver, cgold;
            public TextView approveid, packexp,packagenames ,editids,deleteids;
            public ImageView scat_image;
            CheckBox checkbox1;
        }

    }


    /**
     * Runs in three steps. onPreExecute on the UI thread shows a blocking dialog, doInBackground
     * fetches and parses the list off the UI thread, and onPostExecute on the UI thread binds the
     * list.
     */
    private class PropertyListView extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected Void doInBackground(Void... arg0) {


            // Sends a single POST parameter, "id", set from Constants.userid.
            ServiceHandler sh = new ServiceHandler();

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
                    3);
            nameValuePairs.add(new BasicNameValuePair(
                    "id", Constants.userid));

            jsonStr = sh.makeServiceCall(
                    "https://service.example/WebService/Properties",
                    ServiceHandler.POST, nameValuePairs);

            Log.d("Response: ", "> " + jsonStr);
            // A null response is only logged, so parraylist stays empty and the empty view is
            // shown.
            if (jsonStr != null) {
                Log.d("Response: ", "> " + jsonStr);
                try {
                    // The response must be a top-level JSON array. Otherwise a JSONException goes
                    // to the catch below, and any rows added before the failure stay in the list.
                    prolistarray = new JSONArray(jsonStr);
                    if (prolistarray != null) {

                        for (int i = 0; i < prolistarray.length(); i++) {

                            HashMap<String, String> map = new HashMap<String, String>();
                            HashMap<String, String> packmap = new HashMap<String, String>();
                            HashMap<String, String> feamap = new HashMap<String, String>();

                            JSONObject curr = prolistarray.getJSONObject(i);

                            // The packages value is a string that itself contains JSON; an empty
                            // string means the property has no package.
                            if (curr.getString("packages").equals("")) {

                                map.put("pack_name", "");
                                map.put("featurename", "");
                                map.put("package_id", "");
                            } else {



                                // A packages string that is not valid JSON throws here, which ends
                                // the loop for every remaining record.
                                JSONObject packageObj = new JSONObject(curr.getString("packages"));

                                map.put("pack_name", packageObj.getString("package_name"));
                                map.put("package_id", packageObj.getString("package_id"));


                                // feature is parsed from a string too; with zero features the loop
                                // never runs and featurename is not put at all.
                                JSONArray features = new JSONArray(packageObj.getString("feature"));


                                // only the last feature name is kept
                                for (int j = 0; j < features.length(); j++) {


                                    JSONObject feature = features.getJSONObject(j);

                                    map.put("featurename", feature.getString("feature_name"));


                                }


                            }


                            // getString throws JSONException when a key is missing. The catch is
                            // outside the loop, so one incomplete record stops all the records
                            // after it.
                            map.put("prop_id", curr.getString("prop_id"));
                            map.put("prop_name", curr.getString("prop_name"));
                            map.put("prop_address",
                                    curr.getString("prop_address"));
                            map.put("created_date",
                                    curr.getString("created_date"));
                            map.put("prop_mobile",
                                    curr.getString("prop_mobile"));
                            map.put("prop_type", curr.getString("prop_type"));
                            map.put("no_of_rooms",
                                    curr.getString("no_of_rooms"));
                            map.put("prop_location",
                                    curr.getString("prop_location"));
                            map.put("amenities", curr.getString("amenities"));
                            map.put("created_date",
                                    curr.getString("created_date"));

                            map.put("packages", curr.getString("packages"));

                            map.put("propertype", curr.getString("propertype"));
                            // The plan_desc value is stored under "plan_desc222", and the item
                            // click listener reads that key back.
                            map.put("plan_desc222", curr.getString("plan_desc"));

                            map.put("status", curr.getString("status"));

                            map.put("paymentsts", curr.getString("payment_status"));
                            map.put("renewal", curr.getString("renewal"));
                            map.put("expiry_date", curr.getString("expiry_date"));
                            map.put("packagesdatas", curr.getString("packages"));
                            map.put("planid", curr.getString("plan_id"));
                            map.put("plan_name", curr.getString("plan_name"));
                            map.put("amount", curr.getString("amount"));
                            // Every row is unchecked when loaded, which the submit handler relies
                            // on.
                            map.put("checked", "0");
                            map.put("payment_history_count", curr.getString("payment_history_count"));


                            // These four address parts may be JSON null; isNull maps them to an
                            // empty string so later readers get a non-null value.
                            if (curr.isNull("villa_no")) {

                                map.put("villa_no", "");

                            } else {

                                map.put("villa_no", curr.getString("villa_no"));
                            }
                            if (curr.isNull("road_no")) {

                                map.put("road_no", "");
                            } else {

                                map.put("road_no", curr.getString("road_no"));
                            }

                            if (curr.isNull("block_no")) {

                                map.put("block_no", "");
                            } else {

                                map.put("block_no", curr.getString("block_no"));
                            }

                            if (curr.isNull("area")) {

                                map.put("area", "");

                            } else {

                                map.put("area", curr.getString("area"));
                            }
                            // A row is added only after all its fields are read, so a record that
                            // throws midway is never half-added.
                            parraylist.add(map);

                        }
                    }

                } catch (JSONException e) {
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
                // Dismissing can fail once the activity's window is gone; such exceptions are
                // swallowed, and pDialog is cleared in every path.
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                pDialog = null;
            } catch (IllegalArgumentException ignored) {

            } catch (Exception e) {
            } finally {
                pDialog = null;
            }
            // If the fragment is no longer attached, it returns before touching views or starting
            // activities.
            if (getActivity() == null) return;

            my_listview = rootView.findViewById(R.id.listcatpro);

            View empty = rootView.findViewById(R.id.empty);
            // The adapter gets the same list object that doInBackground filled.
            padapter = new ProListAdapter(getActivity(), parraylist);
            my_listview.setAdapter(padapter);



            // Sends the tapped row's fields to the detail screen as extras. Some keys change on
            // the way: prop_type is sent as "pt_type", package_id as "planid", and plan_desc222 as
            // "plan_desc22".
            AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {


                    Intent intent = new Intent(getActivity(),
                            YKProperityDescrptionED.class);

                    String prop_id_con = parraylist.get(position).get("prop_id");
                    String prop_name_con = parraylist.get(position).get("prop_name");
                    String prop_address_con = parraylist.get(position).get("prop_address");
                    String prop_mobile_con = parraylist.get(position).get("prop_mobile");
                    String prop_type_con = parraylist.get(position).get("prop_type");
                    String no_of_rooms_con = parraylist.get(position).get("no_of_rooms");
                    String prop_location_con = parraylist.get(position).get("prop_location");
                    String amenities_con = parraylist.get(position).get("amenities");
                    String createdate_con = parraylist.get(position).get("created_date");
                    String protype_con = parraylist.get(position).get("propertype");

                    String plan_name_con = parraylist.get(position)
                            .get("plan_name");
                    String planid_con = parraylist.get(position)
                            .get("package_id");
                    String amount_con = parraylist.get(position)
                            .get("amount");
                    String plan_desc_con = parraylist.get(position)
                            .get("plan_desc222");
                    String expirydate_con = parraylist.get(position)
                            .get("expiry_date");

                    String paystatas = parraylist.get(position)
                            .get("paymentsts");

                    String renewalcon = parraylist.get(position)
                            .get("renewal");

                    String allpack_con = parraylist.get(position)
                            .get("packages");

                    // The raw packages JSON string and the payment history count go to the next
                    // screen through static Constants fields rather than extras.
                    Constants.allpackages = allpack_con;

                    String villa_no_str = parraylist.get(position)
                            .get("villa_no");
                    String road_no_str = parraylist.get(position)
                            .get("road_no");

                    String block_no_str = parraylist.get(position)
                            .get("block_no");

                    String area_str = parraylist.get(position)
                            .get("area");

                    String payment_history_count = parraylist.get(position)
                            .get("payment_history_count");

                    Constants.payment_history_count = payment_history_count;

                    intent.putExtra("prop_id", prop_id_con);
                    intent.putExtra("prop_name", prop_name_con);
                    intent.putExtra("prop_address", prop_address_con);
                    intent.putExtra("prop_mobile", prop_mobile_con);
                    intent.putExtra("pt_type", prop_type_con);
                    intent.putExtra("no_of_rooms", no_of_rooms_con);
                    intent.putExtra("prop_location", prop_location_con);
                    intent.putExtra("amenities_con", amenities_con);
                    intent.putExtra("created_date", createdate_con);
                    intent.putExtra("plan_name", plan_name_con);
                    intent.putExtra("planid", planid_con);
                    intent.putExtra("amount", amount_con);
                    intent.putExtra("plan_desc22", plan_desc_con);
                    intent.putExtra("expirydate_con", expirydate_con);
                    intent.putExtra("renewal", renewalcon);
                    intent.putExtra("paystatas", paystatas);
                    intent.putExtra("propertype", protype_con);

                    intent.putExtra("villa_no_str", villa_no_str);
                    intent.putExtra("road_no_str", road_no_str);
                    intent.putExtra("block_no_str", block_no_str);
                    intent.putExtra("area_str", area_str);

                    startActivity(intent);


                }

            };


            my_listview.setOnItemClickListener(itemClickListener);
            // This is the same view as empty above; its text is set before it is registered, and
            // the ListView shows it only when the adapter has no rows.
            TextView emptyMessage = rootView.findViewById(R.id.empty);

            emptyMessage.setText("No Data Found");
            my_listview.setEmptyView(empty);


        }
    }


}
