/*
 * Shows a list of expert-advice articles fetched from a web service, with a collapsible bottom bar
 * of links to other screens. onCreate wires up the bar and its links, sets up the image loader,
 * and starts CallServerData when a network is present. That task posts opt=blog and turns each
 * JSON array element into a map of title, content and image in mylist. It then builds
 * CustomListAdapter over mylist. Tapping a row copies that row's three values into static
 * Constants.ExpertAdvice fields and opens ExpertAdviceDesc. Whether the bar is shown is held in
 * the static Constants.showhide flag, which onCreate, the toggle and onResume all read.
 */
package com.bradario.ifmservice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradario.ifmservice.libraries.Constants;
import com.bradario.ifmservice.libraries.LibraryHelper;
import com.bradario.ifmservice.libraries.ServiceHandler;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpertAdvicePage extends AppCompatActivity {
    TextView expert_title, expert_date, expert_content;
    ImageView showhide, expert_image;
    LinearLayout about_us, what_we_offer, how_it_works, packages;
    LinearLayout bottomrelative, service_request, contact;
    /**
     * Parsed response array, set by the background task; it stays null when the body is not a JSON
     * array.
     */
    JSONArray jObjhomes;
    CustomListAdapter adapter;
    /**
     * The content view's list, bound only when the task finishes.
     */
    NonScrollListView expert_listview;
    ActionBar.LayoutParams action_params;
    View action_view;
    // Progress dialog
    private ProgressDialog pDialog;
    /**
     * Raw response body, null when the service call returns nothing.
     */
    private String jsonStr;
    /**
     * Rows for the list, one map per article with keys expert_title, expert_content and
     * expert_image; it is filled off the main thread and read by the adapter and the item click
     * listener.
     */
    private ArrayList<HashMap<String, String>> mylist;
    /**
     * Display options shared by the ImageLoader configuration and every getView call; it is static
     * so the static setup method can build it.
     */
    private static DisplayImageOptions imageOptionspro;
    Boolean islog;
    /**
     * Stored user id, or -1 when the preference is absent; it decides where service request leads
     * and which icon that slot shows.
     */
    int userid;
    /**
     * Builds the shared display options and initialises the ImageLoader singleton with them;
     * onCreate calls it before any row can request an image.
     */
    public static void ChooseUniversalImage(Context context) {
        // Memory caching keeps loaded bitmaps for reuse, and resetting the view clears a recycled
        // row's old image before the new one arrives.
        imageOptionspro = new DisplayImageOptions.Builder().cacheInMemory(true)
                .resetViewBeforeLoading(true)
                .build();
        // Configure and initialise the ImageLoader singleton
        ImageLoaderConfiguration.Builder config2 = new ImageLoaderConfiguration.Builder(context);
        // Thread.NORM_PRIORITY is 5, so loader threads run at priority 3, below normal work.
        config2.threadPriority(Thread.NORM_PRIORITY - 2);
        config2.defaultDisplayImageOptions(imageOptionspro);
        // Keeps one decoded size per image URL in memory rather than several.
        config2.denyCacheImageMultipleSizesInMemory();
        config2.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        // 50 * 1024 * 1024 = 52,428,800 bytes of disk cache.
        config2.diskCacheSize(50 * 1024 * 1024);
        // LIFO loads the most recently requested image first, so rows now on screen tend to load
        // before rows already scrolled past.
        config2.tasksProcessingOrder(QueueProcessingType.LIFO);
        config2.writeDebugLogs();
        ImageLoader.getInstance().init(config2.build());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.expert_advice_page);
        setTitle("EXPERT ADVICE");
        //show and hide the bottom menu
        showhide = findViewById(R.id.showhide);
        bottomrelative = findViewById(R.id.bottomrelative);


        // Applies the stored flag at creation: showicon with the bar visible, hideicon with the
        // bar gone.
        if (Constants.showhide) {
            bottomrelative.setVisibility(View.VISIBLE);
            showhide.setImageResource(R.drawable.showicon);

        } else {
            bottomrelative.setVisibility(View.GONE);
            showhide.setImageResource(R.drawable.hideicon);
        }
        showhide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the bar and writes the new state back to the shared flag, so later reads
                // of Constants.showhide see it.
                if (Constants.showhide) {
                    bottomrelative.setVisibility(View.GONE);
                    showhide.setImageResource(R.drawable.hideicon);
                    Constants.showhide = false;
                } else {
                    bottomrelative.setVisibility(View.VISIBLE);
                    showhide.setImageResource(R.drawable.showicon);
                    Constants.showhide = true;
                }


            }

        });
        // userid is read once here; the service-request listener uses this snapshot, not a fresh
        // read.
        SharedPreferences shared = getSharedPreferences(Constants.PREF_NAME, MODE_PRIVATE);
        islog = shared.getBoolean("logout", false);
        userid = shared.getInt("userid", -1);

        expert_image = findViewById(R.id.expert_image);
        expert_title = findViewById(R.id.expert_title);
        expert_date = findViewById(R.id.expert_date);
        expert_content = findViewById(R.id.expert_content);
        expert_listview = findViewById(R.id.expert_listview);
        about_us = findViewById(R.id.about_us1);
        what_we_offer = findViewById(R.id.whatweoffer);
        how_it_works = findViewById(R.id.howitworks);
        packages = findViewById(R.id.packages_ll);
        service_request = findViewById(R.id.servicerequest);
        contact = findViewById(R.id.contact_ll);
        // Must run before the list task binds rows, since getView displays images through the
        // singleton.
        ChooseUniversalImage(this);

        about_us.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ExpertAdvicePage.this, AboutUs.class);
                startActivity(intent);
            }
        });

        what_we_offer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ExpertAdvicePage.this, What_We_Offer.class);
                startActivity(intent);
            }
        });


        how_it_works.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ExpertAdvicePage.this, Howitworks.class);
                startActivity(intent);
            }
        });

        packages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(ExpertAdvicePage.this, PackageMenuIntro.class);
                startActivity(intent);

            }
        });

        service_request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With a stored id, publish it and the member flag (default "0") through Constants
                // before opening Sidemenu; otherwise send the user to UserType.
                if (userid != -1) {
                    Constants.userid = String.valueOf(userid);
                    SharedPreferences shared = getSharedPreferences(Constants.PREF_NAME, MODE_PRIVATE);
                    String is_ykmember_str = (shared.getString("is_ykmember", "0"));
                    Constants.is_ykmember = is_ykmember_str;
                    Intent intent = new Intent(ExpertAdvicePage.this, Sidemenu.class);
                    // The extra is an empty string under the key fromsplash.
                    intent.putExtra("fromsplash", "");
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(ExpertAdvicePage.this, UserType.class);
                    startActivity(intent);

                }
            }

        });

        contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ExpertAdvicePage.this, PreLoginContactUs.class);
                startActivity(intent);
            }
        });

        // Created before the task starts so doInBackground can append to it.
        mylist = new ArrayList<HashMap<String, String>>();
        // Without a network only a toast is shown; the task never runs, so no adapter is set and
        // the list stays empty.
        if (LibraryHelper.isNetworkAvailable(this)) {
            new CallServerData().execute();
        } else
            Toast.makeText(ExpertAdvicePage.this, Constants.networkfailuremsg, Toast.LENGTH_SHORT).show();
     
        //change service request icon and text as per user login
        ImageView service_request = findViewById(R.id.service_request);
        TextView textView24 = findViewById(R.id.textView24);
        // With no stored id, the service-request slot shows the registration/login text and a
        // login icon instead.
        if (userid == -1) {
            textView24.setText(getResources().getString(R.string.reg_log_en));
            service_request.setBackgroundDrawable(getResources().getDrawable(R.drawable.login_icon_blue));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissing here keeps the dialog from staying attached to a window that is going away;
        // setting it to null lets onPostExecute skip it.
        if (pDialog != null && pDialog.isShowing()) pDialog.dismiss();
        pDialog = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up/home closes the screen and reports the item as handled; other items return the
        // superclass result.
        boolean val = true;
        switch (item.getItemId()) {
            case android.R.id.home:

                finish();
                break;
            default:
                val = super.onOptionsItemSelected(item);
                break;
        }

        return val;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applies the shared flag each time the screen comes back to the foreground, so the bar
        // matches the flag's current value.
        if (Constants.showhide) {
            bottomrelative.setVisibility(View.VISIBLE);
            showhide.setImageResource(R.drawable.showicon);

        } else {
            bottomrelative.setVisibility(View.GONE);
            showhide.setImageResource(R.drawable.hideicon);
        }

    }


    /**
     * Adapter over the article maps. getItem returns null and getItemId returns 0, so row data
     * comes from position lookups in mylist rather than from these methods.
     */
    public class CustomListAdapter extends BaseAdapter {
        Context context;

        ArrayList<HashMap<String, String>> data;
        LayoutInflater inflater;
        HashMap<String, String> resultp = new HashMap<String, String>();
        private ArrayList<HashMap<String, String>> originalData = null;
        public CustomListAdapter(Activity context, ArrayList<HashMap<String, String>> listData) {
            super();
            this.context = context;
            this.data = listData;

        }

        @Override
        public int getCount() {
            // The row count comes from the list passed in, which onPostExecute sets to mylist.
            return data.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            ViewHolder holder;
            // Child views are inflated and cached only for a new row; a recycled row reuses the
            // holder stored in its tag.
            if (rowView == null) {
                inflater = LayoutInflater.from(context);
                rowView = inflater.inflate(R.layout.expert_advice_page_list, null);
                holder = new ViewHolder();
                holder.expert_image = rowView.findViewById(R.id.expert_image);
                holder.expert_title = rowView.findViewById(R.id.expert_title);
                holder.expert_date = rowView.findViewById(R.id.expert_date);
                holder.expert_content = rowView.findViewById(R.id.expert_content);
                holder.webview01 = rowView.findViewById(R.id.webview01);
                rowView.setTag(holder);
            } else {
                holder = (ViewHolder) rowView.getTag();
            }
            // Reads from mylist, the same list given to the adapter as data.
            String title = mylist.get(position).get("expert_title");
            String content = mylist.get(position).get("expert_content");
            String image = mylist.get(position).get("expert_image");

            // Title and content are treated as HTML markup and rendered as styled text.
            holder.expert_title.setText(Html.fromHtml(title));

            holder.expert_content.setText(Html.fromHtml(content));
            // The same content is wrapped in a minimal HTML page and loaded into the row's
            // WebView, with JavaScript turned off and a null base URL.
            String html = "<html><body>" + content + "</body></html>";
            WebSettings webSettings = holder.webview01.getSettings();
            webSettings.setJavaScriptEnabled(false);
            holder.webview01.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
            // Keeps the WebView from taking focus from the row; a focusable child can stop list
            // item clicks from firing.
            holder.webview01.setFocusable(false);
            // The date field is always cleared, since the response parsing stores no date.
            holder.expert_date.setText("");
            // Loads the image URL asynchronously with the shared options.
            ImageLoader.getInstance().displayImage(image, holder.expert_image, ExpertAdvicePage.imageOptionspro);
            return rowView;
        }

        private class ViewHolder {
            public ImageView expert_image;
            public TextView expert_title, expert_date, expert_content;
            public WebView webview01;

        }


    }

    /**
     * Fetches the articles: the dialog is shown on the main thread, the request and parsing run in
     * the background, and the list is bound back on the main thread.
     */
    private class CallServerData extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(ExpertAdvicePage.this);
            pDialog.setMessage("Please wait...");
            // Not cancelable, so it stays until onPostExecute or onPause dismisses it.
            pDialog.setCancelable(false);
            pDialog.show();
        }
        @Override
        protected Void doInBackground(Void... arg0) {
            // Creating service handler class instance
            ServiceHandler sh = new ServiceHandler();
            // Making a request to url and getting response
            List<NameValuePair> nameValuePairs = new ArrayList<>(12);
            // The request sends a single form field, opt=blog.
            nameValuePairs.add(new BasicNameValuePair("opt", "blog"));

            jsonStr = sh.makeServiceCall("https://www.service-host.example/webservice.php", ServiceHandler.POST, nameValuePairs);
            Log.d("Response: ", " > " + jsonStr);
            // A null body skips parsing, leaves mylist empty and shows the network-failure toast.
            if (jsonStr != null) {
                try {
                    // If the body is not a JSON array, the exception is logged and jObjhomes keeps
                    // its earlier value (null on a first run), so the loop below does not run.
                    jObjhomes = new JSONArray(jsonStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                //parsing json here from that file
                for (int i = 0; jObjhomes != null && i < jObjhomes.length(); i++) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    // An element missing title, bodycontent or image throws before add, so that
                    // article is skipped while the rest still load; for example, 5 elements with
                    // one lacking image give 4 rows.
                    try {
                        JSONObject curr = jObjhomes.getJSONObject(i);
                        String expert_title = curr.getString("title");
                        String expert_content = curr.getString("bodycontent");
                        String expert_image = curr.getString("image");

                        map.put("expert_title", expert_title);
                        map.put("expert_content", expert_content);
                        map.put("expert_image", expert_image);
                        mylist.add(map);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // doInBackground runs off the main thread, so the toast is posted to the UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ExpertAdvicePage.this, Constants.networkfailuremsg, Toast.LENGTH_LONG).show();
                    }
                });
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Dismiss the progress dialog
            try {

                // pDialog may already be null if onPause ran while the task was working.
                if (pDialog != null && pDialog.isShowing()) pDialog.dismiss();
                pDialog = null;

            } catch (final IllegalArgumentException e) {
                // Handle or log or ignore
            } catch (final Exception e) {
                // Handle or log or ignore
            } finally {

                pDialog = null;
            }

            // Bound here, after parsing, so the adapter sees the complete list; an empty list
            // gives an empty view.
            expert_listview = findViewById(R.id.expert_listview);
            adapter = new CustomListAdapter(ExpertAdvicePage.this, mylist);
            expert_listview.setAdapter(adapter);

            // Click Event to Navigate to Detail Screen
            AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {

                    // position indexes mylist directly, matching the adapter's row order.
                    String expert_title = mylist.get(position).get("expert_title");
                    String expert_desc = mylist.get(position).get("expert_content");
                    String expert_image = mylist.get(position).get("expert_image");

                    // The row's values travel through static fields; the intent itself carries no
                    // extras.
                    Constants.ExpertAdvice.expert_title = expert_title;
                    Constants.ExpertAdvice.expert_content = expert_desc;
                    Constants.ExpertAdvice.expert_image = expert_image;

                    Intent in = new Intent(ExpertAdvicePage.this, ExpertAdviceDesc.class);
                    startActivity(in);
                }
            };
            expert_listview.setOnItemClickListener(itemClickListener);

        }
    }
}
