/*
 * Collects service feedback for the ticket_idt passed in the launching intent: a star rating, a
 * yes/no answer to each question fetched from the server, and a required free-text comment.
 * onCreate starts FeedbackQuestion, which fills two parallel lists on a background thread and then
 * binds arraylist to the list view through CustomAdapter. Radio selections are written into
 * radiobtn by row position. The submit handler joins the answered entries into the ans and qnid
 * strings, and FeedbackUser posts them with the comment and rating. Both tasks share pDialog and
 * jsonStr, creating the dialog in onPreExecute and clearing it in onPostExecute.
 */
package com.bradario.ifmservice;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradario.ifmservice.libraries.Constants;
import com.bradario.ifmservice.libraries.Helper;
import com.bradario.ifmservice.libraries.LibraryHelper;
import com.bradario.ifmservice.libraries.ServiceHandler;
import com.bradario.ifmservice.libraries.validation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Feedbackactivity extends AppCompatActivity {
    Button feedsubmit;
    EditText feedbackdes;
    View rootView;
    /**
     * ans and qnid are rebuilt on every submit tap and read by FeedbackUser; ticket_idt stays null
     * when the intent carries no extras.
     */
    String ticket_idt,qnid,ans;
    public String feedquestion,feedback = "",homes;
    private ProgressDialog pDialog;
    private String jsonStr;
    JSONArray jObjhomes;
    /**
     * arraylist holds one map per question for display, with the question text and fgq_id;
     * radiobtn holds that row's answer state, keyed "change", "value" and "questionlist", where
     * "questionlist" carries the fgq_id.
     */
    ArrayList<HashMap<String, String>> arraylist,radiobtn;
    public int countAbs,countPre;
    CustomAdapter cadapter;
    NonScrollListView listview;
    RatingBar mBar;
    TextView tv;
    /**
     * Sent as the "rating" field; it stays "0" if the user never touches the rating bar.
     */
    String ratingvalue="0";
    validation Validation=new validation();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);
        SharedPreferences sp =getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE);
        // A missing id yields -1, so Constants.userid becomes "-1" and is still sent with the
        // feedback.
        int userid=sp.getInt("userid", -1);
        Constants.userid= String.valueOf(userid);
        setTitle("RATE A SERVICE");

        radiobtn =new ArrayList<HashMap<String, String>>();

        feedsubmit=findViewById(R.id.feedsubmit);
        listview = findViewById(R.id.feedquelv);
        feedbackdes=findViewById(R.id.feedbackdes);
        mBar = findViewById(R.id.ratingBar3);
        tv = findViewById(R.id.descripeids);
        arraylist = new ArrayList<HashMap<String, String>>();

        Intent intent=getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            ticket_idt=intent.getStringExtra("cur_ticket_id");
        }


        // Questions are fetched only when a network is available; otherwise the list stays empty
        // and a submit sends empty answer strings.
        if (LibraryHelper.isNetworkAvailable(this)) {
            new FeedbackQuestion().execute();
        } else {
            Toast.makeText(this,Constants.networkfailuremsg
                    , Toast.LENGTH_LONG).show();
        }

        mBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar,final float rating,boolean fromUser) {
                // The cast truncates, so a half-star value such as 3.5 is stored as "3".
                int ratingInt = (int) rating;
                ratingvalue=String.valueOf(ratingInt);
            }

        });

        feedsubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Both strings are reset before each pass so repeated taps do not append to the
               // previous submission.
               ans="";qnid="";
                for (int i=0;i<radiobtn.size();i++){

                    // Only rows whose radio group was touched are included. For example, if
                    // questions with ids "4" and "7" are answered yes and no, ans becomes
                    // "yes,no," and qnid becomes "4,7,", each with a trailing comma.
                    if(radiobtn.get(i).get("change").equals("yes")) {
                        ans = ans + radiobtn.get(i).get("value") + ",";
                        qnid=qnid+radiobtn.get(i).get("questionlist")+",";}
                }

                // Answers and rating are optional; only the comment field gates the upload.
                if (checkValidation()) {

                    if (LibraryHelper.isNetworkAvailable(Feedbackactivity.this)) {
                        new FeedbackUser().execute();
                    } else {
                        Toast.makeText(Feedbackactivity.this, Constants.networkfailuremsg, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

    }

    /**
     * Returns false when validation.hasText reports the comment field empty, which keeps
     * FeedbackUser from starting.
     */
    private boolean checkValidation() {
        boolean ret = true;
        if (!validation.hasText(feedbackdes)) ret = false;
        return ret;
    }


//================================== Feedback Question to listview ===================================

    private class FeedbackQuestion extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is not cancelable, so the screen stays blocked until onPostExecute
            // dismisses it.
            pDialog = new ProgressDialog(Feedbackactivity.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            ServiceHandler sh = new ServiceHandler();
            // No fields are added, so the question request is posted with an empty parameter list.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
            jsonStr = sh.makeServiceCall("https://helpdesk.example/WebService/FeedBackQuestions",ServiceHandler.POST, nameValuePairs);

            Log.d("Response: ", "> " + jsonStr);
            if (jsonStr != null) {
                try {
                    // On a parse error jObjhomes keeps its previous value, null on the first run,
                    // and the loop guard below then skips every row.
                    jObjhomes = new JSONArray(jsonStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                for (int i = 0; jObjhomes != null && i < jObjhomes.length(); i++) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    HashMap<String, String> radiomap = new HashMap<String, String>();
                    // Each answer entry starts unanswered with an empty value, so the submit loop
                    // skips it until a radio button is picked.
                    radiomap.put("change","no");
                    radiomap.put("value","");
                    try {
                        JSONObject j =jObjhomes.getJSONObject(i);
                        map.put("questionlist",j.getString("question"));
                        map.put("fgq_id",j.getString("fgq_id"));
                        radiomap.put("questionlist",j.getString("fgq_id"));
                        arraylist.add(map);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The answer entry is appended even when the question fields fail to parse,
                    // while the display map is added only on success.
                    radiobtn.add(radiomap);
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
                // Dismissal errors are swallowed so a dialog whose window is gone cannot crash the
                // callback; pDialog is cleared either way.
                if ((pDialog != null) && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            } catch (final IllegalArgumentException e) {
            } catch (final Exception e) {
            } finally {
                pDialog = null;
            }
            // Binding runs on the UI thread after the background fill, so arraylist is complete
            // here before Helper.getListViewSize is applied to the list view.
            cadapter = new CustomAdapter(Feedbackactivity.this, arraylist);
            listview.setAdapter(cadapter);
            Helper.getListViewSize(listview);
        }
    }

//==================================================Custom adapter==================================
   public class CustomAdapter extends BaseAdapter{
        Context context;
        LayoutInflater inflater;
        ArrayList<HashMap<String, String>> data;

        public CustomAdapter(Activity context, ArrayList<HashMap<String, String>> arrayList) {
            this.context = context;
            data = arrayList;
            inflater = LayoutInflater.from(this.context);
        }
        @Override
        public int getCount() {
            // The row count comes from the list passed in, which is the same arraylist that
            // getView reads the question text from.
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

            // Recycled rows reuse the ViewHolder stored in the tag, so findViewById runs only when
            // a row is first inflated.
            View vi = convertView;
            ViewHolder holder;

            if (vi == null) {
                vi = inflater.inflate(R.layout.z_feebackquestion_row, null);
                holder = new ViewHolder();
                holder.questionlist=vi.findViewById(R.id.feeqids);
                holder.rgids=vi.findViewById(R.id.radiogroupid);
                holder.rgids=vi.findViewById(R.id.radiogroupid);
                holder.radioyes=vi.findViewById(R.id.radioyes);
                holder.radiono=vi.findViewById(R.id.radiono);
                vi.setTag(holder);
            } else
                holder = (ViewHolder) vi.getTag();

            String question =arraylist.get(position).get("questionlist");
            holder.questionlist.setText(question);

            // A fresh listener is set on every bind, so a recycled radio group writes to the
            // answer entry for its current position.
            holder.rgids.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {

                    View radioButton = group.findViewById(checkedId);
                    // The checked button's index within the group decides the answer: child 0
                    // records "yes", child 1 records "no", and any other index leaves the entry as
                    // it was.
                    int radioId = group.indexOfChild(radioButton);
                    if(radioId==0){
                        radiobtn.get(position).put("change","yes");
                        radiobtn.get(position).put("value","yes");
                    }else if(radioId==1){
                        radiobtn.get(position).put("change","yes");
                        radiobtn.get(position).put("value","no");
                    }
                }
            });
            return vi;
        }

        private class ViewHolder {
            public TextView questionlist;
            public RadioGroup rgids;
            public RadioButton radioyes,radiono;
            public RelativeLayout layout;
        }
    }


    //================================== Feedback to server ===================================

    private class FeedbackUser extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(Feedbackactivity.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            // The comment is read when the task runs, after the click handler has already checked
            // that it has text.
            String feedbackdescrption = feedbackdes.getText().toString();


            ServiceHandler sh = new ServiceHandler();
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
            // user_id comes from the id stored in onCreate; question_id and answer carry the
            // comma-joined strings from the submit handler, in matching order.
            nameValuePairs.add(new BasicNameValuePair("user_id", Constants.userid));
            nameValuePairs.add(new BasicNameValuePair("ticket_id", ticket_idt));
            nameValuePairs.add(new BasicNameValuePair("question_id", qnid));
            nameValuePairs.add(new BasicNameValuePair("answer",ans));
            nameValuePairs.add(new BasicNameValuePair("comments", feedbackdescrption));
            nameValuePairs.add(new BasicNameValuePair("rating", ratingvalue));

            jsonStr = sh.makeServiceCall("https://helpdesk.example/WebService/SaveFeedback",ServiceHandler.POST, nameValuePairs);

            Log.d("Response: ", "> " + jsonStr);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                if ((pDialog != null) && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            } catch (final IllegalArgumentException e) {
            } catch (final Exception e) {
            } finally {
                pDialog = null;
            }

            // A null response means the call produced no body, and the user sees the network
            // failure message.
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    // Success closes the screen and confirms with a toast; any other status shows
                    // the server's "message" text in an alert. A response without "status" throws
                    // JSONException, which only prints the stack trace.
                    if (jsonObj.getString("status").equals("success")) {
                        finish();
                        Toast.makeText(Feedbackactivity.this,"feedback sent successfully",Toast.LENGTH_LONG).show();
                    }else{
                        LibraryHelper.alertmessage("Feedback fail", jsonObj.getString("message"), Feedbackactivity.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Feedbackactivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(Feedbackactivity.this, Constants.networkfailuremsg, Toast.LENGTH_LONG).show();
                    }
                });
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
        }
    }

}
