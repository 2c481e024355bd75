/*
 * Sends the old and new password for the signed-in user and, on success, opens the menu again. The
 * save button validates both boxes, checks the network and runs Savepassword. That task shows a
 * blocking dialog, posts the request in the background and, on the UI thread, either reopens the
 * menu chosen by Login.menu or shows the server's message. jsonStr and pDialog are shared between
 * the task's steps.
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
 * Changes the signed-in user's password (old and new), then returns to the settings page of the
 * menu ("fromeditpwd"): YKSidemenu for a YK member, else Sidemenu.
 */
public class Editpassword extends AppCompatActivity {
    Button savepwdid;
    EditText oldpwdid, newpwdid;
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
        setContentView(R.layout.editpassword);
        setTitle("CHANGE PASSWORD");

        oldpwdid = findViewById(R.id.oldpwdid);
        newpwdid = findViewById(R.id.newpwdid);
        savepwdid = findViewById(R.id.savepwdid);

        savepwdid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent unless both boxes have text; with no network a toast replaces
                // the request.
                if (checkValidation()) {
                    if (LibraryHelper.isNetworkAvailable(Editpassword.this)) {
                        new Savepassword().execute();
                    } else {
                        Toast.makeText(Editpassword.this, Constants.networkfailuremsg, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /**
     * Both checks always run, so each empty box is marked.
     */
    private boolean checkValidation() {
        boolean ret = true;
        if (!validation.hasText(oldpwdid)) ret = false;
        if (!validation.hasText(newpwdid)) ret = false;
        return ret;
    }

    private class Savepassword extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(Editpassword.this);
            pDialog.setMessage("Please wait...");
            // Not cancelable, so the user cannot leave or resend while the request runs.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            ServiceHandler sh = new ServiceHandler();
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
            // The signed-in user's id as held in Constants, which Login.storeUser sets.
            nameValuePairs.add(new BasicNameValuePair("id", Constants.userid));
            nameValuePairs.add(new BasicNameValuePair("oldpassword", oldpwdid.getText().toString()));
            nameValuePairs.add(new BasicNameValuePair("newpassword", newpwdid.getText().toString()));
            jsonStr = sh.makeServiceCall("https://helpdesk.example/WebService/Changepassword", ServiceHandler.POST, nameValuePairs);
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
                        Toast.makeText(Editpassword.this, "Password changed", Toast.LENGTH_LONG).show();
                        // Reads the YK flag back from the preferences with "0" as default, so a
                        // missing value opens Sidemenu, and refreshes Constants with it.
                        String is_ykmember_str = getSharedPreferences(Constants.PREF_NAME, MODE_PRIVATE).getString("is_ykmember", "0");
                        Constants.is_ykmember = is_ykmember_str;
                        Intent intent = Login.menu(Editpassword.this, is_ykmember_str);
                        // The empty extra marks that the menu was opened from this screen.
                        intent.putExtra("fromeditpwd", "");
                        startActivity(intent);
                        // finish removes this screen so Back from the menu does not return to the
                        // password form.
                        finish();
                    } else {
                        // A reply whose status is not "success" shows the server's message and
                        // keeps the form open.
                        LibraryHelper.alertmessage("fail", jsonObj.getString("message"), Editpassword.this);
                    }
                } catch (JSONException e) {
                    // A malformed reply or a missing key is only printed; the dialog is already
                    // gone and the form stays as it is.
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(Editpassword.this, Constants.networkfailuremsg, Toast.LENGTH_LONG).show();
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
        }
    }
}
