/*
 * Collects card details and pays the amount in Constants.selectamt for the ids in
 * Constants.selectpakids. onCreate formats the card number as it is typed, fills the expiry year
 * and month spinners and shows the amount to three decimals. The pay button runs checkValidation,
 * then confirmdialog asks for confirmation and paymenttoadmin posts the card data from a
 * background task. The progress dialog is created in the confirm handler and dismissed either in
 * onPostExecute or, after an exception, inside doInBackground, with alertmsg moving error text
 * onto the UI thread. On success a dialog shows the server message and its positive button opens
 * Sidemenu.
 */
package com.bradario.ifmservice;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Cardpayment extends AppCompatActivity {
    Spinner expyr;
    Spinner emonth;
    EditText cardnumber, cvcnumber;
    /**
     * Filled from the form inside the background task just before the request is built.
     */
    private String cardno, expyear, expmon, cvcno;
    Button pay;
    validation Validation = new validation();
    private ProgressDialog pDialog;
    private String jsonStr;
    /**
     * Amount formatted to three decimals; shown on screen, in the confirm dialog and sent as
     * "amount".
     */
    String tamount;
    TextView totalamid;
    /**
     * Last text that passed the four-digit block check, restored when an edit makes a block longer
     * than four characters.
     */
    String lastCardNumber;
    /**
     * Set to 1 by the key listener when delete is pressed and reset to 0 by the next text change,
     * so deletions never add a dash.
     */
    int keyDel;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cardpayment);
        SharedPreferences an = getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE);
        // A missing userid preference gives -1, stored as "-1" and later sent as mem_id.
        int userid = an.getInt("userid", -1);

        Constants.userid = String.valueOf(userid);
        expyr = findViewById(R.id.expyr);
        emonth = findViewById(R.id.expmo);
        cardnumber = findViewById(R.id.cardno);
        cvcnumber = findViewById(R.id.cvcno);
        setTitle("PAYMENT DETAILS");
        // Formats the card number into dash-separated blocks of four digits
        cardnumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int start, int before,
                                      int count) {
                // Splits on dashes so each group between them can be checked against the
                // four-digit limit.
                String[] eachBlock = cardnumber.getText().toString().split("-");
                boolean flag = true;
                for (int i = 0; i < eachBlock.length; i++) {
                    if (eachBlock[i].length() > 4) {
                        flag = false;
                    }
                }
                // If any block grew past four characters the previous text is put back; otherwise
                // the dash logic below runs.
                if (flag) {
                    // The listener is set again on every change; it only records a delete key
                    // press and returns false so the key still takes effect.
                    cardnumber.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            if (keyCode == android.view.KeyEvent.KEYCODE_DEL)
                                keyDel = 1;
                            return false;
                        }
                    });
                    // Dashes are added only when text grew and the change was not a deletion.
                    if (keyDel == 0 && count > before) {
                        // Length plus one divisible by five means a block just filled: "1234"
                        // (length 4), "1234-5678" (9) and "1234-5678-9012" (14) each get a dash.
                        if (((cardnumber.getText().length() + 1) % 5) == 0) {
                            // Once three blocks exist the fourth gets no trailing dash, so
                            // "1234-5678-9012-3456" (length 19, four blocks) stays as is.
                            if (cardnumber.getText().toString().split("-").length <= 3) {
                                // setText calls onTextChanged again; the new length 5, 10 or 15
                                // fails the modulo test, so no second dash is added.
                                cardnumber.setText(cardnumber.getText() + "-");
                                cardnumber.setSelection(cardnumber.getText().length());
                            }
                        }
                        lastCardNumber = cardnumber.getText().toString();
                    } else {
                        // A deletion or a change that did not grow the text only records the text
                        // and clears the delete flag.
                        lastCardNumber = cardnumber.getText().toString();
                        keyDel = 0;
                    }

                } else
                    cardnumber.setText(lastCardNumber);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });

        // The year spinner lists the "Year" placeholder, then the current year and the next
        // fourteen.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        ArrayAdapter dataAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item);
        dataAdapter.add("Year");
        for (int k = 0; k < 15; k++)
            dataAdapter.add(year + k);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        expyr.setAdapter(dataAdapter);
        // Month labels come from the month_array resource; checkValidation treats the "Month"
        // entry as no choice.
        ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(this, R.array.month_array, android.R.layout.simple_spinner_dropdown_item);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        emonth.setAdapter(adapter2);
        totalamid = findViewById(R.id.totalamid);
        Double tamount1 = Constants.selectamt;
        // Locale.US forces a dot as the decimal separator; 12.5 becomes "12.500".
        tamount = String.format(Locale.US, "%.3f", tamount1);
        totalamid.setText("Total Amount: BD " + tamount);

        pay = findViewById(R.id.payamt);
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A failed check only marks the fields; no dialog or request follows.
                if (checkValidation())
                    confirmdialog();
            }
        });
    }

    private void confirmdialog() {
        // Connectivity is checked before asking; without it only a toast is shown.
        if (LibraryHelper.isNetworkAvailable(Cardpayment.this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    Cardpayment.this);
            builder.setTitle("Proceed Pay");
            builder.setMessage("Do you really want to pay BD " + tamount);
            builder.setPositiveButton(android.R.string.yes,
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            // The progress dialog starts here and is closed by the task, either in
                            // onPostExecute or in its error path.
                            pDialog = new ProgressDialog(Cardpayment.this);
                            pDialog.setMessage("Please wait...");
                            pDialog.setCancelable(false);
                            pDialog.show();
                            paymenttoadmin();
                        }
                    });

            // Choosing no just closes the dialog without paying.
            builder.setNegativeButton(android.R.string.no, null).show();
        } else {

            Toast.makeText(Cardpayment.this, Constants.networkfailuremsg,
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reads the form on the background thread, posts it to the Payment endpoint and handles the
     * JSON reply on the UI thread.
     */
    private void paymenttoadmin() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... arg0) {
                try {
                    String userid = Constants.userid;
                    cardno = cardnumber.getText().toString();
                    // Dashes added while typing are removed, so "1234-5678" is sent as "12345678".
                    String newcarno = cardno.replaceAll("-", "");
                    // The selected spinner texts are sent as is, so the year goes as its number
                    // and the month as its label text.
                    expyear = expyr.getSelectedItem().toString();
                    expmon = emonth.getSelectedItem().toString();
                    cvcno = cvcnumber.getText().toString();
                    ServiceHandler sh = new ServiceHandler();

                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
                            3);
                    nameValuePairs.add(new BasicNameValuePair("proid",
                            Constants.selectpakids));
                    nameValuePairs.add(new BasicNameValuePair("mem_id",
                            Constants.userid));
                    nameValuePairs.add(new BasicNameValuePair("card_no",
                            newcarno));
                    // Sends the formatted string, for example "12.500", not the raw double.
                    nameValuePairs.add(new BasicNameValuePair("amount", ""
                            + tamount));
                    nameValuePairs
                            .add(new BasicNameValuePair("exp_month", expmon));
                    // The key names here, including exp_yesr, are sent exactly as written.
                    nameValuePairs
                            .add(new BasicNameValuePair("exp_yesr", expyear));
                    nameValuePairs
                            .add(new BasicNameValuePair("cvc_no", cvcno));
                    jsonStr = sh
                            .makeServiceCall(
                                    "https://api.example/WebService/Payment",
                                    ServiceHandler.POST, nameValuePairs);


                    Log.d("Response: ", "> " + jsonStr);
                } catch (Exception e) {
                    // An exception during the call closes the dialog right away and shows its
                    // message; alertmsg is used because this runs off the UI thread.
                    try {
                        if ((pDialog != null) && pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                        pDialog = null;
                    } catch (final IllegalArgumentException e1) {
                        // Handle or log or ignore
                    } catch (final Exception e1) {
                        // Handle or log or ignore
                    } finally {
                        pDialog = null;
                    }
                    String aa = e.getMessage();
                    alertmsg(aa);
                    e.printStackTrace();

                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                try {
                    if ((pDialog != null) && pDialog.isShowing()) {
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
                // A null response is only logged; the dialog has already been closed above.
                if (jsonStr != null) {
                    Log.d("Response: ", "> " + jsonStr);
                    try {
                        JSONObject jsonObj = new JSONObject(jsonStr);
                        String status = jsonObj.getString("status");
                        if (status.equals("success")) {
                            // On success the server message is shown; yes copies the membership
                            // flag and opens Sidemenu with the "addproperityfrommenu" extra, no
                            // just closes it.
                            new AlertDialog.Builder(Cardpayment.this)
                                    .setTitle("Service Desk")
                                    .setMessage(jsonObj.getString("message"))
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            SharedPreferences SP = getSharedPreferences(Constants.PREF_NAME, MODE_PRIVATE);
                                            String is_ykmember_str = SP.getString("is_ykmember", "0");
                                            Constants.is_ykmember = is_ykmember_str;
                                            Intent intent = new Intent(Cardpayment.this, Sidemenu.class);
                                            intent.putExtra("addproperityfrommenu", "");
                                            startActivity(intent);
                                        }
                                    })
                                    .setNegativeButton(android.R.string.no, null)
                                    .show();
                        } else {
                            // Any status other than "success" shows the server's message in an
                            // untitled alert.
                            LibraryHelper.alertmessage("", jsonObj.getString("message"),
                                    Cardpayment.this);

                        }

                    } catch (final JSONException e) {
                        // An unparseable response or a missing key shows the parser's error text.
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
     * Posts the alert to the UI thread so it can be called from doInBackground.
     */
    private void alertmsg(final String message) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                LibraryHelper.alertmessage("Error", message, Cardpayment.this);

            }
        });
    }

    /**
     * Runs all checks without stopping early so both spinners can show their error marks in one
     * pass.
     */
    private boolean checkValidation() {
        boolean ret = true;
        if (!Validation.hasText(cardnumber)) ret = false;
        if (!Validation.hasText(cvcnumber)) ret = false;
        // Both spinners always have adapters from onCreate, so a selected item exists here.
        String yr = expyr.getSelectedItem().toString().trim();
        String mn = emonth.getSelectedItem().toString().trim();
        // Position 0 of the year list is the "Year" placeholder, which counts as no choice.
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
