/*
 * Collects a free-text note and sends it to the ticket service as a multipart request, together
 * with property and selection details that earlier screens left in Constants. The submit button
 * calls checkValidation, then checks the network, and only then starts a TicketCreateadd task.
 * That task shows a modal progress dialog, builds the form fields and file parts off the main
 * thread, and keeps the raw reply in jsonStr, which onPostExecute then parses. On a success status
 * a dialog shows the server message, and its OK button clears selection state and restarts at
 * UserType in a fresh task; any other status shows the message as a failure alert.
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
import org.json.JSONException;
import org.json.JSONObject;

public class TicketCreateActivity extends AppCompatActivity {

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
        // The stored user id defaults to -1 when none is saved, so Constants.userid becomes the
        // string "-1" rather than null; this screen writes it but its request does not send it.
        SharedPreferences spfs = getSharedPreferences(Constants.PREF_NAME, MODE_PRIVATE);
        int userid = spfs.getInt("userid", -1);
        Constants.userid = String.valueOf(userid);

        tickecteditid = findViewById(R.id.tickecteditid);
        tsubmit = findViewById(R.id.tsubmit);
        setTitle("ADDITIONAL NOTES");


        tsubmit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Validation runs before the network check, so an empty note never triggers the
                // offline toast; each click creates a new task because an AsyncTask instance can
                // execute only once.
                if (checkValidation()) {
                    if (LibraryHelper.isNetworkAvailable(TicketCreateActivity.this)) {
                        new TicketCreateadd().execute();
                    } else {
                        Toast.makeText(TicketCreateActivity.this, Constants.networkfailuremsg, Toast.LENGTH_LONG).show();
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
     * Performs the submission, with onPreExecute and onPostExecute running on the main thread
     * around doInBackground; the two sides share data through the activity fields pDialog and
     * jsonStr, since the task's parameter and result types are all Void.
     */
    private class TicketCreateadd extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(TicketCreateActivity.this);
            pDialog.setMessage("Please wait...");
            // Not cancelable, so back press or an outside tap cannot close it while the request
            // runs; only onPostExecute dismisses it.
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected Void doInBackground(Void... params) {
            String remarks=tickecteditid.getText().toString();
            ServiceHandler sh = new ServiceHandler();

            // The capacity of 3 is only an initial size hint; the list grows to hold every field
            // added below.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);

            List<NameValuePair> filevaluePairs = new ArrayList<NameValuePair>(3);
            // Category, selected problem ids and the free-text problem come from Constants as
            // earlier screens set them, and every property field below reads Constants.prodata, so
            // prodata must be populated before this task runs.
            nameValuePairs.add(new BasicNameValuePair("categoryid", Constants.catid));
            nameValuePairs.add(new BasicNameValuePair("ids", Constants.generalproid));
            nameValuePairs.add(new BasicNameValuePair("otherproblem", Constants.otherproblem));
            nameValuePairs.add(new BasicNameValuePair("description", remarks));
            nameValuePairs.add(new BasicNameValuePair("source", "app"));
            nameValuePairs.add(new BasicNameValuePair("ip_address", "203.0.113.191"));
            nameValuePairs.add(new BasicNameValuePair("is_gust", "1"));

            nameValuePairs.add(new BasicNameValuePair("type",Constants.prodata.ap_type));
            nameValuePairs.add(new BasicNameValuePair("prop_name",Constants.prodata.ap_prop_name));
            nameValuePairs.add(new BasicNameValuePair("no_of_rooms",Constants.prodata.ap_no_of_rooms));
            nameValuePairs.add(new BasicNameValuePair("address",Constants.prodata.area));
            nameValuePairs.add(new BasicNameValuePair("mobile",Constants.prodata.ap_mobile));
            nameValuePairs.add(new BasicNameValuePair("amenities",Constants.prodata.ap_amenities));
            nameValuePairs.add(new BasicNameValuePair("prop_location",Constants.prodata.ap_prop_location));
            nameValuePairs.add(new BasicNameValuePair("name",Constants.prodata.ap_name));
            nameValuePairs.add(new BasicNameValuePair("email",Constants.prodata.ap_useremailcon));
            nameValuePairs.add(new BasicNameValuePair("villa_no", Constants.prodata.building_no));
            nameValuePairs.add(new BasicNameValuePair("road_no", Constants.prodata.road_no));
            nameValuePairs.add(new BasicNameValuePair("block_no", Constants.prodata.block_no));
            nameValuePairs.add(new BasicNameValuePair("area", Constants.prodata.area));
            nameValuePairs.add(new BasicNameValuePair("latitude",Constants.prodata.lat));
            nameValuePairs.add(new BasicNameValuePair("longitude",Constants.prodata.lng));
            for(int j=0;j<Constants.ticketimages.size();j++)
            {
                String pathofimg=Constants.ticketimages.get(j).get("images");
                if(pathofimg.startsWith("file://"))
                {
                    // strip the "file://" prefix to get the local path
                    filevaluePairs.add(new BasicNameValuePair("images" + j, Constants.ticketimages.get(j).get("images").substring(7)));
                }

            }

            String url="https://service.example/WebService/ServiceRequest";
            // The multipart call is used even when filevaluePairs is empty; the reply string, or
            // null, stays in jsonStr for onPostExecute.
            jsonStr = sh.makeServiceCall(url, ServiceHandler.MULTIPART, nameValuePairs,filevaluePairs);


            Log.d("Response: ", "> " + jsonStr);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);


            try
            {
                // pDialog is set to null both in the try and in the finally, so the reference is
                // cleared even if dismiss throws.
                if(pDialog!=null&&pDialog.isShowing())
                {
                    pDialog.dismiss();
                }
                pDialog=null;
            }
            catch(IllegalArgumentException ae)
            {

            }
            catch(Exception e)
            {

            }
            finally
            {
                pDialog=null;
            }

            // A null reply is only logged, so the user sees the progress dialog close with no
            // message.
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    // getString throws JSONException when status or message is missing; that lands
                    // in the catch below, which prints the trace and shows the user nothing.
                    String status = jsonObj.getString("status");
                    if(status.equals("success"))
                    {

                        String message = jsonObj.getString("message");
                        AlertDialog.Builder builder = new AlertDialog.Builder(TicketCreateActivity.this);
                        builder.setMessage(message).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(TicketCreateActivity.this, UserType.class);
                                // NEW_TASK together with CLEAR_TASK discards every activity in the
                                // current task, so pressing back from UserType cannot return to
                                // this form.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                // Category, property and problem-id selections are cleared so the
                                // next ticket starts empty; otherproblem, prodata and ticketimages
                                // keep their values.
                                Constants.catid="";
                                Constants.propertyid="";
                                Constants.generalproid="";
                                startActivity(intent);
                                finish();

                            }
                        });

                        AlertDialog alert = builder.create();

                        alert.show();
                    }
                    else
                    {
                        // Any status other than success shows the server's message under the title
                        // "Insert fail".
                        LibraryHelper.alertmessage("Insert fail", jsonObj.getString("message"), TicketCreateActivity.this);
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
