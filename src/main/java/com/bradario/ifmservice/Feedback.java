/*
 * Fragment that loads a list of feedback questions and shows each with a yes/no radio group.
 * onCreateView publishes the stored user id through Constants.userid and, when a network is
 * present, starts FeedbackQuestion. That task posts an empty form and parses a JSON array of
 * question and fgq_id pairs into arraylist. It then binds CustomAdapter to the list view. When the
 * user picks an answer, the row's listener records fgq_id mapped to yes or no in a map and appends
 * that map to radiobtn.
 */
package com.bradario.ifmservice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradario.ifmservice.libraries.Constants;
import com.bradario.ifmservice.libraries.Helper;
import com.bradario.ifmservice.libraries.LibraryHelper;
import com.bradario.ifmservice.libraries.ServiceHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Feedback extends Fragment {
    public String feedback = "", feedquestion, homes;
    /**
     * arraylist holds one map per question with keys questionlist and fgq_id; radiobtn collects
     * answer maps and is created on the first bind.
     */
    ArrayList<HashMap<String, String>> arraylist, radiobtn;
    View rootView;
    Button feedsubmit;
    NonScrollListView listview;
    public int countPre, countAbs;
    CustomAdapter cadapter;
    private String jsonStr;
    /**
     * Parsed response; it remains null when the body is not a JSON array.
     */
    JSONArray jObjhomes;
    private ProgressDialog pDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        rootView = inflater.inflate(R.layout.feedback, container, false);

        SharedPreferences shared = getActivity().getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE);
        // -1 when no id is stored, which becomes the string "-1" in Constants.userid.
        int userid = shared.getInt("userid", -1);
        Constants.userid = String.valueOf(userid);

        // Created before the task so the background thread can append to it.
        arraylist = new ArrayList<>();
        feedsubmit = rootView.findViewById(R.id.feedsubmit);
        feedsubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; radiobtn != null && i < radiobtn.size(); i++) {
                }
            }
        });

        // Offline, only a toast appears and the question list is never bound.
        if (LibraryHelper.isNetworkAvailable(getActivity())) {
            new FeedbackQuestion().execute();

        } else
            Toast.makeText(getActivity(), Constants.networkfailuremsg, Toast.LENGTH_LONG).show();

        return rootView;
    }

    private class FeedbackQuestion extends AsyncTask<Void, Void, Void> {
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

            // Making a request to url and getting response
            List<NameValuePair> nameValuePairs = new ArrayList<>(3);

            jsonStr = sh.makeServiceCall("https://helpdesk.service-host.example/WebService/FeedBackQuestions", ServiceHandler.POST, nameValuePairs);
            Log.d("Response: ", "> " + jsonStr);
            // A null body is only logged; the list still binds, with no rows.
            if (jsonStr != null) {
                try {
                    //get the array
                    jObjhomes = new JSONArray(jsonStr);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                //parsing json here from that file
                for (int i = 0; jObjhomes != null && i < jObjhomes.length(); i++) {
                    HashMap<String, String> map = new HashMap<>();
                    // An element lacking question or fgq_id throws and is skipped, so the row
                    // count can be lower than the array length.
                    try {
                        JSONObject curr = jObjhomes.getJSONObject(i);
                        String questionlist = curr.getString("question");
                        String qid = curr.getString("fgq_id");
                        map.put("questionlist", questionlist);
                        map.put("fgq_id", qid);
                        arraylist.add(map);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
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

                // pDialog may be null or already closed; any exception during dismissal is
                // swallowed, and the field is cleared either way.
                if (pDialog != null && pDialog.isShowing())
                    pDialog.dismiss();
                pDialog = null;

            } catch (final IllegalArgumentException e) {
                // Handle or log or ignore
            } catch (final Exception e) {
                // Handle or log or ignore
            } finally {

                pDialog = null;
            }
            // If the fragment has been detached, getActivity is null and binding is skipped, since
            // the adapter needs an Activity context.
            if (getActivity() == null) return;
            listview = rootView.findViewById(R.id.feedquelv);
            cadapter = new CustomAdapter(getActivity(), arraylist);

            listview.setAdapter(cadapter);
            Helper.getListViewSize(listview);

        }
    }

    /**
     * Adapter over arraylist; getItem and getItemId return placeholders, so rows are looked up by
     * position.
     */
    public class CustomAdapter extends BaseAdapter {
        Context context;
        ArrayList<HashMap<String, String>> data;
        LayoutInflater inflater;

        public CustomAdapter(Activity context, ArrayList<HashMap<String, String>> arraylist) {
            super();
            this.context = context;
            this.data = arraylist;
            // The inflater is built once from the constructor's context and reused for every new
            // row.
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

        @SuppressLint("InflateParams")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            ViewHolder holder;
            // New rows inflate the question layout and cache their views; recycled rows reuse the
            // holder in the tag.
            if (rowView == null) {
                rowView = inflater.inflate(R.layout.z_feebackquestion_row, null);
                holder = new ViewHolder();
                holder.questionlist = rowView.findViewById(R.id.feeqids);
                holder.rgids = rowView.findViewById(R.id.radiogroupid);
                holder.rgids = rowView.findViewById(R.id.radiogroupid);
                holder.radioyes = rowView.findViewById(R.id.radioyes);
                holder.radiono = rowView.findViewById(R.id.radiono);
                rowView.setTag(holder);
            } else {
                holder = (ViewHolder) rowView.getTag();
            }
            // Reads from the fragment's arraylist, the same list passed in as data.
            String question = arraylist.get(position).get("questionlist");
            holder.questionlist.setText(question);

            if (radiobtn == null) radiobtn = new ArrayList<>(); // answers collected so far are kept on every bind
            // A fresh map per bind, so it only ever holds this row's fgq_id key.
            final HashMap<String, String> map2 = new HashMap<>();

            // Setting the listener on a recycled row replaces the previous row's listener, so
            // answers are keyed by the current position.
            holder.rgids.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    View radioButton = group.findViewById(checkedId);
                    // The checked button's index in the group decides the answer: child 0 stores
                    // yes, child 1 stores no, and any other index stores nothing.
                    int radioId = group.indexOfChild(radioButton);

                    if (radioId == 0) {

                        // Remove-then-put gives the same result as a plain put: the key ends up
                        // mapped to the latest answer.
                        if (map2.containsKey(arraylist.get(position).get("fgq_id"))) {

                            map2.remove(arraylist.get(position).get("fgq_id"));
                            map2.put(arraylist.get(position).get("fgq_id"), "yes");

                        } else {
                            map2.put(arraylist.get(position).get("fgq_id"), "yes");
                        }

                    } else if (radioId == 1) {

                        if (map2.containsKey(arraylist.get(position).get("fgq_id"))) {

                            map2.remove(arraylist.get(position).get("fgq_id"));
                            map2.put(arraylist.get(position).get("fgq_id"), "no");

                        } else {
                            map2.put(arraylist.get(position).get("fgq_id"), "no");
                        }
                    }
                    // Every check change appends map2, so changing an answer on one row adds the
                    // same map object again; for example, yes then no leaves two references to one
                    // map holding no.
                    radiobtn.add(map2);
                }
            });
            return rowView;
        }

        private class ViewHolder {
            public TextView questionlist;
            public RadioButton radioyes, radiono;
            public RadioGroup rgids;
            public RelativeLayout layout;
        }
    }
}
