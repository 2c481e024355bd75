/*
 * Sends a password-reset request for the email address the user types. A tap on submit runs
 * checkValidation, checks connectivity and starts Savepassword. Savepassword posts the address as
 * "username" in the background. On a "success" status it opens Login and closes this screen; other
 * statuses show the server's message in an alert. A non-cancelable pDialog blocks the screen while
 * the request runs.
 */
package com.bradario.ifmservice;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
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

public class Forgot extends AppCompatActivity {
    Button conpwdsubmit;
    EditText  emailid;
    private String jsonStr;
    private ProgressDialog pDialog;
    validation Validation=new validation();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot);

        emailid =findViewById(R.id.emailid);
        conpwdsubmit=findViewById(R.id.conpwdsubmit);
        showEditTextsAsMandatory(emailid);



        conpwdsubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The request starts only when the email check passes and a network is available;
                // a failed check returns without starting the task.
                if (checkValidation()) {
                    if (LibraryHelper.isNetworkAvailable(Forgot.this)) {
                       new Savepassword().execute();
                    } else {
                        Toast.makeText(Forgot.this, Constants.networkfailuremsg, Toast.LENGTH_LONG).show();
                    } }

            }
        });
    }

    private boolean checkValidation() {
        boolean ret = true;
        // A false result from validation.isEmailAddress keeps Savepassword from starting.
        if (!validation.isEmailAddress(emailid, true)) ret = false;
        return ret;
    }

    // Appends a red asterisk to the hint to mark the field as mandatory
    public void showEditTextsAsMandatory(EditText...ets) {
        for (EditText et : ets) {
            // The hint text is fixed, so every field passed in gets the same email prompt followed
            // by the red asterisk.
            String hint = "Enter your email";
            et.setHint(Html.fromHtml(hint + "<font color=\"#ff0000\">* </font>"));
        }
    }

    private class Savepassword extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(Forgot.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            // The address is read from the field when the task runs, after the click handler has
            // validated it.
            String emailidcon = emailid.getText().toString();

            ServiceHandler sh = new ServiceHandler();
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
            // The server takes the email under the "username" key.
            nameValuePairs.add(new BasicNameValuePair("username", emailidcon));
            jsonStr = sh.makeServiceCall("https://helpdesk.example/WebService/Forgot",ServiceHandler.POST, nameValuePairs);

            Log.d("Response: ", "> " + jsonStr);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Dismissal errors are swallowed so a closed window cannot crash the callback; pDialog
            // is reset to null either way, ready for the next tap.
            try {
                if ((pDialog != null) && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            } catch (final IllegalArgumentException e) {
            } catch (final Exception e) {
            } finally {
                pDialog = null;
            }

            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    // Success replaces this screen with Login; any other status keeps the user
                    // here with an alert carrying the server's "message". A malformed body only
                    // prints the stack trace.
                    if (jsonObj.getString("status").equals("success")) {
                        Intent intent = new Intent(Forgot.this, Login.class);
                        startActivity(intent);
                        finish();
                    }else{
                        LibraryHelper.alertmessage("fail", jsonObj.getString("message"), Forgot.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // A null response is reported with the shared network failure message.
                Forgot.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(Forgot.this, Constants.networkfailuremsg, Toast.LENGTH_LONG).show();
                    }
                });
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
        }
    }

}
