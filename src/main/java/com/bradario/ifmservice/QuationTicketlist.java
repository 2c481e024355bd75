/*
 * Fragment that lists quotation tickets for the signed-in user. onCreateView copies the saved user
 * id into the static Constants.userid, looks up the list views and, if a network is available,
 * starts a background task that posts the id to the quotation list web service. The task parses
 * the JSON array into one string map per ticket in parraylist; on the UI thread it closes the
 * progress dialog and, while the fragment is still attached, binds the all_lv_id list through the
 * inner adapter. Rows show status labels and colours, a reformatted date and a tap-to-dial area,
 * and tapping a row opens QuatationSup with the ticket and quotation ids as extras.
 */
package com.bradario.ifmservice;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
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

public class QuationTicketlist extends Fragment {

    View rootView;
    private ProgressDialog pDialog;
    ListView my_listview,lv,lv2,lv3;
    ListView my_listview2,my_listview3;

    ArrayList<HashMap<String, String>> parraylist;
    ArrayList<HashMap<String, String>> inprogressarray,compleatearray,allarray;
    JSONArray prolistarray = null;
    private String jsonStr;
    String pt_type,prop_name;
    AllarrayListAdapter aadapter;

    public QuationTicketlist() {
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Registers the fragment to take part in the host activity's options menu.
        setHasOptionsMenu(true);

        // attachToRoot is false because the fragment system adds the returned view to the
        // container itself.
        rootView =inflater.inflate(R.layout.quationlistticket, container, false);

        SharedPreferences settings = getActivity().getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE);
        // -1 is the fallback when no id was saved, so the request then sends "-1".
        int userid = settings.getInt("userid", -1);
        Constants.userid=String.valueOf(userid);

        // Created before the task starts so doInBackground can append to it.
        parraylist=new ArrayList<HashMap<String, String>>();
        inprogressarray=new ArrayList<HashMap<String,String>>();
        compleatearray=new ArrayList<HashMap<String,String>>();

        lv = rootView.findViewById(R.id.in_progress_lv_id);
        lv2 = rootView.findViewById(R.id.compleate_lv_id);
        lv3 = rootView.findViewById(R.id.all_lv_id);

        if (LibraryHelper.isNetworkAvailable(getActivity()))
        {

                // A new task object is made each time because an AsyncTask instance can run only
                // once.
                new MyrequestListView().execute();
        }
        else
        {
            Toast.makeText(getActivity(), Constants.networkfailuremsg,Toast.LENGTH_LONG).show();
        }
        return rootView;
    }
    /**
     * Adapter over the ticket maps; every row value is read from data at the given position.
     */
    public class AllarrayListAdapter extends BaseAdapter {
        Context context;
        ArrayList<HashMap<String, String>> data;
        LayoutInflater inflater;
        public AllarrayListAdapter(Activity context,
                                   ArrayList<HashMap<String, String>> parrayList) {
            this.context = context;
            this.data = parrayList;
            inflater = LayoutInflater.from(context);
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
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            if (rowView == null) {

                // A new row is inflated only when no recycled one is passed in; its ViewHolder is
                // stored in the tag for reuse.
                rowView =inflater.inflate(R.layout.z_quo_row, null);
                final ViewHolder viewholder = new ViewHolder();
                viewholder.ticket_number_id=rowView.findViewById(R.id.ticket_number_id);
                viewholder.supervisername_id=rowView.findViewById(R.id.supervisername_id);
                viewholder.created_date_id=rowView.findViewById(R.id.created_date_id);
                viewholder.created_time_id=rowView.findViewById(R.id.created_time_id);
                viewholder.current_status_id = rowView.findViewById(R.id.current_status_id);
                viewholder.category_id=rowView.findViewById(R.id.category_id);
                viewholder.call_linear_lay=rowView.findViewById(R.id.call_linear_lay);
                viewholder.statuschk=rowView.findViewById(R.id.pbmtxt);
                rowView.setTag(viewholder);
            }
            // fill data
            final ViewHolder viewholder = (ViewHolder) rowView.getTag();
            // current_status_id is hidden on every bind; its text and colour are still set below.
            viewholder.current_status_id.setVisibility(View.GONE);
            final String ticketnumber=data.get(position).get("ticket_number");
            final String supervisername=data.get(position).get("supervisername");
            final String createddate=data.get(position).get("created_date");
            final String currentstatus=data.get(position).get("current_status");
            final String sclr=data.get(position).get("cur_status_clr");
            String status=data.get(position).get("status");

            // status "0" gives New and "1" gives Accepted; any other value, the empty string
            // included, gives Rejected.
            if(status.equals("0")) {
                viewholder.statuschk.setText("New");
                viewholder.statuschk.setTextColor(getResources().getColor(R.color.new_clr));
                viewholder.statuschk.setTypeface(null, Typeface.BOLD);

            }else if (status.equals("1")){
                viewholder.statuschk.setText("Accepted");
                viewholder.statuschk.setTextColor(getResources().getColor(R.color.acc_clr));
                viewholder.statuschk.setTypeface(null, Typeface.BOLD);

            }else{
                viewholder.statuschk.setText("Rejected");
                viewholder.statuschk.setTextColor(getResources().getColor(R.color.reg_clr));
                viewholder.statuschk.setTypeface(null, Typeface.BOLD);

            }

            // Each of the six listed statuses takes the colour sent in cur_status_clr, which
            // Color.parseColor must accept (such as "#RRGGBB") or it throws
            // IllegalArgumentException; other statuses keep the colour the recycled row already
            // had.
            switch (currentstatus) {
                case "New":
                    viewholder.current_status_id.setTextColor(Color.parseColor(sclr));
                    break;
                case "Open":
                    viewholder.current_status_id.setTextColor(Color.parseColor(sclr));
                    break;
                case "Completed":
                    viewholder.current_status_id.setTextColor(Color.parseColor(sclr));
                    break;
                case "Cancelled":
                    viewholder.current_status_id.setTextColor(Color.parseColor(sclr));
                    break;
                case "Deleted":
                    viewholder.current_status_id.setTextColor(Color.parseColor(sclr));
                    break;
                case "In Progress":
                    viewholder.current_status_id.setTextColor(Color.parseColor(sclr));
                    break;
            }
            final String category=data.get(position).get("category");
            final String supPhone=data.get(position).get("sup_phone");
            // StringTokenizer splits on whitespace, so created_date needs at least two tokens, a
            // date and a time, or nextToken throws NoSuchElementException.
            StringTokenizer tk = new StringTokenizer(createddate );
            final String date1 = tk.nextToken();  // date
            final String time1 = tk.nextToken();
            // The listener is set again on each bind so a recycled row dials its current ticket's
            // number; ACTION_DIAL only opens the dialer with the number filled in and places no
            // call.
            if(!supPhone.isEmpty()) {
                viewholder.call_linear_lay.setVisibility(View.VISIBLE);
                viewholder.call_linear_lay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + supPhone));
                        startActivity(intent);
                    }
                });
            }else{
                viewholder.call_linear_lay.setVisibility(View.GONE);
            }
            viewholder.ticket_number_id.setText(ticketnumber);
            viewholder.supervisername_id.setText(supervisername);

            // Reformats the 24-hour timestamp to day-first 12-hour time with an AM/PM marker; for
            // example an hour of 14 becomes 02 PM.
            String formattedDate = LibraryHelper.ChangeDateFormat(createddate,"yyyy-MM-dd HH:mm:ss","dd-MM-yyyy hh:mm a");
            viewholder.created_date_id.setText(formattedDate);
            viewholder.current_status_id.setText(currentstatus);
            viewholder.category_id.setText(category);

            return rowView;
        }
        private class ViewHolder {
            TextView ticket_number_id,supervisername_id,created_date_id,created_time_id,
                    current_status_id,category_id,statuschk;
            public ImageView scat_image;
            LinearLayout call_linear_lay;

        }
    }

    /**
     * Same three-step flow as in the activity: blocking dialog, background fetch into parraylist,
     * then list binding on the UI thread.
     */
    private class MyrequestListView extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected Void doInBackground(Void... arg0) {

            // Creating service handler class instance
            ServiceHandler sh = new ServiceHandler();
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
            nameValuePairs.add(new BasicNameValuePair("id", Constants.userid));
            // Making a request to url and getting response
            jsonStr = sh.makeServiceCall("https://helpdesk.example/WebService/Quatationlist", ServiceHandler.POST, nameValuePairs);
            Log.d("Response: ", "> " + jsonStr);

            // A null response leaves parraylist empty, so the empty view appears.
            if (jsonStr != null) {
                Log.d("Response: ", "> " + jsonStr);
                try {
                    // The body must be a top-level JSON array; anything else throws JSONException,
                    // which is caught below.
                    prolistarray = new JSONArray(jsonStr);
                    if (prolistarray != null) {

                        // All eleven keys must be present in each element; a missing one makes
                        // getString throw and ends the loop, keeping rows already added.
                        for (int i = 0; i < prolistarray.length(); i++) {
                            // creating new HashMap
                            final HashMap<String, String> map = new HashMap<String, String>();
                            JSONObject c = prolistarray.getJSONObject(i);
                            final String tnumber=c.getString("ticket_number");
                            String ticket_id=c.getString("ticket_id");
                            final String supervisername=c.getString("supervisername");
                            final String createddate=c.getString("created_date");
                            final  String currentstatus=c.getString("current_status");
                            String category=c.getString("category");
                            final String supPh=c.getString("sup_phone");
                            final String cur_status_clr=c.getString("cur_status_clr");
                            final String approval_flag=c.getString("approval_flag");
                        final String status=c.getString("status");
                            final String q_id=c.getString("q_id");
                            // adding each child node to HashMap key => value
                            map.put("ticket_number", tnumber);
                            map.put("ticket_id", ticket_id);
                            map.put("supervisername", supervisername);
                            map.put("created_date", createddate);
                            map.put("current_status", currentstatus);
                            map.put("category", category);
                            map.put("sup_phone", supPh);
                            map.put("cur_status_clr", cur_status_clr);
                            map.put("approval_flag", approval_flag);
                            map.put("status", status);
                            map.put("q_id", q_id);


                            // adding HashList to ArrayList
                            parraylist.add(map);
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
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                pDialog = null;
            } catch (final IllegalArgumentException e) {
                // Handle or log or ignore
            } catch (final Exception e) {
                // Handle or log or ignore
            } finally {
                // Cleared here too so it holds even when dismiss throws.
                pDialog = null;
            }

            // The fragment may have been detached while the request ran; with no activity there is
            // no context for the adapter, so binding is skipped, after the dialog has been closed.
            if (getActivity() == null) return;

            my_listview3=rootView.findViewById(R.id.all_lv_id);
            View empty = rootView.findViewById(R.id.empty);
            // The adapter keeps a reference to the same list the task filled, so positions in the
            // click listener match parraylist.
            aadapter=new AllarrayListAdapter(getActivity(),parraylist);
            my_listview3.setAdapter(aadapter);

            AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
                    // ticket_id and q_id travel as the extras "cur_ticket_id" and "qut_id", which
                    // QuatationSup reads by those keys.
                    final String ticket_id=parraylist.get(position).get("ticket_id");

                    String q_id=parraylist.get(position).get("q_id");
                    Intent i = new Intent(getActivity(),QuatationSup.class);
                    i.putExtra("cur_ticket_id", ticket_id);
                    i.putExtra("qut_id", q_id);
                    startActivity(i);        // Start the new Activity
                }
            };

            my_listview3.setOnItemClickListener(itemClickListener);
            TextView emptyTextview = rootView.findViewById(R.id.empty);
            // The empty view is shown by the list whenever the adapter count is zero, such as
            // after a failed request or a parse error on the first element.
            emptyTextview.setText("No Data Found");
            // Assign the view as an empty view in listview by this:-
            my_listview3.setEmptyView(empty);

        }

    }

}
