/*
 * Shows the details of one service ticket whose id arrives in the cur_ticket_id extra. onCreate
 * binds the views, hides the optional panels and starts TicketDescrption, which posts the id to
 * the ticket summary web service. Its reply is parsed into text fields and three lists, and the
 * status and server flags then decide which panels to reveal. ProListAdapter lists the ticket
 * problems and CustomAdapter shows attachment thumbnails through the Universal Image Loader that
 * ChooseUniversalImage configures. TicketCancel posts a cancellation after the user confirms it.
 * Both tasks share jsonStr and pDialog, and a fresh summary is fetched on every resume that
 * follows a pause.
 */
package com.bradario.ifmservice.yk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradario.ifmservice.Feedbackactivity;
import com.bradario.ifmservice.GalleryImages;
import com.bradario.ifmservice.InvoiceSup;
import com.bradario.ifmservice.NonScrollListView;
import com.bradario.ifmservice.R;
import com.bradario.ifmservice.ReceiptSuper;
import com.bradario.ifmservice.Sidemenu;
import com.bradario.ifmservice.libraries.Constants;
import com.bradario.ifmservice.libraries.Helper;
import com.bradario.ifmservice.libraries.LibraryHelper;
import com.bradario.ifmservice.libraries.ServiceHandler;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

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

public class YKMyRequestDescrption extends AppCompatActivity {

	 JSONObject jbtickdetal = null;
	 JSONObject jbgeneralprob = null;	
	TextView statusid,tikid,desptionid,catenameid,locid,superids,supnameid,template_msg_lbl,schedule_date_time;
	LinearLayout glinearid,clinearid,viewlinearid,feedblinearid,intext;
	/**
	 * One progress dialog shared by both tasks: each onPostExecute dismisses it and sets it to
	 * null, so the next task starts from null.
	 */
	private ProgressDialog pDialog;
	/**
	 * Raw reply of the most recent web call, written on a background thread in doInBackground and
	 * read back on the UI thread in onPostExecute.
	 */
	private String jsonStr;
	ProListAdapter padapter;
	CustomAdapter cadapter;
	String ticket_idt,ttno,tdate,tinsnote,tstatus,ticketcatname,tstatusid,tlocation,tsupname,tsupid,workend_time;
	NonScrollListView my_listview;
	GridView my_gridview1;
	TextView cdateid,startdate,enddate;
	Button tikcancelbtn,feedbackbtn,viewinvoiceid,viewreciptid,gallerybtn;
	/**
	 * Stays true until the first onPause, so onResume does not fetch a second time right after the
	 * fetch started in onCreate.
	 */
	Boolean load=true;
	public JSONArray jarray;
	 /**
	  * Problem names, each stored under the key "probs", which ProListAdapter shows.
	  */
	 ArrayList<HashMap<String, String>> prob_arraylist;
	 /**
	  * Attachment paths under the key "workfile_url", shown by CustomAdapter and also stored in
	  * Constants.atta_super_arraylist.
	  */
	 ArrayList<HashMap<String, String>> workimgarray;
	 ArrayList<HashMap<String, String>> workuserimgarray;
	 ArrayList<HashMap<String, String>> tickdes;
	 JSONArray prolistarray;
	/**
	 * Start date and time and the greeting text, all taken from the summary reply.
	 */
	String wstart_date,template_msg="";
	String wend_date;
	String wstart_time;
	RatingBar mBar;
	String ratingnumer,tstatus_color="",is_ykticket="";

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_request_descrption);
		ChooseUniversalImage(YKMyRequestDescrption.this);
		SharedPreferences prefs = getSharedPreferences(Constants.PREF_NAME,MODE_PRIVATE);
		int userid = prefs.getInt("userid", -1); //and if it doesn't exists, set it to -1
		// Stored as text, so a missing preference becomes "-1"; TicketCancel sends this value as
		// the userid parameter.
		Constants.userid=String.valueOf(userid);
		cdateid = findViewById(R.id.cdateid);
		template_msg_lbl = findViewById(R.id.template_msg);
		statusid=findViewById(R.id.statusid);
		tikid=findViewById(R.id.tikid);
		desptionid=findViewById(R.id.desptionid);
		catenameid=findViewById(R.id.catenameid);
		locid=findViewById(R.id.locid);
		superids=findViewById(R.id.attenids);
		supnameid=findViewById(R.id.attnames);
		schedule_date_time = findViewById(R.id.schedule_date_time);
		startdate=findViewById(R.id.startdate);
		enddate=findViewById(R.id.enddate);
		viewlinearid=findViewById(R.id.viewlinearid);
		clinearid=findViewById(R.id.cancellinearid);
		glinearid=findViewById(R.id.gridlinearid);
		feedblinearid=findViewById(R.id.feedblinearid);
		tikcancelbtn=findViewById(R.id.tikcancelbtn);
		feedbackbtn=findViewById(R.id.feedbackbtn);
		gallerybtn=findViewById(R.id.gallerybtn);
		viewinvoiceid=findViewById(R.id.viewinvoiceid);
		viewreciptid=findViewById(R.id.viewreciptid);
		intext=findViewById(R.id.intext);
		mBar=findViewById(R.id.ratingBar3);
		mBar.setVisibility(View.GONE);
		intext.setVisibility(View.GONE);
		desptionid.setVisibility(View.GONE);

		Intent intent =  getIntent();
		Bundle extras=intent.getExtras();
		// Without extras, ticket_idt stays null for the lifetime of the screen.
		if(extras != null){
			ticket_idt = intent.getStringExtra("cur_ticket_id");
		}
		// Created empty so the lists exist before any reply arrives; onPostExecute replaces them
		// with new ones.
		prob_arraylist=new ArrayList<HashMap<String, String>>();
		workimgarray=new ArrayList<HashMap<String, String>>();
		workuserimgarray=new ArrayList<HashMap<String, String>>();
		viewinvoiceid.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent vinvoice=new Intent(YKMyRequestDescrption.this,InvoiceSup.class);
				vinvoice.putExtra("cur_ticket_id",ticket_idt);
				startActivity(vinvoice);

			}
		});
		viewreciptid.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent vrepit=new Intent(YKMyRequestDescrption.this,ReceiptSuper.class);
				vrepit.putExtra("cur_ticket_id",ticket_idt);
				startActivity(vrepit);
			}
		});
		// All four optional panels start hidden; only onPostExecute makes any of them visible,
		// based on the ticket status.
		viewlinearid.setVisibility(View.GONE);
		clinearid.setVisibility(View.GONE);
		glinearid.setVisibility(View.GONE);
		feedblinearid.setVisibility(View.GONE);
		setTitle("TICKET DETAILS");

		// The first load runs only when a network is available; otherwise a toast appears and the
		// screen keeps its empty views until a later resume.
		if(LibraryHelper.isNetworkAvailable(YKMyRequestDescrption.this)) {
			new TicketDescrption().execute();
		}
		else
			Toast.makeText(YKMyRequestDescrption.this,Constants.networkfailuremsg,Toast.LENGTH_LONG).show();




		tikcancelbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(LibraryHelper.isNetworkAvailable(YKMyRequestDescrption.this)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(YKMyRequestDescrption.this);
					builder.setTitle("Cancel Service Request");
					builder.setMessage("Are you really want to cancel this Request?");

					// The confirm handler creates and shows pDialog itself; because the field is
					// then non-null, TicketCancel.onPreExecute reuses that dialog instead of
					// creating a new one.
					builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int whichButton) {
							pDialog = new ProgressDialog(YKMyRequestDescrption.this);
							pDialog.setMessage("Please wait...");
							pDialog.setCancelable(false);
							pDialog.show();
							new TicketCancel().execute();

						}
					});

					// A null listener on the negative button means "no" only closes the dialog.
					builder.setNegativeButton(android.R.string.no, null).show();
				}
				else
					Toast.makeText(YKMyRequestDescrption.this,Constants.networkfailuremsg,Toast.LENGTH_LONG).show();
			}
		});

		feedbackbtn.setOnClickListener(new View.OnClickListener(){


            @Override
            public void onClick(View v) {
				if(LibraryHelper.isNetworkAvailable(YKMyRequestDescrption.this)) {
					Intent feed = new Intent(YKMyRequestDescrption.this, Feedbackactivity.class);
					feed.putExtra("cur_ticket_id", ticket_idt);
					startActivity(feed);
				}
				else
					Toast.makeText(YKMyRequestDescrption.this,Constants.networkfailuremsg,Toast.LENGTH_LONG).show();
            }
        });


		gallerybtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				// No ticket id is put on this intent, unlike the invoice, receipt and feedback
				// screens.
				Intent intent = new Intent(YKMyRequestDescrption.this, GalleryImages.class);
				startActivity(intent);

            }
        });
    }

	@Override
	public void onResume() {
		super.onResume();
		// Reloads only after a pause, for example on returning from the invoice or feedback
		// screen, so those changes appear here.
		if(!load){
			if(LibraryHelper.isNetworkAvailable(YKMyRequestDescrption.this)) {
				new TicketDescrption().execute();
			}
			else
				Toast.makeText(YKMyRequestDescrption.this,Constants.networkfailuremsg,Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onPause(){
		super.onPause();
		load=false;
	}
	private class TicketDescrption extends AsyncTask<Void,Void,Void>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// A new dialog on every run, since the previous onPostExecute left the field null.
			pDialog = new ProgressDialog(YKMyRequestDescrption.this);
			pDialog.setMessage("Please wait...");
			pDialog.setCancelable(false);
			pDialog.show();

		}
		@Override
		protected Void doInBackground(Void... arg0) {

			ServiceHandler sh= new ServiceHandler();
			// The capacity of 3 is only a sizing hint; this request sends the single ticket_id
			// pair.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
			nameValuePairs.add(new BasicNameValuePair("ticket_id",ticket_idt));
			jsonStr =sh.makeServiceCall("https://helpdesk.example/WebService/TicketSummery", ServiceHandler.POST, nameValuePairs);

			Log.d("Response: ", "> " + jsonStr);
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Dismissal errors are swallowed, and the finally block nulls pDialog on every path,
			// so a failed dismiss never blocks the rest of this method.
			try {
				if (pDialog!= null && pDialog.isShowing()) {
					pDialog.dismiss();
				}
				pDialog = null;
			} catch (final IllegalArgumentException e) {
				// Do nothing.
			} catch (final Exception e) {

			} finally {
				pDialog = null;
			}

			if (jsonStr != null) {
				// New lists on each reply, so a reload after resume does not append rows onto
				// those of the previous load.
				prob_arraylist =new ArrayList<HashMap<String, String>>();
				workimgarray =new ArrayList<HashMap<String, String>>();
				workuserimgarray =new ArrayList<HashMap<String, String>>();
				try {
					JSONObject alldata = new JSONObject(jsonStr);
					// The detail fields are parsed only on "success". Any missing key makes
					// getString throw JSONException, which jumps to the catch at the end and
					// leaves the remaining views unchanged.
					if(alldata.getString("status").equals(new String("success"))){
						template_msg = alldata.getString("greeting_message");
						JSONObject jsonticket_work=alldata.getJSONObject("ticket_work");
						wstart_date=jsonticket_work.getString("work_start_date");
						wstart_time=jsonticket_work.getString("work_start_time");
						template_msg_lbl.setText(template_msg);
						// A JSON null comes back from getString as the text "null", which is
						// mapped to "" here; an empty end date later leaves the end date label
						// blank.
						if(!jsonticket_work.getString("work_end_date").equals(null) && !jsonticket_work.getString("work_end_date").equals("null"))
							wend_date=jsonticket_work.getString("work_end_date");
						else
							wend_date="";
						if(!jsonticket_work.getString("work_end_time").equals(null) && !jsonticket_work.getString("work_end_time").equals("null"))
							workend_time=jsonticket_work.getString("work_end_time");
						else
							workend_time="";

						// An empty string here means the ticket has no schedule. Otherwise the
						// value is read as an object, and its date and time are reformatted, for
						// example "14:30:00" becomes "02:30 PM".
						if(!alldata.getString("ticket_schedule").equals("")) {
							JSONObject tsechObj = alldata.getJSONObject("ticket_schedule");
							String sche_date = tsechObj.getString("schedule_date");
							String sche_time = tsechObj.getString("schedule_time");
							tsechObj.getString("comments");

							String schedule_date_str = LibraryHelper.ChangeDateFormat(sche_date, "yyyy-MM-dd", "dd-MM-yyyy");
							String schedule_time_str = LibraryHelper.ChangeDateFormat(sche_time, "HH:mm:ss", "hh:mm a");
							schedule_date_time.setText(schedule_date_str+" "+schedule_time_str);
						}

						JSONObject jsonticket=alldata.getJSONObject("ticket");
						JSONObject jsonproperty=alldata.getJSONObject("ticket_property");
						JSONObject jsoncategory=alldata.getJSONObject("ticket_category");
						JSONArray jsonarrayproblems=alldata.getJSONArray("ticket_problems");
						JSONArray jsonarraytikimg=alldata.getJSONArray("ticket_attachment");
						JSONArray jsonarraytikuserimg=alldata.getJSONArray("ticket_user_attachment");

						tdate=jsonticket.getString("created_date");
						ttno=jsonticket.getString("ticket_number");
						tinsnote=jsonticket.getString("description");
						tstatusid=jsonticket.getString("ticket_status_id");
						ticketcatname=jsoncategory.getString("cat_name");
                        tstatus=alldata.getString("ticket_status");
						tstatus_color = jsonticket.getString("ticket_status_color");
						tlocation=jsonproperty.getString("prop_location");
						ratingnumer = alldata.getString("rating_number");
						is_ykticket = jsonticket.getString("is_ykticket");

						// Panel choice by status id. "1" shows only the cancel panel and has no
						// engineer. "2" adds the gallery and the engineer, and shows the invoice
						// panel only when is_ykticket is "0". Any other status shows panels only
						// if an engineer id is present, and the feedback panel only for "3" or
						// "7".
						if (tstatusid.equals("1")) {
                            tsupname = "";
                            tsupid = "";
							clinearid.setVisibility(View.VISIBLE);
                        } else if (tstatusid.equals("2")) {
							clinearid.setVisibility(View.VISIBLE);
							if(is_ykticket.equals("0")) {
								viewlinearid.setVisibility(View.VISIBLE);
							} else{
								viewlinearid.setVisibility(View.GONE);
							}
							glinearid.setVisibility(View.VISIBLE);
                            tsupname = alldata.getString("ticket_engg_name");
                            tsupid = alldata.getString("ticket_engg_id");
                        } else {
                            String ticketass = alldata.getString("ticket_engg_id");
                            // The engineer id is checked against "" and the text "null", because a
                            // JSON null arrives as that string.
                            if (ticketass != null && !ticketass.equals("") && !ticketass.equals("null")) {
								if(is_ykticket.equals("0")){
									viewlinearid.setVisibility(View.VISIBLE);
								} else{
									viewlinearid.setVisibility(View.GONE);
								}

								glinearid.setVisibility(View.VISIBLE);

								if(tstatusid.equals("3") || tstatusid.equals("7")){
									feedblinearid.setVisibility(View.VISIBLE);
								}else {
									feedblinearid.setVisibility(View.GONE);
								}
                                tsupname = alldata.getString("ticket_engg_name");
                                tsupid = alldata.getString("ticket_engg_id");
                            } else {
								viewlinearid.setVisibility(View.GONE);
								glinearid.setVisibility(View.GONE);
                                tsupname = "";
                                tsupid = "";
                            }
                        }

						if(jsonarrayproblems!=null){
							// Each element's tq_name becomes one row of the problem list, in
							// server order.
							for(int i=0;i<jsonarrayproblems.length();i++){
								HashMap<String, String> map = new HashMap<String, String>();
								JSONObject curr = jsonarrayproblems.getJSONObject(i);
								map.put("probs", curr.getString("tq_name"));
								prob_arraylist.add(map);
							}

							if(jsonarraytikimg!=null){
								for(int i=0;i<jsonarraytikimg.length();i++){
									HashMap<String, String> mapimg = new HashMap<String, String>();
									JSONObject currimg = jsonarraytikimg.getJSONObject(i);
									mapimg.put("workfile_url", currimg.getString("file_url"));
									workimgarray.add(mapimg);
								}
							}

							if(jsonarraytikuserimg!=null){
								for(int i=0;i<jsonarraytikuserimg.length();i++){
									HashMap<String, String> mapimg1 = new HashMap<String, String>();
									JSONObject currimg = jsonarraytikuserimg.getJSONObject(i);
									mapimg1.put("workfile_url", currimg.getString("file_url"));
									workuserimgarray.add(mapimg1);
								}
							}
							// A rating of "0" hides the stars; any other value is parsed as a
							// whole number, so "4" shows four stars.
							if(ratingnumer.equals("0")){
								mBar.setVisibility(View.GONE);
							}
							else {
								mBar.setVisibility(View.VISIBLE);
								int ratingValue = Integer.parseInt(ratingnumer);
								mBar.setRating(ratingValue);
							}
							// Both adapters are rebuilt around the newly filled lists on every
							// successful reply.
							my_listview=findViewById(R.id.listgid);
							padapter=new ProListAdapter(YKMyRequestDescrption.this,prob_arraylist);
							my_listview.setAdapter(padapter);
							Helper.getListViewSize(my_listview);

							my_gridview1=findViewById(R.id.galerrygridviewid);
							cadapter=new CustomAdapter(YKMyRequestDescrption.this,workimgarray);
							my_gridview1.setAdapter(cadapter);
							Helper.getGridViewSize(my_gridview1);

							// Both attachment lists are exposed through static Constants fields,
							// so later code can read the last loaded lists without a new request.
							Constants.atta_super_arraylist=workimgarray;
							Constants.atta_user_arraylist=workuserimgarray;
						}

						my_gridview1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
							}
						});
					}

					// These flags are read even when status is not "success", and they run after
					// the status block, so they override its choices. Feedback "1" hides the
					// feedback panel, invoice "0" hides the invoice panel even for status "2", and
					// receipt "0" hides or shows the receipt button.
					if(alldata.getString("ticket_feedback").equals("1")){
						feedblinearid.setVisibility(View.GONE);
					}
					if (alldata.getString("ticket_invoice").equals("0")){
						viewlinearid.setVisibility(View.GONE);
					}
					if (alldata.getString("ticket_receipt").equals("0")){
						viewreciptid.setVisibility(View.GONE);
					}else{
						viewreciptid.setVisibility(View.VISIBLE);
					}
					statusid.setText(tstatus);
					// The colour comes from the server as text in a form Color.parseColor accepts,
					// such as "#FF0000".
					statusid.setTextColor(Color.parseColor(tstatus_color));
					tikid.setText(ttno);
					desptionid.setText(tinsnote);
					catenameid.setText(ticketcatname);
					locid.setText(tlocation);
					superids.setText(tsupid);
					supnameid.setText(tsupname);

					String strt_date = "";
					String end_date = "";

					// An empty start or end date leaves its label blank instead of being parsed.
					if (!wstart_date.equals("")) {
						// Reorders the timestamp to day-month-year and switches to a 12-hour clock
						// with an AM/PM marker, for example "14:05:00" becomes "02:05 PM".
						strt_date = LibraryHelper.ChangeDateFormat(wstart_date, "yyyy-MM-dd HH:mm:ss", "dd-MM-yyyy hh:mm a");
					}
					if (!wend_date.equals("")) {
						end_date = LibraryHelper.ChangeDateFormat(wend_date, "yyyy-MM-dd HH:mm:ss", "dd-MM-yyyy hh:mm a");
					}
					startdate.setText(strt_date);
					enddate.setText(end_date);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Log.e("ServiceHandler", "Couldn't get any data from the url");
			}
		}
	}
	/**
	 * Sets up the global Universal Image Loader instance. It runs at the start of onCreate, before
	 * CustomAdapter calls displayImage.
	 */
	public static void ChooseUniversalImage(Context context){
		 ImageLoaderConfiguration.Builder config2 = new ImageLoaderConfiguration.Builder(context);
		 // NORM_PRIORITY is 5, so loader threads run at priority 3, below the UI thread.
		 config2.threadPriority(Thread.NORM_PRIORITY - 2);
		 config2.denyCacheImageMultipleSizesInMemory();
		 // Cached files are named by an MD5 hash of the image URL.
		 config2.diskCacheFileNameGenerator(new Md5FileNameGenerator());
		 // 50 * 1024 * 1024 = 52,428,800 bytes of disk cache.
		 config2.diskCacheSize(50 * 1024 * 1024); // 50 Mb
		 // LIFO runs the most recently requested image first, so cells that have just come into
		 // view load before older queued ones.
		 config2.tasksProcessingOrder(QueueProcessingType.LIFO);
		 config2.writeDebugLogs();
		 
		 ImageLoader.getInstance().init(config2.build());
	}
	/**
	 * Adapter for the problem list: one text row per entry in prob_arraylist.
	 */
	public class ProListAdapter extends BaseAdapter {

		Context context;
		ArrayList<HashMap<String, String>> data;
		LayoutInflater inflater;

		public ProListAdapter(Activity context,ArrayList<HashMap<String, String>> prob_arraylist) {
			this.context = context;
			this.data =prob_arraylist;
			inflater=LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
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
		public View getView(int position, View rowView, ViewGroup parent) {
			ViewHolder viewholder;
			if (rowView == null) {
				rowView = inflater.inflate(R.layout.z_gpro, null);
				viewholder = new ViewHolder();
				viewholder.progene=rowView.findViewById(R.id.gpid);
				rowView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) rowView.getTag();
			}

			// Reads the activity's prob_arraylist field rather than data; both refer to the same
			// list when the adapter is built in onPostExecute.
			String name = prob_arraylist.get(position).get("probs");

			// Each row render also sets the shared creation date label. The part of tdate before
			// the first space is parsed as yyyy-MM-dd and shown as dd-MM-yyyy, or left as raw text
			// if parsing fails. The label therefore stays empty when the ticket has no problems.
			String[] parts = tdate.split(" ");

			DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
			DateFormat outputFormat = new SimpleDateFormat("dd-MM-yyyy");
			String inputDateStr = parts[0];
			Date date = null;
			try {
				date = inputFormat.parse(inputDateStr);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			String outputDateStr = date == null ? inputDateStr : outputFormat.format(date);
			cdateid.setText(outputDateStr);

			viewholder.progene.setText(name);

			return rowView;
		}

		/**
		 * Stored as the row's tag so a recycled row reuses its TextView without calling
		 * findViewById again.
		 */
		private class ViewHolder {
			public RelativeLayout layout;
			public ImageView offimg;
			public TextView progene;
		}
	}
	/**
	 * Adapter for the attachment grid: one image cell per entry in workimgarray.
	 */
	public class CustomAdapter extends BaseAdapter {

		Context context;
		ArrayList<HashMap<String, String>> data;
		LayoutInflater inflater;

		public CustomAdapter(Activity context,ArrayList<HashMap<String, String>> workimagearray) {
			this.context = context;
			this.data =workimagearray;
			inflater=LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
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
		public View getView(int position, View rowView, ViewGroup parent) {
			ViewHolder viewholder;
			if (rowView == null) {
				rowView = inflater.inflate(R.layout.z_galleryimg_row, null);
				viewholder = new ViewHolder();
				viewholder.gridimg=rowView.findViewById(R.id.grimgid);
				rowView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) rowView.getTag();
			}
			// The stored file_url is a relative path, so the service host is prefixed to it. The
			// image loader fetches and caches the image in the background and places it in the
			// cell when it is ready.
			ImageLoader.getInstance().displayImage("https://helpdesk.example"+workimgarray.get(position).get("workfile_url"), viewholder.gridimg);

			return rowView;
		}

		private class ViewHolder {
			public RelativeLayout layout;
			public ImageView gridimg;
			public TextView cat_id;
			public TextView cat_name;
			public TextView cat_sub_name;
			public TextView grop_id;
			public TextView division_id;
			public TextView created_date;
			public TextView created_by;
			public TextView updated_date;
			public TextView updated_by;
		}
	}

	/**
	 * Posts the cancellation for the current ticket and reacts to the server's status.
	 */
	private class TicketCancel extends AsyncTask<Void,Void,Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Reuses the dialog that the confirm handler already showed; a new one is created only
			// if none exists.
			if (pDialog == null) pDialog = new ProgressDialog(YKMyRequestDescrption.this);
			pDialog.setMessage("Please wait...");
			pDialog.setCancelable(false);
			pDialog.show();

		}
		@Override
		protected Void doInBackground(Void... arg0) {

			ServiceHandler sh= new ServiceHandler();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
			// Sends the ticket id, the user id from Constants (possibly "-1") and the fixed source
			// "app".
			nameValuePairs.add(new BasicNameValuePair("ticket_id",ticket_idt));
			nameValuePairs.add(new BasicNameValuePair("userid",Constants.userid));
			nameValuePairs.add(new BasicNameValuePair("source","app"));

			// Overwrites the same jsonStr field that the summary task uses.
			jsonStr =sh.makeServiceCall("https://helpdesk.example/WebService/CancelTicket", ServiceHandler.POST, nameValuePairs);

			Log.d("Response: ", "> " + jsonStr);
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				if (pDialog!= null && pDialog.isShowing()) {
					pDialog.dismiss();
				}
				pDialog = null;
			} catch (final IllegalArgumentException e) {
				// Do nothing.
			} catch (final Exception e) {

			} finally {
				pDialog = null;
			}

			if (jsonStr != null) {
				prob_arraylist =new ArrayList<HashMap<String, String>>();
				try {
					JSONObject alldata = new JSONObject(jsonStr);
					if (alldata.getString("status").equals(new String("success"))) {

						// The membership flag is read again from preferences, defaulting to "0",
						// so Constants is up to date before the next screen opens.
						String is_ykmember_str = getSharedPreferences(Constants.PREF_NAME, MODE_PRIVATE).getString("is_ykmember", "0");
						Constants.is_ykmember = is_ykmember_str;

						Intent intent = new Intent(YKMyRequestDescrption.this, Sidemenu.class);
						// The empty ticketfrommenu extra goes to Sidemenu when it is started after
						// a successful cancellation.
						intent.putExtra("ticketfrommenu", "");
						startActivity(intent);

					} else {
						// On a non-success status, the server's message is shown in an alert and
						// the user stays on this screen.
						LibraryHelper.alertmessage("Login failed!", alldata.getString("message"), YKMyRequestDescrption.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				Log.e("ServiceHandler", "Couldn't get any data from the url");
			}
		}
	}

}
