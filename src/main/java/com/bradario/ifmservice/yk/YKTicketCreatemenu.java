/*
 * Collects an additional note for a service ticket and posts it to the ticket-creation web
 * service. The request also carries the category, property and problem selections held in static
 * Constants. The submit button runs validation, then a network check, then the TicketCreateadd
 * task. That task shows a non-cancelable progress dialog, sends the request off the main thread
 * and parses the JSON reply back on the main thread. On a success status it clears the shared
 * selection state, opens Sidemenu with the ticketfrommenu extra and finishes this screen.
 */
package com.bradario.ifmservice.yk;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.bradario.ifmservice.R;
import com.bradario.ifmservice.Sidemenu;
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

public class YKTicketCreatemenu extends AppCompatActivity {

	EditText tickecteditid;
    Button tsubmit;
    validation Validation = new validation();
    private ProgressDialog pDialog;
    private String prop_id;
    private String jsonStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ticket_create);
        SharedPreferences pManager = getSharedPreferences(Constants.PREF_NAME,
                MODE_PRIVATE);
       
        // A missing userid becomes -1 and is sent as the string "-1"; it is copied into
        // Constants.userid because the task reads the id from there.
        int userid = pManager.getInt("userid", -1);
        Constants.userid = String.valueOf(userid);
        tickecteditid = findViewById(R.id.tickecteditid);
        tsubmit = findViewById(R.id.tsubmit);
        setTitle("ADDITIONAL NOTES");
  
        tsubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation runs before the network check, so an empty note shows no network
                // message and starts no task.
                if (checkValidation()) {
                    if (LibraryHelper.isNetworkAvailable(YKTicketCreatemenu.this)) {
                        new TicketCreateadd().execute();
                    } else {
                        Toast.makeText(YKTicketCreatemenu.this,
                                Constants.networkfailuremsg, Toast.LENGTH_LONG)
                                .show();
                    }

                }
            }
        });
    }

    /**
     * Returns true only when the note field has text, as judged by validation.hasText.
     */
    private boolean checkValidation() {
        boolean ret = true;
        if (!Validation.hasText(tickecteditid))
            ret = false;
        return ret;
    }

    /**
     * Passes data through the jsonStr and pDialog fields instead of a result type: doInBackground
     * writes jsonStr, and onPostExecute reads it on the main thread after the background work
     * ends.
     */
    private class TicketCreateadd extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(YKTicketCreatemenu.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            String remarks = tickecteditid.getText().toString();
            ServiceHandler sh = new ServiceHandler();
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
            List<NameValuePair> filevaluePairs = new ArrayList<NameValuePair>(3);
            nameValuePairs
                    .add(new BasicNameValuePair("userid", Constants.userid));
            nameValuePairs.add(new BasicNameValuePair("categoryid",
                    Constants.catid));
            nameValuePairs.add(new BasicNameValuePair("property_id",
                    Constants.propertyid));

            nameValuePairs.add(new BasicNameValuePair("otherproblem", Constants.otherproblem));
            nameValuePairs.add(new BasicNameValuePair("ids",
                    Constants.generalproid));
            nameValuePairs.add(new BasicNameValuePair("description", remarks));
            nameValuePairs.add(new BasicNameValuePair("source", "app"));
            nameValuePairs.add(new BasicNameValuePair("ip_address",
                    "203.0.113.191"));
            // Constants.categorycount is sent under the is_gust key as it stands.
            nameValuePairs.add(new BasicNameValuePair("is_gust", Constants.categorycount));
            nameValuePairs.add(new BasicNameValuePair("is_ykticket", Constants.is_ykticket));
            for (int j = 0; j < Constants.ticketimages.size(); j++) {

                String pathofimg = Constants.ticketimages.get(j).get("images");

                if (pathofimg.startsWith("file://")) {
                    filevaluePairs.add(new BasicNameValuePair("images"+ j, Constants.ticketimages.get(
                            j).get("images").substring(7)));
                }

            }
            // Multipart is used only when at least one local file was collected; otherwise the
            // fields go as a plain POST.
            if (filevaluePairs.size() > 0) {
                jsonStr = sh
                        .makeServiceCall(
                                "https://service-desk.example/YKWebService/CreateTickets",
                                ServiceHandler.MULTIPART, nameValuePairs,
                                filevaluePairs);
            } else {
                jsonStr = sh
                        .makeServiceCall(
                                "https://service-desk.example/YKWebService/CreateTickets",
                                ServiceHandler.POST, nameValuePairs);
            }
            Log.d("Response: ", "> " + jsonStr);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                // Any exception from dismissing is swallowed, and finally clears the reference
                // either way.
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            } catch (final IllegalArgumentException e) {
                // Handle or log or ignore
            } catch (final Exception e) {
                // Handle or log or ignore
            } finally {
                pDialog = null;
            }

            // A null reply shows a server message. A reply whose status is not success does
            // nothing beyond closing the dialog, and a reply without a status field only prints
            // the JSONException.
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    String ticketstaus = jsonObj.getString("status");
                    if (ticketstaus.equals("success")) {
                        Constants.otherproblem = "";

                        // is_ykmember is reloaded from preferences, defaulting to "0", before this
                        // screen closes.
                        String is_ykmember_str = getSharedPreferences(Constants.PREF_NAME, MODE_PRIVATE).getString("is_ykmember", "0");
                        Constants.is_ykmember = is_ykmember_str;
                        Intent intent = new Intent(YKTicketCreatemenu.this,
                                Sidemenu.class);
                        intent.putExtra("ticketfrommenu", "");
                        // Clears the selection state so the next ticket starts empty;
                        // fselectpackage gets a new empty JSONArray, not null.
                        Constants.catid = "";
                        Constants.propertyid = "";
                        Constants.generalproid = "";
                        Constants.packagetype = "";
                        Constants.fselectpackage = new JSONArray();
                        startActivity(intent);
                        finish();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
                Toast.makeText(YKTicketCreatemenu.this,
                        "Server not responding", Toast.LENGTH_LONG).show();
            }
        }

    }

}
