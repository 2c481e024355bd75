/*
 * Shows two grids of service categories loaded from a web service and opens the problem screen for
 * the category the user taps. onCreate stores the saved user id in Constants, sets up the shared
 * image loader and, when the network is up, starts the background task. That task posts to the
 * Category endpoint, turns the "datas1" and "datas2" arrays into lists of string maps, then on the
 * UI thread closes the progress dialog and binds each list to its grid through a near-identical
 * adapter. Each grid's click listener puts the chosen cat_id in Constants.catid and passes it as
 * an extra to GeneralProblemActivity.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bradario.ifmservice.libraries.Constants;
import com.bradario.ifmservice.libraries.Helper;
import com.bradario.ifmservice.libraries.LibraryHelper;
import com.bradario.ifmservice.libraries.ServiceHandler;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.grantland.widget.AutofitTextView;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseCategoryStartActivity extends AppCompatActivity {
    /**
     * Bound to my_gridview1 and reads arraylist; cadapter1 pairs my_gridview2 with arraylist1.
     */
    CustomAdapter cadapter;
    CustomAdapter1 cadapter1;
    ExpandableHeightGridView my_gridview1,my_gridview2;
    AutofitTextView autotxt1;
    /**
     * Rows parsed from "datas1"; filled in doInBackground and only read on the UI thread after the
     * task finishes. arraylist1 holds the "datas2" rows.
     */
    ArrayList<HashMap<String, String>> arraylist;
    ArrayList<HashMap<String, String>> arraylist1;
    /**
     * Stay null when the response cannot be parsed, which is why both parsing loops test for null.
     */
    JSONArray jObjhomes,jObjhomes1;
    private ProgressDialog pDialog;
    private String jsonStr;
    public JSONArray jObj;
    public String cat_id= "",homes,homes1;
    String cat_id_additional="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_category_start);
        SharedPreferences ti = getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE);
        // Falls back to -1 when no id was saved, so Constants.userid becomes the text "-1".
        int UserId= ti.getInt("userid", -1);
        Constants.userid=String.valueOf(UserId);
        setTitle("CHOOSE YOUR SERVICE");
        arraylist = new ArrayList<>();
        arraylist1 = new ArrayList<>();
        my_gridview1 = findViewById(R.id.repairgrid);
        my_gridview2 = findViewById(R.id.additionalgrid);
        // Must run before any grid row is drawn, because both adapters call
        // ImageLoader.getInstance().displayImage, which needs the loader initialized.
        ChooseUniversalImage(ChooseCategoryStartActivity.this);
        // Without a network no task starts, so neither grid ever gets an adapter and the screen
        // shows only the toast.
        if(LibraryHelper.isNetworkAvailable(ChooseCategoryStartActivity.this)) {
            new Choosecat().execute();
        } else {
            Toast.makeText(ChooseCategoryStartActivity.this,Constants.networkfailuremsg, Toast.LENGTH_LONG).show();
        }

    }
    public static void ChooseUniversalImage(Context context) {
        ImageLoaderConfiguration.Builder config2 = new ImageLoaderConfiguration.Builder(context);
        // Thread.NORM_PRIORITY is 5, so image loading threads run at priority 3, below the UI
        // thread.
        config2.threadPriority(Thread.NORM_PRIORITY - 2);
        config2.denyCacheImageMultipleSizesInMemory();
        config2.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        // 50 * 1024 * 1024 = 52,428,800 bytes of disk cache, with file names hashed by the MD5
        // generator.
        config2.diskCacheSize(50 * 1024 * 1024); // 50 MiB
        // LIFO serves the most recently requested image first, so rows just scrolled into view
        // load ahead of older requests.
        config2.tasksProcessingOrder(QueueProcessingType.LIFO);
        config2.writeDebugLogs();
        ImageLoader.getInstance().init(config2.build());
    }
    /**
     * Runs the whole load: dialog on the UI thread, network call and parsing off it, then grid
     * binding back on the UI thread.
     */
    private class Choosecat extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(ChooseCategoryStartActivity.this);
            pDialog.setMessage("Please wait...");
            // The user cannot dismiss the dialog during the load; onPostExecute always closes it.
            pDialog.setCancelable(false);
            pDialog.show();
        }
        @Override
        protected Void doInBackground(Void... arg0) {
            ServiceHandler sh = new ServiceHandler();
            // No parameters are added, so the POST goes out with an empty body list.
            List<NameValuePair> nameValuePairs = new ArrayList<>(3);
            // A blocking network call, allowed here only because doInBackground runs off the main
            // thread.
            jsonStr = sh.makeServiceCall("https://helpdesk.example/WebService/Category", ServiceHandler.POST, nameValuePairs);
            Log.d("Response: ", "> " + jsonStr);
            // A null response skips parsing, leaving both lists empty; onPostExecute still binds
            // empty grids.
            if (jsonStr != null) {
                try {
                    JSONObject myobj = new JSONObject(jsonStr);
                    // Both values are arrays read back as text and re-parsed. A missing key throws
                    // and skips the rest of the block, so if "datas1" is absent neither array is
                    // set and both grids stay empty.
                    homes = myobj.getString("datas1");
                    homes1 = myobj.getString("datas2");
                    jObjhomes = new JSONArray(homes);
                    jObjhomes1 = new JSONArray(homes1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                for (int i = 0; jObjhomes != null && i < jObjhomes.length(); i++) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    // Every field is required: a missing key throws before the add, so only that
                    // row is dropped. For example, if element 2 of 5 lacks "cat_image", arraylist
                    // ends with 4 rows.
                    try {
                        JSONObject curr = jObjhomes.getJSONObject(i);
                        map.put("cat_id", curr.getString("cat_id"));
                        map.put("cat_name", curr.getString("cat_name"));
                        map.put("cat_image", curr.getString("cat_image"));
                        map.put("grop_id", curr.getString("grop_id"));
                        map.put("division_id", curr.getString("division_id"));
                        map.put("created_by", curr.getString("created_by"));
                        map.put("created_date", curr.getString("created_date"));
                        map.put("updated_by", curr.getString("updated_by"));
                        map.put("updated_date", curr.getString("updated_date"));
                        arraylist.add(map);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Same parsing as above, for the second array into arraylist1.
                for (int j = 0; jObjhomes1 != null && j < jObjhomes1.length(); j++) {
                    HashMap<String, String> map2 = new HashMap<String, String>();
                    try {
                        JSONObject curr2 = jObjhomes1.getJSONObject(j);
                        map2.put("cat_id", curr2.getString("cat_id"));
                        map2.put("cat_name", curr2.getString("cat_name"));
                        map2.put("cat_image", curr2.getString("cat_image"));
                        map2.put("grop_id", curr2.getString("grop_id"));
                        map2.put("division_id", curr2.getString("division_id"));
                        map2.put("created_by", curr2.getString("created_by"));
                        map2.put("created_date", curr2.getString("created_date"));
                        map2.put("updated_by", curr2.getString("updated_by"));
                        map2.put("updated_date", curr2.getString("updated_date"));
                        arraylist1.add(map2);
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
            // The dialog may already be detached from its window; any exception here is swallowed
            // and pDialog is cleared either way.
            try {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                pDialog = null;
            } catch (final IllegalArgumentException e) {
            } catch (final Exception e) {
            } finally {
                pDialog = null;
            }
            // The adapter gets the same list the task filled, so a grid position indexes straight
            // into arraylist.
            cadapter = new CustomAdapter(ChooseCategoryStartActivity.this, arraylist);
            my_gridview1.setAdapter(cadapter);
            AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Reads by position from arraylist, because the adapter's getItem always
                    // returns null.
                    cat_id = arraylist.get(position).get("cat_id");
                    // Stored in the shared Constants field as well as sent as an intent extra.
                    Constants.catid = cat_id;
                    Intent i = new Intent(getApplicationContext(), GeneralProblemActivity.class);
                    i.putExtra("cat_id", Constants.catid);
                    startActivity(i);

                }
            };

            my_gridview1.setOnItemClickListener(itemClickListener);
            Helper.getGridViewSize(my_gridview1);
            cadapter1 = new CustomAdapter1(ChooseCategoryStartActivity.this, arraylist1);
            my_gridview2.setAdapter(cadapter1);
            AdapterView.OnItemClickListener itemClickListener2 = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Kept in its own field, but it goes to the same Constants.catid and the same
                    // target screen as a tap in the first grid.
                    cat_id_additional = arraylist1.get(position).get("cat_id");

                    Constants.catid = cat_id_additional;

                    Intent i = new Intent(getApplicationContext(), GeneralProblemActivity.class);
                    i.putExtra("cat_id", Constants.catid);
                    startActivity(i);
                }
            };

            my_gridview2.setOnItemClickListener(itemClickListener2);
            Helper.getGridViewSize(my_gridview2);
        }
    }
    /**
     * Shows one category per cell. getItem returns null and getItemId returns 0, so callers must
     * use the position and the backing list, as the click listeners do.
     */
    public class CustomAdapter extends BaseAdapter {
        ArrayList<HashMap<String, String>> data;
        LayoutInflater inflater;
        Context context;
        public CustomAdapter(Activity context,
                             ArrayList<HashMap<String, String>> arraylist) {
            this.context = context;
            data = arraylist;
            inflater = LayoutInflater.from(this.context);
        }
        @Override
        public int getCount() {
            // An empty list gives an empty grid, which is the result after a failed load.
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
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            // Inflates only when there is no recycled view; the holder is cached in the view's tag
            // so recycled rows skip the findViewById lookups.
            if (rowView == null) {
                rowView = inflater.inflate(R.layout.z_choosecategory_grid, null);
                // configure view holder
                final ViewHolder viewHolder = new ViewHolder();
                viewHolder.cat_name = rowView.findViewById(R.id.categorytextauto);
                viewHolder.carimg = rowView.findViewById(R.id.categoryimage);
                viewHolder.txtids=rowView.findViewById(R.id.textidscount);
                rowView.setTag(viewHolder);
                Glide.with(ChooseCategoryStartActivity.this).load(R.drawable.loading1).asGif().into(viewHolder.carimg);
            }
            // fill data
            ViewHolder holder = (ViewHolder) rowView.getTag();
            // Resets the loading GIF on every bind, recycled rows included, so a recycled row does
            // not show its old category image while the new one loads.
            Glide.with(ChooseCategoryStartActivity.this).load(R.drawable.loading1).asGif().into(holder.carimg);
            String s1 = data.get(position).get("cat_name");
            // Hidden on every row, so this grid never shows the count label.
            holder.txtids.setVisibility(View.GONE);
            holder.cat_name.setText(s1);
            // Every row in data has "cat_image", because rows without it were never added. The
            // value is appended directly to the host, so it is expected to start with a path
            // separator.
            ImageLoader.getInstance().displayImage("https://helpdesk.example" + data.get(position).get("cat_image"), holder.carimg, LibraryHelper.showImage);
            return rowView;
        }

        /**
         * Only cat_name, carimg and txtids are assigned and used; the other fields stay null.
         */
        private class ViewHolder {
            public TextView cat_id,cat_name,cat_sub_name,grop_id,division_id,created_by,created_date,updated_by,updated_date;
            public ImageView carimg;
            public   RelativeLayout layout;
            public TextView txtids;
        }

    }
    /**
     * A duplicate of CustomAdapter that reads data1 for the second grid; a change to one usually
     * needs the same change in the other to keep the grids consistent.
     */
    public class CustomAdapter1 extends BaseAdapter {
        ArrayList<HashMap<String, String>> data1;
        LayoutInflater inflater;
        Context context;
        public CustomAdapter1(Activity context,
                             ArrayList<HashMap<String, String>> arraylist1) {
            this.context = context;
            data1 = arraylist1;
            inflater = LayoutInflater.from(this.context);
        }
        @Override
        public int getCount() {
            return data1.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView2 = convertView;
            if (rowView2 == null) {
                rowView2 = inflater.inflate(R.layout.z_choosecategory_grid, null);
                // configure view holder
                final ViewHolder viewHolder = new ViewHolder();
                viewHolder.cat_name = rowView2.findViewById(R.id.categorytextauto);
                viewHolder.carimg = rowView2.findViewById(R.id.categoryimage);
                viewHolder.txtids=rowView2.findViewById(R.id.textidscount);
                rowView2.setTag(viewHolder);
                Glide.with(ChooseCategoryStartActivity.this).load(R.drawable.loading1).asGif().into(viewHolder.carimg);
            }
            // fill data
            ViewHolder holder = (ViewHolder) rowView2.getTag();
            // Same reset as in the first adapter, so recycled cells first show the loading GIF and
            // then the new category image.
            Glide.with(ChooseCategoryStartActivity.this).load(R.drawable.loading1).asGif().into(holder.carimg);
            String s1 = data1.get(position).get("cat_name");
            holder.txtids.setVisibility(View.GONE);
            holder.cat_name.setText(s1);
            // Same URL building as in the first adapter; "datas2" rows also always carry
            // "cat_image".
            ImageLoader.getInstance().displayImage("https://helpdesk.example" + data1.get(position).get("cat_image"), holder.carimg, LibraryHelper.showImage);
            return rowView2;
        }

        private class ViewHolder {
            public TextView cat_id,cat_name,cat_sub_name,grop_id,division_id,created_by,created_date,updated_by,updated_date;
            public ImageView carimg;
            public   RelativeLayout layout;
            public TextView txtids;
        }

    }
}
