/*
 * Shows the defects of one category as a checkable list and records the chosen defect ids in a
 * shared comma-separated string. onCreate reads the category and property flag from the launching
 * intent and starts ChooseCategoryList. That task posts both values to the server and turns the
 * returned JSON array into row maps whose "checked" flag starts at "0". Its onPostExecute attaches
 * a CategoryList adapter and an item-click handler that flips that flag. The submit button reads
 * the flags back, appends ids not already in Constants.generalproid, and opens
 * TicketImagesActivity. arraylist is the single list shared by the task, the adapter, the click
 * handler and submit.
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
import com.bradario.ifmservice.libraries.validation;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the defects of one category fetched from the server as checkable rows. Submit adds the
 * newly checked defect ids to Constants.generalproid and opens TicketImagesActivity.
 */
public class GeneralProblemMenu extends AppCompatActivity{
    private ProgressDialog pDialog;

    /**
     * One map per defect, keyed scat_id, scat_title, scat_desc, scat_image and so on, plus checked
     * ("1" or "0"); filled by the background task and read afterwards on the UI thread.
     */
    ArrayList<HashMap<String, String>> arraylist;
    ArrayList<HashMap<String, String>> pos = new ArrayList<>();
    public JSONArray jObj;

    private String jsonStr;
    EditText generalidtxt;
    ListView my_listview;
    CategoryList adapter;
    Button submitbtn;
    String cat_id = "";
    validation Validation = new validation();
    /**
     * Ids this screen appended to Constants.generalproid on its last submit, each followed by a
     * comma, so the next submit can take them out before adding the current selection.
     */
    String ids = "";
    String is_ykproperty="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_category);
        SharedPreferences sharedPreferences = getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE);
        // -1 when no user id is stored, which makes Constants.userid the string "-1".
        int id = sharedPreferences.getInt("userid", -1);
        Constants.userid=String.valueOf(id);
        this.setTitle("SELECT DEFECTS");
        submitbtn = findViewById(R.id.list_item_submit);
        arraylist = new ArrayList<>();
        Intent intent = getIntent();
        Bundle b = intent.getExtras();
        // The list is only fetched when the intent carries extras; without them the list view
        // never gets an adapter and arraylist stays empty.
        if (b != null) {
            cat_id = intent.getStringExtra("cat_id");
            is_ykproperty = intent.getStringExtra("is_ykproperty");
            if (LibraryHelper.isNetworkAvailable(GeneralProblemMenu.this) == true) {
                new ChooseCategoryList().execute();
            } else {
                Toast.makeText(GeneralProblemMenu.this, Constants.networkfailuremsg, Toast.LENGTH_LONG).show();
            }
        }
        // Falls back to the shared Constants value when the extra was absent or no extras were
        // passed.
        if (is_ykproperty == null) is_ykproperty= Constants.is_ykproperty;


        submitbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // take back the ids this screen added on an earlier submit, then add what is checked now
                Constants.generalproid = ("," + Constants.generalproid).replace("," + ids, ",").substring(1);
                ids = "";
                // String.split drops trailing empty strings, so the trailing comma adds no empty
                // element: "3,5," gives ["3", "5"].
                String[] defectstr = (Constants.generalproid).split(",");
                for (int i = 0; i < arraylist.size(); i++) {

                    if(arraylist.get(i).get("checked").equals("1"))
                    {String defid = arraylist.get(i).get("scat_id");
                        Boolean flag=true;

                        // skip defects that were already selected before
                        for(int j=0;j<defectstr.length;j++){
                            if(defectstr[j].equals(defid)){
                                flag=false;
                                break;
                            }

                      }
                       if(flag){
                                // Each new id gets a trailing comma, e.g. checking 5 and 9 against
                                // "3," gives ids "5,9," and later generalproid "3,5,9,".
                                ids += arraylist.get(i).get("scat_id") + ",";
                       }

                    }

                }
                    Constants.otherproblem = "";
                            // Both branches open TicketImagesActivity. Constants.generalproid is only
                            // extended when ids is non-empty.
                            if (ids.equals("")) {
                                Intent gen = new Intent(GeneralProblemMenu.this, TicketImagesActivity.class);
                                gen.putExtra("frommenu", "");
                                startActivity(gen);
                            } else {
                                Constants.generalproid += ids;
                                Intent gen = new Intent(GeneralProblemMenu.this, TicketImagesActivity.class);
                                gen.putExtra("frommenu", "");
                                startActivity(gen);

                            }
                        }


        });
    }
    private boolean checkValidation() {
        boolean ret = true;

        return ret;
    }

    /**
     * Adapter over the row maps. getItem returns null and getItemId returns 0, so callers must
     * index arraylist by position, as the click handler does.
     */
    public class CategoryList extends BaseAdapter {
        LayoutInflater inflater;
        Context context;
        ArrayList<HashMap<String,String>> data;

        public CategoryList(Activity a, ArrayList<HashMap<String,String>> data) {
            context = a;
            this.data = data;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return data.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position)
        {
            return 0;
        }

        public View getView(final int position, View convertView, ViewGroup parent)
        {
            View vi = convertView;
            ViewHolder holder;
            // Rows are recycled: the holder and the loading GIF are only set up when a row is
            // first inflated, and a reused row gets its holder back from its tag.
            if(vi ==null)
            {
                vi = inflater.inflate(R.layout.z_generalproblem_row, null);
                holder = new ViewHolder();
                holder.scat_title = vi.findViewById(R.id.scat_title);
                holder.scat_desc = vi.findViewById(R.id.scat_desc);
                holder.scat_image = vi.findViewById(R.id.scat_image);
                holder.checkbox1 = vi.findViewById(R.id.list_cat_check);
                vi.setTag(holder);
                Glide.with(GeneralProblemMenu.this).load(R.drawable.loading).asGif().into(holder.scat_image);
            }

            else {
                holder = (ViewHolder) vi.getTag();
            }

            String scat_title = arraylist.get(position).get("scat_title");
            String scat_desc = arraylist.get(position).get("scat_desc");

            // The checkbox is always reset from the row's flag because a recycled view may still
            // show another row's state.
            if(data.get(position).get("checked").equals("0"))
            {
                
                holder.checkbox1.setChecked(false);
            }
            else
            {
               
                holder.checkbox1.setChecked(true);
            }


            holder.scat_title.setText(scat_title);
            holder.scat_desc.setText(scat_desc);

            // The image path from the server is appended to the service's base address and loaded
            // over the loading GIF with the LibraryHelper.showImage options.
            ImageLoader.getInstance().displayImage("https://helpdesk.example" + arraylist.get(position).get("scat_image"), holder.scat_image, LibraryHelper.showImage);
            return vi;
        }

        private class ViewHolder {
            public RelativeLayout layout;
            public TextView scat_title,scat_desc;
            public ImageView scat_image;
            CheckBox checkbox1;

        }
    }

    /**
     * Fetches the category's defects off the UI thread while a non-cancelable progress dialog
     * blocks the screen.
     */
    private class ChooseCategoryList extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(GeneralProblemMenu.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Creating service handler class instance
            ServiceHandler sh = new ServiceHandler();


            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
            nameValuePairs.add(new BasicNameValuePair("catid", cat_id));
            nameValuePairs.add(new BasicNameValuePair("is_yk", is_ykproperty));

            String url = "https://helpdesk.example/WebService/GeneralProblems";

            // Sends catid and is_yk; a null result means no response and leaves arraylist empty.
            jsonStr = sh.makeServiceCall(url, ServiceHandler.POST, nameValuePairs);

            Log.d("Response: ", "> " + jsonStr);
            if (jsonStr != null) {
                Log.d("Response: ", "> " + jsonStr);
                try {

                    jObj = new JSONArray(jsonStr);
                    if (jObj != null) {

                        for (int i = 0; i < jObj.length(); i++) {

                            HashMap<String, String> map = new HashMap<String, String>();
                            JSONObject e = null;
                            // Every object needs all nine keys: getString throws JSONException on
                            // a missing one, which ends the loop and keeps only the rows added
                            // before it.
                            e = jObj.getJSONObject(i);
                            map.put("scat_id", e.getString("scat_id"));
                            map.put("scat_title", e.getString("scat_title"));
                            map.put("scat_desc", e.getString("scat_desc"));
                            map.put("scat_image", e.getString("scat_image"));
                            map.put("scat_cat_id", e.getString("scat_cat_id"));
                            map.put("created_by", e.getString("created_by"));
                            map.put("created_date", e.getString("created_date"));
                            map.put("updated_by", e.getString("updated_by"));
                            map.put("updated_date", e.getString("updated_date"));
                            // New rows start unchecked; only the item-click handler changes this
                            // flag afterwards.
                            map.put("checked", "0");

                            arraylist.add(map);

                        }
                    }

                }

                      catch (JSONException e) {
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
                // Any exception from dismissing the dialog is ignored, and the reference is
                // cleared either way.
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                pDialog = null;
            } catch (IllegalArgumentException ie) {


            } catch (Exception e) {

            } finally {
                pDialog = null;
            }
            my_listview=findViewById(R.id.listcat);
            // Built even when the fetch failed, in which case the screen shows an empty list.
            adapter = new CategoryList(GeneralProblemMenu.this, arraylist);

            my_listview.setAdapter(adapter);
            AdapterView.OnItemClickListener mCategoryListener = new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> av, View v, final int position,long id){

                    // temp is the same map object held in arraylist, so the put calls already
                    // update the row; the set below stores the same object again.
                    HashMap<String, String> temp = arraylist.get(position);
                    CheckBox cb = v.findViewById(R.id.list_cat_check);

                    // toggle the row and remember its state in the list data
                    if (!cb.isChecked()) {
                        cb.setChecked(true);
                        temp.put("checked", "1");
                    }
                    else {
                        temp.put("checked", "0");
                        cb.setChecked(false);
                    }
                    arraylist.set(position, temp);

                }

            };
            my_listview.setOnItemClickListener(mCategoryListener);



        }

    }
}
