/*
 * Loads the repair and additional service categories from a web service, shows them in two grids,
 * and sends a tap on either grid to GeneralProblemMenu. onCreate stores the saved user id in
 * Constants, configures the shared image loader and, if the network is up, starts Choosecat.
 * Choosecat posts the is_yk flag, parses the two returned arrays into arraylist and arraylist1,
 * then binds both adapters and click handlers. Repair tiles and repair taps both read the package
 * arrays in Constants. Each tap leaves its category id and a categorycount code in Constants for
 * the next screen.
 */
package com.bradario.ifmservice;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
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
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to show the repair and additional service categories the user can choose from
 *
 */
public class ChooseCategoryStartMenu extends AppCompatActivity {

    /**
     * Id of the repair category last bound by CustomAdapter.getView or last tapped in the repair
     * grid; both write it, so its value depends on which ran most recently.
     */
    public String cat_id = "";
    /**
     * Id of the last tapped additional category, also copied into Constants.catid before
     * GeneralProblemMenu is opened.
     */
    public String cat_id_additional = "";
    /**
     * Extra ordinaryrequestfrompackage from the launching intent, or empty when absent; any
     * non-empty value makes a repair tap skip the package checks and use code 4.
     */
    String orfrompackage = "";
    /**
     * Flag sent as is_yk in the category request and passed on as the is_ykproperty extra to the
     * next screen.
     */
    String is_ykproperty ="";
    /**
     * Rows of the repair (arraylist) and additional (arraylist1) categories, one string map per
     * category keyed by the response field names; filled in the background task, then shown by the
     * adapters.
     */
    ArrayList<HashMap<String, String>> arraylist, arraylist1;
    CustomAdapter cadapter;
    CustomAdapter1 cadapter1;
    private String jsonStr;
    private ProgressDialog pDialog;
    public JSONArray jObj;
    /**
     * Parsed datas1 and datas2 arrays; they stay null if the response cannot be parsed, and the
     * parsing loops check for that.
     */
    JSONArray jObjhomes, jObjhomes1;
    /**
     * Raw JSON text of datas1 and datas2 before it is parsed into arrays.
     */
    public String homes, homes1;
    /**
     * Grid for repair categories (my_gridview1) and grid for additional categories (my_gridview2).
     */
    ExpandableHeightGridView my_gridview1, my_gridview2;
    ArrayList<HashMap<String, String>> offerlistarray;
    AutofitTextView autotxt1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_category_start);
        setTitle("CHOOSE YOUR SERVICE");
        SharedPreferences userpref;
        // getInt returns -1 when no user id was stored, and that value is still copied into
        // Constants.userid as the string "-1".
        userpref =getSharedPreferences(Constants.PREF_NAME, MODE_PRIVATE);
        int userid = userpref.getInt("userid", -1);
        Constants.userid=String.valueOf(userid);
        // The image loader must be initialised before the adapters call displayImage for each
        // tile.
        ChooseUniversalImage(ChooseCategoryStartMenu.this);
        // The lists are created before the task starts because doInBackground appends to them.
        arraylist = new ArrayList<HashMap<String, String>>();
        arraylist1 = new ArrayList<HashMap<String, String>>();
        my_gridview1 = findViewById(R.id.repairgrid);
        my_gridview2 = findViewById(R.id.additionalgrid);
        // Without a network the request is not sent and both grids stay empty; only a toast is
        // shown.
        if (LibraryHelper.isNetworkAvailable(ChooseCategoryStartMenu.this)) {
            new Choosecat().execute();
        } else {
            Toast.makeText(ChooseCategoryStartMenu.this, Constants.networkfailuremsg, Toast.LENGTH_LONG).show();
        }

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // getStringExtra returns null when the extra is missing, so the value is normalised to an
        // empty string for the isEmpty check in the tap handler.
        if (extras != null) {
            orfrompackage = intent.getStringExtra("ordinaryrequestfrompackage");
            if (orfrompackage == null) {
                orfrompackage = "";
            }

        }

        // The flag is read from Constants, not from the intent extras.
        is_ykproperty = Constants.is_ykproperty;

    }



    /**
     * method to override the action bar menu function
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res;
        // The action bar home button closes this screen; other items go to the default handling.
        switch (item.getItemId()) {

            case android.R.id.home:

                finish();
                res = true;
                break;

            default:

                res = super.onOptionsItemSelected(item);
        }
        return res;
    }

    /**
     * Universal image loader
     */
    public static void ChooseUniversalImage(Context context)
    {

        // Configures the process-wide ImageLoader singleton: MD5-named disk cache files, a disk
        // cache of 50 * 1024 * 1024 = 52,428,800 bytes, one in-memory copy per image URI
        // regardless of size, and LIFO queueing so the most recently requested images load first.
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        config.threadPriority(3);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.diskCacheSize(50 * 1024 * 1024);
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.writeDebugLogs();
        ImageLoader.getInstance().init(config.build());
    }


    /**
     * Custom baseadapter for additional services
     *
     */
    public class CustomAdapter1 extends BaseAdapter {

        Context context;
        ArrayList<HashMap<String, String>> data1;
        LayoutInflater inflater;


        /**
         * Holds the given list itself rather than a copy, so tile count and content come straight
         * from arraylist1.
         */
        public CustomAdapter1(Activity activity, ArrayList<HashMap<String, String>> list) {
            this.context = activity;
            data1 = list;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return data1.size();
        }

        /**
         * getItem and getItemId carry no data; the click handler reads the category from
         * arraylist1 by position instead.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Builds one additional-category tile: a view is inflated only when the grid has none to
         * recycle, and its child views are cached in a ViewHolder tag so later binds avoid
         * findViewById.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View vi = convertView;
            if (vi == null) {
                vi = inflater.inflate(R.layout.z_choosecategory_grid_add, null);
                ViewHolder holder = new ViewHolder();
                holder.cat_name = vi.findViewById(R.id.categorytextauto);
                holder.carimg = vi.findViewById(R.id.categoryimage);
                holder.txtids =vi.findViewById(R.id.textidscount);
                vi.setTag(holder);
                Glide.with(ChooseCategoryStartMenu.this)
                        .load(R.drawable.loading1)
                        .asGif()
                        .into(holder.carimg);
            }

            ViewHolder holder = (ViewHolder) vi.getTag();
            // Each bind first shows the animated loading drawable through Glide, then ImageLoader
            // builds the image address by appending cat_image to a fixed host and shows the result
            // in the same view.
            Glide.with(ChooseCategoryStartMenu.this)
                    .load(R.drawable.loading1)
                    .asGif()
                    .into(holder.carimg);
            String val=data1.get(position).get("cat_name");

            // Additional categories never show a count badge.
            holder.txtids.setVisibility(View.GONE);



            holder.cat_name.setText(val);

            ImageLoader.getInstance().displayImage("https://helpdesk.example"
                            + data1.get(position).get("cat_image"),
                    holder.carimg, LibraryHelper.showImage);

            return vi;

        }

        /**
         * class to hold the respected view objects
         */
        private class ViewHolder {

            public TextView cat_sub_name;
            public TextView cat_name;
            public TextView cat_id;
            public TextView txtids;
            public TextView grop_id;

            public TextView created_by;
            public TextView created_date;
            public TextView updated_by;
            public TextView updated_date;
            public RelativeLayout layout;
            public ImageView carimg;
            public TextView division_id;

        }

    }

    /**
     * Custom baseadapter for our list of repair categories
     *
     */
    public class CustomAdapter extends BaseAdapter {

        Context context;
        ArrayList<HashMap<String, String>> data;
        LayoutInflater inflater;

        public CustomAdapter(Activity activity, ArrayList<HashMap<String, String>> list) {
            this.context = activity;
            data = list;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return data.size();
        }

        /**
         * As in CustomAdapter1, the repair click handler reads arraylist by position instead of
         * using getItem.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Builds one repair tile with its name, its image and an optional badge that reflects the
         * category's place in the user's package.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View vi = convertView;
            if (vi == null) {
                // Inflating against parent without attaching lets the grid's layout parameters
                // apply to the tile.
                vi = inflater.inflate(R.layout.z_choosecategory_grid, parent,false);
                ViewHolder holder = new ViewHolder();
                holder.cat_name = vi.findViewById(R.id.categorytextauto);
                holder.carimg = vi.findViewById(R.id.categoryimage);
                holder.txtids =vi.findViewById(R.id.textidscount);
                vi.setTag(holder);
                Glide.with(ChooseCategoryStartMenu.this)
                        .load(R.drawable.loading1)
                        .asGif()
                        .into(holder.carimg);
            }

            ViewHolder holder = (ViewHolder) vi.getTag();
            Glide.with(ChooseCategoryStartMenu.this)
                    .load(R.drawable.loading1)
                    .asGif()
                    .into(holder.carimg);
            String val=data.get(position).get("cat_name");

            holder.cat_name.setText(val);

            holder.txtids.setVisibility(View.GONE);

            // Writes the activity-level cat_id as a side effect of binding each tile.
            cat_id = data.get(position).get("cat_id");

            String count="";
            String limit="";
            Boolean inPackage=false;

            // look up the category in the selected package to get its remaining count and limit flag
            for (int i = 0; i < Constants.fselectpackage.length(); i++) {
                // The three package arrays in Constants are read in parallel: index i of
                // fselectpackage gives a category id, and the same index in fselectpackagecount
                // and fselectpackagelimit gives its count and limit flag. The first matching id
                // wins; a JSONException at one index is logged and the scan goes on.
                try {
                    if (cat_id.equals(Constants.fselectpackage.get(i))) {
                        count = (String) Constants.fselectpackagecount.get(i);
                        limit = (String)Constants.fselectpackagelimit.get(i);
                        inPackage=true;
                        break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Worked example: with fselectpackage ["4","7"], counts ["2","0"] and limits
            // ["yes","no"], category 4 shows "2", category 7 shows "*" because it has no limit,
            // and category 9 hides the badge; a limited category with count "0" shows "0" on a red
            // round background.
            if(inPackage){
                holder.txtids.setVisibility(View.VISIBLE);
                if(limit.equals("yes")){
                    if(count.equals("0")){
                        holder.txtids.setText("0");
                        Drawable drawable = getResources().getDrawable(R.drawable.zroundredtextview);
                        holder.txtids.setBackgroundDrawable(drawable);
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
                // Categories outside the package show no badge.
                holder.txtids.setVisibility(View.GONE);
            }

            ImageLoader.getInstance().displayImage("https://helpdesk.example"
                            + data.get(position).get("cat_image"),
                    holder.carimg, LibraryHelper.showImage);


            return vi;

        }

        /**
         * class to hold the respected view objects
         */
        private class ViewHolder {

            public TextView cat_sub_name;
            public TextView cat_name;
            public TextView cat_id;
            public TextView txtids;
            public TextView grop_id;

            public TextView created_by;
            public TextView created_date;
            public TextView updated_by;
            public TextView updated_date;
            public RelativeLayout layout;
            public ImageView carimg;
            public TextView division_id;


        }

    }

    /**
     * Service call to fetch the category details
     *
     */

    private class Choosecat extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {

            // The dialog cannot be cancelled, so the grids cannot be used until onPostExecute
            // dismisses it.
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(ChooseCategoryStartMenu.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Creating service handler class instance
            ServiceHandler sh = new ServiceHandler();
            // Only the is_yk value is sent with the POST.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
            nameValuePairs.add(new BasicNameValuePair("is_yk", is_ykproperty));

            // Making a request to url and getting response
            jsonStr = sh.makeServiceCall("https://helpdesk.example/WebService/Category", ServiceHandler.POST, nameValuePairs);

            Log.d("Response: ", "> " + jsonStr);

            // A null response skips parsing and leaves both lists empty; the grids are still bound
            // in onPostExecute.
            if (jsonStr != null) {

                try {
                    // datas1 and datas2 are string fields holding JSON arrays, so they are read as
                    // text and then parsed. A failure at any step stops this block, so any array
                    // not yet assigned stays null and its grid stays empty.
                    JSONObject myobj = new JSONObject(jsonStr);
                    homes = myobj.getString("datas1");
                    homes1 = myobj.getString("datas2");

                    jObjhomes = new JSONArray(homes);
                    jObjhomes1 = new JSONArray(homes1);

                } catch (JSONException e) {
                    e.printStackTrace();
                }


                // looping through all repair categories
                for (int i = 0; jObjhomes != null && i < jObjhomes.length(); i++) {

                    // Each category becomes a map of nine string fields; if any field is missing,
                    // getString throws before add, so that category is left out while the rest are
                    // still added.
                    HashMap<String, String> map = new HashMap<String, String>();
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


                // looping through all additional categories
                for (int j = 0; jObjhomes1 != null && j < jObjhomes1.length(); j++) {

                    // Same mapping for the additional categories, into arraylist1.
                    HashMap<String, String> map = new HashMap<String, String>();
                    try {

                        JSONObject curr = jObjhomes1.getJSONObject(j);

                        map.put("cat_id", curr.getString("cat_id"));
                        map.put("cat_name", curr.getString("cat_name"));
                        map.put("cat_image", curr.getString("cat_image"));
                        map.put("grop_id", curr.getString("grop_id"));
                        map.put("division_id", curr.getString("division_id"));
                        map.put("created_by", curr.getString("created_by"));
                        map.put("created_date", curr.getString("created_date"));
                        map.put("updated_by", curr.getString("updated_by"));
                        map.put("updated_date", curr.getString("updated_date"));

                        arraylist1.add(map);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
            return null;
        }

        /**
         * After completing background task
         **/

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Dismiss the progress dialog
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

            // Runs on the UI thread after doInBackground, so the lists are complete when the
            // adapters are created.
            cadapter = new CustomAdapter(ChooseCategoryStartMenu.this, arraylist);

            my_gridview1.setAdapter(cadapter);

            AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                    // The tapped category becomes the shared Constants.catid, which the dialog
                    // buttons and the next screen read.
                    cat_id = arraylist.get(position).get("cat_id");
                    Constants.catid = cat_id;

                    // Only a request not started from a package goes through the package check;
                    // otherwise code 4 is set and GeneralProblemMenu opens straight away.
                    if (orfrompackage.isEmpty() ){

                        Boolean inPackage =false;
                        String count="";
                        String limit="";
                        // Same parallel scan of the package arrays as in CustomAdapter.getView,
                        // keyed by Constants.catid.
                        for (int i = 0; i < Constants.fselectpackage.length(); i++) {
                            try {
                                if (Constants.catid.equals(Constants.fselectpackage.get(i))) {
                                    count = (String) Constants.fselectpackagecount.get(i);
                                    limit =(String) Constants.fselectpackagelimit.get(i);
                                    inPackage = true;
                                    break;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // Codes stored in Constants.categorycount: 0 when the category is in the
                        // package and is either unlimited or has a count other than "0"; 3 when it
                        // is limited and the count is "0"; 2 when it is not in the package. For 3
                        // and 2 the code is set before the dialog asks, only Continue opens the
                        // next screen, and No just closes the dialog.
                        if(inPackage){

                            if(limit.equals("yes")) {
                                if (count.equals("0")) {
                                    // service unavailabe
                                    Constants.categorycount = "3";
                                    String message = "Sorry, you have availed your maximum limit. Click continue to proceed with this request and Charges applied.";
                                    new AlertDialog.Builder(ChooseCategoryStartMenu.this)
                                            .setTitle("Service unavailable")
                                            .setMessage(message)
                                            .setIcon(android.R.drawable.ic_dialog_alert)
                                            .setPositiveButton("Continue",
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(
                                                                DialogInterface dialog,
                                                                int whichButton) {

                                                            Intent i = new Intent(
                                                                    getApplicationContext(),
                                                                    GeneralProblemMenu.class);
                                                            i.putExtra("cat_id", Constants.catid);
                                                            i.putExtra("is_ykproperty", is_ykproperty);
                                                            startActivity(i);
                                                        }
                                                    }).setNegativeButton("No", null).show();

                                } else {
                                    Constants.categorycount =  "0";
                                    Intent i = new Intent(getApplicationContext(), GeneralProblemMenu.class);
                                    i.putExtra("is_ykproperty",is_ykproperty);
                                    i.putExtra("cat_id", Constants.catid);
                                    startActivity(i);
                                }
                            }else{
                                Constants.categorycount =  "0";
                                Intent i = new Intent(getApplicationContext(), GeneralProblemMenu.class);
                                i.putExtra("is_ykproperty",is_ykproperty);
                                i.putExtra("cat_id", Constants.catid);
                                startActivity(i);
                            }

                        }else{
                            // service unavailabe
                            Constants.categorycount =  "2";
                            String message = "The Service is unavailable in your package. Click continue to proceed with this request and charges applied.";
                            new AlertDialog.Builder(ChooseCategoryStartMenu.this)
                                    .setTitle("Service unavailable")
                                    .setMessage(message)
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setPositiveButton("Continue",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int whichButton) {

                                                    Intent i = new Intent(
                                                            getApplicationContext(),
                                                            GeneralProblemMenu.class);
                                                    i.putExtra("is_ykproperty",is_ykproperty);
                                                    i.putExtra("cat_id", Constants.catid);
                                                    startActivity(i);
                                                }
                                            }).setNegativeButton("No", null).show();
                        }

                    } else {
                        Constants.categorycount =  "4";
                        Intent i = new Intent(getApplicationContext(), GeneralProblemMenu.class);
                        i.putExtra("is_ykproperty",is_ykproperty);
                        i.putExtra("cat_id", Constants.catid);
                        startActivity(i);
                    }

                }
            };
            my_gridview1.setOnItemClickListener(itemClickListener);
            Helper.getGridViewSize(my_gridview1);

            // The additional grid is bound the same way with CustomAdapter1.
            cadapter1 = new CustomAdapter1(ChooseCategoryStartMenu.this, arraylist1);

            my_gridview2.setAdapter(cadapter1);
            Helper.getGridViewSize(my_gridview2);

            AdapterView.OnItemClickListener itemClickListener2 = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                    // Additional categories skip the package check entirely and always set code 5.
                    cat_id_additional = arraylist1.get(position).get("cat_id");
                    Constants.catid = cat_id_additional;
                    Constants.categorycount =  "5";
                    Intent i = new Intent(getApplicationContext(), GeneralProblemMenu.class);
                    i.putExtra("is_ykproperty",is_ykproperty);
                    i.putExtra("cat_id", Constants.catid);
                    startActivity(i);
                }
            };

            my_gridview2.setOnItemClickListener(itemClickListener2);
            Helper.getGridViewSize(my_gridview2);

        }

    }

}
