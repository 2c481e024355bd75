/*
 * Loads the signed-in user's service tickets and shows them in three tabs: All, In Progress and
 * Completed. onCreateView reads the stored user id into Constants.userid and builds and styles the
 * tabs. If a network is available, it then starts MyrequestListView, which posts that id to a web
 * service and parses the JSON array it returns. Every ticket becomes a map in parraylist, and "In
 * Progress" or "Completed" tickets are also copied, under suffixed keys, into inprogressarray or
 * compleatearray. onPostExecute then binds the three lists to their list views through one adapter
 * each. A row's call area can open the dialer, and tapping a row opens the detail screen with the
 * ticket's id.
 */
package com.bradario.ifmservice;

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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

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
 * The fields are shared between onCreateView, the background task and the adapters. The task fills
 * the ticket lists off the UI thread, and adapters are created only in onPostExecute, so no list
 * view reads a list while it is still being filled.
 */
public class MyRequest extends Fragment {

    private ProgressDialog pDialog;
    private String jsonStr;
    JSONArray prolistarray;
    String prop_name, pt_type;
    /**
     * Each map is one ticket. parraylist receives every ticket, inprogressarray only those whose
     * status is "In Progress", and compleatearray only "Completed" ones.
     */
    ArrayList<HashMap<String, String>> parraylist, inprogressarray, compleatearray, allarray;
    ListView lv, lv2, lv3;
    View rootView;
    TabHost host;
    int currentPosition;
    ListView my_listview, my_listview2, my_listview3;
    AllarrayListAdapter aadapter;
    CompleteListAdapter cadapter;
    InprogressListAdapter padapter;
    /**
     * While this is false, the task shows a progress dialog before loading and dismisses it
     * afterwards; when true, it loads with no dialog.
     */
    Boolean reloadflag=false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        rootView = inflater.inflate(R.layout.my_request, container, false);
        // The id saved under "userid" is read as an int and kept as a string, because the task
        // posts Constants.userid as the "id" parameter; with no saved id the default -1 is posted
        // as "-1".
        SharedPreferences useridpre = getActivity().getSharedPreferences(Constants.PREF_NAME,
                Context.MODE_PRIVATE);
        int userid = useridpre.getInt("userid",-1);
        Constants.userid = String.valueOf(userid);
        // onPostExecute looks these same three list views up again by id and sets their adapters.
        lv = rootView.findViewById(R.id.in_progress_lv_id);
        lv2 = rootView.findViewById(R.id.compleate_lv_id);
        lv3 = rootView.findViewById(R.id.all_lv_id);

        // The lists must exist before the task is started below, because doInBackground appends to
        // them without creating them.
        parraylist = new ArrayList<HashMap<String, String>>();
        inprogressarray = new ArrayList<HashMap<String, String>>();
        compleatearray = new ArrayList<HashMap<String, String>>();

        // Initialize the tab host view
        host = rootView.findViewById(R.id.tabhostid2);
        // A TabHost found by id, rather than hosted by a TabActivity, must have setup() called
        // before addTab, or adding tabs fails.
        host.setup();

        host.setOnTabChangedListener(new OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // Runs on each tab switch, so only the newly selected tab is painted red.
                setTabColor(host);
            }
        });

        // Tab for All
        TabSpec spec = host.newTabSpec("All");
        // setting content and Title for the Tab
        spec.setContent(R.id.tab1);
        spec.setIndicator("All");
        // Tabs are added in the order All, In Progress, Completed, so tab index 0, selected below,
        // is All.
        host.addTab(spec);

        // Tab for Inprogress
        spec = host.newTabSpec("In Progress");
        spec.setContent(R.id.tab2);
        spec.setIndicator("In Progress");
        host.addTab(spec);

        // Tab for Completed
        spec = host.newTabSpec("Completed");
        spec.setContent(R.id.tab3);
        spec.setIndicator("Completed");
        host.addTab(spec);

        // Initially First tab will select
        host.setCurrentTab(0);
        TabWidget tw = rootView.findViewById(android.R.id.tabs);

        // Restyles the built-in title text of each tab: size 12, white, and without forced
        // capitals.
        for (int i = 0; i < tw.getChildCount(); i++) {
            TextView tv = tw.getChildTabViewAt(i).findViewById(
                    android.R.id.title);
            tv.setTextSize(12);
            tv.setTextColor(Color.parseColor("#ffffff"));
            tv.setAllCaps(false);
        }

        tw.setCurrentTab(0);

        // Without a network only the toast is shown: no task runs, so no adapter is ever set and
        // all three tabs stay empty.
        if (LibraryHelper.isNetworkAvailable(getActivity())) {
            /** Calling a new AsyncTask to load the user's tickets */
            new MyrequestListView().execute();
        } else {
            Toast.makeText(getActivity(), Constants.networkfailuremsg, Toast.LENGTH_LONG).show();
        }

        return rootView;
    }

    /**
     * Paints every tab dark first, then repaints the current tab red, so exactly one tab is
     * highlighted. It indexes the tab widget's children by getCurrentTab, so it needs the tabs to
     * have been added.
     */
    public void setTabColor(TabHost tabhost) {
        for (int i = 0; i < tabhost.getTabWidget().getChildCount(); i++) {
            tabhost.getTabWidget().getChildAt(i)
                    .setBackgroundColor(Color.parseColor("#231F20")); // unselected
        }

        tabhost.getTabWidget().getChildAt(tabhost.getCurrentTab())
                .setBackgroundColor(Color.parseColor("#EE1C25")); // selected

	}

	/** AllarrayListAdapter Class */
	public class AllarrayListAdapter extends BaseAdapter {
		LayoutInflater inflater;
		Context context;
		ArrayList<HashMap<String, String>> data;

		/**
		 * data is the list passed in; onPostExecute passes parraylist, so getCount's size matches
		 * the list that getView reads from.
		 */
		public AllarrayListAdapter(Activity activity,
				ArrayList<HashMap<String, String>> parrayList) {
			this.context = activity;
			data = parrayList;
			inflater = LayoutInflater.from(this.context);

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
		public boolean isEnabled(int position) {
			return true;
		}

		/**
		 * Reuses convertView with the ViewHolder stored in its tag, or inflates a new row and
		 * caches its child views, then fills every field from the ticket at this position in
		 * parraylist.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			/** Holding a reference to each view so they can be quickly recycled. */
			ViewHolder viewholder;
			View rowView = convertView;
			if (rowView == null) {
				rowView = inflater.inflate(R.layout.z_myrequest_row, null);
				// Cache the viewholder views for a speedier rendering
				viewholder = new ViewHolder();
				viewholder.ticket_number_id = rowView.findViewById(R.id.ticket_number_id);
				viewholder.supervisername_id = rowView.findViewById(R.id.supervisername_id);
				viewholder.created_date_id = rowView.findViewById(R.id.created_date_id);
				viewholder.created_time_id = rowView.findViewById(R.id.created_time_id);
				viewholder.current_status_id = rowView.findViewById(R.id.current_status_id);
				viewholder.category_id = rowView.findViewById(R.id.category_id);
				viewholder.pbmtxt = rowView.findViewById(R.id.pbmtxt);

                viewholder.call_linear_lay = rowView.findViewById(R.id.call_linear_lay);

				rowView.setTag(viewholder);

			}
			// Every field below is overwritten, so a recycled row shows none of the text of the
			// ticket it showed before.
			viewholder = (ViewHolder) rowView.getTag();
			

			String ticket_number = parraylist.get(position).get("ticket_number");
			String supervisername = parraylist.get(position).get("supervisername");
			String date = parraylist.get(position).get("created_date");
			String current_status = parraylist.get(position).get("current_status");
            String sclr = parraylist.get(position).get("cur_status_clr");

            // The status picks the call area's visibility: shown for New, Open, Cancelled and In
            // Progress, hidden for Completed, Deleted and Closed. Each case colors the status text
            // from cur_status_clr, which Color.parseColor must accept, such as "#RRGGBB", or it
            // throws IllegalArgumentException. Any other status matches no case, so a recycled row
            // keeps the visibility and color it had for its previous ticket.
            switch(current_status)
            {
                case "New":
                    viewholder.call_linear_lay.setVisibility(View.VISIBLE);
                    viewholder.current_status_id.setTextColor(Color.parseColor(sclr));
                    break;
                case "Open":
                    viewholder.call_linear_lay.setVisibility(View.VISIBLE);
                    viewholder.current_status_id.setTextColor(Color.parseColor(sclr));
                    break;
                case "Completed":
                    viewholder.call_linear_lay.setVisibility(View.GONE);
                    viewholder.current_status_id.setTextColor(Color.parseColor(sclr));
                    break;
                case "Cancelled":
                    viewholder.call_linear_lay.setVisibility(View.VISIBLE);
                    viewholder.current_status_id.setTextColor(Color.parseColor(sclr));
                    break;
                case "Deleted":
                    viewholder.call_linear_lay.setVisibility(View.GONE);
                    viewholder.current_status_id.setTextColor(Color.parseColor(sclr));
                    break;
                case "In Progress":
                    viewholder.call_linear_lay.setVisibility(View.VISIBLE);
                    viewholder.current_status_id.setTextColor(Color.parseColor(sclr));
                    break;
                case "Closed":
                    viewholder.call_linear_lay.setVisibility(View.GONE);
                    viewholder.current_status_id.setTextColor(Color.parseColor(sclr));
                    break;
            }

			String category = parraylist.get(position).get("category");
			String problem = parraylist.get(position).get("gen_pbm");
			final String phone = parraylist.get(position).get("sup_phone");

			// created_date holds the date followed by the time and its AM/PM part
			// created_date must hold at least three whitespace-separated tokens, or nextToken
			// throws NoSuchElementException. The first is shown as the date, and the next two are
			// joined as the time. For example, "<date> 10:15 AM" gives "<date>" and "10:15 AM".
			StringTokenizer tk = new StringTokenizer(date);
			String date1 = tk.nextToken();
			String time1 = tk.nextToken() + " " + tk.nextToken();
			// Clearing the listener for an empty number stops a recycled row from still dialing
			// the number of the ticket it showed before.
			if (!phone.isEmpty()) {
                viewholder.call_linear_lay.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
                        // The number is read again at click time through the captured position.
                        // ACTION_DIAL only opens the dialer with the number filled in; it does not
                        // place the call.
                        String tel = parraylist.get(position).get("sup_phone");
						Intent intent = new Intent(
								Intent.ACTION_DIAL,
								Uri.parse("tel:" + tel));
                        startActivity(intent);
					}
				});
			} else {
                viewholder.call_linear_lay.setOnClickListener(null);
			}
            viewholder.ticket_number_id.setText(ticket_number);
            viewholder.supervisername_id.setText(supervisername);
            viewholder.created_date_id.setText(date1);
            viewholder.created_time_id.setText(time1);
            viewholder.current_status_id.setText(current_status);
            viewholder.category_id.setText(category);
            viewholder.pbmtxt.setText(problem);
			return rowView;
		}

		/**
		 * Holds the child views of one row, found once when the row is inflated and kept as the
		 * row's tag.
		 */
		private class ViewHolder {
			TextView ticket_number_id;
			TextView supervisername_id;
			TextView created_date_id;
			TextView created_time_id;
			TextView current_status_id;
			TextView category_id;
			TextView pbmtxt;
			LinearLayout call_linear_lay;
			public ImageView scat_image;
		}

	}

	/** InprogressListAdapter Class */
	public class InprogressListAdapter extends BaseAdapter {
		LayoutInflater inflater;
		Context context;
		ArrayList<HashMap<String, String>> data;

		/**
		 * data is the list passed in, which onPostExecute sets to inprogressarray, the same list
		 * getView reads from.
		 */
		public InprogressListAdapter(Activity activity,
				ArrayList<HashMap<String, String>> parrayList) {
			this.context = activity;
			data = parrayList;
			inflater = LayoutInflater.from(this.context);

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

		/**
		 * Recycles rows as the All adapter does, but reads from inprogressarray with the keys
		 * ending in "1" written by doInBackground; ticket_id, sup_phone, gen_pbm and
		 * cur_status_clr carry no suffix. created_date1 must hold at least three tokens, as in the
		 * All adapter.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			/** Holding a reference to each view so they can be quickly recycled. */
			ViewHolder viewholder;
			View rowView = convertView;
			if (rowView == null) {
				rowView = inflater.inflate(R.layout.z_myrequest_row, null);
				// Cache the viewholder views for a speedier rendering
				viewholder = new ViewHolder();

				viewholder.ticket_number_id = rowView.findViewById(R.id.ticket_number_id);
				viewholder.supervisername_id = rowView.findViewById(R.id.supervisername_id);
				viewholder.created_date_id = rowView.findViewById(R.id.created_date_id);
				viewholder.created_time_id = rowView.findViewById(R.id.created_time_id);
				viewholder.current_status_id = rowView.findViewById(R.id.current_status_id);
				viewholder.category_id = rowView.findViewById(R.id.category_id);
				viewholder.pbmtxt = rowView.findViewById(R.id.pbmtxt);
                viewholder.call_linear_lay = rowView.findViewById(R.id.call_linear_lay);

				rowView.setTag(viewholder);
			}
			viewholder = (ViewHolder) rowView.getTag();
			

			
			String ticket_number = inprogressarray.get(position).get("ticket_number1");
			String supervisername = inprogressarray.get(position).get("supervisername1");
			String date = inprogressarray.get(position).get("created_date1");
			String current_status = inprogressarray.get(position).get("current_status1");
			String category = inprogressarray.get(position).get("category1");
			String problem = inprogressarray.get(position).get("gen_pbm");
            String sclr = inprogressarray.get(position).get("cur_status_clr");
            // The status color is applied for every row here, since this list holds only one
            // status.
            viewholder.current_status_id.setTextColor(Color.parseColor(sclr));

            final String phone = inprogressarray.get(position).get("sup_phone");
			
			StringTokenizer tk = new StringTokenizer(date);
			String date1 = tk.nextToken();
			String time1 = tk.nextToken() + " " + tk.nextToken();
			
			// Here the call area follows the phone number alone, not the status: it is shown with
			// a dial listener when the number is non-empty and hidden otherwise.
			if (!phone.isEmpty()) {
                viewholder.call_linear_lay.setVisibility(View.VISIBLE);
                viewholder.call_linear_lay.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								Intent.ACTION_DIAL,
								Uri.parse("tel:" + phone));
						startActivity(intent);
					}
				});

			} else {
                viewholder.call_linear_lay.setVisibility(View.GONE);
			}
            viewholder.ticket_number_id.setText(ticket_number);
            viewholder.supervisername_id.setText(supervisername);
            viewholder.created_date_id.setText(date1);
            viewholder.created_time_id.setText(time1);
            viewholder.current_status_id.setText(current_status);
            viewholder.category_id.setText(category);
            viewholder.pbmtxt.setText(problem);
			return rowView;
		}

		private class ViewHolder {
			TextView ticket_number_id;
			TextView supervisername_id;
			TextView created_date_id;
			TextView created_time_id;
			TextView current_status_id;
			TextView category_id;
			TextView pbmtxt;
			LinearLayout call_linear_lay;
			public ImageView scat_image;
		}

	}

	/** CompleteListAdapter Class */
	public class CompleteListAdapter extends BaseAdapter {
		LayoutInflater inflater;
		Context context;
		ArrayList<HashMap<String, String>> data;

		/**
		 * data is the list passed in, which onPostExecute sets to compleatearray, the same list
		 * getView reads from.
		 */
		public CompleteListAdapter(Activity activity,
				ArrayList<HashMap<String, String>> parrayList) {
			this.context = activity;
			data = parrayList;
			inflater = LayoutInflater.from(this.context);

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

		/**
		 * Reads from compleatearray with the keys ending in "2" written by doInBackground, and
		 * splits created_date2 into date and time as the other adapters do.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			/** Holding a reference to each view so they can be quickly recycled. */
			ViewHolder viewholder;
			View rowView = convertView;
			if (rowView == null) {
				rowView = inflater.inflate(R.layout.z_myrequest_row, null);
				// Cache the viewholder views for a speedier rendering
				viewholder = new ViewHolder();

				viewholder.ticket_number_id = rowView.findViewById(R.id.ticket_number_id);
				viewholder.supervisername_id = rowView.findViewById(R.id.supervisername_id);
				viewholder.created_date_id = rowView.findViewById(R.id.created_date_id);
				viewholder.created_time_id = rowView.findViewById(R.id.created_time_id);
				viewholder.current_status_id = rowView.findViewById(R.id.current_status_id);
				viewholder.category_id = rowView.findViewById(R.id.category_id);
				viewholder.pbmtxt = rowView.findViewById(R.id.pbmtxt);
                viewholder.call_linear_lay = rowView.findViewById(R.id.call_linear_lay);

				rowView.setTag(viewholder);
			}
			viewholder = (ViewHolder) rowView.getTag();
			

			String ticket_number = compleatearray.get(position).get("ticket_number2");
			String supervisername = compleatearray.get(position).get("supervisername2");
			String date = compleatearray.get(position).get("created_date2");
			String current_status = compleatearray.get(position).get("current_status2");
			String category = compleatearray.get(position).get("category2");
            String problem = compleatearray.get(position).get("gen_pbm");
            final String phone = compleatearray.get(position).get("sup_phone");
            String sclr = compleatearray.get(position).get("cur_status_clr");
            viewholder.current_status_id.setTextColor(Color.parseColor(sclr));
			// The call area is hidden for every completed row: neither branch below makes it
			// visible again, even when a dial listener is attached.
			viewholder.call_linear_lay.setVisibility(View.GONE);

			StringTokenizer tk = new StringTokenizer(date);
			String date1 = tk.nextToken();
			String time1 = tk.nextToken() + " " + tk.nextToken();
			if (!phone.isEmpty()) {
                viewholder.call_linear_lay.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								Intent.ACTION_DIAL,
								Uri.parse("tel:" + phone));
       					startActivity(intent);
					}
				});

			} else {
                viewholder.call_linear_lay.setVisibility(View.GONE);
			}
            viewholder.ticket_number_id.setText(ticket_number);
            viewholder.supervisername_id.setText(supervisername);
            viewholder.created_date_id.setText(date1);
            viewholder.created_time_id.setText(time1);
            viewholder.current_status_id.setText(current_status);
            viewholder.category_id.setText(category);
            viewholder.pbmtxt.setText(problem);
			return rowView;
		}

		private class ViewHolder {
			TextView ticket_number_id;
			TextView supervisername_id;
			TextView created_date_id;
			TextView created_time_id;
			TextView current_status_id;
			TextView category_id;
			TextView pbmtxt;
			LinearLayout call_linear_lay;
			public ImageView scat_image;
		}

	}


	/**
	 * Async task class to get json by making HTTP call
	 * */
	private class MyrequestListView extends AsyncTask<Void, Void, Void> {
		/**
		 * Runs on the UI thread before doInBackground. Because the dialog cannot be cancelled, it
		 * stays up until onPostExecute dismisses it.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Showing progress dialog
			if (reloadflag == false) {
				pDialog = new ProgressDialog(getActivity());
				pDialog.setMessage("Please wait...");
				pDialog.setCancelable(false);
				pDialog.show();

			}

		}

		/**
		 * Runs off the UI thread. It posts the user id as "id" and expects a top-level JSON array
		 * of ticket objects in the response.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			// Creating service handler class instance
			ServiceHandler sh = new ServiceHandler();
			// Making a request to url and getting response
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
			nameValuePairs.add(new BasicNameValuePair("id", Constants.userid));
			
			jsonStr = sh.makeServiceCall("https://tickets.example/WebService/MyTickets",
					ServiceHandler.POST, nameValuePairs);

			Log.d("Response: ", "> " + jsonStr);

			// On a null response the lists stay empty, and onPostExecute still binds them, so each
			// tab shows an empty list.
			if (jsonStr != null) {
				Log.d("Response: ", "> " + jsonStr);

				try {
					prolistarray = new JSONArray(jsonStr);

					if (prolistarray != null) {

						// Each ticket object yields one map in parraylist and, depending on its
						// status, at most one suffixed copy in a status list. For example, "In
						// Progress" lands in parraylist and inprogressarray, while "Open" lands in
						// parraylist only.
						for (int i = 0; i < prolistarray.length(); i++) {

							HashMap<String, String> map = new HashMap<>();
							HashMap<String, String> map1 = new HashMap<>();
							HashMap<String, String> map2 = new HashMap<>();
							JSONObject c = prolistarray.getJSONObject(i);

							// getString throws JSONException if a key is missing, and the catch
							// sits outside the loop. Tickets parsed before the bad one therefore
							// stay in the lists, and the rest are skipped; a response that is not
							// a JSON array leaves all lists empty.
							map.put("ticket_number", c.getString("ticket_number"));
							map.put("ticket_id", c.getString("ticket_id"));

							map.put("supervisername",
									c.getString("supervisername"));
							map.put("created_date", c.getString("created_date"));
							map.put("current_status", c.getString("current_status"));
							map.put("category", c.getString("category"));
							map.put("sup_phone", c.getString("sup_phone"));
							map.put("gen_pbm", c.getString("gen_pbm"));
							map.put("cur_status_clr", c.getString("cur_status_clr"));

							parraylist.add(map);

							String status=c.getString("current_status");

							// The match is exact and case-sensitive, so a status such as "in
							// progress" goes only into parraylist.
							if(status.equals("In Progress"))
							{
								map1.put("ticket_number1", c.getString("ticket_number"));
								map1.put("ticket_id", c.getString("ticket_id"));
								map1.put("supervisername1", c.getString("supervisername"));
								map1.put("created_date1", c.getString("created_date"));
								map1.put("current_status1", c.getString("current_status"));
								map1.put("category1", c.getString("category"));
								map1.put("sup_phone", c.getString("sup_phone"));								
								map1.put("gen_pbm", c.getString("gen_pbm"));
								map1.put("cur_status_clr", c.getString("cur_status_clr"));

								inprogressarray.add(map1);

                            }

                            if(c.getString("current_status").equals("Completed"))
							{
								map2.put("ticket_number2", c.getString("ticket_number"));
								map2.put("ticket_id", c.getString("ticket_id"));
								map2.put("supervisername2", c.getString("supervisername"));
								map2.put("created_date2", c.getString("created_date"));
								map2.put("current_status2", c.getString("current_status"));
								map2.put("category2", c.getString("category"));
                                map2.put("sup_phone", c.getString("sup_phone"));
                                map2.put("gen_pbm", c.getString("gen_pbm"));
								map2.put("cur_status_clr", c.getString("cur_status_clr"));

                                compleatearray.add(map2);

							}

                        }

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Log.e("ServiceHandler", "Couldn't get any data from the url");
			}

			return null;
		}

		/**
		 * Runs on the UI thread after doInBackground has filled the lists. It dismisses the
		 * dialog, then builds the adapters and click listeners.
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (reloadflag == false) {

				// Dismiss the progress dialog
				try {

					// Dismissing can throw if the dialog's window is no longer attached. Any
					// exception is ignored, and finally still clears pDialog.
					if ((pDialog != null) && pDialog.isShowing()) {
						pDialog.dismiss();
					}
					pDialog = null;

				} catch (final IllegalArgumentException e) {
					// ignored
				} catch (final Exception e) {
					// ignored
				} finally {
					pDialog = null;

				}

			}
			// If the fragment has been detached, there is no activity to build adapters or start
			// screens from, so binding is skipped.
			if (getActivity() == null) return;

			my_listview = rootView.findViewById(R.id.in_progress_lv_id);
			my_listview2 = rootView.findViewById(R.id.compleate_lv_id);
			my_listview3 = rootView.findViewById(R.id.all_lv_id);

			// Each list view gets the list the task filled and its own click listener, which opens
			// the detail screen for the tapped ticket.
			padapter = new InprogressListAdapter(getActivity(), inprogressarray);
			my_listview.setAdapter(padapter);
			OnItemClickListener itemClickListener = new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					// ticket_id is stored without a suffix in all three lists. The tapped position
					// indexes the list directly rather than through getItem, which returns null,
					// and the id is passed as "cur_ticket_id".
					String ticket_con = inprogressarray.get(position).get("ticket_id");
					Intent intent = new Intent(getActivity(), MyRequestDescrption.class);
					intent.putExtra("cur_ticket_id", ticket_con);
					startActivity(intent);

				}
			};
			my_listview.setOnItemClickListener(itemClickListener);

			cadapter = new CompleteListAdapter(getActivity(), compleatearray);
			my_listview2.setAdapter(cadapter);
			OnItemClickListener itemClickListener2 = new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					// Position indexes compleatearray, the same list the Completed adapter draws
					// rows from.
					String ticket_con = compleatearray.get(position).get("ticket_id");
					Intent intent = new Intent(getActivity(), MyRequestDescrption.class);
					intent.putExtra("cur_ticket_id", ticket_con);
					startActivity(intent);

				}
			};
			my_listview2.setOnItemClickListener(itemClickListener2);

			aadapter = new AllarrayListAdapter(getActivity(), parraylist);
			my_listview3.setAdapter(aadapter);
			OnItemClickListener itemClickListener3 = new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					// Position indexes parraylist, the list behind the All tab, so the id matches
					// the row shown.
					String ticket_con = parraylist.get(position).get("ticket_id");
					Intent intent = new Intent(getActivity(), MyRequestDescrption.class);
					intent.putExtra("cur_ticket_id", ticket_con);
					startActivity(intent);

				}
			};
			my_listview3.setOnItemClickListener(itemClickListener3);

		}

	}

}
