/*
 * Shows one ticket's invoice in two ways: an embedded web page for the ticket, and native views
 * filled from an invoice service. onCreate loads the page and starts OfferListView, which posts
 * the ticket id, parses totals, dates, company data and material lines into fields in the
 * background, then fills the views and the material list on the UI thread. The pay button, and
 * every return to the screen after a pause, run Paytoday to check the payment status. The
 * before_paycheck marker tells Paytoday's result handler which of the two started it. Both tasks
 * share pDialog and jsonStr, so jsonStr holds whichever response arrived last.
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

/**
 * Parsed invoice values live in activity fields that OfferListView writes on its background thread
 * and reads back in its onPostExecute.
 */
public class InvoiceSup extends AppCompatActivity
{
	ListView standardlistview, elitelistview, premiumlistview;
	ProListAdapter3 padapter3;


	private ProgressDialog pDialog;
	private String jsonStr = "";

	private ProgressBar progressBar;

	/**
	 * All start as empty strings, so the equals and isEmpty calls in onPostExecute don't throw
	 * when parsing stopped before a key was read; before_paycheck holds the pay-button marker
	 * until Paytoday's result clears it.
	 */
	String tophone = "", payamount = "", payamountword = "", toaddr = "", tikn_number = "", quationid = "", ownername = "", quationidcdate = "", ciname = "", ticket_idt = "", workstartdate = "", workenddate = "", resamount = "", resdiscount = "", resdiscountamt = "", restax = "", restaxamount = "", restravelall = "", reslabour = "", dsubtotal = "", paystatus = "", before_paycheck = "";

	WebView webView;
	Button paynow;
	TextView pattext, textView;
	LinearLayout payliner_bg;
	/**
	 * Becomes true on the first onPause, so the onResume that follows onCreate never starts a
	 * payment check; only later returns do.
	 */
	Boolean flag = false;

	JSONArray prolistarray;
	/**
	 * Material rows keyed met_name, materialqty, materialamt and mulpyamount, appended by
	 * OfferListView and read directly by ProListAdapter3.getView.
	 */
	ArrayList<HashMap<String, String>> parraylist1;
	final Context context = this;
	TextView toaddressid, periodtimeid, createdateid, supinvoice_id;
	boolean flag1 = false;
	boolean flag2 = false;
	boolean flag3 = false;
	boolean flagbg = false;

	RelativeLayout invoicerelativeid;
	LinearLayout invoicelinearid;

	TextView  supnameid, suppositionid;

	JSONArray featurearray;
	JSONArray featurearray2;
	JSONArray featurearray3;

	JSONArray fearray1 = new JSONArray();
	JSONArray fearray2 = new JSONArray();
	JSONArray fearray3 = new JSONArray();

	LinearLayout periodlinearid;

	TextView whatformid, discountpercentage, taxpercentage;

	ArrayList<Integer> iconList = new ArrayList<>();

	TextView totalamountids, totalamounttxt, labourchargeid, travelallid, discountid, subtotalid, taxid;

	/**
	 * Customer name from the "name" key, shown before the address line.
	 */
	String name_val;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Views are bound here, before any task starts, because both tasks' onPostExecute write to
		// them.
		setContentView(R.layout.invoicesup);
		toaddressid = findViewById(R.id.toaddressid);
		periodtimeid = findViewById(R.id.periodtimeid);
		createdateid = findViewById(R.id.createdateid);
		supinvoice_id = findViewById(R.id.supinvoice_id);
		totalamountids = findViewById(R.id.totalamountids);
		totalamounttxt = findViewById(R.id.totalamounttxt);
		supnameid = findViewById(R.id.supnameid);
		suppositionid = findViewById(R.id.suppositionid);
		whatformid = findViewById(R.id.whatformid);
		discountpercentage = findViewById(R.id.discountpercentage);
		taxpercentage = findViewById(R.id.taxpercentage);
		webView = findViewById(R.id.webView);
		progressBar = findViewById(R.id.progressBar);
		paynow = findViewById(R.id.payinvoice);
		pattext = findViewById(R.id.paysuc);
		payliner_bg = findViewById(R.id.over_linear);
		textView = findViewById(R.id.empty);
		textView.setText("NO INVOICE");
		periodlinearid = findViewById(R.id.periodlinearid);
		invoicelinearid = findViewById(R.id.invoicelinearid);
		invoicerelativeid = findViewById(R.id.invoicerelativeid);
		// The invoice block stays hidden and the "NO INVOICE" placeholder shows until a response
		// with a non-empty pay amount arrives.
		invoicelinearid.setVisibility(View.GONE);
		invoicerelativeid.setVisibility(View.VISIBLE);
		parraylist1 = new ArrayList<HashMap<String, String>>();
		labourchargeid = findViewById(R.id.labourchargeid);
		travelallid = findViewById(R.id.travelallid);
		discountid = findViewById(R.id.discountid);
		subtotalid = findViewById(R.id.subtotalid);
		taxid = findViewById(R.id.taxid);

		setTitle("INVOICE");

		whatformid.setText("INVOICE");
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// Without extras ticket_idt keeps its empty default, and the page and both requests are
		// sent with an empty id.
		if (extras != null)
		{
			ticket_idt = intent.getStringExtra("cur_ticket_id");
		}

		// This is the inner WebViewClient below, which shadows the platform class name; it drives
		// the progress bar and decides which links stay in the app.
		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		// Uri.encode escapes the id for the query string, so for example a space in it becomes
		// %20.
		webView.loadUrl("https://helpdesk.example/app/invoice?id=" + Uri.encode(ticket_idt));
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDisplayZoomControls(false);
		paynow.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Set before the task starts so Paytoday's result takes the button branch; that
				// branch clears it again.
				before_paycheck = "before_paycheck";
				if (LibraryHelper.isNetworkAvailable(InvoiceSup.this))
				{
					new Paytoday().execute();
				}
				else
				{
					Toast.makeText(InvoiceSup.this, Constants.networkfailuremsg, Toast.LENGTH_LONG).show();
				}
			}
		});
		// With no network the invoice is never requested and the placeholder stays visible.
		if (LibraryHelper.isNetworkAvailable(InvoiceSup.this))
		{
			new OfferListView().execute();
		}
		else
		{
			Toast.makeText(InvoiceSup.this, Constants.networkfailuremsg, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		flag = true;
	}

	/**
	 * Coming back from the browser payment page lands here; the button branch cleared
	 * before_paycheck before opening the browser, so this check takes the resume branch.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		// Re-check the payment status whenever the screen is shown again
		if (flag)
		{
			if (LibraryHelper.isNetworkAvailable(InvoiceSup.this))
			{
				new Paytoday().execute();
			}
			else
			{
				Toast.makeText(InvoiceSup.this, Constants.networkfailuremsg, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Asks the payment service whether the ticket is paid; the JSON answer must carry "status" and
	 * "message", and only status "success" counts as paid.
	 */
	private class Paytoday extends AsyncTask<Void, Void, Void>
	{

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// Showing progress dialog
			pDialog = new ProgressDialog(InvoiceSup.this);
			// Non-cancelable, so the user can't act on the screen until onPostExecute dismisses
			// it.
			pDialog.setMessage("Please wait...");
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0)
		{
			// The response goes into the shared jsonStr field instead of the task result, and
			// onPostExecute reads it on the UI thread.
			String userid = Constants.userid;
			// Creating service handler class instance
			ServiceHandler sh = new ServiceHandler();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
			nameValuePairs.add(new BasicNameValuePair("flag", "ticket"));
			nameValuePairs.add(new BasicNameValuePair("property_or_ticket_id", ticket_idt));

			// Making a request to url and getting response
			jsonStr = sh.makeServiceCall("https://helpdesk.example/WebService/CheckPaymentIsSuccess", ServiceHandler.POST, nameValuePairs);
			Log.d("Response: ", "> " + jsonStr);
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			// Dismiss the progress dialog
			try
			{
				// Exceptions thrown by dismiss are ignored, and the finally block clears pDialog
				// either way so a later task starts with a fresh dialog.
				if (pDialog != null && pDialog.isShowing())
				{
					pDialog.dismiss();
				}
				pDialog = null;

			}
			catch (final IllegalArgumentException e)
			{
			}
			catch (final Exception e)
			{
			}
			finally
			{
				pDialog = null;
			}
			// A null response means the request failed; it is only logged and no dialog appears.
			if (jsonStr != null)
			{
				Log.d("Response: ", "> " + jsonStr);
				try
				{
					JSONObject jsonObj = new JSONObject(jsonStr);

					// Button branch: the marker is cleared first, so any later result, including
					// the one after returning from the browser, takes the resume branch.
					if (before_paycheck.equals("before_paycheck"))
					{
						before_paycheck = "";
						// Paid: after the server message is confirmed, the paid look is set, then
						// a fresh copy of this activity is started with the same ticket id and
						// this one finishes, so the invoice is loaded again.
						if (jsonObj.getString("status").equals("success"))
						{
							new AlertDialog.Builder(InvoiceSup.this).setTitle("Helpdesk").setMessage(jsonObj.getString("message"))
									.setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert)
									.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
									{
										public void onClick(DialogInterface dialog, int whichButton)
										{
											paynow.setVisibility(View.INVISIBLE);
											pattext.setVisibility(View.VISIBLE);
											payliner_bg.setBackgroundColor((getResources().getColor(R.color.acc_clr)));

											Intent intent = new Intent(InvoiceSup.this, InvoiceSup.class);
											intent.putExtra("cur_ticket_id", ticket_idt);
											startActivity(intent);
											finish();
										}
									}).show();

						}
						else
						{

							// Not paid: the payment page for this ticket opens in an external
							// browser, and this screen's onPause sets flag so the status is
							// re-checked on return.
							String url = "https://helpdesk.example/EBenefitPayment/index?payfor=ticket&property_or_ticket_id=" + ticket_idt;
							Intent i = new Intent(Intent.ACTION_VIEW);
							i.setData(Uri.parse(url));
							startActivity(i);

						}
					}
					else
					{
						// Resume branch: a paid result sends the user to Sidemenu after the
						// message; this activity is not finished here.
						if (jsonObj.getString("status").equals("success"))
						{
							new AlertDialog.Builder(InvoiceSup.this).setTitle("Helpdesk").setMessage(jsonObj.getString("message"))
									.setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert)
									.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
									{
										public void onClick(DialogInterface dialog, int whichButton)
										{

											// The stored is_ykmember value, "0" when absent, is
											// copied into Constants before Sidemenu starts.
											SharedPreferences spref = getSharedPreferences(Constants.PREF_NAME, MODE_PRIVATE);
											String is_ykmember_str = spref.getString("is_ykmember", "0");
											Constants.is_ykmember = is_ykmember_str;
											Intent intent = new Intent(InvoiceSup.this, Sidemenu.class);
											intent.putExtra("addproperityfrommenu", "");
											startActivity(intent);
										}
									}).show();
						}
						else
						{

							// An unpaid result on resume only shows the server's message.
							LibraryHelper.alertmessage("", jsonObj.getString("message"), InvoiceSup.this);
						}

					}

				}
				catch (JSONException e)
				{
					// Invalid JSON or a missing "status" or "message" key lands here, and only the
					// stack trace is printed.
					e.printStackTrace();
				}

			}
			else
			{
				Log.e("ServiceHandler", "Couldn't get any data from the url");
			}
		}

	}

	/**
	 * Nested here so its callbacks can reach the activity's progressBar and startActivity.
	 */
	public class WebViewClient extends android.webkit.WebViewClient
	{
		@Override
		public void onPageStarted(WebView webview, String url, Bitmap f)
		{
			// The bar is only set at the two ends of a load, shown at start and hidden at finish,
			// with no progress updates between.
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setProgress(0);
			super.onPageStarted(webview, url, f);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Only the service's own pages open here; any other link opens in the browser
			if (url.startsWith("https://helpdesk.example/")) view.loadUrl(url);
			else startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			// Returning true stops the WebView from loading the URL itself; in-app links are
			// loaded through loadUrl instead, and a link to any other host goes to an ACTION_VIEW
			// intent.
			return true;
		}

		@Override
		public void onPageFinished(WebView webview, String url)
		{
			progressBar.setVisibility(View.GONE);
			progressBar.setProgress(100);
			super.onPageFinished(webview, url);
		}
	}

	/**
	 * Adapter over the material rows; the list passed in is the activity's parraylist1, so
	 * getCount and getView read the same list.
	 */
	public class ProListAdapter3 extends BaseAdapter
	{

		Context context;

		ArrayList<HashMap<String, String>> data;

		LayoutInflater inflater;

		public ProListAdapter3(Activity activity, ArrayList<HashMap<String, String>> parraylist1)
		{

			context = activity;

			data = parraylist1;

			inflater = LayoutInflater.from(context);

		}

		@Override
		public int getCount()
		{

			return data.size();

		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{

			View rowView = convertView;

			if (rowView == null)
			{

				// Row views are found once and cached in a ViewHolder tag, so recycled rows skip
				// the findViewById calls.
				rowView = inflater.inflate(R.layout.zinvoicerow, null);

				ViewHolder viewholder = new ViewHolder();

				viewholder.umatid = rowView.findViewById(R.id.matid);
				viewholder.uqty = rowView.findViewById(R.id.qty);
				viewholder.uamount = rowView.findViewById(R.id.amount);


				rowView.setTag(viewholder);

			}

			ViewHolder holder = (ViewHolder) rowView.getTag();
			// Each row in the list has a non-null met_name, because a map is only appended after
			// getString for met_name succeeded, so toUpperCase can't hit null.
			String materialname = parraylist1.get(position).get("met_name");
			String quantity = parraylist1.get(position).get("materialqty");
			String amount = parraylist1.get(position).get("mulpyamount");

			holder.umatid.setText(materialname.toUpperCase());
			holder.uqty.setText(quantity);
			holder.uamount.setText(amount);

			return rowView;

		}

		private class ViewHolder
		{
			public TextView category_name;
			public RelativeLayout layout;
			public TextView uprice, uamount, uqty, umatid;
		}

	}

	/**
	 * Loads the invoice once per activity instance, from onCreate; rows are appended to
	 * parraylist1 without clearing it.
	 */
	private class OfferListView extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			// Showing progress dialog
			pDialog = new ProgressDialog(InvoiceSup.this);
			pDialog.setMessage("Please wait...");
			pDialog.setCancelable(false);
			pDialog.show();

		}

		@Override
		protected Void doInBackground(Void... arg0)
		{

			// Creating service handler class instance
			ServiceHandler sh = new ServiceHandler();

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
			nameValuePairs.add(new BasicNameValuePair("ticketid", ticket_idt));

			// Making a request to url and getting response
			jsonStr = sh.makeServiceCall("https://helpdesk.example/WebService/Invoice", ServiceHandler.POST, nameValuePairs);
			Log.d("Response: ", "> " + jsonStr);

			if (jsonStr != null)
			{
				Log.d("Response: ", "> " + jsonStr);

				try
				{
					// Each nested section (invoice_materials, ticket, invoice, CompanyInfo,
					// work_detail) is read as a string and parsed again into its own JSON object
					// or array.
					JSONObject alldatas = new JSONObject(jsonStr);
					tophone = alldatas.getString("to_phone");
					payamount = alldatas.getString("pay_amount");
					name_val = alldatas.getString("name");
					payamountword = alldatas.getString("pay_amount_word");
					toaddr = alldatas.getString("to_add");
					prolistarray = new JSONArray(alldatas.getString("invoice_materials"));

					JSONObject ticketdeatl = new JSONObject(alldatas.getString("ticket"));
					tikn_number = ticketdeatl.getString("ticket_number");

					JSONObject quotationdetail = new JSONObject(alldatas.getString("invoice"));
					quationid = quotationdetail.getString("ti_number");
					resdiscount = quotationdetail.getString("ti_discount");
					restax = quotationdetail.getString("tax");
					paystatus = quotationdetail.getString("status");
					String tresamount = quotationdetail.getString("amount");
					String tresdiscountamt = quotationdetail.getString("ti_discount_amt");
					String trestravelall = quotationdetail.getString("travel_allowance");
					String treslabour = quotationdetail.getString("labour");
					String trestaxamount = quotationdetail.getString("tax_amount");

					// Amounts are parsed and reformatted to three decimals, so for example "12.5"
					// is shown as "12.500"; a value that isn't a number stops parsing here.
					Double amount = Double.parseDouble(tresamount);
					Double discountamt = Double.parseDouble(tresdiscountamt);
					Double travelall = Double.parseDouble(trestravelall);
					Double labour = Double.parseDouble(treslabour);
					Double taxamount = Double.parseDouble(trestaxamount);

					resamount = String.format("%.3f", amount);
					resdiscountamt = String.format("%.3f", discountamt);
					restravelall = String.format("%.3f", travelall);
					reslabour = String.format("%.3f", labour);
					restaxamount = String.format("%.3f", taxamount);

					// The subtotal shown is the invoice amount, formatted the same way as
					// resamount.
					dsubtotal = String.format("%.3f", amount);
					quationidcdate = quotationdetail.getString("created_date");

					JSONObject CompanyInfo = new JSONObject(alldatas.getString("CompanyInfo"));
					ownername = CompanyInfo.getString("ci_owner_name");
					ciname = CompanyInfo.getString("ci_name");

					// An empty work_detail string resets both work dates to empty, and
					// onPostExecute then leaves the period view unchanged.
					if (!alldatas.getString("work_detail").isEmpty())
					{
						JSONObject work_detail = new JSONObject(alldatas.getString("work_detail"));
						workstartdate = work_detail.getString("work_start_date");
						workenddate = work_detail.getString("work_end_date");

						JSONObject team_detail = new JSONObject(work_detail.getString("team"));
						String team_name = team_detail.getString("team_name");
					}
					else
					{
						workstartdate = "";
						workenddate = "";
					}
					if (prolistarray != null)
					{
						for (int i = 0; i < prolistarray.length(); i++)
						{
							HashMap<String, String> map = new HashMap<String, String>();
							JSONObject curr1 = prolistarray.getJSONObject(i);
							map.put("materialqty", curr1.getString("met_spend_amount"));
							map.put("materialamt", curr1.getString("mat_price"));

							// Line amount worked example: a quantity of "2.5" at price "4.2" gives
							// 10.5, stored as "10.500".
							Double quantity = Double.parseDouble(curr1.getString("met_spend_amount").toString());
							Double price = Double.parseDouble(curr1.getString("mat_price").toString());

							// Line amount = quantity * unit price
							Double calculatedValue = quantity * price;
							String doublevalu = String.format("%.3f", calculatedValue);

							map.put("mulpyamount", "" + doublevalu + "");
							JSONObject met_name = new JSONObject(curr1.getString("material"));

							map.put("met_name", met_name.getString("met_name"));

							parraylist1.add(map);

						}
					}

				}
				catch (JSONException | NumberFormatException e)
				{
					// Parsing stops at the first missing key or bad number; fields and material
					// rows read before that keep their values, and everything after keeps its
					// default.
					e.printStackTrace();
				}

			}
			else
			{
				Log.e("ServiceHandler", "Couldn't get any data from the url");
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			try
			{
				// Same dismiss handling as in Paytoday, since both tasks share pDialog.
				if (pDialog != null && pDialog.isShowing())
				{
					pDialog.dismiss();
				}
				pDialog = null;

			}
			catch (final IllegalArgumentException e)
			{
			}
			catch (final Exception e)
			{
			}
			finally
			{
				pDialog = null;
			}

			/**
			 * Updating parsed JSON data into ListView
			 */
			elitelistview = findViewById(R.id.invoicelistview);

			if (parraylist1.size() > 0)
			{

			}

			// Only status "1" shows the paid look; any other value, including the empty default,
			// shows the pay button.
			if (paystatus.equals("1"))
			{
				paynow.setVisibility(View.INVISIBLE);
				pattext.setVisibility(View.VISIBLE);
				payliner_bg.setBackgroundColor((getResources().getColor(R.color.acc_clr)));
			}
			else
			{
				paynow.setVisibility(View.VISIBLE);
				pattext.setVisibility(View.INVISIBLE);
				payliner_bg.setBackgroundColor((getResources().getColor(R.color.whitebg)));
			}

			// The adapter is set even when no rows were parsed, which leaves the list empty.
			padapter3 = new ProListAdapter3(InvoiceSup.this, parraylist1);

			elitelistview.setAdapter(padapter3);

			// The text views are filled only when a response arrived, even if its parsing stopped
			// early.
			if (jsonStr != null)
			{
				toaddressid.setText(name_val+", "+toaddr.toUpperCase());

				if (!workstartdate.isEmpty())
				{
					periodtimeid.setText(tikn_number);
				}

				String quationidcdate_title = "";
				// Only the part of created_date before the first space is reformatted, from
				// year-month-day to day-month-year; if it doesn't parse, including the empty
				// default, the raw value is shown instead.
				String[] parts = quationidcdate.split(" ");
				quationidcdate_title = parts[0];

				DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");

				DateFormat outputFormat = new SimpleDateFormat("dd-MM-yyyy");

				String inputDateStr = quationidcdate_title;
				Date date2 = null;
				try
				{
					date2 = inputFormat.parse(inputDateStr);
				}
				catch (ParseException e)
				{
					e.printStackTrace();
				}

				String outputDateStr = date2 == null ? quationidcdate : outputFormat.format(date2);
				labourchargeid.setText(reslabour);
				travelallid.setText(restravelall);
				discountid.setText(resdiscountamt);

				discountpercentage.setText("Discount(" + resdiscount + "%)");
				taxpercentage.setText("TAX(" + restax + "%)");
				subtotalid.setText("" + dsubtotal + "");
				taxid.setText(restaxamount);

				createdateid.setText(outputDateStr);
				supinvoice_id.setText(quationid);
				totalamountids.setText("BD " + payamount);
				// A non-empty pay amount is what swaps the placeholder for the invoice block.
				if (!payamount.isEmpty())
				{
					invoicelinearid.setVisibility(View.VISIBLE);
					invoicerelativeid.setVisibility(View.GONE);
				}
				else
				{
					invoicelinearid.setVisibility(View.GONE);
					textView.setText("NO INVOICE");
					invoicerelativeid.setVisibility(View.VISIBLE);
				}
				// The amount in words is uppercased and placed inside the fixed currency phrase.
				totalamounttxt.setText("BAHARINI DINARS " + payamountword.toUpperCase() +" ONLY");
				supnameid.setText("");
				suppositionid.setText(ciname.toUpperCase());
			}

			AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
			{

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
				}
			};

			// Adding ItemClick Listener
			elitelistview.setOnItemClickListener(itemClickListener);

			Helper.getListViewSize(elitelistview);
		}

	}
}
