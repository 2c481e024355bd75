/*
 * Takes card details for a renewal payment and posts them to the renewal web service. The card
 * number field formats itself into dash-separated blocks of four digits as the user types, and the
 * expiry spinners start with "Year" and "Month" placeholder entries. Pressing pay runs
 * checkValidation, then confirmdialog, which checks the network and asks for confirmation. On
 * confirmation a progress dialog is shown and paymenttoadmin sends the request on a background
 * task. The result is parsed on the UI thread, which either opens Sidemenu or shows the server's
 * message.
 */
package com.bradario.ifmservice;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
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
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RenewalCardpayment extends AppCompatActivity {
    validation Validation = new validation();
    Spinner expyr, emonth;
    EditText cardnumber;
    EditText cvcnumber;
    Button pay;
    TextView totalamid;
    /**
     * Set to 1 by the key listener when the delete key is pressed, and reset to 0 on the next text
     * change, so deletions never trigger the automatic dash.
     */
    int keyDel;

    /**
     * Last card number text that passed the four-digit block check; it is restored when an edit
     * makes any block longer than four characters.
     */
    String previousCardNumber;

    String tamount = "";

    private String cardno;
    private String expyear;
    private String expmon;
    private String cvcno;
    private ProgressDialog pDialog;
    private String jsonStr;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cardpayment);

        SharedPreferences shared = getSharedPreferences(Constants.PREF_NAME, MODE_PRIVATE);
        // When no user is stored this is -1, so Constants.userid becomes the string "-1".
        int userid = (shared.getInt("userid", -1));
        Constants.userid = String.valueOf(userid);

        expyr = findViewById(R.id.expyr);
        emonth = findViewById(R.id.expmo);


        cardnumber = findViewById(R.id.cardno);

        cvcnumber = findViewById(R.id.cvcno);


        setTitle("PAYMENT DETAILS");

        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        ArrayAdapter dataAdapter = new ArrayAdapter(this,
                android.R.layout.simple_spinner_dropdown_item);

        dataAdapter.add("Year");
        // Adds fifteen consecutive years starting at the current year; for example, if the year is
        // 2030 the list is "Year", 2030 through 2044.
        for (int i = 0; i < 15; i++) {
            dataAdapter.add(year + i);
        }
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // attaching data adapter to spinner
        expyr.setAdapter(dataAdapter);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.month_array, android.R.layout.simple_spinner_dropdown_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        emonth.setAdapter(adapter);

        totalamid = findViewById(R.id.totalamid);

        // Formats the card number into dash-separated blocks of four digits
        cardnumber.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                boolean flag = true;
                // Any block over four characters rejects the edit, because flag drives the restore
                // branch below.
                String eachBlock[] = cardnumber.getText().toString().split("-");
                for (int i = 0; i < eachBlock.length; i++) {
                    if (eachBlock[i].length() > 4) {
                        flag = false;
                    }
                }
                if (flag) {
                    cardnumber.setOnKeyListener(new View.OnKeyListener() {
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_DEL)
                                keyDel = 1;
                            return false;
                        }
                    });
                    // Dashes are only added on insertions (count > before) that did not come from
                    // a delete key.
                    if (keyDel == 0 && count > before) {
                        // True at lengths 4, 9 and 14. For example, "1234" has length 4 and
                        // (4+1)%5 is 0, so it becomes "1234-". The setText call re-enters this
                        // listener at length 5, where (5+1)%5 is not 0, so no second dash is
                        // added.
                        if (((cardnumber.getText().length() + 1) % 5) == 0) {

                            // At length 19, "1234-5678-9012-3456" splits into four blocks, so no
                            // dash is added after the last block.
                            if (cardnumber.getText().toString().split("-").length <= 3) {
                                cardnumber.setText(cardnumber.getText() + "-");
                                cardnumber.setSelection(cardnumber.getText().length());
                            }

                        }
                        previousCardNumber = cardnumber.getText().toString();
                    } else {

                        previousCardNumber = cardnumber.getText().toString();
                        keyDel = 0;
                    }


                } else {
                    cardnumber.setText(previousCardNumber);

                }

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });


        pay = findViewById(R.id.payamt);
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkValidation())
                    confirmdialog();
            }
        });
    }

    private void confirmdialog() {
        boolean status;
        status = LibraryHelper.isNetworkAvailable(this);
        if (status) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Proceed Pay");
            builder.setMessage("Do you really want to pay"+tamount);

            builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int whichButton) {

                    pDialog = new ProgressDialog(RenewalCardpayment.this);
                    pDialog.setMessage("Please wait...");
                    pDialog.setCancelable(false);
                    pDialog.show();
                    paymenttoadmin();

                }
            });
            builder.setNegativeButton(android.R.string.no, null).show();

        } else {
            Toast.makeText(this, Constants.networkfailuremsg, Toast.LENGTH_LONG).show();
        }
    }

    private void paymenttoadmin() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... arg0) {
                try {
                    String userid = Constants.userid;

                    // Views are read on the background thread. The dashes added by the formatter
                    // are stripped before sending, so "1234-5678" is sent as "12345678".
                    cardno = cardnumber.getText().toString();
                    String newcarno = cardno.replaceAll("-", "");

                    expyear = expyr.getSelectedItem().toString();
                    expmon = emonth.getSelectedItem().toString();

                    cvcno = cvcnumber.getText().toString();

                    ServiceHandler sh = new ServiceHandler();
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
                    nameValuePairs.add(new BasicNameValuePair("proid", Constants.update_prop_id));
                    nameValuePairs.add(new BasicNameValuePair("mem_id", Constants.userid));
                    nameValuePairs.add(new BasicNameValuePair("pac_id", Constants.update_packagetype));
                    nameValuePairs.add(new BasicNameValuePair("card_no", newcarno));
                    nameValuePairs.add(new BasicNameValuePair("exp_month", expmon));
                    nameValuePairs.add(new BasicNameValuePair("exp_yesr", expyear));
                    nameValuePairs.add(new BasicNameValuePair("cvc_no", cvcno));


                    // Making a request to url and getting response
                    jsonStr = sh.makeServiceCall("https://helpdesk.example/WebService/Renewal", ServiceHandler.POST, nameValuePairs);

                    Log.d("Response: ", "> " + jsonStr);

                } catch (Exception e) {
                    // On failure the progress dialog is dismissed and cleared here, so
                    // onPostExecute finds pDialog null and skips its own dismissal.
                    try {
                        if (pDialog != null && pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                        pDialog = null;
                    } catch (final IllegalArgumentException e1) {
                        // Do nothing.
                    } catch (final Exception e1) {
                        // Do nothing.
                    } finally {
                        pDialog = null;
                    }

                    // alertmsg posts to the UI thread, because this runs inside doInBackground.
                    alertmsg(e.getMessage());
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);

                try {
                    if (pDialog != null && pDialog.isShowing()) {
                        pDialog.dismiss();
                    }
                    pDialog = null;
                } catch (final IllegalArgumentException e) {
                    // Do nothing.
                } catch (final Exception e) {
                    // Do nothing.
                } finally {
                    pDialog = null;
                }

                // A null response only logs an error, so the user gets no dialog in that case.
                if (jsonStr != null) {
                    Log.d("Response: ", "> " + jsonStr);

                    try {
                        JSONObject jsonObj = new JSONObject(jsonStr);

                        String responsejson;
                        responsejson = jsonObj.getString("status");
                        // Only the exact status "success" counts as paid. It refreshes
                        // Constants.is_ykmember from preferences before opening Sidemenu, and any
                        // other status shows the server's "message" field.
                        if (responsejson.equals("success")) {

                            SharedPreferences shared = getSharedPreferences(Constants.PREF_NAME, MODE_PRIVATE);
                            String is_ykmember_str = (shared.getString("is_ykmember", "0"));
                            Constants.is_ykmember = is_ykmember_str;

                            Intent eMainintent = new Intent(RenewalCardpayment.this, Sidemenu.class);
                            eMainintent.putExtra("addproperityfrommenu", "");
                            startActivity(eMainintent);
                        } else {
                            LibraryHelper.alertmessage("", jsonObj.getString("message"), RenewalCardpayment.this);
                        }




                    } catch (JSONException e) {
                        alertmsg(e.getMessage());
                        e.printStackTrace();


                    }

                } else {
                    Log.e("ServiceHandler", "Couldn't get any data from the url");

                }

            }

        }.execute();
    }

    /**
     * Shows an error dialog via runOnUiThread, so it can be called from either the background
     * thread or the UI thread.
     */
    private void alertmsg(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LibraryHelper.alertmessage("Error", message, RenewalCardpayment.this);
            }
        });
    }

    /**
     * Runs every check instead of stopping at the first failure, so all invalid fields get marked
     * at once. The spinners fail only while their placeholder entries are selected.
     */
    private boolean checkValidation() {
        boolean ret = true;

        if (!Validation.hasText(cardnumber))
            ret = false;

        if (!Validation.hasText(cvcnumber))
            ret = false;

        String yr = expyr.getSelectedItem().toString().trim();
        String mn = emonth.getSelectedItem().toString().trim();

        if (yr.equals("Year")) {
            ((TextView) expyr.getSelectedView()).setError("Invalid year");
            ret = false;
        }

        if (mn.equals("Month")) {
            ((TextView) emonth.getSelectedView()).setError("Invalid month");
            ret = false;
        }

        return ret;
    }
}
