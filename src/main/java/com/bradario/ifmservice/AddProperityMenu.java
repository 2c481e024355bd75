/*
 * Lets the user add a new property or edit an existing one: onCreate fills the form from intent
 * extras when there are any, loads the house type list with HouseTypeSpinner, and the submit
 * button runs TicketSubmit once checkValidation passes. HouseTypeSpinner fills the spinner with a
 * placeholder followed by each pt_type from the server and keeps the raw array in housetyp, which
 * TicketSubmit later searches to turn the chosen name into its pt_id. Both tasks share the pDialog
 * and jsonStr fields, so each onPostExecute reads the response its own doInBackground just stored.
 * editspintxt decides between the create and edit endpoints and what the success handler stores.
 */
package com.bradario.ifmservice;

import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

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

public class AddProperityMenu extends AppCompatActivity {
    Spinner housetype;
    EditText housenamaeid,houseaddid,housephoneid,romeid;
    TextView houselocationid;
    Button ticketsubmitid;
    validation Validation = new validation();
    private ProgressDialog pDialog;
    private String jsonStr;
    /**
     * Raw house type array from the HouseTypes call, each entry holding pt_type and pt_id; it
     * stays null until that call succeeds.
     */
    JSONArray housetyp;
    String prop_id, prop_name, prop_address;
    /**
     * Id sent as "type"; if no entry matches the selected name it keeps its previous value, which
     * is null on the first submit.
     */
    String currspinid;
    JSONArray propertycontarray;
    String edit_pid, edit_pname, edit_paddr, edit_mobile, edit_ptype, edit_norooms, edit_proloc;
    /**
     * Empty means create mode; onCreate sets it to a non-empty marker when extras arrive, which
     * switches the endpoint, the id sent and the spinner preselection.
     */
    String editspintxt="";
    EditText building_no, road_no,block_no, area;
    /**
     * Holds the last entry read while filling the spinner; nothing else reads it.
     */
    JSONObject curr=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addproperity);
        // A missing userid preference yields -1, so Constants.userid becomes "-1" and is sent as
        // the owner id in create mode.
        SharedPreferences an = getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE);
        int  userid = an.getInt("userid", -1);
        Constants.userid = String.valueOf(userid);
        housetype = findViewById(R.id.housetypeid);
        housenamaeid = findViewById(R.id.housenamaeid);
        houseaddid = findViewById(R.id.houseaddid);
        housephoneid = findViewById(R.id.housephoneid);
        romeid = findViewById(R.id.romeid);
        houselocationid = findViewById(R.id.houselocationid);
        building_no = findViewById(R.id.building_no);
        road_no = findViewById(R.id.road_no);
        block_no = findViewById(R.id.block_no);
        area = findViewById(R.id.area);
        ticketsubmitid = findViewById(R.id.ticketsubmitid);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Any extras at all switch the screen into edit mode, even if some of the expected keys
        // are absent and their fields stay null.
        if (extras != null) {
            edit_pid = intent.getStringExtra("proid");
            edit_pname = intent.getStringExtra("prop_name");
            edit_paddr = intent.getStringExtra("prop_address");
            edit_mobile = intent.getStringExtra("prop_mobile");
            edit_ptype = intent.getStringExtra("pt_type");
            editspintxt = "itspinner";
            edit_norooms = intent.getStringExtra("no_of_rooms");
            edit_proloc = intent.getStringExtra("prop_location");
            housenamaeid.setText(edit_pname);
            houseaddid.setText(edit_paddr);
            housephoneid.setText(edit_mobile);
            houselocationid.setText(edit_proloc);
            romeid.setText(edit_norooms);
        }

        // Without a network the list is never loaded, so the spinner has no adapter and
        // checkValidation rejects every submit.
        if (LibraryHelper.isNetworkAvailable(AddProperityMenu.this)) {
            new HouseTypeSpinner().execute();
        } else {
            Toast.makeText(AddProperityMenu.this, Constants.networkfailuremsg, Toast.LENGTH_LONG).show();
        }
        ticketsubmitid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkValidation())
                    new TicketSubmit().execute();
                else
                    LibraryHelper.alertmessage("Missing!", "Please select missing field", AddProperityMenu.this);
            }
        });
    }

    //check all validation here
    private boolean checkValidation() {
        // Every check below runs even after one fails, so a single tap evaluates all fields
        // instead of stopping at the first bad one.
        boolean ret = true;

        // The selected item is null when no adapter was ever set, which keeps TicketSubmit from
        // running before housetyp is loaded.
        if (housetype.getSelectedItem() == null) {
            ret = false;
        } else if (housetype.getSelectedItem().toString().trim().equals("House Type")) {
            ((TextView) housetype.getSelectedView()).setError("please select House Type");
            ret = false;
        }
        // The other fields go through the shared validation helper, and any one false result makes
        // the whole check fail.
        if (!Validation.hasText(housenamaeid)) ret = false;
        if (!Validation.hasText(romeid)) ret = false;
        if (!Validation.isPhoneNumber(housephoneid,true)) ret = false;
        if (!Validation.hasText(building_no)) ret = false;
        if (!Validation.hasText(road_no)) ret = false;
        if (!Validation.hasText(block_no)) ret = false;
        if (!Validation.hasText(area)) ret = false;
        return ret;
    }

    /**
     * Posts the form to the create or edit endpoint in the background and, on a "success" status,
     * moves on to Sidemenu.
     */
    private class TicketSubmit extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(AddProperityMenu.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // The spinner shows names, so the selected text is matched against pt_type below to
            // recover the id the server expects.
            String namespinner = housetype.getSelectedItem().toString();

            String housenamecon = housenamaeid.getText().toString();
            String housephonecon = housephoneid.getText().toString();
            String no_of_rooms = romeid.getText().toString();
            String houselocation_con = houselocationid.getText().toString();
            String building_no_str = building_no.getText().toString();
            String road_no_str = road_no.getText().toString();
            String block_no_str = block_no.getText().toString();
            String area_str = area.getText().toString();
            // The four address parts are joined with no separator, for example "12", "34", "5" and
            // "Area" give "12345Area"; each part is also sent on its own below.
            String add_data_str = building_no_str+road_no_str+block_no_str+area_str;

            // Look up the id of the selected house type in the house type list
            try {
                // Stops at the first entry whose pt_type equals the selected name; a JSONException
                // ends the search and the request still goes out.
                for (int i = 0; i < housetyp.length(); i++) {
                    JSONObject currid = housetyp.getJSONObject(i);
                    String addtype = currid.getString("pt_type");
                    if (namespinner.equals(addtype)) {
                        currspinid = currid.getString("pt_id");
                        break;
                    }
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
            ServiceHandler sh = new ServiceHandler();

            // The 3 is only the starting capacity; the list grows to hold all twelve pairs.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);

            nameValuePairs.add(new BasicNameValuePair("type", currspinid));
            nameValuePairs.add(new BasicNameValuePair("prop_name", housenamecon));
            nameValuePairs.add(new BasicNameValuePair("address", add_data_str));
            nameValuePairs.add(new BasicNameValuePair("mobile", housephonecon));
            nameValuePairs.add(new BasicNameValuePair("no_of_rooms", no_of_rooms));
            nameValuePairs.add(new BasicNameValuePair("prop_location", houselocation_con));
            // The same fixed "name" value is sent for both create and edit.
            nameValuePairs.add(new BasicNameValuePair("name", "fromeditproperity"));
            nameValuePairs.add(new BasicNameValuePair("villa_no",building_no_str));
            nameValuePairs.add(new BasicNameValuePair("road_no",road_no_str));
            nameValuePairs.add(new BasicNameValuePair("block_no",block_no_str));
            nameValuePairs.add(new BasicNameValuePair("area",area_str));
            // Create mode sends the user's id to CreateProperties; edit mode sends the property id
            // received in the extras to Editproperties.
            if (editspintxt.isEmpty()) {
                nameValuePairs.add(new BasicNameValuePair("id", Constants.userid));
                jsonStr = sh.makeServiceCall("https://api.example/WebService/CreateProperties", ServiceHandler.POST, nameValuePairs);
            } else {
                nameValuePairs.add(new BasicNameValuePair("id", edit_pid));
                jsonStr = sh.makeServiceCall("https://api.example/WebService/Editproperties", ServiceHandler.POST, nameValuePairs);
            }
            Log.d("Response: ", "> " + jsonStr);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                // The dialog is dismissed and cleared before the response is handled; the catches
                // and the finally make sure pDialog ends up null even if dismiss throws.
                if ((pDialog != null) && pDialog.isShowing()) {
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
            // A null response means the call returned nothing, so only a network toast and a log
            // line are shown.
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    String status = jsonObj.getString("status");
                    if (status.equals("success")) {
                        // Only the create response is read for prop_id, which is stored globally
                        // in Constants.propertyid; edits keep the existing id.
                        if (editspintxt.isEmpty()) {
                            prop_id = jsonObj.getString("prop_id");
                            Constants.propertyid = prop_id;
                        }
                        // Copies the stored membership flag, "0" when absent, into Constants
                        // before opening Sidemenu with the "frommenupro" extra.
                        SharedPreferences SP = getSharedPreferences(Constants.PREF_NAME, MODE_PRIVATE);
                        String is_ykmember_str = SP.getString("is_ykmember","0");
                        Constants.is_ykmember=is_ykmember_str;
                        Intent intent = new Intent(AddProperityMenu.this, Sidemenu.class);
                        intent.putExtra("frommenupro", "");
                        startActivity(intent);
                    } else {
                        LibraryHelper.alertmessage("Insert fail", jsonObj.getString("message"), AddProperityMenu.this);
                    }
                } catch (final JSONException e) {
                    e.printStackTrace();
                }
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(AddProperityMenu.this, Constants.networkfailuremsg, Toast.LENGTH_LONG).show();
                    }
                });
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
        }
    }

    /**
     * Fetches the house type list and fills the spinner; in edit mode it also preselects a
     * position.
     */
    private class HouseTypeSpinner extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(AddProperityMenu.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            ServiceHandler sh = new ServiceHandler();
            // The request carries no parameters.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
            jsonStr = sh.makeServiceCall("https://api.example/WebService/HouseTypes", ServiceHandler.POST, nameValuePairs);
            Log.d("Response: ", "> " + jsonStr);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                if ((pDialog != null) && pDialog.isShowing()) {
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
                    // The response must be a top level JSON array; anything else throws
                    // JSONException and leaves the spinner without an adapter.
                    housetyp = new JSONArray(jsonStr);
                    ArrayList<String> data = new ArrayList<>();
                    // The placeholder occupies position 0, so server entry k appears at position
                    // k+1, and checkValidation rejects position 0 by its text.
                    data.add("House Type");
                    for (int k = 0; k < housetyp.length(); k++) {
                        curr = housetyp.getJSONObject(k);
                        String addtype = curr.getString("pt_type");
                        Log.e("error", addtype);
                        data.add(addtype);
                    }
                    ArrayAdapter NoCoreAdapter = new ArrayAdapter(AddProperityMenu.this, android.R.layout.simple_spinner_dropdown_item, data);
                    housetype.setAdapter(NoCoreAdapter);
                    // edit_ptype is used directly as a spinner position; a non-numeric value
                    // throws NumberFormatException, which the JSONException handler does not
                    // catch.
                    if (!editspintxt.isEmpty()) {
                        housetype.setSelection(Integer.parseInt(edit_ptype));
                    }
                } catch (final JSONException e) {
                    e.printStackTrace();
                }
            } else {


                // Failure is only logged here; with no adapter set, checkValidation keeps blocking
                // submission.
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
        }
    }
}
