/*
 * Shows the service-category picker. On create it copies the saved user id into Constants,
 * configures the global image loader and, when a network is available, runs a background task that
 * posts to the Category endpoint. The task parses "datas1" into the main grid's list and "datas2"
 * into the additional grid's list. Back on the UI thread it attaches both adapters and their click
 * handlers. Main-grid rows are badged and routed using the package arrays in Constants, and each
 * tap writes Constants.catid, is_ykticket and categorycount before opening YKGeneralProblemMenu.
 * Additional-grid taps skip the package check.
 */
package com.bradario.ifmservice.yk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bradario.ifmservice.ExpandableHeightGridView;
import com.bradario.ifmservice.R;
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

public class YKChooseCategoryStartMenu extends AppCompatActivity {
    /**
     * getView overwrites this for every row it binds, and main-grid taps overwrite it again, so it
     * holds the last row drawn or tapped, not a stable selection.
     */
    public String cat_id = "";
    public String cat_id_additional = "";

    CustomAdapter cadapter;
    CustomAdapter1 cadapter1;
    ExpandableHeightGridView my_gridview1,my_gridview2;
    /**
     * arraylist backs the main grid and arraylist1 the additional grid. Both are filled on the
     * background thread and handed to adapters only in onPostExecute.
     */
    ArrayList<HashMap<String, String>> arraylist,arraylist1,offerlistarray;
    /**
     * Raw text of the "datas1" and "datas2" values, parsed into JSON arrays afterward.
     */
    public String homes;
    public String homes1;
    public JSONArray jObj;
    private String jsonStr;
    JSONArray jObjhomes,jObjhomes1;
    private ProgressDialog pDialog;
    AutofitTextView autotxt1;
    /**
     * Stays empty unless the launching intent carries extras. A non-empty value makes main-grid
     * taps skip the package check.
     */
    String orfrompackage = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_category_start);
        setTitle("CHOOSE YOUR SERVICE");

        //Get user id from shared preference
        SharedPreferences pref = getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE);
        // Falls back to -1 when no id is saved, which leaves Constants.userid as "-1".
        int userid = pref.getInt("userid",-1);
        Constants.userid  = String.valueOf(userid);

        // The loader must be initialized before any adapter calls
        // ImageLoader.getInstance().displayImage.
        ChooseUniversalImage(this);
        arraylist = new ArrayList<HashMap<String, String>>();
        arraylist1 = new ArrayList<HashMap<String, String>>();

        my_gridview1 = findViewById(R.id.repairgrid);
        my_gridview2 = findViewById(R.id.additionalgrid);
        // Without a network the task never runs, so neither grid gets an adapter and both stay
        // empty.
        if (LibraryHelper.isNetworkAvailable(YKChooseCategoryStartMenu.this)) {
            new Choosecat().execute();
        } else {
            Toast.makeText(YKChooseCategoryStartMenu.this, Constants.networkfailuremsg, Toast.LENGTH_LONG).show();
        }

        // Reading the extra after starting the task is safe: onPostExecute is posted to the main
        // thread, so it cannot run until onCreate returns, and orfrompackage is only read later,
        // on a tap.
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            orfrompackage = intent.getStringExtra("ordinaryrequestfrompackage");
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home/Up button closes the screen
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    //Loading Universal Images to the View
    public static void ChooseUniversalImage(Context context) {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);

        // The disk cache holds 50 MB (50 * 1024 * 1024 bytes) under MD5-hashed file names. LIFO
        // order loads the most recently requested images first, and the loader threads run two
        // steps below normal priority.
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.diskCacheSize(50 * 1024 * 1024);
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.writeDebugLogs();

        ImageLoader.getInstance().init(config.build());

    }

    /**
     * Main-grid adapter; each cell shows a badge from the Constants package arrays.
     */
    public class CustomAdapter extends BaseAdapter {
        Context context;
        ArrayList<HashMap<String, String>> data;
        LayoutInflater inflater;

        public CustomAdapter(Activity context, ArrayList<HashMap<String, String>> list) {
            this.context = context;
            data = list;
            inflater = LayoutInflater.from(this.context);
        }

        // Holds each list item in a ViewHolder
        private class ViewHolder {
            public TextView cat_name,cat_id,cat_sub_name,grop_id,division_id,created_by,created_date,updated_by,updated_date,txtids;
            public ImageView carimg;
            public RelativeLayout layout;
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
            ViewHolder holder;
            View listRow = convertView;
            // Inflates a cell and its holder only when there is no recycled view, and otherwise
            // reuses the holder stored in the view's tag.
            if (listRow == null) {
                listRow = inflater.inflate(R.layout.z_choosecategory_grid, parent, false);
                holder = new ViewHolder();
                // Get the TextView and gif ImageView Objects from the View
                holder.cat_name = listRow.findViewById(R.id.categorytextauto);
                holder.carimg = listRow.findViewById(R.id.categoryimage);
                holder.txtids = listRow.findViewById(R.id.textidscount);
                listRow.setTag(holder);
                Glide.with(YKChooseCategoryStartMenu.this)
                        .load(R.drawable.loading1)
                        .asGif()
                        .into(holder.carimg);
            } else {
                holder = (ViewHolder) listRow.getTag();
            }
            // Reloading the GIF on every bind makes a recycled cell show the loading animation,
            // not the previous row's image, until displayImage replaces it.
            Glide.with(YKChooseCategoryStartMenu.this)
                    .load(R.drawable.loading1)
                    .asGif()
                    .into(holder.carimg);
            String name = data.get(position).get("cat_name");

            holder.cat_name.setText(name);
            holder.txtids.setVisibility(View.GONE);
            cat_id = data.get(position).get("cat_id");

            String count = "",limit = "";
            Boolean inPackage = false;
            // Linear scan for this row's cat_id; the first match wins, and count and limit come
            // from the same index. The casts assume those entries are stored as Strings.
            for (int i = 0; i < Constants.fselectpackage.length(); i++) {
                try {
                    if(cat_id.equals(Constants.fselectpackage.get(i))){
                        count = (String) Constants.fselectpackagecount.get(i);
                        limit = (String)Constants.fselectpackagelimit.get(i);
                        inPackage = true;
                        break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Badge cases: limit "yes" with count "0" shows "0" on a red background; limit "yes"
            // with count "3" shows "3"; any other limit with count "0" shows "*"; a category not
            // in the package shows no badge.
            if(inPackage){
                holder.txtids.setVisibility(View.VISIBLE);
                if(limit.equals("yes")){
                    if(count.equals("0")){
                        holder.txtids.setText("0");
                        holder.txtids.setBackgroundDrawable(getResources().getDrawable(R.drawable.zroundredtextview));
                    }else{
                        holder.txtids.setText(count);
                    }
                }else{
                    if(count.equals("0")){
                        holder.txtids.setText("*");
                    }else{
                        holder.txtids.setText(count);
                    }
                }
            }else{
                holder.txtids.setVisibility(View.GONE);
            }

            // cat_image is a path that gets appended to the image host.
            ImageLoader.getInstance().displayImage(Constants.imgurl + data.get(position).get("cat_image"), holder.carimg, LibraryHelper.showImage);

            return listRow;
        }
    }

    /**
     * Additional-grid adapter: the same cell binding as the main grid, but the badge is always
     * hidden.
     */
    public class CustomAdapter1 extends BaseAdapter {
        Context context;
        ArrayList<HashMap<String, String>> data1;
        LayoutInflater inflater;

        public CustomAdapter1(Activity context, ArrayList<HashMap<String, String>> list) {
            this.context = context;
            data1 = list;
            inflater = LayoutInflater.from(this.context);
        }

        // Holds each list item in a ViewHolder
        private class ViewHolder {
            public TextView cat_name,cat_id,cat_sub_name,grop_id,division_id,created_by,created_date,updated_by,updated_date,txtids;
            public ImageView carimg;
            public RelativeLayout layout;
        }

        @Override
        public int getCount() {
            return data1.size();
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
            ViewHolder holder;
            View listRow = convertView;
            if (listRow == null) {
                listRow = inflater.inflate(R.layout.z_choosecategory_grid_add, null);
                holder = new ViewHolder();
                // Get the TextView and gif ImageView Objects from the View
                holder.cat_name = listRow.findViewById(R.id.categorytextauto);
                holder.carimg = listRow.findViewById(R.id.categoryimage);
                holder.txtids = listRow.findViewById(R.id.textidscount);
                listRow.setTag(holder);
                Glide.with(YKChooseCategoryStartMenu.this)
                        .load(R.drawable.loading1)
                        .asGif()
                        .into(holder.carimg);
            } else {
                holder = (ViewHolder) listRow.getTag();
            }
            Glide.with(YKChooseCategoryStartMenu.this)
                    .load(R.drawable.loading1)
                    .asGif()
                    .into(holder.carimg);
            String name = data1.get(position).get("cat_name");

            holder.cat_name.setText(name);
            holder.txtids.setVisibility(View.GONE);

            ImageLoader.getInstance().displayImage(Constants.imgurl + data1.get(position).get("cat_image"), holder.carimg, LibraryHelper.showImage);

            return listRow;
        }
    }


    //Get All category and sub category
    private class Choosecat extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing Progress Dialog
            pDialog = new ProgressDialog(YKChooseCategoryStartMenu.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Creating service handler class instance
            ServiceHandler sh = new ServiceHandler();
            // Making a request to url and getting response
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
            jsonStr = sh.makeServiceCall(Constants.ykcurl + "Category", ServiceHandler.POST, nameValuePairs);

            Log.d("Response: ", "> " + jsonStr);

            if (jsonStr != null) {
                try {
                    // Expects an object whose "datas1" and "datas2" values are JSON arrays held as
                    // strings. If parsing fails partway, for example at "datas2", jObjhomes stays
                    // set and jObjhomes1 stays null, and the null checks in the loops skip any
                    // array that was not parsed.
                    JSONObject myobj = new JSONObject(jsonStr);
                    homes = myobj.getString("datas1");
                    homes1 = myobj.getString("datas2");

                    jObjhomes = new JSONArray(homes);
                    jObjhomes1 = new JSONArray(homes1);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A row missing any of the nine keys throws before it is added, so only that row
                // is dropped and the rest still load.
                for (int i = 0; jObjhomes != null && i < jObjhomes.length(); i++) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    JSONObject e = null;
                    try {
                        e = jObjhomes.getJSONObject(i);
                        map.put("cat_id", e.getString("cat_id"));
                        map.put("cat_name", e.getString("cat_name"));
                        map.put("cat_image", e.getString("cat_image"));
                        map.put("grop_id", e.getString("grop_id"));
                        map.put("division_id", e.getString("division_id"));
                        map.put("created_by", e.getString("created_by"));
                        map.put("created_date", e.getString("created_date"));
                        map.put("updated_by", e.getString("updated_by"));
                        map.put("updated_date", e.getString("updated_date"));
                        arraylist.add(map);
                    } catch (JSONException exx) {
                        exx.printStackTrace();
                    }

                }

                for (int i = 0; jObjhomes1 != null && i < jObjhomes1.length(); i++) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    JSONObject e = null;
                    try {
                        e = jObjhomes1.getJSONObject(i);
                        map.put("cat_id", e.getString("cat_id"));
                        map.put("cat_name", e.getString("cat_name"));
                        map.put("cat_image", e.getString("cat_image"));
                        map.put("grop_id", e.getString("grop_id"));
                        map.put("division_id", e.getString("division_id"));
                        map.put("created_by", e.getString("created_by"));
                        map.put("created_date", e.getString("created_date"));
                        map.put("updated_by", e.getString("updated_by"));
                        map.put("updated_date", e.getString("updated_date"));
                        arraylist1.add(map);
                    } catch (JSONException exx) {
                        exx.printStackTrace();
                    }

                }

            } else {
                // With no response both lists stay empty, and the grids get adapters with zero
                // cells.
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Any exception from dismissing is swallowed, and finally clears the field, so the
            // grid setup below always runs.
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
            // Adapters are created only here, after both lists are filled, on the UI thread.
            cadapter = new CustomAdapter(YKChooseCategoryStartMenu.this, arraylist);
            my_gridview1.setAdapter(cadapter);
            AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
                // Routing, traced: with orfrompackage empty and the category in the package with
                // limit "yes" and count "0", categorycount becomes "3" and a dialog asks to
                // continue. With a non-zero count or no limit it becomes "0" and the next screen
                // opens at once. A category not in the package gives "2" plus a dialog, and a
                // request from a package gives "4".
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    cat_id = arraylist.get(position).get("cat_id");
                    Constants.catid = cat_id;
                    Constants.is_ykticket = "1";
                    if(orfrompackage.isEmpty()){
                        Boolean inPackage = false;
                        String count = "",limit = "";
                        for (int i = 0; i < Constants.fselectpackage.length(); i++) {
                            try {
                                if(Constants.catid.equals(Constants.fselectpackage.get(i))){
                                    count = (String) Constants.fselectpackagecount.get(i);
                                    limit = (String)Constants.fselectpackagelimit.get(i);
                                    inPackage = true;
                                    break;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        if(inPackage){
                            if(limit.equals("yes")){
                                if(count.equals("0")){
                                    // Set before the dialog appears, so it stays "3" even if the
                                    // user taps No.
                                    Constants.categorycount = "3";
                                    String msg = "Sorry, you have availed your maximum limit. Click continue to proceed with this request and Charges applied.";
                                    new AlertDialog.Builder(YKChooseCategoryStartMenu.this).setTitle("Service unavailable").setMessage(msg).setIcon(android.R.drawable.ic_dialog_alert)
                                            .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    Intent i = new Intent(getApplicationContext(), YKGeneralProblemMenu.class);
                                                    i.putExtra("cat_id", Constants.catid);
                                                    startActivity(i);
                                                }
                                            }).setNegativeButton("No", null).show();
                                }else{
                                    Constants.categorycount = "0";
                                    Intent i = new Intent(getApplicationContext(), YKGeneralProblemMenu.class);
                                    i.putExtra("cat_id", Constants.catid);
                                    startActivity(i);
                                }
                            }else{
                                Constants.categorycount = "0";
                                Intent i = new Intent(getApplicationContext(), YKGeneralProblemMenu.class);
                                i.putExtra("cat_id", Constants.catid);
                                startActivity(i);
                            }
                        }else{
                            // Likewise stays "2" when the dialog is declined; Constants.catid is
                            // already overwritten by then.
                            Constants.categorycount = "2";
                            String msg = "The Service is unavailable in your package. Click continue to proceed with this request and charges applied.";
                            new AlertDialog.Builder(YKChooseCategoryStartMenu.this).setTitle("Service unavailable").setMessage(msg).setIcon(android.R.drawable.ic_dialog_alert)
                                    .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            Intent i = new Intent(getApplicationContext(), YKGeneralProblemMenu.class);
                                            i.putExtra("cat_id", Constants.catid);
                                            startActivity(i);
                                        }
                                    }).setNegativeButton("No", null).show();
                        }
                    }else{
                        // A request from a package skips the package lookup and opens the next
                        // screen directly.
                        Constants.categorycount = "4";
                        Intent i = new Intent(getApplicationContext(), YKGeneralProblemMenu.class);
                        i.putExtra("cat_id", Constants.catid);
                        startActivity(i);
                    }
                }
            };
            my_gridview1.setOnItemClickListener(itemClickListener);
            Helper.getGridViewSize(my_gridview1);

            cadapter1 = new CustomAdapter1(YKChooseCategoryStartMenu.this, arraylist1);
            my_gridview2.setAdapter(cadapter1);
            Helper.getGridViewSize(my_gridview2);
            AdapterView.OnItemClickListener itemClickListener2 = new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    cat_id_additional = arraylist1.get(position).get("cat_id");
                    Constants.catid = cat_id_additional;
                    // Additional services are marked "0" here, while main-grid taps write "1".
                    // categorycount is always "5" on this path.
                    Constants.is_ykticket = "0";
                    Constants.categorycount = "5";
                    Intent i = new Intent(getApplicationContext(), YKGeneralProblemMenu.class);
                    i.putExtra("cat_id", Constants.catid);
                    startActivity(i);
                }
            };
            my_gridview2.setOnItemClickListener(itemClickListener2);
            Helper.getGridViewSize(my_gridview2);
        }
    }
}
