/*
 * Shows a single pay button that asks the server to record a payment for the property in
 * Constants.propertyid and, on success, opens the side menu. onCreate copies the stored user id
 * into Constants.userid. A click starts Paymentvalue when a network is available, and the task
 * posts both ids, then reads the reply's status on the UI thread.
 */
package com.bradario.ifmservice;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.bradario.ifmservice.libraries.Constants;
import com.bradario.ifmservice.libraries.LibraryHelper;
import com.bradario.ifmservice.libraries.ServiceHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Paymentstatus extends AppCompatActivity {
    private ProgressDialog pDialog;
    private String jsonStr;
    String prop_name;
    String pt_type;
    Button paycreditid;
    JSONArray prolistarray;

    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paymentstatus);

        SharedPreferences settings2 = getSharedPreferences(Constants.PREF_NAME, MODE_PRIVATE);
        // A missing userid falls back to -1, which is sent as "-1" in mem_id.
        int userid = settings2.getInt("userid", -1);
        Constants.userid = String.valueOf(userid);


        paycreditid=findViewById(R.id.paycreditid);
        paycreditid.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Each click starts a new task; the non-cancelable progress dialog covers the
                // screen while one runs.
                if(LibraryHelper.isNetworkAvailable(Paymentstatus.this)){
                    new Paymentvalue().execute();
                }
                else {
                    Toast.makeText(Paymentstatus.this, Constants.networkfailuremsg, Toast.LENGTH_LONG).show();
                }
            }
        });

    }



    private class Paymentvalue extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(Paymentstatus.this);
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
            // proid is whatever Constants.propertyid holds when the task runs.
            nameValuePairs.add(new BasicNameValuePair("proid", Constants.propertyid));
            nameValuePairs.add(new BasicNameValuePair("mem_id", Constants.userid));
            jsonStr = sh.makeServiceCall("https://helpdesk.service.example/WebService/Payment", ServiceHandler.POST, nameValuePairs);
            Log.d("Response: ", "> " + jsonStr);
            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                // Dismissal errors are swallowed and the field reset, so a window that is already
                // closed does not stop the callback.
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
                    // Only status "success" leads anywhere; any other status is ignored without a
                    // message, and a malformed reply is only printed.
                    if (jsonObj.getString("status").equals("success"))
                    {

                        // is_ykmember is reloaded from preferences (default "0") before Sidemenu
                        // opens.
                        SharedPreferences settings2 = getSharedPreferences(Constants.PREF_NAME, MODE_PRIVATE);
                        String is_ykmember_str = settings2.getString("is_ykmember", "0");
                        Constants.is_ykmember = is_ykmember_str;
                            Intent i = new Intent(Paymentstatus.this, Sidemenu.class);
                            i.putExtra("addproperityfrommenu","");
                            startActivity(i);

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // A null reply is only logged; the user sees nothing.
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
        }
    }
}
