/*
 * Signs a user in with e-mail and password. The login button validates the form, checks the
 * network and runs Checklogin, which posts the credentials in the background. Back on the UI
 * thread it either stores the user and opens the menu or shows the server's message. storeUser and
 * menu are static so Register and Editpassword can reuse the same storage and menu choice. The
 * forgot-password link opens Forgot.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bradario.ifmservice.libraries.Constants;
import com.bradario.ifmservice.libraries.LibraryHelper;
import com.bradario.ifmservice.libraries.ServiceHandler;
import com.bradario.ifmservice.libraries.validation;
import com.bradario.ifmservice.yk.YKSidemenu;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs in with e-mail and password. On success the user is stored in prefs "IFMaPP" (int
 * "userid", String "is_ykmember") and the menu opens: YKSidemenu for a YK member, else Sidemenu.
 */
public class Login extends AppCompatActivity {
    Button loginbtnid;
    EditText emailid, passwordid;
    TextView forgotpwdid;
    /**
     * Set by doInBackground and read by onPostExecute, which runs after it; null means no reply
     * came.
     */
    private String jsonStr;
    private ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        setTitle("LOGIN");

        emailid = findViewById(R.id.emailid);
        passwordid = findViewById(R.id.passwordid);
        loginbtnid = findViewById(R.id.loginbtnid);
        forgotpwdid = findViewById(R.id.forgotpwdid);

        loginbtnid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkValidation()) {
                    if (LibraryHelper.isNetworkAvailable(Login.this)) {
                        new Checklogin().execute();
                    } else {
                        Toast.makeText(Login.this, Constants.networkfailuremsg, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        forgotpwdid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Login.this, Forgot.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Both checks always run, so each bad field is marked at once.
     */
    private boolean checkValidation() {
        boolean ret = true;
        if (!validation.isEmailAddress(emailid, true)) ret = false;
        if (!validation.hasText(passwordid)) ret = false;
        return ret;
    }

    /** Keeps the signed-in user (prefs "userid", "is_ykmember" and Constants) and returns is_ykmember. */
    static String storeUser(Context context, JSONObject answer) throws JSONException {
        // getInt accepts a number or a numeric string, so 42 and "42" both give 42. A missing or
        // non-numeric userid throws JSONException before anything is written.
        int userid = answer.getInt("userid");
        String is_ykmember_str = answer.getString("is_ykmember");
        SharedPreferences.Editor editor = context.getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt("userid", userid);
        editor.putString("is_ykmember", is_ykmember_str);
        // commit writes synchronously, so the values are saved before the caller opens the menu.
        editor.commit();
        // Constants keeps the id as a string for later requests, so 42 becomes "42".
        Constants.userid = String.valueOf(userid);
        Constants.is_ykmember = is_ykmember_str;
        return is_ykmember_str;
    }

    /** The menu of a signed-in user: YKSidemenu for a YK member ("1"), else Sidemenu. */
    static Intent menu(Context context, String is_ykmember) {
        // Only the exact string "1" opens YKSidemenu; "0", "true" or any other value opens
        // Sidemenu. A null argument throws NullPointerException.
        return new Intent(context, is_ykmember.equals("1") ? YKSidemenu.class : Sidemenu.class);
    }

    private class Checklogin extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(Login.this);
            pDialog.setMessage("Please wait...");
            // Not cancelable, so the user cannot leave or resend while the request runs.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            ServiceHandler sh = new ServiceHandler();
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("email", emailid.getText().toString()));
            nameValuePairs.add(new BasicNameValuePair("password", passwordid.getText().toString()));
            jsonStr = sh.makeServiceCall("https://helpdesk.example/WebService/Login", ServiceHandler.POST, nameValuePairs);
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
                        // storeUser runs first, so prefs and Constants are set before the menu
                        // starts; if it throws, no menu opens.
                        Intent intent = menu(Login.this, storeUser(Login.this, jsonObj));
                        // The empty extra marks that the menu was opened from the login screen.
                        intent.putExtra("fromlogin", "");
                        startActivity(intent);
                        // finish keeps Back in the menu from returning to the login form.
                        finish();
                    } else {
                        // Any status other than "success" shows the server's message and leaves
                        // the form filled in.
                        LibraryHelper.alertmessage("Login failed!", jsonObj.getString("message"), Login.this);
                    }
                } catch (JSONException e) {
                    // A malformed reply or a missing key is only printed; the dialog is already
                    // gone and nothing else changes.
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(Login.this, Constants.networkfailuremsg, Toast.LENGTH_LONG).show();
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
        }
    }
}
