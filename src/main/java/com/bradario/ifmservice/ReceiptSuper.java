/*
 * Shows the receipt for one ticket, whose id arrives as the "cur_ticket_id" intent extra. onCreate
 * loads a receipt page for that id into the embedded WebView and, when the network is up, starts
 * OfferListView. OfferListView posts the id to the receipt web service, parses the JSON reply into
 * the activity's string fields and parraylist1 on a background thread, then fills the text views
 * and the material list on the UI thread. The background step and onPostExecute share all state
 * through activity fields, and a non-null jsonStr after parsing is what tells onPostExecute that
 * every field was filled. ProListAdapter3 renders the material rows, and WebViewClient keeps
 * service links inside the WebView and shows a progress bar while a page loads.
 */
package com.bradario.ifmservice;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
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

public class ReceiptSuper extends AppCompatActivity {
    private ProgressDialog pDialog;
    final Context context = this;
    boolean flag1 = false;
    boolean flag2 = false;
    boolean flag3 = false;
    boolean flagbg = false;
    private String jsonStr;
    JSONArray prolistarray;
    JSONArray fearray1 = new JSONArray();
    JSONArray fearray2 = new JSONArray();
    JSONArray fearray3 = new JSONArray();
    JSONArray featurearray;
    JSONArray featurearray2;
    JSONArray featurearray3;
    ListView elitelistview, premiumlistview, standardlistview;

    Button paynow;
    TextView pattext;
    TextView supnameid;
    TextView createdateid, toaddressid, supinvoice_id, totalamountids;

    ProListAdapter3 padapter3;
    String quationid, tophone, quationidcdate;

    /**
     * One map per receipt material, with the keys materialqty, materialamt, mulpyamount and
     * met_name; doInBackground fills it and ProListAdapter3 reads it.
     */
    ArrayList<HashMap<String, String>> parraylist1;
    ArrayList<Integer> iconList = new ArrayList<Integer>();
    WebView webView;
    /**
     * Set by the background parse and read in onPostExecute; paystatus, ticket_receipt_pay_by and
     * name_val start as "" so they hold a value even if the request fails.
     */
    String ciname, ownername, resdiscount, resamount, resdiscountamt,
            reslabour, restravelall, restax, restaxamount, dsubtotal, workstartdate, workenddate, ticket_idt,
            tikn_number, toaddr, paystatus = "", payamount, payamountword, ticket_receipt_pay_by = "",name_val="";
    TextView suppositionid, periodtimeid, discountid, subtotalid,
            discountpercentage, taxpercentage, labourchargeid, travelallid, taxid, whatformid,
            totalamounttxt, customermobilenumber, invoicelableid,paid_by, jobid;
    LinearLayout periodlinearid, payliner_bg;
    private ProgressBar progressBar;
    LinearLayout invoicelinearid;
    RelativeLayout invoicerelativeid;
    TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invoicesup);
        // The stored user id is published as a string in Constants.userid, so it reads "-1" when
        // no user id was saved.
        SharedPreferences pref = getSharedPreferences(Constants.PREF_NAME, MODE_PRIVATE);
        int userid = pref.getInt("userid", -1);
        Constants.userid = String.valueOf(userid);
        parraylist1 = new ArrayList<HashMap<String, String>>();

        paynow = findViewById(R.id.payinvoice);
        pattext=findViewById(R.id.paysuc);
        payliner_bg=findViewById(R.id.over_linear);
        // Hidden until onPostExecute sets the pay state from the receipt status.
        paynow.setVisibility(View.INVISIBLE);
        toaddressid = findViewById(R.id.toaddressid);
        periodtimeid = findViewById(R.id.periodtimeid);
        createdateid = findViewById(R.id.createdateid);
        supinvoice_id = findViewById(R.id.supinvoice_id);
        totalamountids = findViewById(R.id.totalamountids);
        totalamounttxt = findViewById(R.id.totalamounttxt);
        supnameid = findViewById(R.id.supnameid);
        suppositionid = findViewById(R.id.suppositionid);
        whatformid = findViewById(R.id.whatformid);
        progressBar = findViewById(R.id.progressBar);
        webView = findViewById(R.id.webView);
        discountpercentage = findViewById(R.id.discountpercentage);
        taxpercentage = findViewById(R.id.taxpercentage);
        labourchargeid = findViewById(R.id.labourchargeid);
        travelallid = findViewById(R.id.travelallid);
        discountid = findViewById(R.id.discountid);
        subtotalid = findViewById(R.id.subtotalid);
        taxid = findViewById(R.id.taxid);
        invoicelableid = findViewById(R.id.invoicelableid);
        paid_by = findViewById(R.id.paid_by);
        invoicelableid.setText("RECEIPT NO:");
        periodlinearid = findViewById(R.id.periodlinearid);
        invoicelinearid = findViewById(R.id.invoicelinearid);
        invoicerelativeid = findViewById(R.id.invoicerelativeid);
        // Until data arrives, only the placeholder area with the "NO RECEIPT" text is visible.
        payliner_bg.setVisibility(View.GONE);
        invoicerelativeid.setVisibility(View.VISIBLE);
        textView=findViewById(R.id.empty);
        textView.setText("NO RECEIPT");

        setTitle("RECEIPT");
        whatformid.setText("RECEIPT");

        Intent intent = getIntent();
        Bundle b = intent.getExtras();
        // Without extras ticket_idt stays null; it feeds both the page URL and the service
        // request.
        if (b != null) {
            ticket_idt = intent.getStringExtra("cur_ticket_id");
        }
        // The client is installed before loadUrl so that the first load already gets the progress
        // callbacks and link handling.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Uri.encode escapes the id so characters such as spaces or '&' cannot break the query
        // string.
        webView.loadUrl("https://helpdesk.example/app/receipt?id="+Uri.encode(ticket_idt));
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);

        // The receipt request runs only when a network is available; otherwise a toast is shown,
        // the views keep their placeholder state and only the WebView load is attempted.
        if (LibraryHelper.isNetworkAvailable(ReceiptSuper.this) == true) {
            new OfferListView().execute();
        } else {
            Toast.makeText(ReceiptSuper.this, Constants.networkfailuremsg, Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Drives progressBar from page load events and decides where clicked links open.
     */
    public class WebViewClient extends android.webkit.WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The bar is shown at zero when a page starts and hidden again in onPageFinished.
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(0);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Only the service's own pages open here; any other link opens in the browser
            if (url.startsWith("https://helpdesk.example/")) view.loadUrl(url);
            else startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            // Returning true tells the WebView that the URL was handled here, so it does not load
            // it a second time itself.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
            progressBar.setProgress(100);
            super.onPageFinished(view, url);
        }

    }


    /**
     * Adapter for the receipt's material rows, showing name, quantity and line amount in each row.
     */
    public class ProListAdapter3 extends BaseAdapter {

        Context context;

        ArrayList<HashMap<String, String>> data;


        LayoutInflater inflater;


        public ProListAdapter3(Activity context,
                               ArrayList<HashMap<String, String>> parrayList) {
            super();
            this.context = context;
            this.data = parrayList;

            inflater = LayoutInflater.from(this.context);

        }

        @Override
        public int getCount() {

            // One row per entry in the list passed to the constructor, which is parraylist1.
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
        public View getView(int position, View convertView, ViewGroup parent) {

            // Row views are reused: a layout is inflated only when no recycled view is given, and
            // its three TextViews are cached in the view's tag so later calls skip findViewById.
            View vi = convertView;
            final ViewHolder viewholder;

            /************ Inflating of Layout *********************************/
            if (vi == null) {
                vi = inflater.inflate(R.layout.zinvoicerow, null);
                viewholder = new ViewHolder();
                viewholder.umatid = vi.findViewById(R.id.matid);
                viewholder.uqty = vi.findViewById(R.id.qty);
                viewholder.uamount = vi.findViewById(R.id.amount);
                vi.setTag(viewholder);
            } else

                viewholder = (ViewHolder) vi.getTag();

            /** Setting data into viewholder */
            String metName = parraylist1.get(position).get("met_name");
            String materialQty = parraylist1.get(position).get("materialqty");
            String mulpyAmount=parraylist1.get(position).get("mulpyamount");
            viewholder.umatid.setText(metName.toUpperCase());
            viewholder.uqty.setText(materialQty);
            viewholder.uamount.setText(mulpyAmount);
            return vi;
        }

        /**
         * Only umatid, uqty and uamount are assigned in getView; the other fields stay null.
         */
        private class ViewHolder {
            public RelativeLayout layout;
            public TextView umatid;
            public TextView uqty;
            public TextView uprice;
            public TextView uamount,category_name;
        }

    }

    private class OfferListView extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The non-cancelable dialog blocks input while the request runs; onPostExecute
            // dismisses it.
            pDialog = new ProgressDialog(ReceiptSuper.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected Void doInBackground(Void... params) {
            // Creating service handler class instance
            ServiceHandler sh = new ServiceHandler();
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
            nameValuePairs.add(new BasicNameValuePair("ticketid", ticket_idt));
            // Making a request to url and getting response
            jsonStr = sh.makeServiceCall("https://helpdesk.example/WebService/Receipt", ServiceHandler.POST, nameValuePairs);

            Log.d("Response: ", "> " + jsonStr);

            if (jsonStr != null) {
                Log.d("Response: ", "> " + jsonStr);
                try {

                    // Nested parts such as "ticket", "receipt", "CompanyInfo" and "work_detail"
                    // are read with getString and parsed again, which works whether the server
                    // sends them as nested objects or as JSON-encoded strings.
                    JSONObject alldatas = new JSONObject(jsonStr);
                    tophone = alldatas.getString("to_phone");
                    ticket_receipt_pay_by = alldatas.getString("ticket_receipt_pay_by");
                    payamount = alldatas.getString("pay_amount");
                    name_val=alldatas.getString("name");
                    payamountword = alldatas.getString("pay_amount_word");
                    toaddr = alldatas.getString("to_add");
                    prolistarray = new JSONArray(alldatas.getString("receipt_materials"));

                    JSONObject ticketdeatl = new JSONObject(alldatas.getString("ticket"));
                    tikn_number = ticketdeatl.getString("ticket_number");

                    JSONObject quotationdetail = new JSONObject(alldatas.getString("receipt"));
                    quationid = quotationdetail.getString("ti_number");

                    resdiscount = quotationdetail.getString("ti_discount");
                    restax = quotationdetail.getString("tax");
                    paystatus = quotationdetail.getString("status");

                    quationidcdate = quotationdetail.getString("created_date");
                    String tresamount = quotationdetail.getString("amount");
                    String tresdiscountamt = quotationdetail.getString("ti_discount_amt");
                    String trestravelall = quotationdetail.getString("travel_allowance");
                    String treslabour = quotationdetail.getString("labour");
                    String trestaxamount = quotationdetail.getString("tax_amount");

                    // Any non-numeric amount throws NumberFormatException, which the catch below
                    // handles like a JSON error.
                    Double amount=Double.parseDouble(tresamount);
                    Double discountamt=Double.parseDouble(tresdiscountamt);
                    Double travelall=Double.parseDouble(trestravelall);
                    Double labour=Double.parseDouble(treslabour);
                    Double taxamount=Double.parseDouble(trestaxamount);
                    // Amounts are shown with three decimals, so "12.5" becomes "12.500"; dsubtotal
                    // is the same receipt amount formatted once more.
                    resamount=String.format("%.3f",amount);
                    resdiscountamt=String.format("%.3f",discountamt);
                    restravelall=String.format("%.3f",travelall);
                    reslabour=String.format("%.3f",labour);
                    restaxamount=String.format("%.3f", taxamount);
                    dsubtotal=String.format("%.3f", amount);
                    JSONObject CompanyInfo = new JSONObject(alldatas.getString("CompanyInfo"));
                    ownername = CompanyInfo.getString("ci_owner_name");
                    ciname = CompanyInfo.getString("ci_name");

                    // An empty "work_detail" string means no work period, so both dates become ""
                    // and onPostExecute then leaves the period field unset.
                    if (!alldatas.getString("work_detail").isEmpty()) {
                        JSONObject work_detail = new JSONObject(alldatas.getString("work_detail"));
                        workstartdate = work_detail.getString("work_start_date");
                        workenddate = work_detail.getString("work_end_date");
                        JSONObject team_detail = new JSONObject(work_detail.getString("team"));
                        String team_name = team_detail.getString("team_name");
                    } else {
                        workstartdate = "";
                        workenddate = "";
                    }

                    if (prolistarray != null) {

                        // Line amount is quantity times unit price; for example met_spend_amount
                        // "2" and mat_price "3.25" give 6.5, stored as "6.500".
                        for (int n = 0; n < prolistarray.length(); n++) {

                            HashMap<String, String> map = new HashMap<String, String>();
                            JSONObject curr1 = prolistarray.getJSONObject(n);
                            map.put("materialqty", curr1.getString("met_spend_amount"));
                            map.put("materialamt", curr1.getString("mat_price"));

                            Double quantity = Double.parseDouble(curr1.getString("met_spend_amount").toString());
                            Double price = Double.parseDouble(curr1.getString("mat_price").toString());
                            Double calculatedValue = quantity * price;
                            String doublevalu = String.format("%.3f", calculatedValue);
                            map.put("mulpyamount", "" + doublevalu);

                            JSONObject material = new JSONObject(curr1.getString("material"));
                            map.put("met_name", material.getString("met_name"));
                            parraylist1.add(map);

                        }

                    }
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                    jsonStr = null; // an incomplete receipt is not shown
                }
            } else {
                // jsonStr is already null here, so onPostExecute shows no receipt data.
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Dismiss the progress dialog
            try {
                // Dismissal is guarded and every exception is swallowed, so a dialog that can no
                // longer be dismissed does not crash the result step; pDialog is cleared either
                // way.
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                pDialog = null;
            } catch (final IllegalArgumentException e) {
            } catch (final Exception e) {

            } finally {
                pDialog = null;
            }

            // The list is looked up here because it is used both inside and after the jsonStr
            // block.
            elitelistview = findViewById(R.id.invoicelistview);
            if(parraylist1.size()>0){

            }

            // A status of "1" shows the paid text on the accent background; any other value,
            // including the "" default left by a failed request, shows the pay button on a white
            // background.
            if(paystatus.equals("1")){
                paynow.setVisibility(View.INVISIBLE);
                pattext.setVisibility(View.VISIBLE);
                payliner_bg.setBackgroundColor(getResources().getColor(R.color.acc_clr));
            }else{
                paynow.setVisibility(View.VISIBLE);
                pattext.setVisibility(View.INVISIBLE);
                payliner_bg.setBackgroundColor(getResources().getColor(R.color.whitebg));
            }

            // Views are filled only when the reply was fully parsed; otherwise the "NO RECEIPT"
            // placeholder from onCreate stays.
            if (jsonStr != null) {

                paid_by.setText("Paid by "+ticket_receipt_pay_by);
                padapter3 = new ProListAdapter3(ReceiptSuper.this,
                        parraylist1);
                elitelistview.setAdapter(padapter3);

                // created_date is split at the first space so only the date part is parsed as
                // yyyy-MM-dd and shown as dd-MM-yyyy; if parsing fails, the raw created_date
                // string is shown unchanged.
                String[] separated = quationidcdate.split(" ");
                DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
                DateFormat outputFormat = new SimpleDateFormat("dd-MM-yyyy");
                String inputDateStr = separated[0];

                Date date = null;
                try {
                    date = inputFormat.parse(inputDateStr);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                String outputDateStr = date == null ? quationidcdate : outputFormat.format(date);

                labourchargeid.setText(reslabour);
                travelallid.setText(restravelall);
                discountid.setText(resdiscountamt);
                discountpercentage.setText("Discount(" + resdiscount + "%)");
                taxpercentage.setText("TAX(" + restax + "%)");
                subtotalid.setText(""+dsubtotal);
                taxid.setText(restaxamount);

                // The recipient line is the name, then a comma and the address in upper case.
                toaddressid.setText(name_val + ", " + toaddr.toUpperCase());

                // The period field receives the ticket number, and only when the work detail gave
                // a start date.
                if (workstartdate.isEmpty()) {

                } else {
                    periodtimeid.setText(tikn_number);
                }
                createdateid.setText(outputDateStr);
                supinvoice_id.setText(quationid);
                totalamountids.setText("BD "+payamount);
                // An empty pay amount switches back to the "NO RECEIPT" placeholder; otherwise the
                // receipt body replaces it.
                if (payamount.isEmpty()) {
                    invoicelinearid.setVisibility(View.GONE);
                    textView.setText("NO RECEIPT");
                    invoicerelativeid.setVisibility(View.VISIBLE);
                } else {
                    invoicelinearid.setVisibility(View.VISIBLE);
                    invoicerelativeid.setVisibility(View.GONE);
                }
                // The amount in words is upper-cased and wrapped in the currency phrase.
                totalamounttxt.setText("BAHARINI DINARS " + payamountword.toUpperCase() + " ONLY");
                supnameid.setText("");
                // The company name goes into the position field, upper-cased, while the name field
                // is cleared.
                suppositionid.setText(ciname.toUpperCase());
            }

            AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                }
            };
            elitelistview.setOnItemClickListener(listener);
            // This runs on every result, including when no adapter was set because parsing failed.
            Helper.getListViewSize(elitelistview);


        }
    }
}
