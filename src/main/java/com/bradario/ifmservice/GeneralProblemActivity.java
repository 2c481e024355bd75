/*
 * Lets the user tick defects of one category and adds the ticked ids to the shared comma-separated
 * string Constants.generalproid before moving on to TicketImagesActivity. When the intent has
 * extras and the network is up, ChooseCategoryList posts the cat_id extra to the server. It turns
 * each JSON object into a row map whose "checked" flag starts at "0". Only after that does it
 * build the CategoryList adapter and the row click listener that toggles the flag. The adapter,
 * the click listener and the submit handler all share one arraylist. The ids field remembers what
 * the last submit appended, so a later submit can remove those ids first.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bradario.ifmservice.libraries.Constants;
import com.bradario.ifmservice.libraries.LibraryHelper;
import com.bradario.ifmservice.libraries.ServiceHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeneralProblemActivity extends AppCompatActivity {

    Button submitbtn;
    EditText generalidtxt;
    /**
     * Stays empty unless the launching intent has extras; it is sent as the catid request
     * parameter.
     */
    String cat_id = "";
    ListView my_listview;
    CategoryList adapter;
    private ProgressDialog pDialog;
    private String jsonStr;
    public JSONArray jObj;
    ArrayList<HashMap<String, String>> arraylist;
    ArrayList<HashMap<String, String>> pos = new ArrayList<>();
    /**
     * Ids appended to Constants.generalproid by the most recent submit, each followed by a comma,
     * e.g. "5,7,".
     */
    String ids="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.choose_category);

        // The saved user id defaults to -1, giving Constants.userid the string "-1" when none is
        // stored.
        SharedPreferences sPreferences = getSharedPreferences(Constants.PREF_NAME, MODE_PRIVATE);
        int userid = sPreferences.getInt("userid", -1);
        Constants.userid = String.valueOf(userid);

        setTitle("SELECT DEFECTS");
        submitbtn=findViewById(R.id.list_item_submit);

        arraylist = new ArrayList<>();

        Intent in = getIntent();
        Bundle extras = in.getExtras();
        // Without extras nothing is loaded and no adapter is attached, so the list stays empty and
        // submit appends no ids.
        if (extras != null) {
            cat_id = in.getStringExtra("cat_id");

            // With no network only a toast is shown, which leaves the same empty state.
            if (LibraryHelper.isNetworkAvailable(this)) {
                new ChooseCategoryList().execute();
            } else {
                Toast.makeText(this, Constants.networkfailuremsg, Toast.LENGTH_LONG).show();
            }
        }

        submitbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view)
            {
                // take back the ids this screen added on an earlier submit, then add what is checked now
                Constants.generalproid = ("," + Constants.generalproid).replace("," + ids, ",").substring(1);
                // At this point, with generalproid "3,5," and previous ids "5,", the string has
                // gone ",3,5," → ",3," → "3,". Clearing ids lets it collect only this submit's
                // additions.
                ids = "";
                // Splitting "3," gives ["3"] because split drops trailing empty strings; an empty
                // generalproid gives one empty string, which matches no id.
                String[] defectstr=Constants.generalproid.split(",");

                for (int i = 0; i< arraylist.size(); i++)
                {
                    // A row's "checked" value is "1" only after the list click listener toggles it
                    // on; every row starts at "0" from the download.
                    if (arraylist.get(i).get("checked").equals("1"))
                    {
                        String defid=arraylist.get(i).get("scat_id");
                        // skip defects that were already selected before
                        Boolean flag=true;
                        for (int j=0;j<defectstr.length;j++)
                        {
                            if (defectstr[j].equals(defid))
                            {
                                flag=false;
                                break;
                            }
                        }
                        if (flag)
                        {
                            // Each new id is appended with a trailing comma, the format the
                            // removal step at the top of this handler expects.
                            ids += arraylist.get(i).get("scat_id") + ",";
                        }
                    }
                }

                // Constants.otherproblem is cleared on every submit, whether or not any defect is
                // ticked.
                Constants.otherproblem="";

                // Both branches open TicketImagesActivity; only a non-empty ids is appended to
                // generalproid first.
                if(ids.equals("")){

                    Intent ii = new Intent(GeneralProblemActivity.this,TicketImagesActivity.class);
                    startActivity(ii);
                }else {

                    Constants.generalproid += ids;
                    Intent ii = new Intent(GeneralProblemActivity.this,TicketImagesActivity.class);
                    startActivity(ii);
                }

            }
        });

    }

    /**
     * Adapter over the downloaded defect rows. Each row shows a title, a description, an image and
     * a checkbox that mirrors the row's "checked" value.
     */
    public class CategoryList extends BaseAdapter {
        ArrayList<HashMap<String, String>> data;
        Context context;
        LayoutInflater inflater;

        public CategoryList(Activity act, ArrayList<HashMap<String, String>> arraylist) {
            this.context = act;
            data = arraylist;
            inflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {

            View row = convertView;
            ViewHolder holder = null;

            if (row == null) {
                row = inflater.inflate(R.layout.z_generalproblem_row, null);
                holder = new ViewHolder();
                holder.scat_title = row.findViewById(R.id.scat_title);
                holder.scat_desc = row.findViewById(R.id.scat_desc);
                holder.scat_image = row.findViewById(R.id.scat_image);
                holder.checkbox1=row.findViewById(R.id.list_cat_check);
                row.setTag(holder);
                Glide.with(GeneralProblemActivity.this).load(R.drawable.loading).asGif().into(holder.scat_image);
            } else {
                holder = (ViewHolder) row.getTag();
            }

            String scat_title=arraylist.get(i).get("scat_title");
            String scat_desc=arraylist.get(i).get("scat_desc");
            // Rows are recycled, so the checkbox is set from the map on every bind; otherwise a
            // reused view would keep the previous row's tick.
            if(data.get(i).get("checked").equals("0"))
            {
                holder.checkbox1.setChecked(false);
            }
            else
            {
                holder.checkbox1.setChecked(true);
            }

            holder.scat_title.setText(scat_title);
            holder.scat_desc.setText(scat_desc);

            ImageLoader imageLoader = ImageLoader.getInstance();
            // The image URL is the server base address plus scat_image, displayed with the options
            // in LibraryHelper.showImage over the loading GIF set on inflation.
            imageLoader.displayImage("https://support.service-portal.example" + arraylist.get(i).get("scat_image"), holder.scat_image, LibraryHelper.showImage);
            return row;

        }

        private class ViewHolder {
            public TextView scat_title;
            public TextView scat_desc;
            public ImageView scat_image;
            public RelativeLayout layout;
            CheckBox checkbox1;

        }

    }

    /**
     * Shows a non-cancelable dialog while it runs. The request and parsing into arraylist happen
     * off the main thread, and the list view is wired up only after loading ends.
     */
    private class ChooseCategoryList extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(GeneralProblemActivity.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            ServiceHandler jsonParser = new ServiceHandler();
            List<NameValuePair> params = new ArrayList<NameValuePair>(3);
            params.add(new BasicNameValuePair("catid", cat_id));
            // A POST with the single parameter catid. When jsonStr comes back null, nothing is
            // parsed and arraylist stays empty.
            jsonStr = jsonParser.makeServiceCall("https://support.service-portal.example/WebService/GeneralProblems", ServiceHandler.POST, params);
            Log.d("Response: ", "> " + jsonStr);
            if (jsonStr != null) {
                Log.d("Response: ", "> " + jsonStr);
                try {
                   jObj = new JSONArray(jsonStr);
                    if (jObj != null) {
                        // getString throws JSONException when a key is missing, which ends the
                        // loop; rows added before that stay in arraylist.
                        for (int i = 0; i < jObj.length(); i++) {
                            HashMap<String, String> map = new HashMap<String, String>();
                            JSONObject c = jObj.getJSONObject(i);
                            map.put("scat_id", c.getString("scat_id"));
                            map.put("scat_title", c.getString("scat_title"));
                            map.put("scat_desc", c.getString("scat_desc"));
                            map.put("scat_image", c.getString("scat_image"));

                            map.put("scat_cat_id", c.getString("scat_cat_id"));
                            map.put("created_by", c.getString("created_by"));
                            map.put("created_date", c.getString("created_date"));
                            map.put("updated_by", c.getString("updated_by"));
                            map.put("updated_date", c.getString("updated_date"));
                            // Every row starts unchecked, even when its id is already in
                            // Constants.generalproid.
                            map.put("checked","0");
                            arraylist.add(map);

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
            // dismiss can throw once the activity's window is gone. Every exception here is
            // swallowed so the list is still built.
            try {
                if (pDialog != null && pDialog.isShowing()) {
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
            my_listview = findViewById(R.id.listcat);
            adapter = new CategoryList(GeneralProblemActivity.this, arraylist);
            my_listview.setAdapter(adapter);

            // Tapping anywhere on a row flips both the visible checkbox and the row's "checked"
            // value, which the submit button reads later.
            AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    HashMap<String, String> temp = arraylist.get(position);
                    CheckBox checkbox = view.findViewById(R.id.list_cat_check);
                    if (!checkbox.isChecked())
                    {
                        checkbox.setChecked(true);
                        temp.put("checked", "1");
                    } else {
                        temp.put("checked", "0");
                        checkbox.setChecked(false);

                    }
                    arraylist.set(position, temp);

                }
            };
            my_listview.setOnItemClickListener(itemClickListener);

        }
    }

}
