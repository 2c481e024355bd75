/*
 * Collects a free-text note and creates a ticket for the logged-in user and the selected property,
 * using ids and flags that earlier screens left in Constants. The submit button calls
 * checkValidation, then checks the network, and starts a TicketCreateadd task. That task shows a
 * modal progress dialog, builds the fields, and sends them as a multipart request when local
 * images are attached or as a plain POST when none are; the reply goes into jsonStr. On a success
 * status, onPostExecute clears state and shows the server message, whose OK button returns to
 * Sidemenu.
 */
package com.bradario.ifmservice;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

public class TicketCreatemenu extends AppCompatActivity {

    EditText tickecteditid;
    Button tsubmit;
    private ProgressDialog pDialog;
    private String jsonStr;
    private String prop_id;
    validation Validation=new validation();
        @Override
            protected void onCreate(Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);
            setContentView(R.layout.ticket_create);
            // With no saved user id the default -1 is kept, so Constants.userid becomes "-1", and
            // that value is sent as userid in the request below.
            SharedPreferences spfs = getSharedPreferences(Constants.PREF_NAME, MODE_PRIVATE);
            int userid = spfs.getInt("userid", -1);
            Constants.userid = String.valueOf(userid);

            tickecteditid = findViewById(R.id.tickecteditid);
            tsubmit = findViewById(R.id.tsubmit);
            setTitle("ADDITIONAL NOTES");


            tsubmit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Validation comes first, so an empty note never reaches the network check; each
                // click needs a new task because an AsyncTask runs only once.
                if (checkValidation()) {
                    if (LibraryHelper.isNetworkAvailable(TicketCreatemenu.this)) {
                        new TicketCreateadd().execute();
                    } else {
                        Toast.makeText(TicketCreatemenu.this, Constants.networkfailuremsg, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /**
     * Returns true only when validation.hasText accepts the notes field.
     */
    private boolean checkValidation() {

        boolean ret = true;

        if (!Validation.hasText(tickecteditid)) ret = false;


        return ret;
    }
        /**
         * The two main-thread callbacks around doInBackground share state through the activity
         * fields pDialog and jsonStr, because every generic type of the task is Void.
         */
        private class TicketCreateadd extends AsyncTask<Void, Void, Void> {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pDialog = new ProgressDialog(TicketCreatemenu.this);
                pDialog.setMessage("Please wait...");
                pDialog.setCancelable(false);
                pDialog.show();

            }

            @Override
            protected Void doInBackground(Void... params) {
                String remarks=tickecteditid.getText().toString();
                ServiceHandler sh = new ServiceHandler();

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);

                List<NameValuePair> filevaluePairs = new ArrayList<NameValuePair>(3);

                // Unlike a guest request, this one names the user and the property, both read from
                // Constants at the moment the task runs.
                nameValuePairs.add(new BasicNameValuePair("userid", Constants.userid));
                nameValuePairs.add(new BasicNameValuePair("categoryid", Constants.catid));
                nameValuePairs.add(new BasicNameValuePair("property_id", Constants.propertyid));
                nameValuePairs.add(new BasicNameValuePair("otherproblem", Constants.otherproblem));
                nameValuePairs.add(new BasicNameValuePair("ids", Constants.generalproid));
                nameValuePairs.add(new BasicNameValuePair("description", remarks));
                nameValuePairs.add(new BasicNameValuePair("source", "app"));
                nameValuePairs.add(new BasicNameValuePair("ip_address", "203.0.113.191"));
                // is_gust carries Constants.categorycount and is_ykticket carries
                // Constants.is_ykproperty, both passed through as strings without checks here.
                nameValuePairs.add(new BasicNameValuePair("is_gust", Constants.categorycount));
                nameValuePairs.add(new BasicNameValuePair("is_ykticket", Constants.is_ykproperty));

                for(int j=0;j<Constants.ticketimages.size();j++)
                {
                    String pathofimg=Constants.ticketimages.get(j).get("images");
                    if(pathofimg.startsWith("file://"))
                    {
                        // strip the "file://" prefix to get the local path
                        filevaluePairs.add(new BasicNameValuePair("images" + j, Constants.ticketimages.get(j).get("images").substring(7)));
                    }

                }
                // multipart request only when there are images to upload
                String url="";
                // Both branches use the same URL and only the transport differs: with no local
                // images the fields go as a plain POST instead of multipart.
                if(filevaluePairs.size()>0)
                {
                    url="https://service.example/WebService/CreateTickets";
                    jsonStr = sh.makeServiceCall(url, ServiceHandler.MULTIPART, nameValuePairs,filevaluePairs);
                }
                else
                {
                    url="https://service.example/WebService/CreateTickets";
                 jsonStr = sh.makeServiceCall(url, ServiceHandler.POST, nameValuePairs);
                }


                Log.d("Response: ", "> " + jsonStr);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);

                try {
                    // pDialog is set to null in both the try and the finally, so the reference is
                    // cleared even when dismiss throws.
                    if (pDialog != null && pDialog.isShowing()) {
                        pDialog.dismiss();
                    }
                    pDialog = null;
                } catch (IllegalArgumentException ae) {

                } catch (Exception e) {

                } finally {
                    pDialog = null;
                }

                // A null reply logs an error and shows a "Server not responding" toast.
                if (jsonStr != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(jsonStr);
                        String status = jsonObj.getString("status");
                        // Only a success status produces a dialog; any other status, or a
                        // JSONException from a missing key, leaves the form showing with no
                        // message.
                        if (status.equals("success")) {
                            // otherproblem is cleared and the member flag is reloaded from
                            // preferences (default "0") as soon as the success reply arrives,
                            // before the user taps OK.
                            Constants.otherproblem="";
                            SharedPreferences spfss = getSharedPreferences(Constants.PREF_NAME, MODE_PRIVATE);
                            String is_ykmember_str = spfss.getString("is_ykmember", "0");
                            Constants.is_ykmember = is_ykmember_str;
                            String message = jsonObj.getString("message");
                            AlertDialog.Builder builder = new AlertDialog.Builder(TicketCreatemenu.this);
                            builder.setMessage(message).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Sidemenu receives a ticketfrommenu extra with an empty
                                    // value; no task-clearing flags are set, and this activity
                                    // finishes itself right after starting it.
                                    Intent intent = new Intent(TicketCreatemenu.this, Sidemenu.class);
                                    intent.putExtra("ticketfrommenu","");
                                    Constants.catid = "";
                                    Constants.propertyid = "";
                                    Constants.generalproid = "";
                                    // Package type and the selected-package array are reset along
                                    // with the category, property and problem ids, so the next
                                    // ticket starts from nothing.
                                    Constants.packagetype = "";
                                    Constants.fselectpackage = new JSONArray();
                                    startActivity(intent);
                                    finish();
                                }
                            });

                            AlertDialog alert = builder.create();

                            alert.show();
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.e("ServiceHandler", "Couldn't get any data from the url");
                    Toast.makeText(TicketCreatemenu.this, "Server not responding", Toast.LENGTH_LONG).show();
                }
            }
        }
}
