/*
 * Shows the details of one property that arrive as extras on the launching intent. It picks which
 * plan panel and which payment or upgrade controls to show from the plan id and payment status,
 * and lists package features parsed from the shared Constants.allpackages JSON. Pay now sets a
 * flag and opens a payment page in an external viewer; when the activity resumes with that flag
 * set, Paytoday posts the property id to a payment-check service and reports the result. Upgrade
 * and renewal both store the property id in Constants.update_prop_id and open UpdatePackages, so
 * state passes between screens through static Constants fields.
 */
package com.bradario.ifmservice;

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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradario.ifmservice.libraries.Constants;
import com.bradario.ifmservice.libraries.Helper;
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

public class ProperityDescrptionED extends AppCompatActivity {
    TextView pack_name_id, cdateid, phoneid, packagesumerid, pexpireid, protypeid, pronameid, proroomid, proaddr,villno,roadno,blockno,areano, proloc, proamid, etxtid, ptxtid, stxtid;
    LinearLayout elite, prem, stand, upreid,packagelid,plandetailtxtlid, plandetailid,packagesumlid,planinearid,paylinearid,noplan;
    Button upgradebtn, renewalbtn, paynowid;
    /**
     * These start as empty strings, but onCreate overwrites most of them with getStringExtra
     * results, so after onCreate they can hold null for any extra the caller did not send.
     */
    private String prop_id = "", prop_name = "", prop_add = "", pro_mob = "", pro_type = "", pro_no_rooms = "", prop_location = "", cre_date = "", expdate = "";
    private String amenities_con = "", plan_name = "", planid = "", amount = "", paystats = "", exdate = "", renewal = "",plandess="";
    String villa_no_str, road_no_str, block_no_str, area_str;
    private String expropertype;
    JSONArray prolistarray;
    JSONObject prolistarray1;
    /**
     * Set only by the pay-now click and cleared by onResume, so the payment check runs once, on
     * the first resume after leaving for the payment page.
     */
    Boolean flag = false;
    /**
     * One map per feature row, with keys featurename and total_call; the adapter below reads this
     * field directly when drawing rows.
     */
    ArrayList<HashMap<String, String>> parraylist;
    ListView my_listview;
    Catlistline padapter;
    JSONArray jObjpackages;
    String pack_name="";
    /**
     * Binds the views, fills them from the intent extras, sets the plan and payment sections'
     * visibility, wires the three buttons and builds the feature list. The button listeners and
     * the feature list are set up even when the intent has no extras.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.properity_descrption_ed);

        SharedPreferences shared = getSharedPreferences(Constants.PREF_NAME, MODE_PRIVATE);
        // getInt falls back to -1 when no user id is stored, so Constants.userid becomes the
        // string "-1" in that case; Paytoday later reads Constants.userid.
        final int userid = (((shared.getInt("userid", -1))));
        Constants.userid = String.valueOf(userid);

        pack_name_id=findViewById(R.id.pack_name_id);
        cdateid = findViewById(R.id.cdateid);
        phoneid = findViewById(R.id.phoneid);
        packagesumerid = findViewById(R.id.packagesumerid);
        pexpireid = findViewById(R.id.pexpireid);
        protypeid = findViewById(R.id.protypeid);
        pronameid = findViewById(R.id.pronameid);
        proroomid = findViewById(R.id.proroomid);
        proaddr = findViewById(R.id.proaddid);
        proloc = findViewById(R.id.prolocid);
        proamid = findViewById(R.id.proamid);

        etxtid = findViewById(R.id.etxtid);
        ptxtid = findViewById(R.id.ptxtid);
        stxtid = findViewById(R.id.stxtid);

        villno=findViewById(R.id.villno);
        roadno=findViewById(R.id.roadno);
        blockno=findViewById(R.id.blockno);
        areano=findViewById(R.id.areano);


        elite = findViewById(R.id.elitelinearid);
        prem = findViewById(R.id.preminlinearid);
        stand = findViewById(R.id.standardlinearid);
        upreid = findViewById(R.id.updaterenevalid);
        noplan = findViewById(R.id.noplanids);
        packagelid = findViewById(R.id.packagelid);
        plandetailtxtlid = findViewById(R.id.plandetailtxtlid);
        plandetailid = findViewById(R.id.plandetailid);

        packagesumlid = findViewById(R.id.packagesumlid);
        planinearid = findViewById(R.id.planinearid);
        paylinearid = findViewById(R.id.paylinearid);

        upgradebtn = findViewById(R.id.upgradebtn);
        renewalbtn = findViewById(R.id.renewalbtn);
        paynowid = findViewById(R.id.paynowid);

        setTitle("PROPERTY DETAILS");

        // All plan panels start hidden so that only the one chosen from planid below becomes
        // visible; noplan is shown only when no known plan id matches.
        elite.setVisibility(View.GONE);
        prem.setVisibility(View.GONE);
        stand.setVisibility(View.GONE);
        noplan.setVisibility(View.GONE);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Everything that depends on the extras is inside this check; without extras the text
        // views keep their layout defaults and no section visibility is changed beyond the panels
        // hidden above.
        if (extras != null) {
            prop_id = intent.getStringExtra("prop_id");
            prop_name = intent.getStringExtra("prop_name");
            prop_add = intent.getStringExtra("prop_address");
            pro_mob = intent.getStringExtra("prop_mobile");
            pro_type = intent.getStringExtra("pt_type");
            pro_no_rooms = intent.getStringExtra("no_of_rooms");
            prop_location = intent.getStringExtra("prop_location");
            villa_no_str=intent.getStringExtra("villa_no_str");
            road_no_str=intent.getStringExtra("road_no_str");
            block_no_str=intent.getStringExtra("block_no_str");
            area_str=intent.getStringExtra("area_str");
            pack_name=intent.getStringExtra("pack_name");

            // The amenities extra can carry the literal text "null"; it is replaced with an empty
            // string so the amenities view shows nothing instead of that word.
            if(intent.getStringExtra("amenities_con").equals("null")){
                amenities_con="";
            }
            else {
                amenities_con = intent.getStringExtra("amenities_con");
            }
            String date = intent.getStringExtra("created_date");
            // Only the part before the first space is kept, so a value of the form year-month-day
            // followed by a space and a time is cut down to its date part before parsing.
            String[] parts = date.split(" ");
            DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
            DateFormat outputFormat = new SimpleDateFormat("dd-MM-yyyy");
            String inputDateStr = parts[0];
            Date date2 = null;
            try {
                date2 = inputFormat.parse(inputDateStr);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // When parsing fails, date2 stays null and the unformatted date part is shown;
            // otherwise yyyy-MM-dd is rewritten as dd-MM-yyyy, swapping the day and year
            // positions.
            String outputDateStr = date2 == null ? inputDateStr : outputFormat.format(date2);

            cre_date = outputDateStr;

            expdate = intent.getStringExtra("expiry_date");
            expropertype = intent.getStringExtra("propertype");
            paystats = intent.getStringExtra("paystatas");
            renewal = intent.getStringExtra("renewal");

            plan_name = intent.getStringExtra("plan_name");
            planid = intent.getStringExtra("planid");
            amount = intent.getStringExtra("amount");


            plandess = intent.getStringExtra("plan_desc22");

            exdate = intent.getStringExtra("expirydate_con");

            cdateid.setText(cre_date);
            phoneid.setText(pro_mob);
            pexpireid.setText(exdate);
            protypeid.setText(expropertype);
            pronameid.setText(prop_name);
            proroomid.setText(pro_no_rooms);
            proaddr.setText(prop_add);
            proloc.setText(prop_location);
            proamid.setText(amenities_con);
            packagesumerid.setText(plandess);

            villno.setText(villa_no_str);
            roadno.setText(road_no_str);
            blockno.setText(block_no_str);
            areano.setText(area_str);
            pack_name_id.setText(pack_name);



            // The plan id is also published in the static Constants so other screens can read it
            // after this activity starts them.
            Constants.update_planid=planid;

            // Plan id "3" shows the elite panel, "2" the premium panel and "1" the standard panel,
            // each labelled with plan_name; these three branches also clear Constants.packagesall.
            // Any other value, including an empty string, shows the no-plan panel and leaves
            // Constants.packagesall as it was.
            if (planid.equals("3")) {
                elite.setVisibility(View.VISIBLE);
                prem.setVisibility(View.GONE);
                stand.setVisibility(View.GONE);
                etxtid.setText(plan_name);
                Constants.packagesall="";
            } else if (planid.equals("2")) {
                prem.setVisibility(View.VISIBLE);
                elite.setVisibility(View.GONE);
                stand.setVisibility(View.GONE);
                ptxtid.setText(plan_name);
                Constants.packagesall="";

            } else if (planid.equals("1")) {
                stand.setVisibility(View.VISIBLE);
                elite.setVisibility(View.GONE);
                prem.setVisibility(View.GONE);
                stxtid.setText(plan_name);
                Constants.packagesall="";
            }
            else {
                noplan.setVisibility(View.VISIBLE);
            }

            // Payment status "5" hides every package, plan-detail, pay and upgrade section. Any
            // other status shows the package and plan-detail sections and then picks the action
            // rows in the branches below.
            if(paystats.equals("5")){
                packagelid.setVisibility(View.GONE);
                plandetailtxtlid.setVisibility(View.GONE);
                plandetailid.setVisibility(View.GONE);
                packagesumlid.setVisibility(View.GONE);
                planinearid.setVisibility(View.GONE);
                paylinearid.setVisibility(View.GONE);
                upreid.setVisibility(View.GONE);

            }
            else {
                // Status "0" hides the pay row, the upgrade row and the plan row; status "1" shows
                // only the pay row.
                if(paystats.equals("0")){
                    paylinearid.setVisibility(View.GONE);
                    upreid.setVisibility(View.GONE);
                    planinearid.setVisibility(View.GONE);
                }
                else if(paystats.equals("1")){
                    paylinearid.setVisibility(View.VISIBLE);
                    upreid.setVisibility(View.GONE);
                    planinearid.setVisibility(View.GONE);
                }
                else{
                    // Any status other than "0", "1" or "5" shows the upgrade row but keeps the
                    // renewal button inside it hidden, so only upgrade can be pressed.
                    paylinearid.setVisibility(View.GONE);
                    upreid.setVisibility(View.VISIBLE);
                    Integer.parseInt(renewal);
                    renewalbtn.setVisibility(View.GONE);
                }
                packagelid.setVisibility(View.VISIBLE);
                plandetailtxtlid.setVisibility(View.VISIBLE);
                plandetailid.setVisibility(View.VISIBLE);
                packagesumlid.setVisibility(View.VISIBLE);


            }

        }

        // Upgrade and renewal run the same code: the property id goes into
        // Constants.update_prop_id before UpdatePackages starts, because the intent itself carries
        // no extras.
        upgradebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent upgr = new Intent(ProperityDescrptionED.this, UpdatePackages.class);
                Constants.update_prop_id = prop_id;
                startActivity(upgr);
            }
        });

        renewalbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent upgr = new Intent(ProperityDescrptionED.this, UpdatePackages.class);
                Constants.update_prop_id = prop_id;
                startActivity(upgr);
            }
        });

        // Pay now records the property id and raises flag before leaving, so the next onResume
        // knows to ask the server whether the payment completed.
        paynowid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Constants.update_prop_id=prop_id;
                flag = true;

                // Uri.encode escapes the property id so characters such as spaces or ampersands
                // cannot break the query string.
                String url = "https://helpdesk.service.example/Payment/index?payfor=property&property_or_ticket_id=" + Uri.encode(Constants.update_prop_id);
                Intent i = new Intent(Intent.ACTION_VIEW);
               i.setData(Uri.parse(url));
                startActivity(i);

            }
        });



        parraylist = new ArrayList<>();

        try {


            // Constants.allpackages must hold a JSON object whose feature field is a string
            // containing a JSON array, which is why the array is parsed again from getString
            // rather than read with getJSONArray.
            JSONObject prolistarray1 = new JSONObject(Constants.allpackages);

            JSONArray features = new JSONArray(prolistarray1.getString("feature"));

            for (int j = 0; j < features.length(); j++) {

                HashMap<String, String> map = new HashMap<>();
                JSONObject feature = features.getJSONObject(j);

                map.put("featurename", feature.getString("feature_name"));
                map.put("total_call", feature.getString("total_call"));
                parraylist.add(map);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        my_listview = findViewById(R.id.featurlistid);
        padapter = new Catlistline(this, parraylist);
        my_listview.setAdapter(padapter);
        Helper.getListViewSize(my_listview);
    }
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // flag is cleared before the network check, so a failed check or a missing network is not
        // retried on a later resume; the user only sees the network toast.
        super.onResume();
        // Returning from the payment page: check whether the payment went through
        if(flag){
            flag = false;
            if (LibraryHelper.isNetworkAvailable(ProperityDescrptionED.this)) {
                new Paytoday().execute();
            } else {
                Toast.makeText(ProperityDescrptionED.this, Constants.networkfailuremsg, Toast.LENGTH_LONG).show();
            }



        }
    }

    /**
     * Shared by the AsyncTask steps: pDialog is created in onPreExecute and dismissed in
     * onPostExecute, and jsonStr is written on the background thread and read afterwards on the UI
     * thread.
     */
    private ProgressDialog pDialog;
    private String jsonStr;
    /**
     * Runs the payment check: shows a blocking progress dialog, posts the property id to the check
     * service in the background, then dismisses the dialog and shows either a confirmation dialog
     * or an alert with the server's message.
     */
    private class Paytoday extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ProperityDescrptionED.this);
            pDialog.setMessage("Please wait...");
            // Not cancelable, so the user cannot dismiss it with back while the request is in
            // flight.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            String ownerkey = Constants.userid;

            ServiceHandler sh = new ServiceHandler();
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
            // The request sends flag=property and the property id read from the activity field,
            // matching the payfor and id values used in the pay-now URL.
            nameValuePairs.add(new BasicNameValuePair("flag", "property"));
            nameValuePairs.add(new BasicNameValuePair("property_or_ticket_id", prop_id));

            String url = "https://helpdesk.service.example/WebService/CheckPaymentIsSuccess";

            jsonStr = sh.makeServiceCall(url, ServiceHandler.POST, nameValuePairs);

            Log.d("Response: ", "> " + jsonStr);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            try {
                // Dismissal is guarded and any exception it throws is swallowed; pDialog is
                // cleared in finally either way so a later run starts fresh.
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                pDialog = null;
            } catch (final IllegalArgumentException e) {
            } catch (final Exception e) {
            } finally {
                pDialog = null;
            }

            // A null response only logs an error; the user gets no message in that case.
            if (jsonStr != null) {
                Log.d("Response: ", "> " + jsonStr);

                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // A status of "success" opens a dialog with the server's message; any other
                    // status shows the message through LibraryHelper.alertmessage. A response
                    // missing status or message throws JSONException, which is only printed, so no
                    // dialog appears.
                    if (jsonObj.getString("status").equals("success")) {


                        new AlertDialog.Builder(ProperityDescrptionED.this)
                                .setTitle("Helpdesk")
                                .setMessage(jsonObj.getString("message"))
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                        // On confirming, the stored is_ykmember value, or "0" when
                                        // none is stored, is copied into Constants before Sidemenu
                                        // opens with an empty addproperityfrommenu extra; the
                                        // negative button just closes the dialog.
                                        SharedPreferences pref = getSharedPreferences(Constants.PREF_NAME, MODE_PRIVATE);
                                        String is_ykmember_str = pref.getString("is_ykmember", "0");
                                        Constants.is_ykmember=is_ykmember_str;

                                        Intent intent = new Intent(ProperityDescrptionED.this, Sidemenu.class);
                                        intent.putExtra("addproperityfrommenu", "");
                                        startActivity(intent);
                                    }})
                                .setNegativeButton(android.R.string.no, null).show();

                    }
                    else {
                        LibraryHelper.alertmessage("", jsonObj.getString("message"), ProperityDescrptionED.this);
                    }
                } catch (final JSONException e) {
                    e.printStackTrace();
                }

            } else {

                Log.e("ServiceHandler", "Couldn't get any data from the url");

            }

        }

    }


    /**
     * Adapter for the feature list; the activity passes parraylist itself, so data and the
     * parraylist field that getView reads are the same list.
     */
    public class Catlistline extends BaseAdapter {

        Context context;
        ArrayList<HashMap<String, String>> data;
        LayoutInflater inflater;

        public Catlistline(Activity a, ArrayList<HashMap<String, String>> parrayList) {

            context = a;
            data = parrayList;
            inflater = LayoutInflater.from(context);

        }

        private class ViewHolder {
            public TextView cateilem;
            public RelativeLayout layout;
        }

        /**
         * The row count comes from data; because data is parraylist, each position asked of
         * getView has a matching entry there.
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

        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;

            // A recycled row already carries its ViewHolder as a tag, so the inflate and lookup
            // happen only for new rows and the tag cast below always finds a holder.
            if (rowView == null) {
                rowView = inflater.inflate(R.layout.z_packagecatlist, null);
                ViewHolder viewholder = new ViewHolder();

                viewholder.cateilem = rowView.findViewById(R.id.packagecateid);


                rowView.setTag(viewholder);
            }

            ViewHolder holder = (ViewHolder) rowView.getTag();

            String featureName = parraylist.get(position).get("featurename");
            String totalCall = parraylist.get(position).get("total_call");
            // A total_call of "0" shows only the feature name; any other value is appended in
            // parentheses, so featurename "Cleaning" with total_call "3" shows "Cleaning(3)".
            if(totalCall.equals("0")){
                holder.cateilem.setText(featureName);
            }
            else
            {
                holder.cateilem.setText(featureName + "(" + totalCall + ")");
            }



            return rowView;
        }


    }
}
