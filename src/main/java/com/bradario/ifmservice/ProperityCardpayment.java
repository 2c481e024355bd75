/*
 * Collects card number, expiry and CVC for a property package payment and posts them with the
 * stored property, package and user ids. onCreate fills the year spinner with a "Year" prompt and
 * fifteen years, loads the months from a resource and shows Constants.propertypay_amount. The Pay
 * button runs checkValidation and then confirmdialog. That dialog's Yes button shows the progress
 * dialog and calls paymenttoadmin, whose task reads the form on the background thread. Its
 * onPostExecute dismisses the dialog, then opens Sidemenu on a "success" status or shows the
 * reply's message.
 */
package com.bradario.ifmservice;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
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

public class ProperityCardpayment extends AppCompatActivity {
	
	EditText cardnumber,cvcnumber;
	Spinner expyr,emonth;
	Button pay; 
	TextView totalamid;
	validation Validation=new validation();
	private ProgressDialog pDialog;
	private String jsonStr;
	/**
	 * Form values copied in doInBackground just before the request is built.
	 */
	private String cardno;
	private String expyear;
	private String expmon;
	private String cvcno;
	/**
	 * Amount text from Constants.propertypay_amount, shown on screen and in the confirmation
	 * message.
	 */
	String tamount;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cardpayment);
		
		 // The saved user id (-1 when absent) goes to Constants.userid, which is sent as mem_id.
		 SharedPreferences settings = getSharedPreferences(Constants.PREF_NAME, MODE_PRIVATE);
		 int userid=settings.getInt("userid", -1);
		 Constants.userid=String.valueOf(userid);	
		
		 //view lookups
		   expyr =findViewById(R.id.expyr);
		   emonth=findViewById(R.id.expmo);
		   cardnumber=findViewById(R.id.cardno);
		   cvcnumber=findViewById(R.id.cvcno);
		  //  for year spinner
		   int year = Calendar.getInstance().get(Calendar.YEAR);

		   
		   ArrayAdapter<Object> dataAdapter = new ArrayAdapter<Object>(this, android.R.layout.simple_spinner_dropdown_item);
		   // Entry 0 is the "Year" prompt, which checkValidation rejects.
		   dataAdapter.add("Year");
			int i=0;
		    
		// Adds fifteen years starting at the current one, e.g. current year Y gives Y through Y+14
		// as Integer items.
		while(i <15)
		   {
			   int nxtyr=year+i;
			   dataAdapter.add(nxtyr);
			   i++;
		   }
		   dataAdapter.setDropDownViewResource(
	                android.R.layout.simple_spinner_dropdown_item);
		   expyr.setAdapter(dataAdapter);
		   
		   //for month spinner
		   ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(this, 
				   R.array.month_array, android.R.layout.simple_spinner_dropdown_item);
		   adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		   emonth.setAdapter(adapter2);
		   
		    totalamid=findViewById(R.id.totalamid);
		    tamount=Constants.propertypay_amount;
		   
		   totalamid.setText("Amount: "+tamount);
		   
		   pay=findViewById(R.id.payamt);
		   
		   pay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(checkValidation())
				{
				confirmdialog();
				}
			}
		});
	}
	
	//confirm popup
			private void confirmdialog() 
			{
				// The network is checked before the dialog appears; without a network only a toast
				// is shown and nothing is sent.
				if (LibraryHelper.isNetworkAvailable(this)) {

		 AlertDialog.Builder builder = new AlertDialog.Builder(ProperityCardpayment.this);
		 builder.setTitle("Comfirm");
		 builder.setMessage("Do you really want to pay "+tamount);
			builder.setPositiveButton(android.R.string.yes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) 
					{
						// The dialog is created here, not in onPreExecute, so it exists before the
						// task starts; onPostExecute or the error path in doInBackground dismisses
						// it.
						pDialog = new ProgressDialog(ProperityCardpayment.this);
						pDialog.setMessage("Please wait...");
						pDialog.setCancelable(false);
						pDialog.show();
					    paymenttoadmin();
						
						}
				});
				// A null listener on No just closes the dialog.
				builder.setNegativeButton(android.R.string.no, null).show();
				} else {
					Toast.makeText(this, Constants.networkfailuremsg,
						    Toast.LENGTH_LONG).show();
			
						}
			}
		
	private void paymenttoadmin()
	{
		
		new AsyncTask<Void, Void, Void>() {
			
		@Override
		 protected Void doInBackground(Void... arg0) {
			
		

		try{	
		String tempuserid=Constants.userid;
		
		cardno=cardnumber.getText().toString();
		
		// toString turns the selected item into text, e.g. an Integer year becomes its decimal
		// digits.
		expyear=(String)expyr.getSelectedItem().toString();
		
		expmon =(String)emonth.getSelectedItem().toString();
		
		cvcno=cvcnumber.getText().toString();	
				
				// Creating service handler class instance
				ServiceHandler sh = new ServiceHandler();
				// Making a request to url and getting response,
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
				
				//proid,mem_id,pac_id,card_no,exp_month,exp_yesr,cvc_no
				
				nameValuePairs.add(new BasicNameValuePair("proid", Constants.update_prop_id));
				// Keys are sent exactly as written, including "exp_yesr"; proid and pac_id come
				// from Constants.update_prop_id and Constants.update_packagetype.
				nameValuePairs.add(new BasicNameValuePair("mem_id",Constants.userid));
				nameValuePairs.add(new BasicNameValuePair("pac_id", Constants.update_packagetype));
				nameValuePairs.add(new BasicNameValuePair("card_no", cardno));
				nameValuePairs.add(new BasicNameValuePair("exp_month", expmon));
				nameValuePairs.add(new BasicNameValuePair("exp_yesr", expyear));
				nameValuePairs.add(new BasicNameValuePair("cvc_no", cvcno));
				
				jsonStr =sh.makeServiceCall("https://helpdesk.example/WebService/Payment",ServiceHandler.POST,nameValuePairs);
				Log.d("Response: ", "> " + jsonStr);
			
		
				}
		 catch(Exception e)
		 {
			 // On any exception the dialog is dismissed here and the message goes to alertmsg,
			 // which moves to the UI thread because this runs in the background; onPostExecute
			 // then finds pDialog null.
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
			 e.printStackTrace();}
			 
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
		  
		  // A null reply is only logged; the dialog is already gone and no message is shown.
		  if (jsonStr != null) {
			  Log.d("Response: ", "> " + jsonStr);
		  try
		  { 
			  JSONObject jb2 = new JSONObject(jsonStr);
			  String status = jb2.getString("status");
			  
			  if (status.equals("success")) 
			  {
				  // Refreshes Constants.is_ykmember from preferences (default "0") before opening
				  // Sidemenu with the "addproperityfrommenu" extra.
				  String is_ykmember_str = getSharedPreferences(Constants.PREF_NAME,Activity.MODE_PRIVATE).getString("is_ykmember", "0");
		          Constants.is_ykmember=is_ykmember_str;
					
				  Intent i=new Intent(ProperityCardpayment.this,Sidemenu.class);
				  i.putExtra("addproperityfrommenu","");
				  startActivity(i);
				  
			   }
			  else
			   {
				  // Any status other than "success" shows the reply's message with an empty title.
				  LibraryHelper.alertmessage("", jb2.getString("message"), ProperityCardpayment.this);
			   }
			 		    		  
			  }
		  catch(JSONException e)
		     {
			  alertmsg(e.getMessage());
			  e.printStackTrace();
		       }
		   
			  
		   
		   }
		  
		  
		  else 
		   {
			
		    Log.e("ServiceHandler", "Couldn't get any data from the url");
		   
		   }
		        
		   
		 }
		 }.execute();
		
		}
	
	
	/**
	 * Posts the alert through runOnUiThread so that both doInBackground and UI-thread code can
	 * call it.
	 */
	private void alertmsg(final String message) {
		runOnUiThread(new Runnable() {

			public void run() {
				LibraryHelper.alertmessage("Error", message, ProperityCardpayment.this);
			}
		});

	}
	
	
	
	
	private boolean checkValidation(){
        boolean ret = true;
        
        	// All four checks run even after one fails, so each spinner prompt gets its error mark
        	// even when a text field has already failed.
        	if (!Validation.hasText(cardnumber)) ret = false;
        	
        	if (!Validation.hasText(cvcnumber)) ret = false;
        	String yr=expyr.getSelectedItem().toString().trim();
        	String mn=emonth.getSelectedItem().toString().trim();
        	
        	
        	if (yr.equals("Year")) {
        	    ((TextView)expyr.getSelectedView()).setError("Invalid year");
        	    ret = false;
        	}
        	if (mn.equals("Month")) {
        	    ((TextView)emonth.getSelectedView()).setError("Invalid month");
        	    ret = false;
        	}
        
        return ret ;    
	}
}
