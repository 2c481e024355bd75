/*
 * Takes card details to pay the amount held in Constants.update_amount for a property package
 * change. The card number field groups digits into blocks of four separated by hyphens as the user
 * types and rolls back any edit that makes a block longer than four. Pressing pay runs
 * checkValidation, asks for confirmation, then paymenttoadmin posts the property, member and
 * package ids from Constants along with the card data. On a "success" status it opens Sidemenu;
 * otherwise it shows the server's message. Constants.update_prop_id, update_packagetype and
 * update_amount are read from static state, so they must hold values when this screen runs.
 */
package com.bradario.ifmservice;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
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

public class UpdateCardpayment extends AppCompatActivity{
    private String jsonStr;
    TextView totalamid;
    EditText cardnumber;
    /**
     * previousCardNumber is the last accepted card text, restored whenever a block grows past four
     * characters.
     */
    String tamount,previousCardNumber;
    Spinner emonth,expyr;
    EditText cvcnumber;
    Button pay;
    private ProgressDialog pDialog;
    private String cvcno,cardno,expmon,expyear;
    /**
     * Set to 1 by the key listener when delete is pressed, so the next text change skips hyphen
     * insertion and resets it to 0.
     */
    int keyDel;
    validation Validation = new validation();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cardpayment);
        int userid=getSharedPreferences(Constants.PREF_NAME, MODE_PRIVATE).getInt("userid", -1);
        Constants.userid=String.valueOf(userid);
        expyr = findViewById(R.id.expyr);
        emonth = findViewById(R.id.expmo);
        cardnumber=findViewById(R.id.cardno);
        cvcnumber=findViewById(R.id.cvcno);

        setTitle("PAYMENT DETAILS");
        final Calendar cal=Calendar.getInstance();
        final int year=cal.get(Calendar.YEAR);
        // Item 0 is the "Year" placeholder, followed by the current year and the next 14, giving
        // 16 entries.
        ArrayAdapter dataAdapter=new ArrayAdapter<Integer>(UpdateCardpayment.this,android.R.layout.simple_spinner_dropdown_item);
        dataAdapter.add("Year");
        for(int i=0;i<15;i++){
            dataAdapter.add(year+i);
        }

        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        expyr.setAdapter(dataAdapter);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.month_array, android.R.layout.simple_spinner_dropdown_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        emonth.setAdapter(adapter);

        totalamid=findViewById(R.id.totalamid);
        // Read from static state set elsewhere; used both for the label and for the confirmation
        // message.
        tamount = Constants.update_amount;

        totalamid.setText("Total Amount: BD "+tamount);
        cardnumber.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                boolean flag = true;
                // Any hyphen-separated block longer than four characters marks the edit as
                // invalid.
                String eachBlock[] = cardnumber.getText().toString().split("-");
                for (int i = 0; i < eachBlock.length; i++) {
                    if (eachBlock[i].length() > 4) {
                        flag = false;
                    }
                }
                if (flag) {

                    // A new key listener is attached on every valid change; it only records delete
                    // presses and returns false so the key still reaches the field.
                    cardnumber.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {

                            // You can identify which key pressed buy checking keyCode value with KeyEvent.KEYCODE_
                            if (keyCode == KeyEvent.KEYCODE_DEL) {
                                keyDel = 1;
                            }

                            return false;
                        }
                    });

                    // count > before means characters were added, so hyphens are only inserted
                    // while typing forward.
                    if (keyDel == 0 && count > before) {

                        // A hyphen is appended when the length reaches 4, 9 or 14, e.g. "1234"
                        // becomes "1234-"; it goes after the first three blocks only.
                        if (((cardnumber.getText().length() + 1) % 5) == 0) {

                            // At 19 characters the text already has four blocks, so no trailing
                            // hyphen is added.
                            if (cardnumber.getText().toString().split("-").length <= 3) {
                                // setText fires this watcher again, and the cursor is then moved
                                // back to the end.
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
                    // Undoes the edit; this setText also fires the watcher again with the restored
                    // text.
                    cardnumber.setText(previousCardNumber);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        pay=findViewById(R.id.payamt);
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation errors are shown on the fields and the confirm dialog only opens when
                // every check passes.
                if(checkValidation()) {

                    confirmdialog();
                }

            }
        });
    }

    private void confirmdialog() {
        // Without a network no dialog appears, only a toast.
        if (LibraryHelper.isNetworkAvailable(UpdateCardpayment.this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Proceed Pay");
            builder.setMessage("Do you really want to pay BD " + tamount);
            builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // The dialog is shown before the task starts and is dismissed either in
                    // onPostExecute or in the task's catch block.
                    pDialog = new ProgressDialog(UpdateCardpayment.this);
                    pDialog.setMessage("Please wait...");
                    pDialog.setCancelable(false);
                    pDialog.show();
                    paymenttoadmin();
                }
            });

            builder.setNegativeButton(android.R.string.no, null).show();
        }
        else{
            Toast.makeText(UpdateCardpayment.this, Constants.networkfailuremsg, Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Sends the upgrade payment in the background and handles the JSON reply in onPostExecute.
     */
    private void paymenttoadmin() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... arg0) {
                try {

                    String userid= Constants.userid;
                    cardno = cardnumber.getText().toString();
                    // Hyphens are stripped before sending, e.g. "1234-5678" becomes "12345678".
                    String newcarno=cardno.replaceAll("-", "");
                    expyear = expyr.getSelectedItem().toString();
                    expmon = emonth.getSelectedItem().toString();
                    cvcno = cvcnumber.getText().toString();
                    // Creating service handler class instance
                    ServiceHandler sh = new ServiceHandler();

                    // Making a request to url and getting response
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
                    nameValuePairs.add(new BasicNameValuePair("proid", Constants.update_prop_id));
                    nameValuePairs.add(new BasicNameValuePair("mem_id", Constants.userid));
                    nameValuePairs.add(new BasicNameValuePair("pac_id", Constants.update_packagetype));
                    nameValuePairs.add(new BasicNameValuePair("card_no", newcarno));
                    nameValuePairs.add(new BasicNameValuePair("exp_month", expmon));
                    nameValuePairs.add(new BasicNameValuePair("exp_yesr", expyear));
                    nameValuePairs.add(new BasicNameValuePair("cvc_no", cvcno));

                    jsonStr = sh.makeServiceCall("https://helpdesk.service.example/WebService/Upgrade", ServiceHandler.POST, nameValuePairs);

                    Log.d("Response: ", "> " + jsonStr);


                } catch (Exception e) {
                    // On any failure the dialog is closed and the message is shown through
                    // alertmsg; onPostExecute still runs afterwards with whatever jsonStr holds.
                    try {
                        if (pDialog != null && pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                        pDialog = null;
                    } catch (final IllegalArgumentException e1) {
                    } catch (final Exception e1) {
                    } finally {
                        pDialog = null;
                    }
                    final String aa = e.getMessage();
                    alertmsg(aa);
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
                } catch (final Exception e) {
                } finally {
                    pDialog = null;
                }

                // A null response is only logged, so the user gets no message in that case.
                if (jsonStr != null) {
                    Log.d("Response: ", "> " + jsonStr);
                    try {
                        JSONObject jobj=new JSONObject(jsonStr);
                        // A missing status or message key throws JSONException, which is reported
                        // through alertmsg.
                        String status=jobj.getString("status");
                        if(status.equals("success")){
                            // Copies the stored is_ykmember flag, default "0", into Constants
                            // before moving on to the menu.
                            String is_ykmember_str=getSharedPreferences(Constants.PREF_NAME, MODE_PRIVATE).getString("is_ykmember", "0");
                            Constants.is_ykmember=is_ykmember_str;
                            Intent intent = new Intent(UpdateCardpayment.this, Sidemenu.class);
                            intent.putExtra("addproperityfrommenu", "");
                            startActivity(intent);
                        } else {
                            LibraryHelper.alertmessage("", jobj.getString("message"), UpdateCardpayment.this);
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
     * Posts the alert to the UI thread, so it can be called from doInBackground as well as from
     * the main thread.
     */
    private void alertmsg(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LibraryHelper.alertmessage("Error",message,UpdateCardpayment.this);
            }
        });
    }

    /**
     * Runs every check without returning early, so all invalid fields get their error marks in one
     * pass.
     */
    private boolean checkValidation() {
        boolean ret = true;


            if (!Validation.hasText(cardnumber))
                ret = false;

            if (!Validation.hasText(cvcnumber))
                ret = false;


        String yr=expyr.getSelectedItem().toString().trim();
        String mn=emonth.getSelectedItem().toString().trim();
        // Selecting the "Year" or "Month" placeholder item counts as no choice and fails
        // validation.
        if(yr.equals("Year")) {
            ((TextView) expyr.getSelectedView()).setError("Invalid year");
            ret = false;
        }
        if(mn.equals("Month")){
            ((TextView) emonth.getSelectedView()).setError("Invalid month");
            ret = false;
        }


        return ret;
    }

}
