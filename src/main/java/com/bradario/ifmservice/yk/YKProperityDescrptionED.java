/*
 * Shows the details of one property, received as intent extras, together with its subscription
 * plan, payment state and the feature list of its packages. onCreate fills the text views, picks
 * which plan and payment sections are visible from the plan id and payment status, and wires three
 * buttons: upgrade and renewal open the package screen, and pay now opens a payment page in an
 * external viewer. A shared flag links that last step to onResume, which on return starts the
 * Paytoday task to ask the server whether the payment went through. The feature rows come from the
 * JSON in Constants.allpackages and are drawn by the inner Catlistline adapter.
 */
package com.bradario.ifmservice.yk;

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

import com.bradario.ifmservice.R;
import com.bradario.ifmservice.Sidemenu;
import com.bradario.ifmservice.UpdatePackages;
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

/**
 * Activity for one property's details; most of its state arrives once through the launching intent
 * and is not reloaded later.
 */
public class YKProperityDescrptionED extends AppCompatActivity{

    /**
     * Property fields start as empty strings, so they stay empty when the activity is started
     * without extras.
     */
    private String prop_id = "", prop_name = "", prop_add = "",
            pro_mob = "", pro_type = "", pro_no_rooms = "", prop_location = "";
    String block_no_str, villa_no_str ,  road_no_str ,  area_str;

    /**
     * Plan and payment values from the intent; planid and paystats are compared to fixed codes
     * below to choose which layouts appear.
     */
    private String cre_date = "",expdate = "", amenities_con="" ,plan_name="", planid = "",amount = "", paystats = "", exdate = "",renewal = "", plandess="";

    Button renewalbtn, upgradebtn, paynowid;
    LinearLayout elite,prem, stand,packagelid, planinearid, paylinearid, upreid ,plandetailtxtlid, packagesumlid, plandetailid;
    TextView cdateid,phoneid, packagesumerid, pexpireid, protypeid, pronameid, proroomid, proaddr, proloc, proamid, etxtid, ptxtid, stxtid,
            villno, roadno, blockno, areano;
    private String expropertype;
    LinearLayout noplan;
    JSONArray jObjpackages, prolistarray;
    JSONObject prolistarray1;

    /**
     * One map per package feature, with keys featurename and total_call; it is filled in onCreate
     * and read by Catlistline.
     */
    ArrayList<HashMap<String, String>> parraylist;
    Catlistline padapter;
    ListView my_listview;


    /**
     * Written by Paytoday on its background thread and read in onPostExecute once that finishes.
     */
    private String jsonStr;
    private ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.properity_descrption_ed);

        // The saved user id is an int that defaults to -1 when absent, and it is copied into
        // Constants as text, so a missing id becomes "-1".
        SharedPreferences shared = this.getSharedPreferences(Constants.PREF_NAME, MODE_PRIVATE);
        int userid = shared.getInt("userid", -1);
        Constants.userid = String.valueOf(userid);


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
        villno = findViewById(R.id.villno);
        roadno = findViewById(R.id.roadno);
        blockno = findViewById(R.id.blockno);
        areano = findViewById(R.id.areano);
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
        // All plan layouts start hidden so that at most one of them becomes visible in the plan id
        // branches below.
        elite.setVisibility(View.GONE);
        prem.setVisibility(View.GONE);
        stand.setVisibility(View.GONE);
        noplan.setVisibility(View.GONE);

        Bundle extras;

        Intent intent = getIntent();
        extras = intent.getExtras();

        // Without extras none of the views get text, the plan and payment branches are skipped,
        // and only the button listeners and feature list are set up.
        if (extras != null) {
            prop_id = intent.getStringExtra("prop_id");
            prop_name = intent.getStringExtra("prop_name");
            prop_add = intent.getStringExtra("prop_address");
            pro_mob = intent.getStringExtra("prop_mobile");
            pro_type = intent.getStringExtra("pt_type");
            pro_no_rooms = intent.getStringExtra("no_of_rooms");
            prop_location = intent.getStringExtra("prop_location");
            villa_no_str = intent.getStringExtra("villa_no_str");
            road_no_str = intent.getStringExtra("road_no_str");
            block_no_str = intent.getStringExtra("block_no_str");
            area_str = intent.getStringExtra("area_str");

            // The literal text "null" for amenities is shown as an empty field; any other value is
            // shown as received.
            if(intent.getStringExtra("amenities_con").equals("null")) {
                amenities_con = "";
            } else {
                amenities_con = intent.getStringExtra("amenities_con");
            }
            String date = intent.getStringExtra("created_date");
            // The created date may carry a time after a space; only the part before the first
            // space is parsed.
            String parts[] = date.split(" ");

            // The date is parsed as year-month-day and printed as day-month-year.
            DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
            DateFormat outputFormat = new SimpleDateFormat("dd-MM-yyyy");
            String inputDateStr = parts[0];
            Date date2 = null;
            try {
                date2 = inputFormat.parse(inputDateStr);
            } catch (ParseException e1) {
                e1.printStackTrace();
            }
            // If parsing fails the date part is shown unchanged instead of leaving the field
            // blank.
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





            // The plan id is kept in Constants for the package screen that the upgrade and renewal
            // buttons open.
            Constants.update_planid = planid;

            // Plan id "3" shows the elite layout, "2" the premium one and "1" the standard one,
            // each labelled with the plan name; only these three ids clear Constants.packagesall.
            if(planid.equals("3")){
                elite.setVisibility(View.VISIBLE);
                prem.setVisibility(View.GONE);
                stand.setVisibility(View.GONE);
                etxtid.setText(plan_name);
                Constants.packagesall = "";
            } else if(planid.equals("2")){
                prem.setVisibility(View.VISIBLE);
                elite.setVisibility(View.GONE);
                stand.setVisibility(View.GONE);
                ptxtid.setText(plan_name);
                Constants.packagesall = "";
            } else if(planid.equals("1")) {
                stand.setVisibility(View.VISIBLE);
                elite.setVisibility(View.GONE);
                prem.setVisibility(View.GONE);
                stxtid.setText(plan_name);
                Constants.packagesall = "";
            } else {
                // Any other plan id, including an empty one, shows the no-plan layout instead.
                noplan.setVisibility(View.VISIBLE);

            }
            // Payment status "5" hides every package, plan and payment section; every other status
            // shows the four package and plan detail sections after the inner branch.
            if(paystats.equals("5")){
                packagelid.setVisibility(View.GONE);
                plandetailtxtlid.setVisibility(View.GONE);
                plandetailid.setVisibility(View.GONE);
                packagesumlid.setVisibility(View.GONE);
                planinearid.setVisibility(View.GONE);
                paylinearid.setVisibility(View.GONE);
                upreid.setVisibility(View.GONE);
            } else {
                // Status "0" hides the pay-now, upgrade/renewal and plan rows.
                if (paystats.equals("0")) {
                    paylinearid.setVisibility(View.GONE);
                    upreid.setVisibility(View.GONE);
                    planinearid.setVisibility(View.GONE);

                } else if(paystats.equals("1")){
                    // Status "1" shows only the pay-now row of these three.
                    paylinearid.setVisibility(View.VISIBLE);
                    upreid.setVisibility(View.GONE);
                    planinearid.setVisibility(View.GONE);

                } else {
                    // Any other status shows the upgrade/renewal row but hides its renewal button,
                    // leaving only upgrade visible there.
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

        // Upgrade and renewal both store this property's id in Constants and open the same package
        // screen, which reads it from there.
        upgradebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent upgr = new Intent(YKProperityDescrptionED.this, UpdatePackages.class);
                Constants.update_prop_id = prop_id;
                startActivity(upgr);
            }
        });

        renewalbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent upgr = new Intent(YKProperityDescrptionED.this, UpdatePackages.class);
                Constants.update_prop_id = prop_id;
                startActivity(upgr);
            }
        });


        paynowid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is stored in Constants before the payment page opens, as it is for
                // upgrade and renewal.
                Constants.update_prop_id = prop_id;

                // Raising the flag before leaving makes onResume run the payment check once the
                // user comes back from the payment page.
                flag = true;
                // The property id is URL-encoded so that any characters it holds cannot break the
                // query string.
                String url = "https://helpdesk.example/Payment/index?payfor=property&property_or_ticket_id="+Uri.encode(Constants.update_prop_id);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);

            }
        });


        parraylist = new ArrayList<>();
        try {
            // Constants.allpackages must be a JSON object whose "feature" value is itself a JSON
            // array of objects with feature_name and total_call; a parse failure is only printed,
            // keeping the rows added before it.
            JSONObject prolistarray1 = new JSONObject(Constants.allpackages);
            JSONArray features = new JSONArray(prolistarray1.getString("feature"));
            for (int j = 0; j < features.length(); j++) {
                HashMap<String, String> map = new HashMap<String, String>();
                JSONObject feature = features.getJSONObject(j);
                map.put("featurename", feature.getString("feature_name"));
                map.put("total_call", feature.getString("total_call"));
                parraylist.add(map);

            }

        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // The adapter is attached even when no rows were parsed, in which case the list shows
        // nothing.
        my_listview = findViewById(R.id.featurlistid);
        padapter = new Catlistline(this, parraylist);
        my_listview.setAdapter(padapter);
        Helper.getListViewSize(my_listview);
    }
/**
 * True only between a tap on pay now and the next resume.
 */
Boolean flag = false;
    @Override
    public void onPause() {
        // Call the superclass method first
        super.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();
        // back from the payment page: check whether the payment went through
        if(flag) {
            // The flag is cleared before the network check, so a missing connection shows the
            // message once and does not retry on later resumes.
            flag = false;
            if (LibraryHelper.isNetworkAvailable(YKProperityDescrptionED.this)) {
                new Paytoday().execute();
            } else {
                Toast.makeText(YKProperityDescrptionED.this, Constants.networkfailuremsg, Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Asks the server whether this property's payment succeeded, with a blocking progress dialog
     * shown while the request runs.
     */
    private class Paytoday extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled, so the user waits until onPostExecute dismisses it.
            pDialog = new ProgressDialog(YKProperityDescrptionED.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            String userid = Constants.userid;
            ServiceHandler sh = new ServiceHandler();

            // The request sends flag=property and the property id as form values.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
            nameValuePairs.add(new BasicNameValuePair("flag", "property"));
            nameValuePairs.add(new BasicNameValuePair("property_or_ticket_id", prop_id));
            // The raw response is kept in jsonStr; when it is null, onPostExecute only logs it.
            jsonStr = sh.makeServiceCall("https://helpdesk.example/WebService/CheckPaymentIsSuccess", ServiceHandler.POST, nameValuePairs);

            Log.d("Response: ", "> " + jsonStr);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                try {
                    // Dismissal errors are swallowed, and pDialog is cleared in every case so a
                    // later task creates a new one.
                    if((pDialog != null) && pDialog.isShowing())
                        pDialog.dismiss();
                } catch (final IllegalArgumentException e) {
                } catch (final Exception e) {
                } finally {
                    pDialog = null;
                }

                if (jsonStr != null) {
                    Log.d("Response: ", "> " + jsonStr);
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    // Status "success" offers to continue to the main menu; any other status shows
                    // the server message in a plain alert.
                    if(jsonObj.getString("status").equals("success")) {

                        new AlertDialog.Builder(YKProperityDescrptionED.this)
                                .setTitle("IFM")
                                .setMessage(jsonObj.getString("message"))
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // The saved membership value is copied into Constants,
                                        // defaulting to "0", before the menu screen opens with the
                                        // addproperityfrommenu extra.
                                        SharedPreferences sharedPreferences = getSharedPreferences(Constants.PREF_NAME, MODE_PRIVATE);
                                        String is_ykmember_str = sharedPreferences.getString("is_ykmember", "0");
                                        Constants.is_ykmember = is_ykmember_str;
                                        Intent intent = new Intent(YKProperityDescrptionED.this, Sidemenu.class);
                                        intent.putExtra("addproperityfrommenu", "");
                                        startActivity(intent);
                                    }}).setNegativeButton(android.R.string.no, null).show();
                    } else {
                        LibraryHelper.alertmessage("", jsonObj.getString("message"), YKProperityDescrptionED.this);
                    }

                } else {
                    Log.e("ServiceHandler", "Couldn't get any data from the url");

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * Shows one text row per feature map, reusing row views through a holder stored in each view's
     * tag.
     */
    public class Catlistline extends BaseAdapter {
        ArrayList<HashMap<String, String>> data;
        Context ctx;
        LayoutInflater inflater;

        public Catlistline(Activity context, ArrayList<HashMap<String, String>> parrayList) {
            ctx = context;
            data = parrayList;
            inflater = LayoutInflater.from(ctx);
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
            // A recycled view already has its holder in the tag, so the row layout is inflated
            // only when no view is given.
            ViewHolder viewholder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.z_packagecatlist, null);
                viewholder = new ViewHolder();
                viewholder.cateilem = convertView.findViewById(R.id.packagecateid);


                convertView.setTag(viewholder);
            } else {
                viewholder = (ViewHolder) convertView.getTag();
            }
            // Rows are read from the activity's parraylist, the same list passed to this adapter
            // in onCreate.
            String s1 = parraylist.get(position).get("featurename");
            String s2 = parraylist.get(position).get("total_call");
            // A count of "0" shows the name alone; otherwise the count follows in brackets, so
            // name "Cleaning" with total_call "4" shows "Cleaning(4)".
            if (s2.equals("0")) {
                viewholder.cateilem.setText(s1);
            } else {
                viewholder.cateilem.setText(s1 + "(" + s2 + ")");
            }
            return convertView;
        }

        /**
         * Holds the row's text view so that getView need not search for it again on recycled rows.
         */
        private class ViewHolder {
            public RelativeLayout layout;
            public TextView cateilem;

        }
    }
}
