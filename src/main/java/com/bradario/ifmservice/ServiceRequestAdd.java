/*
 * Form screen that creates or edits a property record on a remote web service. onCreate starts
 * HouseTypeSpinner, which loads the house types into the spinner and the housetyp array. The
 * submit button runs checkValidation and then TicketSubmit, which maps the chosen type label back
 * to its pt_id and posts the form. Both tasks share the pDialog progress dialog and the jsonStr
 * response field, and TicketSubmit depends on housetyp having been loaded first. Any intent extras
 * put the screen in edit mode, which changes both the preselected type and the endpoint used on
 * submit.
 */
package com.bradario.ifmservice;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.hbb20.CountryCodePicker;
import com.bradario.ifmservice.libraries.Constants;
import com.bradario.ifmservice.libraries.LibraryHelper;
import com.bradario.ifmservice.libraries.ServiceHandler;
import com.bradario.ifmservice.libraries.validation;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceRequestAdd extends AppCompatActivity {
   Spinner housetype;
   validation Validation=new validation();
    EditText housenamaeid,houseaddid,housephoneid;
    Button ticketsubmitid;
/**
 * currspinid holds the pt_id resolved at submit time; edit_pid is the property id from the proid
 * extra, sent as id when editing.
 */
String currspinid,edit_pid;
    /**
     * Raw house-type array from the last successful load; its order matches the spinner positions
     * shifted by one because of the placeholder entry.
     */
    JSONArray housetyp;
    JSONObject curr = null;
   private ProgressDialog pDialog;
    private String jsonStr;
    CountryCodePicker ccp;
    LinearLayout hide_lay;
    JSONArray propertycontarray;
    String prop_name,prop_address;
    String edit_pname,edit_paddr,edit_mobile,edit_ptype;
    /**
     * Empty means create mode; onCreate sets a non-empty marker when the intent carries extras,
     * and both tasks only test isEmpty().
     */
    String editspintxt="";
    /**
     * Stays empty until the user picks a country, since the listener below is its only writer; the
     * BH default set in onCreate is not copied here.
     */
    String country_code="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addproperity);
        hide_lay=findViewById(R.id.hide_lay);
        hide_lay.setVisibility(View.GONE);
        ccp = findViewById(R.id.ccp);
        // Preselects Bahrain in the picker by its ISO country code.
        ccp.setCountryForNameCode("BH");
        ccp.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected() {
                country_code = ccp.getSelectedCountryCodeWithPlus();
            }
        });
        SharedPreferences mySharedPreferences = getSharedPreferences(Constants.PREF_NAME,
                MODE_PRIVATE);
        // A missing userid yields -1, so Constants.userid becomes the string "-1", and create
        // requests send that value as id.
        int userid = mySharedPreferences.getInt
                ("userid", -1);
        Constants.userid=String.valueOf(userid);
               housetype =findViewById(R.id.housetypeid);
               housenamaeid=findViewById(R.id.housenamaeid);
               houseaddid=findViewById(R.id.houseaddid);
               housephoneid=findViewById(R.id.housephoneid);
               ticketsubmitid=findViewById(R.id.ticketsubmitid);

        Intent intent= getIntent();
        Bundle b=intent.getExtras();

        // Any extras at all switch to edit mode; an individual missing extra comes back null and
        // leaves its field without text.
        if(b!=null){
            edit_pid=intent.getStringExtra("proid");
            edit_pname=intent.getStringExtra("prop_name");
            edit_paddr=intent.getStringExtra("prop_address");
            edit_mobile=intent.getStringExtra("prop_mobile");
            edit_ptype=intent.getStringExtra("pt_type");
            editspintxt="itspinner";
            housenamaeid.setText(edit_pname);
            houseaddid.setText(edit_paddr);
            housephoneid.setText(edit_mobile);
        }
        // Offline, the house-type load is skipped, so the spinner has no items and checkValidation
        // fails on the null selection.
        if (LibraryHelper.isNetworkAvailable(this)) {
            new HouseTypeSpinner().execute();
                }else{
            Toast.makeText(this, Constants.networkfailuremsg, Toast.LENGTH_LONG).show();
        }
        ticketsubmitid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A request is sent only when every check passes; otherwise one generic alert is
                // shown.
                if (checkValidation()) {
                    new TicketSubmit().execute();
                }else
                    LibraryHelper.alertmessage("Missing!","Please select missing field", ServiceRequestAdd.this);

            }
        });
    }

    /**
     * Runs every check instead of stopping at the first failure, and returns false if any one
     * fails.
     */
    private boolean checkValidation() {
        boolean ret = true;
        // The selection is null when no adapter has been set yet, meaning the house-type load has
        // not succeeded.
        if (housetype.getSelectedItem() == null) {
            ret = false;
        } else if ((housetype.getSelectedItem().toString().trim().equals("House Type"))) {
            ret = false;
            ((TextView) housetype.getSelectedView()).setError("please select House Type");

        }

        if (!Validation.hasText(housenamaeid)) ret=false;
        if (!Validation.hasText(houseaddid)) ret=false;

        if (!Validation.hasText(houseaddid)) ret=false;
        if (!Validation.isPhoneNumber(housephoneid,true)) ret = false;
        return ret;
    }



    private class TicketSubmit extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ServiceRequestAdd.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();

        }
        @Override
        protected Void doInBackground(Void... arg0) {

            // The selected text is the pt_type label shown in the spinner, not an id.
            String namespinner=housetype.getSelectedItem().toString();

            String housenamecon=housenamaeid.getText().toString();
            String houseaddcon=houseaddid.getText().toString();
            String housephonecon=housephoneid.getText().toString();
            try {

                // Look up the id of the selected house type in the loaded list
                   for (int i = 0; i < housetyp.length(); i++) {
                       // The first entry whose pt_type equals the label wins; if none matches,
                       // currspinid keeps the value from an earlier submit, or null on the first
                       // try.
                       JSONObject entry = housetyp.getJSONObject(i);

                       String addtype=entry.getString("pt_type");
                       if (namespinner.equals(addtype)){

                           currspinid=entry.getString("pt_id");
                           break;
                       }

                   }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Creating service handler class instance
            ServiceHandler sh = new ServiceHandler();
            // Making a request to url and getting response
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
            // These four form fields go into every request; the id pair appended below depends on
            // the mode.
            nameValuePairs.add(new BasicNameValuePair("type", currspinid));
            nameValuePairs.add(new BasicNameValuePair("name", housenamecon));
            nameValuePairs.add(new BasicNameValuePair("address", houseaddcon));
            nameValuePairs.add(new BasicNameValuePair("mobile", housephonecon));
            // Create mode sends the stored user id to the create endpoint; edit mode sends the
            // property id from the intent to the edit endpoint.
            if(editspintxt.isEmpty()) {
                nameValuePairs.add(new BasicNameValuePair("id", Constants.userid));
                jsonStr = sh.makeServiceCall("https://helpdesk.service.example/WebService/CreateProperties", ServiceHandler.POST, nameValuePairs);
            }
            else{
                nameValuePairs.add(new BasicNameValuePair("id", edit_pid));
                jsonStr = sh.makeServiceCall("https://helpdesk.service.example/WebService/Editproperties", ServiceHandler.POST, nameValuePairs);
            }


            Log.d("Response: ", "> " + jsonStr);

            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Dismiss the progress dialog
            try {
                // The dialog reference is cleared whether or not dismissal throws, so the next
                // task starts from null.
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                pDialog = null;
            } catch (final IllegalArgumentException e) {
                // Handle or log or ignore
            } catch (final Exception e) {
                // Handle or log or ignore
            } finally {
                pDialog = null;
            }
            // A null jsonStr is treated as a network failure and shown as a toast. A body without
            // status or message throws JSONException, which is only printed.
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    String Status = jsonObj.getString("status");
                    // Only the exact string success opens the property list; any other status
                    // shows the server's message field in an alert.
                    if (Status.equals("success")) {

                       Intent intent=new Intent(getApplicationContext(),PropertyListActivity.class);
                        startActivity(intent);

                    }else{
                        LibraryHelper.alertmessage("Insert fail",jsonObj.getString("message"), ServiceRequestAdd.this);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ServiceRequestAdd.this,
                                Constants.networkfailuremsg,
                                Toast.LENGTH_LONG)
                                .show();
                    }
                });
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }

        }

    }
    /**
     * Fetches the house-type list with an empty POST body, then stores it in housetyp and builds
     * the spinner entries from it.
     */
    private class HouseTypeSpinner extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ServiceRequestAdd.this);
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

            // Writes the shared jsonStr, which onPostExecute below reads back on the main thread.
            jsonStr = sh.makeServiceCall("https://helpdesk.service.example/WebService/HouseTypes", ServiceHandler.POST, nameValuePairs);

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
                // Handle or log or ignore
            } catch (final Exception e) {
                // Handle or log or ignore
            } finally {
                pDialog = null;
            }
            if (jsonStr != null) {
                try {

                    // A response that is not a JSON array throws here, and the spinner is left
                    // without an adapter.
                    housetyp = new JSONArray(jsonStr);

                        ArrayList<String> data = new ArrayList<String>();
                    // Placeholder at position 0, which checkValidation rejects; each loaded type
                    // lands at position i + 1, so the first array entry shows at position 1.
                    data.add("House Type");

                        for (int i = 0; i < housetyp.length(); i++) {
                            curr = housetyp.getJSONObject(i);
                            String addtype = curr.getString("pt_type");


                            Log.e("error", addtype);
                            data.add(addtype);

                        }
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(ServiceRequestAdd.this, android.R.layout.simple_spinner_dropdown_item, data);

                      housetype.setAdapter(adapter);


                    if(!editspintxt.isEmpty()){

                       // Treats the pt_type extra as a spinner position, not a type name: "2"
                       // selects the second loaded type, because position 0 is the placeholder.
                       housetype.setSelection(Integer.parseInt(edit_ptype));
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }

        }

    }
}
