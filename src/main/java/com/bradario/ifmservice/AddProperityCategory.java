/*
 * Collects a new property's details from a form, validates them and posts them to a web service,
 * then opens a follow-up screen chosen by which button was pressed. On creation it copies the
 * stored user id into Constants and fills two fixed spinners. Once location permission is held, it
 * takes a GPS fix and reverse-geocodes it in the background to prefill the location field. Tapping
 * that field opens a place picker whose result goes to a map screen, and the address and
 * coordinates the map returns are shown and later sent. Both buttons validate, copy the form into
 * fields and start AddProeritydata. Shared Constants values (user id, button choice, property id,
 * ownership index) carry state to the screens that follow.
 */
package com.bradario.ifmservice;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.hbb20.CountryCodePicker;
import com.bradario.ifmservice.libraries.Constants;
import com.bradario.ifmservice.libraries.LibraryHelper;
import com.bradario.ifmservice.libraries.ServiceHandler;
import com.bradario.ifmservice.libraries.validation;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The click handlers and both AsyncTasks share these fields: handlers write the String fields on
 * the main thread before a task reads them in doInBackground.
 */
public class AddProperityCategory extends AppCompatActivity{
    //defined all variables and objects
    validation Validation = new validation();
    Spinner housetype;
    EditText housenamaeid, houseaddid, housephoneid, romeid, houseamenities, houseremarkdid, usernameid;
    TextView houselocationid;
    CountryCodePicker ccp;
    Button ticketsubmitid, skipid;
    /**
     * Holds the array parsed by HouseTypeSpinner; curr ends up as the last element read from it.
     */
    JSONArray housetyp = null;
    EditText building_no, road_no, block_no, area;

    private ProgressDialog pDialog;
    /**
     * Raw response body written by whichever task ran doInBackground last and read in its
     * onPostExecute; null is treated as a network failure.
     */
    private String jsonStr;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; it is
     * separate from the activity-result code 1 used for the place picker.
     */
    private static final int TAG_CODE_PERMISSION_LOCATION = 1;
    String namespinner = "";
    /**
     * housephonecon is built at submit time as "+" + country code + space + typed number, e.g.
     * "+973 33334444".
     */
    String housenamecon = "", currspinid, houseaddcon = "", housephonecon = "", no_of_rooms = "", houselocationcon = "",
            houseamenitiescon = "", ifm = "", prop_name, prop_address, edit_pname, edit_ptype, edit_paddr, prop_id,
            edit_mobile, edit_pid;
    Spinner propertypeid;
    JSONArray propertycontarray;

    String building_no_str = "", road_no_str = "", block_no_str = "", area_str = "", add_data_str = "";
    MYGPSTracker mygps;
    /**
     * Filled from the GPS tracker in setlocation and used by getLocationInfo; they stay 0.0 when
     * no fix is available.
     */
    double lat, lng;
    String editspintxt = "";
    JSONObject curr = null;
    String location = "";
    double latitude, longitute;
    /**
     * lat1 and lon1 come back as strings from the map screen and are posted as latitude and
     * longitude; they stay empty if the user never picks a place.
     */
    String lat1 = "", lon1 = "", country_code = "", fulladd, partadd;
    String lat11 = "", long11 = "";
    /**
     * Position of the ownership spinner as a string, "0" or "1", posted as is_ykproperty and
     * copied into Constants.forpackage.
     */
    String sendposition = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addproperity);
        SharedPreferences s = getSharedPreferences(Constants.PREF_NAME, MODE_PRIVATE);
        // With no saved id the default -1 is used, so Constants.userid becomes "-1" and is sent as
        // the owner id.
        int userid = s.getInt("userid", -1);
        Constants.userid = String.valueOf(userid);
        // Extras are optional; without them these fields keep their defaults (0.0 and empty
        // strings).
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            latitude = extras.getDouble("latitude");
            longitute = extras.getDouble("longitute");
            lat11 = extras.getString("lat");
            long11 = extras.getString("lon");
            ifm = extras.getString("typeofpage");

        }
        housetype = findViewById(R.id.housetypeid);
        propertypeid = findViewById(R.id.propertypeid);
        housenamaeid = findViewById(R.id.housenamaeid);
        houseaddid = findViewById(R.id.houseaddid);
        housephoneid = findViewById(R.id.housephoneid);
        romeid = findViewById(R.id.romeid);
        houselocationid = findViewById(R.id.houselocationid);
        houseamenities = findViewById(R.id.houseamenitiesid);
        ccp = findViewById(R.id.ccp);
        // country_code is only set by the listener below, so it stays empty until the user changes
        // country; that is why both buttons read getSelectedCountryCode directly before building
        // the phone string.
        ccp.setCountryForNameCode("bh");
        building_no = findViewById(R.id.building_no);
        road_no = findViewById(R.id.road_no);
        block_no = findViewById(R.id.block_no);
        area = findViewById(R.id.area);

        // permitAll lifts every StrictMode thread check for the main thread, including the one
        // that throws on network access there.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        ccp.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected() {
                country_code = ccp.getSelectedCountryCode();
            }
        });
        // Each field must have a hint in the layout, because getHint().toString() is called on it.
        showEditTextsAsMandatory(building_no, block_no, road_no, area, romeid, housephoneid);
        ticketsubmitid = findViewById(R.id.ticketsubmitid);
        skipid = findViewById(R.id.skipid);
        setTitle("ADD PROPERTY");
        // Index 0 is a placeholder that checkValidation rejects by its text, so the type index
        // sent is 1 for Commercial, 2 for Flat and 3 for Villa.
        ArrayList<String> data = new ArrayList<String>();
        data.add("House Type");
        data.add("Commercial");
        data.add("Flat");
        data.add("Villa");
        ArrayAdapter NoCoreAdapter = new ArrayAdapter(AddProperityCategory.this, android.R.layout.simple_spinner_dropdown_item, data);
        housetype.setAdapter(NoCoreAdapter);
        ArrayList<String> data2 = new ArrayList<>();
        data2.add("Owned/Rented Property");
        data2.add("ACG/YKA Property");

        ArrayAdapter NoCoreAdapter2 = new ArrayAdapter(AddProperityCategory.this, android.R.layout.simple_spinner_dropdown_item, data2);
        propertypeid.setAdapter(NoCoreAdapter2);
        // The selected index is saved as a string for the request; nothing else reacts to the
        // change.
        propertypeid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                sendposition = String.valueOf(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
        ticketsubmitid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation runs first and the network check second, so the form is only copied
                // into fields when both pass.
                if (checkValidation()) {
                    if (LibraryHelper.isNetworkAvailable(AddProperityCategory.this)) {
                        // This marker tells AddProeritydata.onPostExecute to open the package
                        // screen after a successful save.
                        Constants.book_package_skip = "bookpackage";
                        country_code = ccp.getSelectedCountryCode();
                        namespinner = housetype.getSelectedItem().toString();
                        housenamecon = housenamaeid.getText().toString();
                        houseaddcon = houseaddid.getText().toString();
                        // The code is read again here because the listener may never have fired.
                        housephonecon = "+" + country_code + " " + housephoneid.getText().toString();
                        no_of_rooms = romeid.getText().toString();
                        houselocationcon = houselocationid.getText().toString();
                        houseamenitiescon = houseamenities.getText().toString();
                        building_no_str = building_no.getText().toString();
                        road_no_str = road_no.getText().toString();
                        block_no_str = block_no.getText().toString();
                        area_str = area.getText().toString();
                        // Joins the four address parts with single spaces, e.g. "12 34 5 Seef";
                        // AddProeritydata keeps its own copies and sends the area text alone as
                        // the address.
                        add_data_str = building_no_str + " " + road_no_str + " " + block_no_str + " " + area_str;
                        // Validation has already ruled out the placeholder, so this is "1" to "3".
                        currspinid = String.valueOf(housetype.getSelectedItemPosition());
                        new AddProeritydata().execute();
                    } else {
                        Toast.makeText(AddProperityCategory.this, Constants.networkfailuremsg, Toast.LENGTH_LONG).show();
                    }
                } else {
                    LibraryHelper.alertmessage("Missing!", "Please fill mandatory fields", AddProperityCategory.this);
                }
            }
        });
        // Same steps as the submit button, except the "skippackage" marker sends the user to the
        // other screen after a successful save.
        skipid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkValidation()) {
                    if (LibraryHelper.isNetworkAvailable(AddProperityCategory.this)) {
                        country_code = ccp.getSelectedCountryCode();
                        Constants.book_package_skip = "skippackage";
                        namespinner = housetype.getSelectedItem().toString();
                        housenamecon = housenamaeid.getText().toString();
                        houseaddcon = houseaddid.getText().toString();
                        housephonecon = "+" + country_code + " " + housephoneid.getText().toString();
                        no_of_rooms = romeid.getText().toString();
                        houselocationcon = houselocationid.getText().toString();
                        houseamenitiescon = houseamenities.getText().toString();
                        building_no_str = building_no.getText().toString();
                        road_no_str = road_no.getText().toString();
                        block_no_str = block_no.getText().toString();
                        area_str = area.getText().toString();
                        add_data_str = building_no_str + " " + road_no_str + " " + block_no_str + " " + area_str;
                        currspinid = String.valueOf(housetype.getSelectedItemPosition());
                        new AddProeritydata().execute();
                    } else {
                        Toast.makeText(AddProperityCategory.this, Constants.networkfailuremsg, Toast.LENGTH_LONG).show();
                    }
                } else {
                    LibraryHelper.alertmessage("Missing!", "Please fill your missing field", AddProperityCategory.this);
                }
            }
        });
        // Opens the full-screen place picker with request code 1; the result is handled in
        // onActivityResult, and either Play services error only shows an alert.
        houselocationid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent =
                            new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN)
                                    .build(AddProperityCategory.this);
                    startActivityForResult(intent, 1);
                } catch (GooglePlayServicesRepairableException e) {
                    Log.e("error >", "google service not support");
                    LibraryHelper.alertmessage("Login failed!", "google service not support", AddProperityCategory.this);
                } catch (GooglePlayServicesNotAvailableException e) {
                    Log.e("error >", "google service not available");
                    LibraryHelper.alertmessage("Login failed!", "google service not available", AddProperityCategory.this);
                }
            }
        });
        // Both fine and coarse permission must already be granted to locate now; otherwise the
        // request is made and onRequestPermissionsResult calls setlocation if it is granted.
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this,
                        android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            setlocation();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION},
                    TAG_CODE_PERMISSION_LOCATION);
        }
    }

    /**
     * Reads a GPS fix when one is available; otherwise it shows the settings prompt and leaves lat
     * and lng as they were (0.0 on first use). The geocoding task still runs in both cases.
     */
    public void setlocation() {
        mygps = new MYGPSTracker(AddProperityCategory.this);
        if (mygps.canGetLocation()) {
            lat = mygps.getLatitude();
            lng = mygps.getLongitude();
        } else {
            mygps.showSettingsAlert();
        }
        // the geocoding request runs off the main thread; a place the user picked meanwhile is kept
        new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... arg0) {
                return getLocationInfo();
            }

            @Override
            protected void onPostExecute(JSONObject locationInfo) {
                try {
                    // Uses the first result's formatted_address. When getLocationInfo returned an
                    // empty object, getJSONArray throws JSONException, which is caught below and
                    // leaves the field unchanged.
                    String location_string = locationInfo.getJSONArray("results").getJSONObject(0)
                            .getString("formatted_address");
                    if (houselocationid.getText().length() == 0) houselocationid.setText(location_string);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }.execute();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case TAG_CODE_PERMISSION_LOCATION:
                // Only the first grant result, fine location, is checked before calling
                // setlocation.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setlocation();
                } else {
                    Toast.makeText(getApplicationContext(), "Permission Denied, You cannot access location data.", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Runs a blocking reverse-geocoding GET for lat and lng with the key from resources and builds
     * the body by casting each byte to a char. Protocol and I/O errors are swallowed and leave the
     * builder empty; parsing an empty or malformed body throws JSONException, so the method
     * returns an empty JSONObject rather than null.
     */
    public JSONObject getLocationInfo() {
        String key = getResources().getString(R.string.google_key_id);
        HttpGet httpGet = new HttpGet("https://maps.google.com/maps/api/geocode/json?latlng=" + lat + "," + lng + "&sensor=true&key=" + key);
        HttpClient client = new DefaultHttpClient();
        HttpResponse response;
        StringBuilder stringBuilder = new StringBuilder();
        try {
            response = client.execute(httpGet);
            HttpEntity entity = response.getEntity();
            InputStream stream = entity.getContent();
            int b;
            while ((b = stream.read()) != -1) {
                stringBuilder.append((char) b);
            }
        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject = new JSONObject(stringBuilder.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled; a cancelled picker or map screen leaves the form
        // unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                if (resultCode == RESULT_OK) {
                    Place place = PlaceAutocomplete.getPlace(AddProperityCategory.this, data);
                    Log.e("Tag", "Place: " + place.getAddress() + place.getPhoneNumber() + place.getLatLng().latitude);

                    // A picked place goes to the map screen with its coordinates, name and
                    // address, and request code 6 brings the confirmed location back here.
                    Intent intent = new Intent(AddProperityCategory.this, GoogleMapActivity.class);
                    intent.putExtra("page", "ifm");
                    intent.putExtra("latitude", place.getLatLng().latitude);
                    intent.putExtra("longitute", place.getLatLng().longitude);
                    intent.putExtra("name", place.getName());
                    intent.putExtra("address", place.getAddress());
                    startActivityForResult(intent, 6);

                } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                    Status status = PlaceAutocomplete.getStatus(AddProperityCategory.this, data);
                    Log.e("Tag", status.getStatusMessage());
                    LibraryHelper.alertmessage("Login failed!", status.getStatusMessage(), AddProperityCategory.this);
                }

            } else if (requestCode == 6) {

                // The map screen returns strings: fulladdress is shown in the location field, lat
                // and lon are posted later, and partaddress is stored only.
                fulladd = data.getStringExtra("fulladdress");
                partadd = data.getStringExtra("partaddress");
                lat1 = data.getStringExtra("lat");
                lon1 = data.getStringExtra("lon");

                houselocationid.setText(fulladd);

            }
        }
    }

    /**
     * Its address fields shadow the activity's fields of the same names and are refilled from the
     * views in onPreExecute on the main thread, so doInBackground only reads plain strings.
     */
    private class AddProeritydata extends AsyncTask<Void, Void, Void> {
        String building_no_str = "", road_no_str = "", block_no_str = "", area_str = "", add_data_str = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            building_no_str = building_no.getText().toString();
            road_no_str = road_no.getText().toString();
            block_no_str = block_no.getText().toString();
            area_str = area.getText().toString();
            // The address sent is the area text alone, e.g. area "Seef" gives "Seef", not the
            // space-joined string built by the click handler.
            add_data_str = area_str;
            currspinid = String.valueOf(housetype.getSelectedItemPosition());
            // Showing progress dialog
            pDialog = new ProgressDialog(AddProperityCategory.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Creating service handler class instance
            ServiceHandler sh = new ServiceHandler();
            //Making a request to url and getting response
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
            // The capacity of 3 is only initial; the list grows to fifteen pairs.
            nameValuePairs.add(new BasicNameValuePair("type", currspinid));
            nameValuePairs.add(new BasicNameValuePair("prop_name", housenamecon));
            nameValuePairs.add(new BasicNameValuePair("address", add_data_str));
            nameValuePairs.add(new BasicNameValuePair("mobile", housephonecon));
            nameValuePairs.add(new BasicNameValuePair("no_of_rooms", no_of_rooms));
            nameValuePairs.add(new BasicNameValuePair("prop_location", houselocationcon));
            nameValuePairs.add(new BasicNameValuePair("id", Constants.userid));
            nameValuePairs.add(new BasicNameValuePair("amenities", houseamenitiescon));
            nameValuePairs.add(new BasicNameValuePair("villa_no", building_no_str));
            nameValuePairs.add(new BasicNameValuePair("road_no", road_no_str));
            nameValuePairs.add(new BasicNameValuePair("block_no", block_no_str));
            nameValuePairs.add(new BasicNameValuePair("area", area_str));
            nameValuePairs.add(new BasicNameValuePair("latitude", lat1));
            nameValuePairs.add(new BasicNameValuePair("longitude", lon1));
            nameValuePairs.add(new BasicNameValuePair("is_ykproperty", sendposition));
            // Set before the request, so it holds the ownership index whether or not the save
            // succeeds.
            Constants.forpackage = sendposition;


            // A blocking POST on the background thread; a null result is reported as a network
            // failure in onPostExecute.
            jsonStr = sh.makeServiceCall("https://helpdesk.property-desk.example/WebService/CreateProperties", ServiceHandler.POST, nameValuePairs);
            Log.d("Response: ", "> " + jsonStr);

            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Dismiss the progress dialog
            try {
                // The dialog is dismissed only if still showing, and the finally block clears the
                // reference whether or not dismissing throws.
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
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    // A "success" status must come with prop_id, which is stored in Constants for
                    // the next screen. A missing key throws JSONException, which is only printed
                    // and leaves the user on the form.
                    if (jsonObj.getString("status").equals("success")) {

                        // Getting JSON objects nodes
                        Constants.saveproperty = "yes";
                        prop_id = jsonObj.getString("prop_id");
                        Constants.propertyid = prop_id;
                        // The marker set by the pressed button picks the next screen: submit opens
                        // Packages, skip opens TankforAddpropeity. finish removes this form from
                        // the back stack in both cases.
                        if (Constants.book_package_skip.equals("bookpackage")) {
                            Intent i = new Intent(AddProperityCategory.this, Packages.class);
                            startActivity(i);
                            finish();
                        } else {
                            Intent i = new Intent(AddProperityCategory.this, TankforAddpropeity.class);
                            startActivity(i);
                            finish();
                        }
                    } else {
                        LibraryHelper.alertmessage("Insert fail", jsonObj.getString("message"), AddProperityCategory.this);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();

                }
            } else {
                // onPostExecute already runs on the main thread, so this runnable runs at once.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(AddProperityCategory.this, Constants.networkfailuremsg, Toast.LENGTH_LONG).show();
                    }
                });
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
        }

    }

    /**
     * Fetches house types from the service and replaces the fixed spinner adapter. It keeps the
     * "House Type" placeholder at index 0, so the server entries take positions from 1 and the
     * posted type index lines up with the list order.
     */
    private class HouseTypeSpinner extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(AddProperityCategory.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Creating service handler class instance
            ServiceHandler sh = new ServiceHandler();

            //Making a request to url and getting response
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
            // The request sends an empty parameter list.
            jsonStr = sh.makeServiceCall("https://helpdesk.property-desk.example/WebService/HouseTypes", ServiceHandler.POST, nameValuePairs);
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
                    // Getting JSON Array node
                    housetyp = new JSONArray(jsonStr);
                    ArrayList<String> data = new ArrayList<String>();
                    data.add("House Type");

                    for (int i = 0; i < housetyp.length(); i++) {
                        curr = housetyp.getJSONObject(i);
                        String addtype = curr.getString("pt_type");
                        Log.e("error", addtype);
                        data.add(addtype);
                    }

                    // Creating an ArrayAdapter using the list and a default spinner layout
                    ArrayAdapter NoCoreAdapter = new ArrayAdapter(AddProperityCategory.this, android.R.layout.simple_spinner_dropdown_item, data);
                    // Setting the ArrayAdapter data on the Spinner
                    housetype.setAdapter(NoCoreAdapter);
                    // Reselects a type when editspintxt is not empty, parsing edit_ptype as a
                    // position index.
                    if (!editspintxt.isEmpty()) {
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

    /**
     * Runs every check without stopping at the first failure, so each invalid field gets its own
     * error mark; it returns false if any check failed.
     */
    private boolean checkValidation() {
        boolean ret = true;
        if (housetype.getSelectedItem().toString().trim().equals("House Type")) {
            ((TextView) housetype.getSelectedView()).setError("please select House Type");
            ret = false;
        }

        if (!Validation.hasText(housenamaeid)) ret = false;
        if (!Validation.hasText(romeid)) ret = false;
        if (!Validation.isPhoneNumber(housephoneid, true)) ret = false;
        if (!Validation.hasText(building_no)) ret = false;
        if (!Validation.hasText(road_no)) ret = false;
        if (!Validation.hasText(block_no)) ret = false;
        if (!Validation.hasText(area)) ret = false;
        return ret;
    }

    @SuppressWarnings("deprecation")
    public void showEditTextsAsMandatory(EditText... ets) {
        for (EditText et : ets) {
            String hint = et.getHint().toString();
            // Appends a red asterisk to the existing hint through the older single-argument
            // Html.fromHtml.
            et.setHint(Html.fromHtml(hint + "<font color=\"#ff0000\">* </font>"));
        }
    }

    /**
     * Same marking as above, but the red asterisk is placed before the view's text.
     */
    @SuppressWarnings("deprecation")
    public void showTextViewsAsMandatory(TextView... tvs) {
        for (TextView tv : tvs) {
            String text = tv.getText().toString();
            tv.setText(Html.fromHtml("<font color=\"#ff0000\">* </font>" + text));
        }
    }

    /**
     * Up navigation refreshes Constants.is_ykmember from preferences (default "0") and reopens
     * Sidemenu with the fromccategory extra; it returns true for every item, including ones it
     * does not handle.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                SharedPreferences s = getSharedPreferences(Constants.PREF_NAME, MODE_PRIVATE);
                String is_ykmember_str = s.getString("is_ykmember", "0");
                Constants.is_ykmember = is_ykmember_str;
                Intent myIntent = new Intent(AddProperityCategory.this, Sidemenu.class);
                myIntent.putExtra("fromccategory", "fromccategory");
                startActivity(myIntent);
                finish();
                break;
            }
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        SharedPreferences s = getSharedPreferences(Constants.PREF_NAME, MODE_PRIVATE);
        String is_ykmember_str = s.getString("is_ykmember", "0");
        Constants.is_ykmember = is_ykmember_str;
        Intent myIntent = new Intent(AddProperityCategory.this, Sidemenu.class);
        myIntent.putExtra("fromccategory", "fromccategory");
        startActivity(myIntent);
        finish();
    }
}
