/*
 * Shows one service quotation and lets the user accept or reject it. onCreate finds the views,
 * loads a web rendering of the quotation into a WebView and starts OfferListView. OfferListView
 * posts the ticket and quotation ids, parses the JSON reply into fields and two row lists, then
 * fills the header texts, the problem list and the status banner. The accept and reject buttons
 * store their choice as "1" or "2" in a static field of Constants and run AcceptandReject, which
 * posts the quotation id, that choice and any typed reason. AcceptandReject needs qtationid, and
 * only a successful OfferListView parse sets it. Both tasks write the same jsonStr and pDialog
 * fields.
 */
package com.bradario.ifmservice;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradario.ifmservice.libraries.Constants;
import com.bradario.ifmservice.libraries.Helper;
import com.bradario.ifmservice.libraries.LibraryHelper;
import com.bradario.ifmservice.libraries.ServiceHandler;
import com.bradario.ifmservice.libraries.validation;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The screen is driven by two background tasks. OfferListView fills the fields below from the
 * quotation reply, and AcceptandReject reads some of them back when it sends the user's decision.
 */
public class QuatationSup extends AppCompatActivity {
    TextView textView,totalamountids,totalamounttxt,companyid,locationid,addressid,attentbyid,subids,amountid,catnameid,supnameid,suppositionid;
    TextView supinvoice_id,approveids,aprovedateids,laborhargeid,acceptretxt;
    TextView ourrefid, dateids;
    TextView createdateid, jobid, toaddressid, whatformid;
    Button asseptid, rejectid, skipid;
    RelativeLayout invoicerelativeid;
    LinearLayout invoicelinearid,
            periodlinearid,acceptlinearid,accertxt;
    private ProgressBar progressBar;
    WebView webView;

    /**
     * qtationid holds the quotation's tq_id and is sent as "arid" on accept or reject. qstatus
     * holds the quotation's status, which chooses between the action buttons and the accepted or
     * rejected banner.
     */
    String qtationid,qstatus,ownername,ciname;
    TextView customermobilenumber;
    TextView periodtimeid;
    ListView elitelistview, standardlistview, premiumlistview;
    private ProgressDialog pDialog;
    JSONArray featurearray, featurearray2, featurearray3,prolistarray;

    /**
     * OfferListView's background step fills these strings from the reply. onPostExecute then
     * formats them into the visible texts. They stay null if the reply never arrived or failed to
     * parse.
     */
    String name_val,payamount,payamountword,catname,ticket_idt,qut_id,quationidcdate,quationid,tikn_number,toaddr,tophone,quotationTime = "",outputDateStrad;
    /**
     * This holds the raw reply of whichever task ran last. OfferListView sets it back to null on a
     * parse error, so its onPostExecute skips filling the header.
     */
    private String jsonStr;
    /**
     * The reason text sent as reason_msg. It starts empty and is set only from the reject dialog,
     * so an accept sends whatever the field holds at that moment.
     */
    String comments = "";
    JSONArray ticket_problems_array;
    /**
     * parraylist1 gets one map per material (quantity and id). parraylist2 gets one map per ticket
     * problem, and it is the list the problem rows are drawn from.
     */
    ArrayList<HashMap<String, String>> parraylist1,parraylist2;
    boolean flag1, flag2, flag3,flagbg;
    JSONArray fearray1, fearray2, fearray3;
    ArrayList<Integer> iconList;
    final Context context = this;
    /**
     * These default to empty strings so the texts built in onPostExecute never concatenate null
     * when a section of the reply is an empty string.
     */
    String pro_cre_name = "",pro_loc = "",pro_addr = "",company_name = "",approve_date = "",inspect_name = "",inspect_des = "",
            approve_name = "",approve_des = "";

    ProListAdapter3 padapter3;
    EditText editText_cmd;

    /**
     * The helper used by checkValidation to require a non-empty reject reason.
     */
    validation Validation=new validation();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quationsup);
        // Views are looked up before anything touches them. Several of these are hidden at once,
        // and the result area starts on the "no quotation" panel until a reply with a non-empty
        // amount swaps it.
        totalamountids= findViewById(R.id.totalamountids);
        totalamounttxt= findViewById(R.id.totalamounttxt);



        supnameid = findViewById (R.id.supnameid);
        suppositionid = findViewById (R.id.suppositionid);

        ourrefid = findViewById(R.id.ourrefid);
        dateids = findViewById(R.id.dateids);

        fearray1 = new JSONArray();
        fearray2 = new JSONArray();
        fearray3 = new JSONArray();
        iconList = new ArrayList<Integer>();
        setTitle("QUOTATION");
        flag1 = false;
        flag2 = false;
        flag3 = false;
        flagbg = false;
        parraylist1 = new ArrayList<HashMap<String, String>>();
        parraylist2 = new ArrayList<HashMap<String, String>>();
        // The supplier name and position views stay hidden, and onPostExecute sets their text but
        // hides them again.
        supnameid.setVisibility(View.GONE);
        suppositionid.setVisibility(View.GONE);
        acceptretxt= findViewById(R.id.accepttxt);
        laborhargeid = findViewById(R.id.laborhargeid);
        amountid = findViewById(R.id.amountid);
        catnameid = findViewById(R.id.catnameid);
        companyid = findViewById(R.id.companyid);
        locationid = findViewById(R.id.locatioid);
        addressid = findViewById(R.id.addressid);
        attentbyid = findViewById(R.id.attentbyid);
        subids = findViewById(R.id.subids);
        approveids= findViewById(R.id.approvednameid);
        aprovedateids= findViewById(R.id.approvedateids);
        suppositionid.setVisibility(View.GONE);
        invoicelinearid = findViewById(R.id.invoicelinearid);
        invoicerelativeid = findViewById(R.id.invoicerelativeid);

        // Start state: the quotation body is hidden and the empty panel shows. Both the
        // accept/reject row and the status banner stay hidden until the quotation status is known.
        invoicelinearid.setVisibility(View.GONE);
        invoicerelativeid.setVisibility(View.VISIBLE);
        asseptid= findViewById(R.id.acceptid);
        rejectid= findViewById(R.id.rejectid);
        acceptlinearid= findViewById(R.id.acceptlinearid);
        accertxt= findViewById(R.id.accertxt);
        accertxt.setVisibility(View.GONE);
        acceptlinearid.setVisibility(View.GONE);

        webView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.progressBar);
        asseptid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice is written to the static Constants.qacceptandreject before the
                // dialog, and AcceptandReject reads it when it builds the request. "1" means
                // accept.
                if (LibraryHelper.isNetworkAvailable(QuatationSup.this)) {
                    Constants.qacceptandreject="1";
                    String msg = "Thank you for accepting the Quotation. You request will be processed Shortly by our Team.";
                    AlertDialog.Builder builder = new AlertDialog.Builder(QuatationSup.this);
                    builder.setTitle("Accept Quotation")
                            .setMessage(msg)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton("Ok",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int whichButton) {
                                            // The request is sent only when the user presses Ok.
                                            // "No" just closes the dialog without sending
                                            // anything.
                                            new AcceptandReject().execute();
                                        }
                                    })

                            .setNegativeButton("No", null).show();

                } else {
                    Toast.makeText(QuatationSup.this,Constants.networkfailuremsg,Toast.LENGTH_LONG).show();
                }
            }
        });

        rejectid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LibraryHelper.isNetworkAvailable(QuatationSup.this)) {
                    // "2" marks a rejection. The reason comes from a custom dialog layout with a
                    // multi-line field and a submit text view.
                    Constants.qacceptandreject="2";
                    LayoutInflater layoutInflaterAndroid = LayoutInflater.from(QuatationSup.this);
                    final View promptView = layoutInflaterAndroid.inflate(R.layout.zcommandsat, null);
                    android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(QuatationSup.this);
                    alertDialogBuilder.setView(promptView);
                    final android.support.v7.app.AlertDialog alert = alertDialogBuilder.create();
                    // A transparent window background lets the inflated layout supply its own
                    // look.
                    alert.getWindow().setBackgroundDrawable(
                            new ColorDrawable(Color.TRANSPARENT));

                    editText_cmd = (EditText) promptView
                            .findViewById(R.id.multiline);

                    TextView sendcommands = (TextView) promptView
                            .findViewById(R.id.submit);
                    sendcommands.setOnClickListener(new View.OnClickListener() {

                        public void onClick(View v) {
                            // The typed text is copied into the shared comments field before
                            // validation, because AcceptandReject reads it from there on its
                            // background thread.
                            comments = editText_cmd.getText().toString();
                            // An empty reason keeps the dialog open and sends nothing. With text,
                            // the request starts and the dialog is hidden.
                            if (checkValidation()) {
                                new AcceptandReject().execute();
                                alert.hide();
                            }

                        }
                    });
                    alert.show();
                } else {
                    Toast.makeText(QuatationSup.this,Constants.networkfailuremsg,Toast.LENGTH_LONG).show();
                }
            }
        });

        textView = findViewById(R.id.empty);

        // The empty panel's message is set here, so a failed or missing load still shows it.
        textView.setText("NO QUOTATION");
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // The ids stay null when the activity was started without extras.
        if (extras != null) {
            ticket_idt= intent.getStringExtra("cur_ticket_id");
            qut_id = intent.getStringExtra("qut_id");
        }
        // The inner WebViewClient is installed before loading, so the progress bar follows the
        // first page as well. JavaScript is enabled for the rendered quotation page.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Both ids are URL-encoded before they go into the query string.
        webView.loadUrl("https://portal.example/app/quotation?id="+Uri.encode(ticket_idt)+"&qid="+Uri.encode(qut_id));
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);

        // The data load runs only with a network. Without one, the screen keeps the empty panel
        // and shows the failure toast.
        if (LibraryHelper.isNetworkAvailable(this)) {
            new OfferListView().execute();
        } else {
            Toast.makeText(this,Constants.networkfailuremsg,Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Returns false when the reject reason field has no text, as judged by validation.hasText.
     * This is the only check made before a rejection is sent.
     */
    private boolean checkValidation() {
        boolean ret = true;


        if (!Validation.hasText(editText_cmd)) ret = false;

        return ret;

    }

    /**
     * Shows the progress bar while a page loads and hides it when loading ends. It also decides
     * where tapped links open.
     */
    public class WebViewClient extends android.webkit.WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Progress is reset to 0 at start and set to 100 at finish. The bar is visible only in
            // between.
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(0);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Only the service's own pages open here; any other link opens in the browser
            if (url.startsWith("https://portal.example/")) view.loadUrl(url);
            else startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            // Returning true tells the WebView the app handled the URL, which is why the same-host
            // branch calls loadUrl itself.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
            progressBar.setProgress(100);
            super.onPageFinished(view, url);
        }
    }   public class ProListAdapter3 extends BaseAdapter {
        Context context;
        ArrayList<HashMap<String, String>> data;
        LayoutInflater inflater;

        public ProListAdapter3(Activity context,
                               ArrayList<HashMap<String, String>> parrayList3) {
            this.context = context;
            data = parrayList3;
            inflater = LayoutInflater.from(this.context);

        }

        @Override
        public int getCount() {
            // The row count comes from the list passed in, but getView reads the rows from the
            // activity's parraylist2. The two agree because onPostExecute passes parraylist2 here.
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A recycled row keeps its ViewHolder in the tag, so findViewById runs only when a new
            // row is inflated.
            View rowView = convertView;
            if (rowView == null) {
                rowView = inflater.inflate(R.layout.zquationrow, null);
                ViewHolder viewholder = new ViewHolder();
                viewholder.gproblemids = (TextView) rowView
                        .findViewById(R.id.generalporbid);
                rowView.setTag(viewholder);
            }
            ViewHolder holder = (ViewHolder) rowView.getTag();


            String ticketName = parraylist2.get(position).get("ticketname");
            // Rows are numbered from 1. For example, position 0 with problem name "Leak" shows "1.
            // Leak".
            holder.gproblemids.setText((position + 1) + ". " + ticketName);

            return rowView;
        }

        private class ViewHolder {

            public TextView gproblemids;
            public RelativeLayout layout;

        }
    }

    /**
     * Sends the accept or reject decision for the loaded quotation. On success it returns to
     * Sidemenu and closes this screen; on failure it shows the server's message or the network
     * failure toast.
     */
    private class AcceptandReject extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(QuatationSup.this);

            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            // Not cancelable, so the user cannot act again while the request is running.
            pDialog.show();

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            ServiceHandler sh = new ServiceHandler();
            // Making a request to url and getting response
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
            // The request takes three fields: the quotation id from the earlier load, "1" or "2"
            // from Constants, and the reason text ("" unless typed in the reject dialog).
            nameValuePairs.add(new BasicNameValuePair("arid",qtationid));
            nameValuePairs.add(new BasicNameValuePair("acceptandre",Constants.qacceptandreject));
            nameValuePairs.add(new BasicNameValuePair("reason_msg",comments));
            jsonStr = sh.makeServiceCall(
                    "https://portal.example/WebService/Qareject",
                    ServiceHandler.POST, nameValuePairs);
            Log.d("Response: ", "> " + jsonStr);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Dismiss the progress dialog
            try {
                // Dismissal is guarded and any exception is swallowed. The field is cleared in
                // finally so the next task always makes a new dialog.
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
            // Check if any error occured
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    // getString throws JSONException when the reply has no "status" key. That is
                    // caught below and only printed, so the user sees no message.
                    if (jsonObj.getString("status").equals("success")) {

                        Toast.makeText(QuatationSup.this,
                                "Sent Successfully", Toast.LENGTH_LONG)
                                .show();
                        SharedPreferences settings = getSharedPreferences(Constants.PREF_NAME, MODE_PRIVATE);
                        // The membership flag is copied from the stored preferences into Constants
                        // ("0" when it was never stored) before moving to Sidemenu.
                        String is_ykmember_str = settings.getString("is_ykmember", "0");
                        Constants.is_ykmember = is_ykmember_str;

                        Intent intent=new Intent(QuatationSup.this,Sidemenu.class);
                        intent.putExtra("fromquation", "");
                        startActivity(intent);
                        // finish removes this screen, so going back from Sidemenu does not show
                        // the decided quotation again.
                        finish();
                    } else {
                        LibraryHelper.alertmessage("fail", jsonObj.getString("message"), QuatationSup.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // Reached when the service call gave no reply at all. The user is told the network
                // failed and stays on the screen.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(QuatationSup.this,Constants.networkfailuremsg,Toast.LENGTH_LONG).show();
                    }
                });
                Log.e("ServiceHandler", "Couldn't get any data from the url");

            }
        }
    }
    /**
     * Loads the quotation, its inspection and approval details, materials and ticket problems. It
     * parses everything on the background thread and updates the views in onPostExecute.
     */
    private class OfferListView extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(QuatationSup.this);

            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            ServiceHandler sh = new ServiceHandler();
            // Making a request to url and getting response
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
                    3);
            // The quotation is found by both ids from the launching intent.
            nameValuePairs.add(new BasicNameValuePair("ticketid", ticket_idt));
            nameValuePairs.add(new BasicNameValuePair("qid", qut_id));


            jsonStr = sh.makeServiceCall(
                    "https://portal.example/WebService/quotation",
                    ServiceHandler.POST, nameValuePairs);
            Log.d("Response: ", "> " + jsonStr);
            if (jsonStr != null) {
                Log.d("Response: ", "> " + jsonStr);
                try {
                    JSONObject alldatas = new JSONObject(jsonStr);

                    // getString throws JSONException for any missing key, so one absent field
                    // stops the parse here. The catch below then nulls jsonStr.
                    tophone=alldatas.getString("to_phone");
                    payamount=alldatas.getString("pay_amount");
                    name_val=alldatas.getString("name");
                    payamountword=alldatas.getString("pay_amount_word");
                    toaddr=alldatas.getString("to_add");

                    // "inspection", "inspectedBy" and "approvedBy" are each either an empty string
                    // or a JSON object. The object is read back through its string form and parsed
                    // again.
                    String inspection=alldatas.getString("inspection");
                    if(inspection.equals(""))
                    {
                        company_name="";
                        approve_date="";
                    }
                    else{
                        JSONObject inspectdetail=new JSONObject(alldatas.getString("inspection"));
                        String status=inspectdetail.getString("status");
                        // Status "0" keeps the approval date empty, so the approval date text
                        // shows blank even when a company name is present.
                        if(status.equals("0"))
                        {
                            company_name=inspectdetail.getString("company_or_memb_name");
                            approve_date="";
                        }
                        else {
                            company_name=inspectdetail.getString("company_or_memb_name");
                            approve_date=inspectdetail.getString("approved_date");
                        }

                    }

                    String inspectedBy=alldatas.getString("inspectedBy");
                    if(inspectedBy.equals("")) {
                        inspect_name = "";
                        inspect_des = "";
                    }
                    else{
                        JSONObject inspectedBydetail=new JSONObject(alldatas.getString("inspectedBy"));
                        inspect_name=inspectedBydetail.getString("firstname");
                        inspect_des=inspectedBydetail.getString("designation");
                    }

                    String approvedBy=alldatas.getString("approvedBy");
                    if(approvedBy.equals("")) {
                        approve_name = "";
                        approve_des = "";
                    }
                    else{
                        JSONObject aproveBydetail=new JSONObject(alldatas.getString("approvedBy"));
                        approve_name=aproveBydetail.getString("firstname");
                        approve_des=aproveBydetail.getString("designation");}

                    // The materials array decides between the "labour only" and "labour and
                    // material" wording, and it gives the item count. Ticket problems become the
                    // visible rows.
                    prolistarray = new JSONArray(
                            alldatas.getString("quotation_materials"));

                    ticket_problems_array = new JSONArray(
                            alldatas.getString("ticket_problems"));

                    JSONObject ticketdeatl=new JSONObject(alldatas.getString("ticket"));

                    tikn_number=ticketdeatl.getString("ticket_number");
                    String user_property=ticketdeatl.getString("property");
                    // The property arrives nested inside the ticket object as a string and is
                    // parsed again into its own object.
                    JSONObject propertiydeatil=new JSONObject(user_property);
                    pro_cre_name=propertiydeatil.getString("name");
                    pro_loc=propertiydeatil.getString("prop_location");
                    pro_addr=propertiydeatil.getString("prop_address");



                    JSONObject categorydeatl=new JSONObject(alldatas.getString("category"));
                    catname=categorydeatl.getString("cat_name");

                    //Quation details
                    JSONObject quotationdetail=new JSONObject(alldatas.getString("quotation"));
                    quationid=quotationdetail.getString("tq_number");
                    quationidcdate=quotationdetail.getString("created_date");
                    // tq_id is the value AcceptandReject later sends, so a failed parse leaves
                    // accept and reject without an id.
                    qtationid=quotationdetail.getString("tq_id");
                    qstatus=quotationdetail.getString("status");

                    JSONObject CompanyInfo=new JSONObject(alldatas.getString("CompanyInfo"));
                    ownername=CompanyInfo.getString("ci_owner_name");
                    ciname=CompanyInfo.getString("ci_name");

                    // Each array element must be an object with the named keys. A bad element
                    // throws and stops the loop, so the lists may keep the rows added before it.
                    if (prolistarray != null)
                        for (int i = 0; i < prolistarray.length(); i++) {
                            HashMap<String, String> map = new HashMap<>();
                            JSONObject curr1 = prolistarray.getJSONObject(i);


                            map.put("materialqty", curr1.getString("mat_qty"));
                            map.put("materialqtyids", curr1.getString("mat_id"));

                            parraylist1.add(map);

                        }
                    if (ticket_problems_array != null)
                        for (int i = 0; i < ticket_problems_array.length(); i++) {
                            HashMap<String, String> map = new HashMap<>();
                            JSONObject curr1 = ticket_problems_array.getJSONObject(i);


                            map.put("ticketname", curr1.getString("tq_name"));
                            parraylist2.add(map);

                        }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Clearing jsonStr here makes onPostExecute skip every field-based text and
                    // leaves the empty panel showing.
                    jsonStr = null; // an incomplete quotation is not shown
                }
            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Dismiss the progress dialog
            try {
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
            // The list view is looked up here, not in onCreate. It is always given an adapter,
            // even after a failed load, when it just shows no rows.
            elitelistview = findViewById(R.id.invoicelistview);

            if (parraylist1.size() > 0) {

            }

            // parraylist2 holds the ticket problem names collected in the background step.
            padapter3 = new ProListAdapter3(QuatationSup.this, parraylist2);
            // Binding data to adapter
            elitelistview.setAdapter(padapter3);

            if (jsonStr != null) {
                // created_date is taken as "yyyy-MM-dd" followed by a space and a time. Only the
                // date part goes into the year and the long date. If parsing fails, the raw date
                // part is shown unchanged.
                String[] parts = quationidcdate.split(" ");
                DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
                DateFormat outputFormat = new SimpleDateFormat("yyyy");
                String inputDateStr = parts[0];
                Date date2 = null;
                try {
                    date2 = inputFormat.parse(inputDateStr);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // This year goes into the reference line, as in "Our Ref: " plus the tq_number, a
                // slash and the four-digit year.
                String outputDateStr = date2 == null ? inputDateStr : outputFormat.format(date2);

                String[] parts1 = quationidcdate.split(" ");
                DateFormat inputFormat1 = new SimpleDateFormat("yyyy-MM-dd");
                DateFormat outputFormat1 = new SimpleDateFormat("MMM dd, yyyy");
                String inputDateStr1 = parts1[0];
                Date date3 = null;
                try {
                    date3 = inputFormat1.parse(inputDateStr1);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // This gives a month-abbreviation, day, year date for the "Date:" line. The time
                // from the next block is appended to it.
                String outputDateStr1 = date3 == null ? inputDateStr1 : outputFormat1.format(date3);


                String[] parts6 = quationidcdate.split(" ");
                final DateFormat outputFormat6 = new SimpleDateFormat("hh:mm a");
                SimpleDateFormat parseFormat6 = new SimpleDateFormat("HH:mm:ss");
                {
                    try {
                        // The part after the space is read as a 24-hour time and shown on a
                        // 12-hour clock. For example, "14:05:00" becomes "02:05 PM". With no time
                        // part, parsing "" fails and quotationTime stays "".
                        Date dt = parseFormat6.parse(parts6.length > 1 ? parts6[1] : "");
                        System.out.println(outputFormat6.format(dt));
                        quotationTime = outputFormat6.format(dt);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                // An empty materials array means the price covers labour only.
                if(prolistarray.length()<=0)
                {
                    laborhargeid.setText("Labour charge only");
                }else
                {
                    laborhargeid.setText("Labour and material charge");

                }
                amountid.setText(payamount);
                catnameid.setText(catname);
                ourrefid.setText("Our Ref: " + quationid+"/"+outputDateStr);
                dateids.setText("Date: " + outputDateStr1+" "+quotationTime);
                // The leading space and the comma make " name, company". With no inspection the
                // company is empty, so this shows " name, ".
                companyid.setText(" "+name_val+", "+company_name);
                locationid.setText(pro_loc);
                addressid.setText(pro_addr);
                // The approver is shown as "name(designation)", or left blank when the reply had
                // no approver.
                if(approve_name.equals(""))
                {
                    approveids.setText("");

                }
                else {
                    approveids.setText(approve_name+"("+approve_des+")");
                }
                attentbyid.setText(" "+name_val);
                if(approve_date.equals(""))
                {
                    outputDateStrad="";
                }
                else {

                    // The approval timestamp's date part is reformatted to day-month-year with
                    // dashes. A date that cannot be parsed is shown as it came.
                    String[] partsad = approve_date.split(" ");
                    DateFormat inputFormatad = new SimpleDateFormat("yyyy-MM-dd");
                    DateFormat outputFormatad = new SimpleDateFormat("dd-MM-yyyy");
                    String inputDateStrad = partsad[0];
                    Date date3ad = null;
                    try {
                        date3ad = inputFormatad.parse(inputDateStrad);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    outputDateStrad = date3ad == null ? inputDateStrad : outputFormatad.format(date3ad);


                }

                aprovedateids.setText(outputDateStrad);
                subids.setText("We thank you very much for inviting us to quote for the subject work. We are pleased to submit our best price for " + catname + " as per your requirement as below:");

                // A non-empty amount swaps the empty panel for the quotation body. An empty amount
                // keeps the "NO QUOTATION" panel.
                if (!payamount.isEmpty()) {
                    invoicelinearid.setVisibility(View.VISIBLE);
                    invoicerelativeid.setVisibility(View.GONE);
                } else {
                    invoicelinearid.setVisibility(View.GONE);
                    textView.setText("NO QUOTATION");
                    invoicerelativeid.setVisibility(View.VISIBLE);
                }
                // By default the action buttons show and the banner is hidden. This also covers
                // any status other than "1" or "2".
                accertxt.setVisibility(View.GONE);
                acceptlinearid.setVisibility(View.VISIBLE);
                // Status "0" offers accept and reject. "1" and "2" replace the buttons with a
                // colored ACCEPTED or REJECTED banner, so a decided quotation cannot be answered
                // again from here.
                if(qstatus.equals("0"))
                {
                    accertxt.setVisibility(View.GONE);
                    acceptlinearid.setVisibility(View.VISIBLE);
                }
                else  if(qstatus.equals("1"))
                {
                    accertxt.setVisibility(View.VISIBLE);
                    acceptlinearid.setVisibility(View.GONE);
                    acceptretxt.setText("ACCEPTED");
                    accertxt.setBackgroundColor(getResources().getColor(R.color.acc_clr));

                }
                else if(qstatus.equals("2"))
                {
                    accertxt.setVisibility(View.VISIBLE);
                    acceptlinearid.setVisibility(View.GONE);
                    acceptretxt.setText("REJECTED");
                    accertxt.setBackgroundColor(getResources().getColor(R.color.reg_clr));



                }
                // The amount in words is upper-cased and wrapped in a fixed currency prefix and an
                // "ONLY" suffix.
                totalamounttxt.setText("BAHARINI DINARS " + payamountword.toUpperCase()+" ONLY");


                supnameid.setText(ownername.toUpperCase());
                suppositionid.setText(ciname.toUpperCase());
                supnameid.setVisibility(View.GONE);
                suppositionid.setVisibility(View.GONE);
            }
            // Row taps are handled but do nothing.
            AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        final int position, long id) {
                }
            };
            elitelistview.setOnItemClickListener(itemClickListener);
            // Called last, after the adapter is set, with the list view that now holds the problem
            // rows.
            Helper.getListViewSize(elitelistview);

        }
    }

}
