/*
 * Shows the user's tickets in three tabs: all tickets, those in progress, and those completed.
 * onCreateView stores the saved user id in Constants.userid, builds the tabs and, if the network
 * is up, starts MyrequestListView. That task posts the id to the ticket service off the main
 * thread and parses the JSON array reply into three lists of string maps held by the fragment.
 * Back on the main thread it binds each list to its ListView through its own adapter. A row click
 * opens YKMyRequestDescrption with the row's ticket_id, and a row's call area opens the dialer
 * with the supervisor's phone.
 */
package com.bradario.ifmservice.yk;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.bradario.ifmservice.R;
import com.bradario.ifmservice.libraries.Constants;
import com.bradario.ifmservice.libraries.LibraryHelper;
import com.bradario.ifmservice.libraries.ServiceHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the tab host and the ticket lists; the nested task fills the lists, and the three nested
 * adapters read them back by row position.
 */
public class YKMyRequest extends Fragment {

	/*-----------------Start Variable declaration------------*/
	private ProgressDialog pDialog;
	/**
	 * Tabs are added in the order All, In Progress, Completed, so those are indices 0, 1 and 2.
	 */
	TabHost host;
	/**
	 * lv, lv2 and lv3 are looked up in onCreateView; the my_listview fields get the same three ids
	 * again in onPostExecute.
	 */
	ListView lv,lv2,lv3,my_listview,my_listview2,my_listview3;
	InprogressListAdapter padapter;
	CompleteListAdapter cadapter;
	AllarrayListAdapter aadapter;	
	/**
	 * parraylist holds every ticket under plain keys, inprogressarray uses keys ending in "1", and
	 * compleatearray uses keys ending in "2"; ticket_id has no suffix in any of them.
	 */
	ArrayList<HashMap<String, String>> parraylist,inprogressarray,compleatearray,allarray;
	int currentPosition;
	String prop_name;
	View rootView;
	/**
	 * While false, the task shows a progress dialog before the request and dismisses it
	 * afterwards; when true, it runs with no dialog.
	 */
	Boolean reloadflag=false;
	
	/*-----------------Json parsing variable declaration-------------------*/
	private String jsonStr;
	/**
	 * Holds the array from the most recent parsed reply.
	 */
	JSONArray prolistarray = null;
	
	/*----------------------------My Request variable declaration-------------*/
	String pt_type;
	/*------------------------End variable declaration-----------*/
	
	/*--------This is a onCreateView Method---------*/
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		rootView = inflater.inflate(R.layout.my_request, container, false);
		
		// A missing saved id falls back to -1, so Constants.userid becomes "-1"; it must be set
		// here, before the task runs, because the task posts this value.
		SharedPreferences settings=getActivity().getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE);
		int userid=settings.getInt("userid", -1);
		Constants.userid=String.valueOf(userid);
		
		lv = rootView.findViewById(R.id.in_progress_lv_id);
		lv2 = rootView.findViewById(R.id.compleate_lv_id);
		lv3 = rootView.findViewById(R.id.all_lv_id);
		// The lists are created before the task starts because doInBackground appends to them.
		parraylist = new ArrayList<HashMap<String, String>>();
		inprogressarray = new ArrayList<HashMap<String, String>>();
		compleatearray = new ArrayList<HashMap<String, String>>();
		
		host = rootView.findViewById(R.id.tabhostid2);  
        // setup() is required before addTab on a TabHost obtained through findViewById.
        host.setup();
        // Each tab switch repaints the backgrounds so only the current tab is highlighted.
        host.setOnTabChangedListener(new TabHost.OnTabChangeListener() {            
        	 @Override  
	        public void onTabChanged(String arg0) {  
        		 setTabColor(host);  
	        }
        });
       
        TabHost.TabSpec spec = host.newTabSpec("All");
       spec.setContent(R.id.tab1);
       spec.setIndicator("All");
       host.addTab(spec);

        
      //Tab 2
        spec = host.newTabSpec("In Progress");
        spec.setContent(R.id.tab2);
        spec.setIndicator("In Progress");
        host.addTab(spec);

        //Tab 3
        spec = host.newTabSpec("Completed");
        spec.setContent(R.id.tab3);
        spec.setIndicator("Completed");
        host.addTab(spec);
		
        // Selects All as the starting tab.
        host.setCurrentTab(0);
        
        // Runs after all three tabs exist so each title view can be found: text is set to 12sp,
        // white, and not all caps.
        TabWidget tw = rootView.findViewById(android.R.id.tabs);
        for(int i=0;i<tw.getChildCount();i++){
            TextView tv = tw.getChildTabViewAt(i).findViewById(android.R.id.title);
            tv.setTextSize(12);
            tv.setTextColor(Color.parseColor("#ffffff"));
            tv.setAllCaps(false);
        }
        tw.setCurrentTab(0); 
		
		
		// The request starts only when the network is available; otherwise a toast is shown and no
		// adapters are ever set, so the lists show nothing.
		if(LibraryHelper.isNetworkAvailable(getActivity())){
			new MyrequestListView().execute();
		}
		else{
			Toast.makeText(getActivity(), Constants.networkfailuremsg, Toast.LENGTH_LONG).show();
		}
		
			
		
		return rootView;
	}
	/**
	 * Paints every tab dark, then paints the current tab red. For example, with tab 1 selected,
	 * tabs 0 and 2 end dark and tab 1 red. The order matters: painting the current tab first would
	 * let the loop cover it.
	 */
	public void setTabColor(TabHost tabhost){

		for(int i = 0;i < tabhost.getTabWidget().getChildCount(); i++)  
        {			  
			 tabhost.getTabWidget().getChildAt(i).setBackgroundColor(Color.parseColor("#231F20"));
        } 
		tabhost.getTabWidget().getChildAt(tabhost.getCurrentTab()).setBackgroundColor(Color.parseColor("#EE1C25")); // selected         
	}

	/* ---------Background Class for MyRequest List View---------- */
	private class MyrequestListView extends AsyncTask<Void, Void, Void> {
		/**
		 * Runs on the main thread before the request; the dialog cannot be cancelled, so it blocks
		 * input until onPostExecute dismisses it.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Showing progress dialog
			if(reloadflag==false)
			{
				pDialog = new ProgressDialog(getActivity());
				pDialog.setMessage("Please wait...");
				pDialog.setCancelable(false);
				pDialog.show();
			}
		}
		@Override
		protected Void doInBackground(Void... arg0) {
			// Posts a single "id" pair holding Constants.userid. The reply must be a top-level
			// JSON array of ticket objects.
			ServiceHandler sh = new ServiceHandler();
			final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
			nameValuePairs.add(new BasicNameValuePair("id", Constants.userid));
			jsonStr = sh.makeServiceCall("https://helpdesk.example/WebService/MyTickets",
					ServiceHandler.POST, nameValuePairs);
			Log.d("Response: ", "> " + jsonStr);
			// A null reply is only logged; the lists stay as they are, and onPostExecute still
			// binds them, so on a first run they show empty.
			if (jsonStr != null) {
				Log.d("Response: ", "> " + jsonStr);
				try {
					// Throws JSONException if the text is not a JSON array; the catch below
					// handles it.
					prolistarray = new JSONArray(jsonStr);

					if (prolistarray != null) {
						// Each element goes into parraylist. It also goes into one filtered list
						// when its status equals "In Progress" or "Completed" exactly, case
						// included; any other status appears only under All.
						for (int i = 0; i < prolistarray.length(); i++) {
							HashMap<String, String> map = new HashMap<String, String>();
							HashMap<String, String> map2 = new HashMap<String, String>();
							HashMap<String, String> map3 = new HashMap<String, String>();
							// curr, curr1 and curr2 all refer to the same array element.
							final JSONObject curr = prolistarray
									.getJSONObject(i);
							final JSONObject curr1 = prolistarray
									.getJSONObject(i);
							final JSONObject curr2 = prolistarray
									.getJSONObject(i);
							
							//create default list with all tickets
							map.put("ticket_number",
									curr.getString("ticket_number"));
							map.put("ticket_id",
									curr.getString("ticket_id"));
							map.put("supervisername",
									curr.getString("supervisername"));
							map.put("created_date",
									curr.getString("created_date"));
							map.put("current_status",
									curr.getString("current_status"));
							map.put("category",
									curr.getString("category"));
							map.put("sup_phone",
									curr.getString("sup_phone"));
							map.put("gen_pbm",
									curr.getString("gen_pbm"));
							map.put("cur_status_clr",
									curr.getString("cur_status_clr"));
							 // The add comes after all nine getString calls, so a ticket missing
							 // any key throws before it is added and is left out; tickets added
							 // before it remain in the list.
							 parraylist.add(map);
							
							 
							 
							// collect in-progress tickets
							if (curr1.getString("current_status").equals(
									"In Progress")) {
								// InprogressListAdapter reads these "1"-suffixed names. ticket_id
								// stays unsuffixed so every click handler can use the same key.
								map2.put("ticket_number1",
										curr1.getString("ticket_number"));
								map2.put("ticket_id",
										curr1.getString("ticket_id"));
								map2.put("supervisername1",
										curr1.getString("supervisername"));
								map2.put("created_date1",
										curr1.getString("created_date"));
								map2.put("current_status1",
										curr1.getString("current_status"));
								map2.put("category1",
										curr1.getString("category"));
								 map2.put("sup_phone",
											curr.getString("sup_phone"));
								 map2.put("gen_pbm",
											curr.getString("gen_pbm"));
								map2.put("cur_status_clr",
											curr.getString("cur_status_clr"));
								inprogressarray.add(map2);
							}

							// collect completed tickets
							if (curr2.getString("current_status").equals(
									"Completed")) {
								// CompleteListAdapter reads these "2"-suffixed names.
								map3.put("ticket_number2",
										curr2.getString("ticket_number"));
								map3.put("ticket_id",
										curr2.getString("ticket_id"));
								map3.put("supervisername2",
										curr2.getString("supervisername"));
								map3.put("created_date2",
										curr2.getString("created_date"));
								map3.put("current_status2",
										curr2.getString("current_status"));
								map3.put("category2",
										curr2.getString("category"));
								 map3.put("sup_phone",
											curr.getString("sup_phone"));
								 map3.put("gen_pbm",
											curr.getString("gen_pbm"));
								map3.put("cur_status_clr",
											curr.getString("cur_status_clr"));
								
								compleatearray.add(map3);
							}
							
						}
					}
				} catch (final JSONException e) {
					// Parsing stops at the first bad element; earlier elements stay in the lists
					// and are still shown.
					e.printStackTrace();
				}
			} else {
				Log.e("ServiceHandler", "Couldn't get any data from the url");
			}
			// Results travel through the fragment's list fields, not through this return value.
			return null;
		}
	
		@Override
		protected void onPostExecute(final Void result) {
			super.onPostExecute(result);
			// Dismiss the progress dialog
			if(reloadflag==false)
			{
			// Any exception from dismiss is swallowed, and finally clears pDialog either way.
			try {
					if(pDialog != null && pDialog.isShowing())
					{
						pDialog.dismiss();
					}
					pDialog=null;
			    } catch (final IllegalArgumentException e) {
			        // ignore
			    } catch (final Exception e) {
			        // ignore
			    } finally {
			        pDialog = null;
			    }
			}
			// Once the fragment is detached, getActivity() returns null and the adapters could not
			// be built, so binding is skipped.
			if (getActivity() == null) return;

				// Locate the ListViews in my_request.xml
			my_listview = (ListView) rootView
					.findViewById(R.id.in_progress_lv_id);
			my_listview2 = (ListView) rootView
					.findViewById(R.id.compleate_lv_id);
			my_listview3 = (ListView) rootView
					.findViewById(R.id.all_lv_id);

			// Pass the results into the adapter
			padapter= new InprogressListAdapter(getActivity(), inprogressarray);

			// Set the adapter to the ListView
			
			
			my_listview.setAdapter(padapter);

			// Capture ListView item click

			final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(final AdapterView<?> parent,
						final View view, final int position, final long id) {
					
					// The tapped row's ticket_id is sent to the detail screen as "cur_ticket_id".
					String ticket_con = inprogressarray.get(position).get("ticket_id");
					Intent intent = new Intent(getActivity(), YKMyRequestDescrption.class);
					intent.putExtra("cur_ticket_id", ticket_con);
					startActivity(intent);
					

				}
			};
			// Register click event to listeners
			my_listview.setOnItemClickListener(itemClickListener);

			// Pass the results into the adapter
			cadapter = new CompleteListAdapter(getActivity(), compleatearray);

			// Set the adapter to the ListView
			my_listview2.setAdapter(cadapter);

			// Capture ListView item click
			final AdapterView.OnItemClickListener itemClickListener2 = new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(final AdapterView<?> parent,
						final View view, final int position, final long id) {
					
					// Same lookup as above, but against the completed list.
					String ticket_con = compleatearray.get(position).get("ticket_id");
					Intent intent = new Intent(getActivity(), YKMyRequestDescrption.class);
					intent.putExtra("cur_ticket_id", ticket_con);
					startActivity(intent);
				

				}
			};
			// Register click event to listeners
			my_listview2.setOnItemClickListener(itemClickListener2);
			
			//my_listview3
			// Pass the results into the adapter
			aadapter= new AllarrayListAdapter(getActivity(), parraylist);

			// Set the adapter to the ListView
			my_listview3.setAdapter(aadapter);

			// Capture ListView item click

			final AdapterView.OnItemClickListener itemClickListener3 = new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(final AdapterView<?> parent,
						final View view, final int position, final long id) {
					
					// Same lookup as above, but against the full list.
					String ticket_con = parraylist.get(position).get("ticket_id");
					Intent intent = new Intent(getActivity(), YKMyRequestDescrption.class);
					intent.putExtra("cur_ticket_id", ticket_con);
					startActivity(intent);
					

				}
			};
			// Register click event to listeners
			my_listview3.setOnItemClickListener(itemClickListener3);
		}
		}
	
	
	

	/**
	 * Shows rows for in-progress tickets. data is used only for getCount; getView reads the
	 * fragment's inprogressarray directly, which is the list passed in by onPostExecute.
	 */
	public class InprogressListAdapter extends BaseAdapter {

		Context context;
		LayoutInflater inflater;
		ArrayList<HashMap<String, String>> data;

		public InprogressListAdapter(final Activity context,
				final ArrayList<HashMap<String, String>> parrayList) {
			this.context = context;
			data = parrayList;
			inflater = LayoutInflater.from(this.context);
		}
		
		@Override
		public int getCount() {
			return data.size();
		}
		/**
		 * getItem and getItemId return placeholders; the click handlers look tickets up by
		 * position in the fragment's lists instead.
		 */
		@Override
		public Object getItem(final int position) {
			return null;
		}
		@Override
		public long getItemId(final int position) {
			return 0;
		}
				
		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			View rowView1 = convertView;
			// A row is inflated, and its holder built, only when there is no recycled view. A
			// recycled row keeps its holder in the tag, so any field not set below keeps the value
			// from its previous ticket.
			if (rowView1 == null) {
				rowView1 = inflater.inflate(R.layout.z_myrequest_row, null);
				final ViewHolder viewholder = new ViewHolder();
				viewholder.ticket_number_id = (TextView) rowView1
						.findViewById(R.id.ticket_number_id);		
				viewholder.supervisername_id = (TextView) rowView1
						.findViewById(R.id.supervisername_id);
				viewholder.created_date_id = (TextView) rowView1
						.findViewById(R.id.created_date_id);
				viewholder.created_time_id = (TextView) rowView1
						.findViewById(R.id.created_time_id);
				viewholder.current_status_id = (TextView) rowView1
						.findViewById(R.id.current_status_id);
				viewholder.category_id = (TextView) rowView1
						.findViewById(R.id.category_id);
				viewholder.pbmtxt=(TextView) rowView1
						.findViewById(R.id.pbmtxt);
				viewholder.call_linear_lay=(LinearLayout) rowView1
						.findViewById(R.id.call_linear_lay);
				
							
				rowView1.setTag(viewholder);
				
			}
			final ViewHolder holder = (ViewHolder) rowView1.getTag();
				
			String ticket_number =inprogressarray.get(position).get("ticket_number1");
			final String supervisername = inprogressarray.get(position).get("supervisername1");			
			String date = inprogressarray.get(position).get("created_date1");		
			final String current_status = inprogressarray.get(position).get("current_status1");
			final String category = inprogressarray.get(position).get("category1");
			
			final String problem = inprogressarray.get(position).get("gen_pbm");
			final String sclr = inprogressarray.get(position).get("cur_status_clr");
			// parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
			// IllegalArgumentException for text it cannot read.
			holder.current_status_id.setTextColor(Color.parseColor(sclr));
			
				
				final String phone = inprogressarray.get(position).get("sup_phone");
				// The created date is split on whitespace: the first token is the date, and the
				// next two are joined as the time. For example, "D T M" gives "D" and "T M". Fewer
				// than three tokens makes nextToken throw NoSuchElementException, and tokens past
				// the third are dropped.
				final StringTokenizer tk=new StringTokenizer(date);
				final String date11=tk.nextToken();
				final String time11=tk.nextToken()+" "+tk.nextToken();
								   
				// A non-empty phone shows the call area and wires it to ACTION_DIAL with a tel:
				// URI, which opens the dialer with the number filled in but does not place the
				// call. An empty phone hides the area.
				if(!phone.isEmpty())
				{	
					holder.call_linear_lay.setVisibility(View.VISIBLE);
					holder.call_linear_lay.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(final View arg0) {
							final Intent intent = new Intent(
									Intent.ACTION_DIAL, Uri
											.parse("tel:" + phone));
							startActivity(intent);

						}

					});
				}
				else
				{
					holder.call_linear_lay.setVisibility(View.GONE);
				}
			
			holder.ticket_number_id.setText(ticket_number);			
			holder.supervisername_id.setText(supervisername);
			holder.created_date_id.setText(date11);
			holder.created_time_id.setText(time11);
			holder.current_status_id.setText(current_status);
			holder.category_id.setText(category);
			holder.pbmtxt.setText(problem);
		
				
			return rowView1;
			}

		/**
		 * Caches one row's views so a recycled row skips findViewById.
		 */
		private class ViewHolder {
			TextView ticket_number_id;
			public ImageView scat_image;
			TextView supervisername_id;
			TextView created_date_id;
			TextView created_time_id;
			TextView current_status_id;
			TextView category_id;
			TextView pbmtxt;
			LinearLayout call_linear_lay;
			}
		}
	

	/**
	 * Shows rows for completed tickets using the same row layout, reading the "2"-suffixed keys
	 * from compleatearray.
	 */
	public class CompleteListAdapter extends BaseAdapter {
		Context context;
		LayoutInflater inflater;
		ArrayList<HashMap<String, String>> data;

		public CompleteListAdapter(final Activity context,
				final ArrayList<HashMap<String, String>> parrayList) {
			this.context = context;
			data = parrayList;
			inflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			return data.size();
		}
		@Override
		public Object getItem(final int position) {
			return null;
		}
		@Override
		public long getItemId(final int position) {
			return 0;
		}
		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			View rowView2 = convertView;
			if (rowView2 == null) {
				rowView2 = inflater.inflate(R.layout.z_myrequest_row, null);
				final ViewHolder viewholder = new ViewHolder();

				viewholder.ticket_number_id = (TextView) rowView2
						.findViewById(R.id.ticket_number_id);
				viewholder.supervisername_id = (TextView) rowView2
						.findViewById(R.id.supervisername_id);
				viewholder.created_date_id = (TextView) rowView2
						.findViewById(R.id.created_date_id);
				viewholder.created_time_id = (TextView) rowView2
						.findViewById(R.id.created_time_id);
				viewholder.current_status_id = (TextView) rowView2
						.findViewById(R.id.current_status_id);
				viewholder.category_id = (TextView) rowView2
						.findViewById(R.id.category_id);
				viewholder.pbmtxt=(TextView) rowView2
						.findViewById(R.id.pbmtxt);
				viewholder.call_linear_lay=(LinearLayout) rowView2
						.findViewById(R.id.call_linear_lay);

				rowView2.setTag(viewholder);
				
			}
			final ViewHolder holder = (ViewHolder) rowView2.getTag();
				
			final String ticket_number = compleatearray.get(position).get("ticket_number2");
			final String supervisername = compleatearray.get(position).get("supervisername2");
			final String date = compleatearray.get(position).get("created_date2");
			final String current_status = compleatearray.get(position).get("current_status2");
			final String category = compleatearray.get(position).get("category2");
			final String problem = compleatearray.get(position).get("gen_pbm");
			
			final String phone = compleatearray.get(position).get("sup_phone");
			final String sclr = compleatearray.get(position).get("cur_status_clr");
			holder.current_status_id.setTextColor(Color.parseColor(sclr));
			// The call area is set to GONE for every completed row; neither branch below sets it
			// back to VISIBLE.
			holder.call_linear_lay.setVisibility(View.GONE);
			// The date is split the same way as in the in-progress adapter and needs at least
			// three tokens.
			final StringTokenizer tk=new StringTokenizer(date);
			final String date12=tk.nextToken();
			final String time12=tk.nextToken()+" "+tk.nextToken();

										
			if(!phone.isEmpty())
			{
				holder.call_linear_lay
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(final View arg0) {
								final Intent intent = new Intent(
										Intent.ACTION_DIAL, Uri
												.parse("tel:" + phone));
								startActivity(intent);

							}

						});
			}
			else
			{
				holder.call_linear_lay.setVisibility(View.GONE);
			}
			
			holder.ticket_number_id.setText(ticket_number);
			holder.supervisername_id.setText(supervisername);
			holder.created_date_id.setText(date12);
			holder.created_time_id.setText(time12);
			holder.current_status_id.setText(current_status);
			holder.category_id.setText(category);
			holder.pbmtxt.setText(problem);
			
			return rowView2;
		}

		private class ViewHolder {			
			TextView ticket_number_id;
			public ImageView scat_image;
			TextView supervisername_id;
			TextView created_date_id;
			TextView created_time_id;
			TextView current_status_id;
			TextView category_id;
			TextView pbmtxt;
			LinearLayout call_linear_lay;
		}
	}

	/**
	 * Shows rows for every ticket, reading unsuffixed keys from parraylist. Here the status, not
	 * the phone, decides whether the call area is visible.
	 */
	public class AllarrayListAdapter extends BaseAdapter {
		Context context;
		LayoutInflater inflater;
		ArrayList<HashMap<String, String>> data;

		public AllarrayListAdapter(final Activity context,
				final ArrayList<HashMap<String, String>> parrayList) {
			this.context = context;
			data = parrayList;
			inflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			return data.size();
		}
		@Override
		public Object getItem(final int position) {
			return null;
		}
		@Override
		public long getItemId(final int position) {
			return 0;
		}
		 /**
		  * Reports every row as enabled, so each one responds to clicks.
		  */
		 @Override
		 public boolean isEnabled(final int position) {
		  return true;
		 }

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			View rowView = convertView;
			if (rowView == null) {
				rowView = inflater.inflate(R.layout.z_myrequest_row, null);
				final ViewHolder viewholder = new ViewHolder();

				viewholder.ticket_number_id = (TextView) rowView
						.findViewById(R.id.ticket_number_id);
				viewholder.supervisername_id = (TextView) rowView
						.findViewById(R.id.supervisername_id);
				viewholder.created_date_id = (TextView) rowView
						.findViewById(R.id.created_date_id);
				viewholder.created_time_id = (TextView) rowView
						.findViewById(R.id.created_time_id);
				viewholder.current_status_id = (TextView) rowView
						.findViewById(R.id.current_status_id);
				viewholder.category_id = (TextView) rowView
						.findViewById(R.id.category_id);
				viewholder.pbmtxt=(TextView) rowView
						.findViewById(R.id.pbmtxt);
				viewholder.call_linear_lay=(LinearLayout) rowView
						.findViewById(R.id.call_linear_lay);

				rowView.setTag(viewholder);

				
			}
			final ViewHolder holder = (ViewHolder) rowView.getTag();
				
			String ticket_number = parraylist.get(position).get("ticket_number");
			final String supervisername = parraylist.get(position).get("supervisername");
			final String date = parraylist.get(position).get("created_date");
			final String current_status = parraylist.get(position).get("current_status");
			final String sclr = parraylist.get(position).get("cur_status_clr");
			
			// Completed, Closed and Deleted hide the call area; New, Open, In Progress and
			// Cancelled show it. Each listed status also colours the status text with
			// cur_status_clr. Any other status leaves both the visibility and the text colour as
			// the recycled row last had them.
			switch (current_status) {
			case "Completed":
				holder.call_linear_lay.setVisibility(View.GONE);
				holder.current_status_id.setTextColor(Color.parseColor(sclr));
				break;
			case "Closed":
				holder.call_linear_lay.setVisibility(View.GONE);
				holder.current_status_id.setTextColor(Color.parseColor(sclr));
				break;
			case "Deleted":
				holder.call_linear_lay.setVisibility(View.GONE);
				holder.current_status_id.setTextColor(Color.parseColor(sclr));
				break;				
			case "New":
				holder.call_linear_lay.setVisibility(View.VISIBLE);
				holder.current_status_id.setTextColor(Color.parseColor(sclr));
				break;
			case "Open":
				holder.call_linear_lay.setVisibility(View.VISIBLE);
				holder.current_status_id.setTextColor(Color.parseColor(sclr));
				break;
			case "In Progress":
				holder.call_linear_lay.setVisibility(View.VISIBLE);
				holder.current_status_id.setTextColor(Color.parseColor(sclr));
				break;
			case "Cancelled":
				holder.call_linear_lay.setVisibility(View.VISIBLE);
				holder.current_status_id.setTextColor(Color.parseColor(sclr));
				break;
			}
			
			final String category = parraylist.get(position).get("category");
			final String problem = parraylist.get(position).get("gen_pbm");
			final String phone = parraylist.get(position).get("sup_phone");
			final StringTokenizer tk=new StringTokenizer(date);
			final String date12=tk.nextToken();
			final String time12=tk.nextToken()+" "+tk.nextToken();

										
			// With a non-empty phone, a listener is attached. With an empty phone, the listener is
			// removed, so a recycled row cannot dial an earlier ticket's number; visibility stays
			// as the switch set it.
			if(!phone.isEmpty())
			{
				holder.call_linear_lay
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(final View arg0) {
								// Re-reads the number at click time using the captured position,
								// which points into the same list this adapter shows.
								String tel = parraylist.get(position).get("sup_phone");
								final Intent intent = new Intent(
										Intent.ACTION_DIAL, Uri
												.parse("tel:" + tel));
								startActivity(intent);

							}

						});
			}
			else
			{
				holder.call_linear_lay.setOnClickListener(null);
			}
			
			
			holder.ticket_number_id.setText(ticket_number);
			holder.supervisername_id.setText(supervisername);
			holder.created_date_id.setText(date12);
			holder.created_time_id.setText(time12);
			holder.current_status_id.setText(current_status);
			holder.category_id.setText(category);
			holder.pbmtxt.setText(problem);
			
			return rowView;
		}

		/**
		 * Caches one row's views for reuse.
		 */
		private class ViewHolder {
			TextView ticket_number_id;
			public ImageView scat_image;
			TextView supervisername_id;
			TextView created_date_id;
			TextView created_time_id;
			TextView current_status_id;
			TextView category_id;
			TextView pbmtxt;
			LinearLayout call_linear_lay;
		}
	}
	

}
