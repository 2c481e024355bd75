/*
 * Creates an account and signs the new user in. The register button validates the four fields,
 * checks the network and runs Saveregister. That task shows a blocking dialog, posts the fields in
 * the background and, on the UI thread, either stores the user through Login.storeUser and opens
 * Sidemenu or shows the server's message. jsonStr and pDialog are shared between the task's steps.
 */
package com.bradario.ifmservice;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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

/**
 * Creates an account (name, e-mail, mobile, password). On success the user is stored in prefs
 * "IFMaPP" as Login does and Sidemenu opens with "fromRegister".
 */
public class Register extends AppCompatActivity {
    Button registerbtnid;
    EditText nameid, emailid, mobileid, passwordid;
    /**
     * Written by the background step and read in onPostExecute, which runs after it; null there
     * means no reply came.
     */
    private String jsonStr;
    /**
     * Created in onPreExecute and cleared in onPostExecute.
     */
    private ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);
        setTitle("REGISTER");

        nameid = findViewById(R.id.nameid);
        emailid = findViewById(R.id.emailid);
        mobileid = findViewById(R.id.mobileid);
        passwordid = findViewById(R.id.passwordid);
        registerbtnid = findViewById(R.id.registerbtnid);

        registerbtnid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent unless all fields pass; with no network a toast replaces the
                // request.
                if (checkValidation()) {
                    if (LibraryHelper.isNetworkAvailable(Register.this)) {
                        new Saveregister().execute();
                    } else {
                        Toast.makeText(Register.this, Constants.networkfailuremsg, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /**
     * Every check runs, so each bad field is marked at once.
     */
    private boolean checkValidation() {
        boolean ret = true;
        if (!validation.hasText(nameid)) ret = false;
        if (!validation.isEmailAddress(emailid, true)) ret = false;
        if (!validation.isPhoneNumber(mobileid, true)) ret = false;
        if (!validation.hasText(passwordid)) ret = false;
        return ret;
    }

    private class Saveregister extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(Register.this);
            pDialog.setMessage("Please wait...");
            // Not cancelable, so the user cannot leave or resend while the request runs.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            ServiceHandler sh = new ServiceHandler();
            // The capacity of 4 matches the four fields sent.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
            nameValuePairs.add(new BasicNameValuePair("name", nameid.getText().toString()));
            nameValuePairs.add(new BasicNameValuePair("email", emailid.getText().toString()));
            nameValuePairs.add(new BasicNameValuePair("mobile", mobileid.getText().toString()));
            nameValuePairs.add(new BasicNameValuePair("password", passwordid.getText().toString()));
            jsonStr = sh.makeServiceCall("https://helpdesk.example/WebService/Register", ServiceHandler.POST, nameValuePairs);
            Log.d("Response: ", "> " + jsonStr);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // dismiss can throw once the activity's window is gone; that error is ignored and the
            // field is cleared either way.
            try {
                if ((pDialog != null) && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            } catch (final Exception e) {
            } finally {
                pDialog = null;
            }

            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    if (jsonObj.getString("status").equals("success")) {
                        // The YK flag that storeUser returns is saved but not used here, since
                        // registration opens Sidemenu whatever its value.
                        Login.storeUser(Register.this, jsonObj);
                        Intent intent = new Intent(Register.this, Sidemenu.class);
                        intent.putExtra("fromRegister", "");
                        startActivity(intent);
                        // finish keeps Back in the menu from returning to the registration form.
                        finish();
                    } else {
                        // A status other than "success" shows the server's message and keeps the
                        // form filled in.
                        LibraryHelper.alertmessage("fail", jsonObj.getString("message"), Register.this);
                    }
                } catch (JSONException e) {
                    // A malformed reply or a missing key is only printed; the dialog is already
                    // gone and the form stays open.
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(Register.this, Constants.networkfailuremsg, Toast.LENGTH_LONG).show();
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
        }
    }
}
