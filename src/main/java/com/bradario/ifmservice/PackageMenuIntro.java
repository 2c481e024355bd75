/*
 * Shows the package catalogue fetched from a web service and routes the user to other screens.
 * onCreate wires the tab bar and package buttons, then starts Packagelist only when a network is
 * available. Packagelist makes two POSTs on a background thread and, back on the UI thread, parses
 * each JSON reply into a list of string maps that CatMyAdapter and CatMyAdapter2 render.
 * OfferListView, the three ProListAdapters and VerifyProperity form a second flow built on the
 * same shared fields: jsonStr, pDialog, the parraylist lists and send_pack_id. The bottom bar's
 * visibility lives in the static Constants.showhide, so this screen keeps it in step with the
 * others in onCreate and again in onResume.
 */
package com.bradario.ifmservice;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that is also the click listener for the six bottom-tab layouts; their clicks are
 * dispatched by view id in onClick.
 */
public class PackageMenuIntro extends AppCompatActivity implements View.OnClickListener {


    /**
     * Label shown or hidden together with hide_liner_layout, depending on the is_ykmember value in
     * the first package reply.
     */
    TextView textView222;
    View rootView;
    /**
     * ListViews that OfferListView looks up and fills; each gets its adapter only after that task
     * finishes.
     */
    ListView elitelistview,premiumlistview,standardlistview;
    /**
     * prolistarray receives the parsed packages from both Packagelist and OfferListView, and
     * prolistarray2 receives the packages from Packagelist's second reply.
     */
    JSONArray prolistarray,prolistarray2,featurearray,featurearray2,featurearray3;
    /**
     * Raw reply text shared by Packagelist, OfferListView and VerifyProperity; each task
     * overwrites it, so a value is meaningful only until the next task writes it.
     */
    private String jsonStr;
    /**
     * One dialog reference shared by every task: onPreExecute creates and shows it, and
     * onPostExecute dismisses it and sets it back to null.
     */
    private ProgressDialog pDialog;
    /**
     * Row data as string maps. Packagelist fills lists 1 and 2 with pack_id, package_name, price,
     * packclickid, color_code and feature; OfferListView fills lists 1 to 3 with categoryname,
     * packagename, price, packclickid and featurecount.
     */
    ArrayList<HashMap<String, String>> parraylist1,parraylist2,parraylist3;
    ProListAdapter padapter1;
    ProListAdapter2 padapter2;
    ProListAdapter3 padapter3;
    /**
     * Containers whose visibility the header and info buttons toggle; the three list containers
     * start GONE in onCreate.
     */
    LinearLayout Elitelistlinearid,preminumlistlinearid,standardlistlinearid,elitebutton,preminumbutton
            ,standardbutton,orlinearid;
    FloatingActionButton eliteinfoid,preminuminfoid,standardinfoid;
    Button elitebtn,preminumbtn,standardbtn;
    /**
     * Each flag mirrors whether its list container is visible. They start false because onCreate
     * hides all three containers.
     */
    boolean flag1=false,flag2=false,flag3=false;
    /**
     * Stripe toggle shared by all three ProListAdapters; each getView call flips it, so the
     * colours follow the order of the calls rather than the row positions.
     */
    boolean flagbg=false;
    LinearLayout aboutus,whatweoffer,howitworks,packages,servicerequest,contact;
    ArrayList<Integer> iconList = new ArrayList<Integer>();
    /**
     * Initialised to the activity itself, which is already a Context when field initialisers run.
     */
    Context context=this;
    TextView epack,ppack,spack,epricepack,ppricepack,spricepack;
    /**
     * Member id read from preferences in onCreate; -1 is the default when no id is stored, and
     * every routing decision tests against it.
     */
    int userid;
    /**
     * Holds the "logout" preference, defaulting to false when it is absent.
     */
    Boolean islog ;
    LinearLayout servicerequetid;
    Button skipid;
    /**
     * Set to the pack_id of the row whose button was clicked, just before VerifyProperity is
     * started.
     */
    String send_pack_id="";
    LinearLayout bottomrelative;
    ImageView showhide;
    RecyclerView recycler_view_cat;
    RecyclerView.Adapter cat_mAdapter;
    RecyclerView.LayoutManager cat_mLayoutManager;
    RecyclerView recycler_view_cat2;
    RecyclerView.Adapter cat_mAdapter2;
    LinearLayout hide_liner_layout;
    RecyclerView.LayoutManager cat_mLayoutManager2;

    /**
     * send_pack_id2 and jsonStr2 belong to the second Packagelist request; jsonStr2 starts empty
     * and is replaced by that call's result.
     */
    String send_pack_id2="";
    String jsonStr2 = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, or each lookup returns null.
        setContentView(R.layout.preloginpackage);

        setTitle("PACKAGES");
        // Two RecyclerViews: the first shows the reply made with is_yk "0", the second the reply
        // made with is_yk "1".
        recycler_view_cat=findViewById(R.id.recyle_id);
        recycler_view_cat2=findViewById(R.id.recyle_id2);
        hide_liner_layout=findViewById(R.id.hide_liner_layout);

        textView222=findViewById(R.id.textView222);
        showhide=findViewById(R.id.showhide);
        bottomrelative=findViewById(R.id.bottomrelative);
        textView222=findViewById(R.id.textView222);
        // Constants.showhide is static, so the state left by another screen decides whether the
        // bottom bar starts visible here; showicon marks the visible state and hideicon the hidden
        // one.
        if(Constants.showhide){
            bottomrelative.setVisibility(View.VISIBLE);
            showhide.setImageResource(R.drawable.showicon);
        }
        else{
            bottomrelative.setVisibility(View.GONE);
            showhide.setImageResource(R.drawable.hideicon);
        }


        // Flips both the bar and the static flag, so other screens and onResume see the same
        // choice afterwards.
        showhide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(Constants.showhide){
                    bottomrelative.setVisibility(View.GONE);
                    showhide.setImageResource(R.drawable.hideicon);
                    Constants.showhide=false;
                }
                else{
                    bottomrelative.setVisibility(View.VISIBLE);
                    showhide.setImageResource(R.drawable.showicon);
                    Constants.showhide=true;
                }
            }
        });
        // Preferences are read once here; userid and the logout flag are not refreshed if another
        // screen changes them while this activity is alive.
        SharedPreferences sp = getSharedPreferences(com.bradario.ifmservice.libraries.Constants.PREF_NAME, MODE_PRIVATE);
        islog=sp.getBoolean("logout", false);
        // For example, with no stored "userid" the value is -1, and the package buttons and the
        // service request tab then open UserType instead of Sidemenu.
        userid = sp.getInt("userid", -1);
        elitebtn=findViewById(R.id.elitebtn);
        preminumbtn=findViewById(R.id.preminumbtn);
        standardbtn=findViewById(R.id.standardbtn);

        servicerequetid=findViewById(R.id.servicerequetid);
        ImageView packagess=findViewById(R.id.packages);
        TextView textView23=findViewById(R.id.textView23);
        // Marks the packages tab as the current one by giving it the red icon and text colour.
        packagess.setBackgroundDrawable(getResources().getDrawable(R.drawable.package_icon_red));
        textView23.setTextColor(getResources().getColor(R.color.ifm_red_color));

        aboutus = findViewById(R.id.about_us1);
        whatweoffer = findViewById(R.id.whatweoffer);
        howitworks = findViewById(R.id.howitworks);
        packages = findViewById(R.id.packages_ll);
        servicerequest = findViewById(R.id.servicerequest);
        contact = findViewById(R.id.contact_ll);
        // All six tabs share this activity's onClick, which tells them apart by view id.
        aboutus.setOnClickListener(this);
        whatweoffer.setOnClickListener(this);
        howitworks.setOnClickListener(this);
        packages.setOnClickListener(this);
        servicerequest.setOnClickListener(this);
        contact.setOnClickListener(this);

        Elitelistlinearid=findViewById(R.id.Elitelistlinearid);
        preminumlistlinearid=findViewById(R.id.preminumlistlinearid);

        standardlistlinearid=findViewById(R.id.standardlistlinearid);
        elitebutton=findViewById(R.id.elitebutton);
        preminumbutton=findViewById(R.id.preminumbutton);
        standardbutton=findViewById(R.id.standardbutton);
        orlinearid=findViewById(R.id.orlinearid);
        // The separator and the row of controls below start hidden; only the list containers are
        // ever shown again, through their flags.
        orlinearid.setVisibility(View.GONE);
        eliteinfoid=findViewById(R.id.eliteinfoid);
        preminuminfoid=findViewById(R.id.preminuminfoid);
        standardinfoid=findViewById(R.id.standardinfoid);
        epack=findViewById(R.id.packeid);
        ppack=findViewById(R.id.packpid);
        spack=findViewById(R.id.packsid);
        epricepack=findViewById(R.id.packeprice);
        ppricepack=findViewById(R.id.packpprice);
        spricepack=findViewById(R.id.packsprice);
        skipid=findViewById(R.id.skipid);
        servicerequetid.setVisibility(View.GONE);
        Elitelistlinearid.setVisibility(View.GONE);
        preminumlistlinearid.setVisibility(View.GONE);
        standardlistlinearid.setVisibility(View.GONE);
        eliteinfoid.setVisibility(View.GONE);
        preminuminfoid.setVisibility(View.GONE);
        standardinfoid.setVisibility(View.GONE);
        skipid.setVisibility(View.GONE);
        // With a stored id, copies it and the stored "is_ykmember" value (default "0") into the
        // static Constants fields before opening Sidemenu, so the next screen reads them from
        // there. Without one it opens UserType.
        elitebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(userid!=-1) {
                    Constants.userid=String.valueOf(userid);
                    SharedPreferences sp = getSharedPreferences(com.bradario.ifmservice.libraries.Constants.PREF_NAME, MODE_PRIVATE);
                    String ism =sp.getString("is_ykmember", "0");
                    Constants.is_ykmember=ism;
                    Intent in=new Intent(PackageMenuIntro.this ,Sidemenu.class);
                    in.putExtra("fromsplash","");
                    startActivity(in);
                }
                else {
                    Intent in=new Intent(PackageMenuIntro.this,UserType.class);
                    startActivity(in);
                }
            }
        });
        // Same routing as the elite button: Sidemenu with the static fields filled when an id is
        // stored, otherwise UserType.
        preminumbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(userid!=-1) {
                    Constants.userid=String.valueOf(userid);
                    SharedPreferences sp = getSharedPreferences(com.bradario.ifmservice.libraries.Constants.PREF_NAME, MODE_PRIVATE);
                    String ism =sp.getString("is_ykmember", "0");
                    Constants.is_ykmember=ism;
                    Intent in=new Intent(PackageMenuIntro.this ,Sidemenu.class);
                    in.putExtra("fromsplash","");
                    startActivity(in);
                }
                else{
                    Intent in=new Intent(PackageMenuIntro.this,UserType.class);
                    startActivity(in);
                }
            }
        });
        // Same routing as the other two package buttons.
        standardbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(userid!=-1) {
                    Constants.userid=String.valueOf(userid);
                    SharedPreferences sp = getSharedPreferences(com.bradario.ifmservice.libraries.Constants.PREF_NAME, MODE_PRIVATE);
                    String ism =sp.getString("is_ykmember", "0");
                    Constants.is_ykmember=ism;
                    Intent in=new Intent(PackageMenuIntro.this ,Sidemenu.class);
                    in.putExtra("fromsplash","");
                    startActivity(in);
                }
                else {
                    Intent in=new Intent(PackageMenuIntro.this,UserType.class);
                    startActivity(in);
                }

            }
        });
        // Opens TankforAddpropeity directly, without a service call.
        skipid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent  in=new Intent(context,TankforAddpropeity.class);
                startActivity(in);
            }
        });


        // Toggles from flag1 rather than reading the view's visibility. Because eliteinfoid shares
        // flag1, a click on either control always flips the same state, with no second click
        // needed.
        elitebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(flag1==true){

                    Elitelistlinearid.setVisibility(View.GONE);
                    flag1=false;
                }else{
                    Elitelistlinearid.setVisibility(View.VISIBLE);
                    flag1=true;
                }

            }
        });
        // Same toggle as elitebutton, on the same flag, so both controls stay in step.
        eliteinfoid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(flag1==true){

                    Elitelistlinearid.setVisibility(View.GONE);
                    flag1=false;
                }else{
                    Elitelistlinearid.setVisibility(View.VISIBLE);
                    flag1=true;
                }
            }
        });

        // Premium header toggle, kept in flag2 and shared with preminuminfoid.
        preminumbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(flag2==true){

                    preminumlistlinearid.setVisibility(View.GONE);
                    flag2=false;
                }else{
                    preminumlistlinearid.setVisibility(View.VISIBLE);
                    flag2=true;
                }

            }
        });
        // Same toggle as preminumbutton, on flag2.
        preminuminfoid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(flag2==true){

                    preminumlistlinearid.setVisibility(View.GONE);
                    flag2=false;
                }else{
                    preminumlistlinearid.setVisibility(View.VISIBLE);
                    flag2=true;
                }

            }
        });

        // Standard header toggle, kept in flag3 and shared with standardinfoid.
        standardbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(flag3==true){

                    standardlistlinearid.setVisibility(View.GONE);
                    flag3=false;
                }else{
                    standardlistlinearid.setVisibility(View.VISIBLE);
                    flag3=true;
                }

            }
        });
        // Same toggle as standardbutton, on flag3.
        standardinfoid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(flag3==true){

                    standardlistlinearid.setVisibility(View.GONE);
                    flag3=false;
                }else{
                    standardlistlinearid.setVisibility(View.VISIBLE);
                    flag3=true;
                }

            }
        });

        // Without a network no task is started, so both RecyclerViews keep no adapter and show
        // nothing, and a toast explains why.
        if (LibraryHelper.isNetworkAvailable(PackageMenuIntro.this))
            new Packagelist().execute();
        else{
            Toast.makeText(PackageMenuIntro.this, Constants.networkfailuremsg,Toast.LENGTH_LONG).show();
        }

        ImageView service_request=findViewById(R.id.service_request);
        TextView textView24=findViewById(R.id.textView24);
        // With no stored id, the service request tab shows the register/login text and the blue
        // login icon instead of its usual ones.
        if(userid==-1) {
            textView24.setText(getResources().getString(R.string.reg_log_en));
            service_request.setBackgroundDrawable(getResources().getDrawable(R.drawable.login_icon_blue));
        }

    }

    @Override
    public void onClick(View v) {
        // Receives clicks only for the six tab layouts registered in onCreate; any other id falls
        // through to default.
        switch (v.getId()) {
            case R.id.about_us1:

                Intent in=new Intent(context, AboutUs.class);
                startActivity(in);
                break;

            case R.id.whatweoffer:

                Intent wwo=new Intent(context,What_We_Offer.class);
                startActivity(wwo);
                break;

            case R.id.howitworks:

                Intent how=new Intent(context,Howitworks.class);
                startActivity(how);
                break;

            // This tab is the current screen, so nothing is started.
            case R.id.packages_ll:

                break;

            case R.id.servicerequest:
                // Same routing as the package buttons: Sidemenu with the static fields filled when
                // an id is stored, otherwise UserType.
                if(userid!=-1) {
                    Constants.userid=String.valueOf(userid);
                    SharedPreferences sp = getSharedPreferences(com.bradario.ifmservice.libraries.Constants.PREF_NAME, MODE_PRIVATE);
                    String ism =sp.getString("is_ykmember", "0");
                    Constants.is_ykmember=ism;
                    Intent in1=new Intent(context ,Sidemenu.class);
                    in1.putExtra("fromsplash","");
                    startActivity(in1);
                }
                else{
                    Intent in1=new Intent(context, UserType.class);
                    startActivity(in1);
                }
                break;

            case R.id.contact_ll:

                Intent contact=new Intent(context,PreLoginContactUs.class);
                startActivity(contact);
                break;

            default:
                break;
        }

    }


    /**
     * Fetches two package lists one after the other on a background thread, storing the raw
     * replies in jsonStr and jsonStr2, then parses and binds both lists on the UI thread in
     * onPostExecute.
     */
    private class Packagelist extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            // The dialog below cannot be cancelled, so the screen stays blocked until both calls
            // have returned and onPostExecute dismisses it.
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(PackageMenuIntro.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // One handler serves both calls, and they run in sequence, so the second request
            // starts only after the first reply has arrived.
            ServiceHandler sh = new ServiceHandler();
            String url = "https://helpdesk.example/WebService/Packages";
            List<NameValuePair> nameValuePairs;
            nameValuePairs = new ArrayList<NameValuePair>(3);
            nameValuePairs.add(new BasicNameValuePair("is_yk", "0"));
            // mem_id comes from the static Constants.userid, not from the userid field read in
            // onCreate, so it carries whatever value was last assigned to that static field.
            nameValuePairs.add(new BasicNameValuePair("mem_id", Constants.userid));

            // A null result means no data; onPostExecute checks for it before parsing.
            jsonStr = sh.makeServiceCall(url, ServiceHandler.POST, nameValuePairs);
            Log.d("Response: ", "> " + jsonStr);



            String url2 = "https://helpdesk.example/WebService/Packages";
            List<NameValuePair> nameValuePairs2;
            nameValuePairs2 = new ArrayList<NameValuePair>(3);
            // Same endpoint and member id as the first call; only is_yk differs, "1" instead of
            // "0".
            nameValuePairs2.add(new BasicNameValuePair("is_yk", "1"));
            nameValuePairs2.add(new BasicNameValuePair("mem_id", Constants.userid));
            jsonStr2 = sh.makeServiceCall(url2, ServiceHandler.POST, nameValuePairs2);
            Log.d("Response: ", "> " + jsonStr2);




            // Nothing is returned, so the replies reach onPostExecute only through the jsonStr and
            // jsonStr2 fields.
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread, so the views below can be changed directly.
            super.onPostExecute(result);
            // Dismiss the progress dialog
            if (pDialog != null) {
                // Any exception from dismiss is swallowed and pDialog is reset to null in finally,
                // so a dialog whose window is already gone cannot stop the parsing below.
                try {
                    if (pDialog != null
                            && pDialog.isShowing()) {
                        pDialog.dismiss();
                    }
                    pDialog = null;
                } catch (final IllegalArgumentException e) {
                    // Handle or log or ignore
                } catch (final Exception e) {
                    // Handle or log or ignore
                } finally {
                    pDialog = null;
                }
            }
            // A null first reply is only logged: its RecyclerView gets no adapter, but the second
            // reply is still handled below.
            if (jsonStr != null) {
                Log.d("Response: ", "> " + jsonStr);
                // A fresh list on every run, so rows from an earlier run are not repeated.
                parraylist1 = new ArrayList<HashMap<String, String>>();
                try {
                    JSONObject firstdata=new JSONObject(jsonStr);


                    // Visibility of the second section is decided only by this first reply. If
                    // "is_ykmember" is missing, getString throws, the catch below skips all
                    // parsing, and an empty list is bound.
                    if(firstdata.getString("is_ykmember").equals("0")){
                        hide_liner_layout.setVisibility(View.GONE);
                        textView222.setVisibility(View.GONE);
                    }
                    else{
                        hide_liner_layout.setVisibility(View.VISIBLE);
                        textView222.setVisibility(View.VISIBLE);
                    }
                  // getString returns the array's JSON text, which is then parsed back into a
                  // JSONArray.
                  prolistarray = new JSONArray(firstdata.getString("packages"));





                    if (prolistarray != null) {
                        // Each array element becomes one map. If an element lacks a key, getString
                        // throws and the loop stops there. For example, if the third element has
                        // no "color_code", only the first two rows are shown.
                        for (int i = 0; i < prolistarray.length(); i++) {
                            HashMap<String, String> map1 = new HashMap<String, String>();
                            JSONObject curr1 = prolistarray.getJSONObject(i);


                            map1.put("pack_id", curr1.getString("pack_id"));
                            map1.put("package_name", curr1.getString("package_name"));
                            map1.put("price", curr1.getString("price"));
                            // packclickid repeats pack_id under a second key.
                            map1.put("packclickid", curr1.getString("pack_id"));
                            map1.put("color_code", curr1.getString("color_code"));
                            // feature stays as raw JSON text; the adapter parses it again each
                            // time it binds a row.
                            map1.put("feature", curr1.getString("feature"));





                            parraylist1.add(map1);

                        }
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }


                // Set up after the try block, so whatever rows were parsed before a JSONException
                // are still displayed.
                cat_mLayoutManager = new LinearLayoutManager(PackageMenuIntro.this, LinearLayoutManager.VERTICAL, false);
                recycler_view_cat.setLayoutManager(cat_mLayoutManager);
                cat_mAdapter = new CatMyAdapter(PackageMenuIntro.this,parraylist1 );
                recycler_view_cat.setAdapter(cat_mAdapter);
                // Tells RecyclerView that changes in adapter content do not change its size.
                recycler_view_cat.setHasFixedSize(true);

            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }




            //second call data request

            if (jsonStr2 != null) {
                // Parsed just like the first reply, but no is_ykmember check is made here.
                Log.d("Response: ", "> " + jsonStr2);
                parraylist2 = new ArrayList<HashMap<String, String>>();
                try {
                    JSONObject firstdata=new JSONObject(jsonStr2);
                    prolistarray2 = new JSONArray(firstdata.getString("packages"));





                    if (prolistarray2 != null) {
                        for (int i = 0; i < prolistarray2.length(); i++) {
                            HashMap<String, String> map1 = new HashMap<String, String>();
                            JSONObject curr1 = prolistarray2.getJSONObject(i);


                            map1.put("pack_id", curr1.getString("pack_id"));
                            map1.put("package_name", curr1.getString("package_name"));
                            map1.put("price", curr1.getString("price"));
                            map1.put("packclickid", curr1.getString("pack_id"));
                            map1.put("color_code", curr1.getString("color_code"));
                            map1.put("feature", curr1.getString("feature"));





                            parraylist2.add(map1);

                        }
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }


                cat_mLayoutManager2 = new LinearLayoutManager(PackageMenuIntro.this, LinearLayoutManager.VERTICAL, false);
                recycler_view_cat2.setLayoutManager(cat_mLayoutManager2);
                // The CatMyAdapter2 instance is stored in the cat_mAdapter field, replacing the
                // reference to the first adapter; recycler_view_cat keeps its own adapter
                // regardless.
                cat_mAdapter = new CatMyAdapter2(PackageMenuIntro.this,parraylist2 );
                recycler_view_cat2.setAdapter(cat_mAdapter);
                recycler_view_cat2.setHasFixedSize(true);

            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }



        }

    }

    /**
     * RecyclerView adapter that draws each package map as a card: name, yearly price, a coloured
     * header that expands or collapses the feature panel, and one text row per feature, built when
     * the card is bound.
     */
    public class CatMyAdapter extends RecyclerView.Adapter<CatMyAdapter.ViewHolder> {

        private List<String> values;

        ArrayList<HashMap<String, String>> data;

        // Provide a suitable constructor (depends on the kind of dataset)
        public CatMyAdapter(Context context, ArrayList<HashMap<String, String>> arraylist) {
            // Stores the caller's list itself; the context argument is not kept.
            data = arraylist;

        }

        // Create new views (invoked by the layout manager)
        @Override
        public CatMyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.z_package_list_row, parent, false);
            // The child views are looked up once per inflated row and cached in the holder, so
            // binding only reads the holder's fields.
            CatMyAdapter.ViewHolder vh = new CatMyAdapter.ViewHolder(v);
            vh.packsid=v.findViewById(R.id.packsid);
            vh.packsprice=v.findViewById(R.id.packsprice);
            vh.standardbtn=v.findViewById(R.id.standardbtn);
           vh.pack_click=v.findViewById(R.id.pack_click);
           vh.hide_id=v.findViewById(R.id.hide_id);
           vh.dynamic_textview=v.findViewById(R.id.dynamic_textview);
            return vh;
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(final CatMyAdapter.ViewHolder holder, final int position) {
         holder.packsid.setText(data.get(position).get("package_name"));
            // For a price of "120" the label becomes "BD 120/Per Annum".
            String spri ="BD " + data.get(position).get("price")+"/Per Annum";
         holder.packsprice.setText(spri);
            // color_code must be in a format Color.parseColor accepts, such as "#1E88E5"; any
            // other value throws IllegalArgumentException, which is not caught here.
            holder.pack_click.setBackgroundColor(Color.parseColor(data.get(position).get("color_code")));
            // A new listener is set on every bind, so it always refers to the holder this row is
            // currently bound to.
            holder.pack_click.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Switches the panel between VISIBLE and GONE, starting from whatever state
                    // the recycled view already had.
                    holder.hide_id.setVisibility(holder.hide_id.getVisibility()==View.VISIBLE?View.GONE:View.VISIBLE);
                }
            });
            try {

                // The feature text must be a JSON array of objects, each with cat_name and
                // call_count.
                String fstr= data.get(position).get("feature");

                JSONArray fullpackage_service=new JSONArray(fstr);
                int N=fullpackage_service.length();
                // a recycled row still holds the rows of its previous package
                holder.dynamic_textview.removeAllViews();
                // Builds one TextView per feature inside the cleared container.
                for(int i=0;i<N;i++){
                    JSONObject curr2 = fullpackage_service.getJSONObject(i);
                    TextView tv = new TextView(PackageMenuIntro.this);
                    // For cat_name "Cleaning" and call_count "4" the row reads "Cleaning(4)".
                    tv.setText(curr2.getString("cat_name")+"("+curr2.getString("call_count")+")");

                    // Ids start at 5: row 0 gets 5, row 1 gets 6. The same ids repeat in every
                    // card.
                    tv.setId(i+5);
                    tv.setGravity(Gravity.CENTER);
                    tv.setPadding(0,10,0,10);
                    tv.setTextColor(Color.BLACK);
                      // Even indexes get the dark grey and odd ones the light grey, so index 0 is
                      // dark, 1 light, 2 dark.
                      if(i % 2 == 0){
                          tv.setBackgroundColor(getResources().getColor(R.color.packagelistdgray));
                      }
                        else{
                          tv.setBackgroundColor(getResources().getColor(R.color.packagelistlgray));
                      }
                    holder.dynamic_textview.addView(tv);
                }



            } catch (JSONException e) {
                // Feature rows added before a malformed entry stay visible; the rest of the card
                // is still bound.
                e.printStackTrace();
            }


            // The button is hidden on every bind, so its listener only fires if something else
            // makes it visible.
            holder.standardbtn.setVisibility(View.GONE);
            holder.standardbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The chosen pack_id is stored in the shared field before the task starts.
                    send_pack_id=data.get(position).get("pack_id");
                    if (LibraryHelper.isNetworkAvailable(PackageMenuIntro.this))
                        new VerifyProperity().execute();
                    else{
                        Toast.makeText(PackageMenuIntro.this, Constants.networkfailuremsg,Toast.LENGTH_LONG).show();
                    }

                }
            });

        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            // Counts the list given to the constructor, which must not be null.
            return data.size();
        }

        // Provide a reference to the views for each data item
        public class ViewHolder extends RecyclerView.ViewHolder {
            /**
             * Fields are public and filled by onCreateViewHolder, not by this constructor.
             */
            public View layout;
            public TextView packsid;
            public TextView packsprice;

            public TextView spin_category,describe_more, item_id, amount_of_item;
            public Button standardbtn;
            /**
             * hide_id is the collapsible panel, pack_click the coloured header that toggles it,
             * and dynamic_textview the container for the generated feature rows.
             */
            public LinearLayout hide_id,pack_click,dynamic_textview;


            public ViewHolder(View v) {
                super(v);
                layout = v;

            }
        }
    }



    /**
     * Copy of CatMyAdapter used for the second list; it binds each row the same way, including the
     * parseColor precondition and the clearing of recycled feature rows.
     */
    public class CatMyAdapter2 extends RecyclerView.Adapter<CatMyAdapter2.ViewHolder> {

        private List<String> values;

        ArrayList<HashMap<String, String>> data;

        // Provide a suitable constructor (depends on the kind of dataset)
        public CatMyAdapter2(Context context, ArrayList<HashMap<String, String>> arraylist) {
            // Stores the caller's list itself; the context argument is not kept.
            data = arraylist;

        }

        // Create new views (invoked by the layout manager)
        @Override
        public CatMyAdapter2.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.z_package_list_row, parent, false);
            // The child views are looked up once per inflated row and cached in the holder.
            CatMyAdapter2.ViewHolder vh = new CatMyAdapter2.ViewHolder(v);
            vh.packsid=v.findViewById(R.id.packsid);
            vh.packsprice=v.findViewById(R.id.packsprice);
            vh.standardbtn=v.findViewById(R.id.standardbtn);
            vh.pack_click=v.findViewById(R.id.pack_click);
            vh.hide_id=v.findViewById(R.id.hide_id);
            vh.dynamic_textview=v.findViewById(R.id.dynamic_textview);
            return vh;
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(final CatMyAdapter2.ViewHolder holder, final int position) {
            holder.packsid.setText(data.get(position).get("package_name"));
            // For a price of "250" the label becomes "BD 250/Per Annum".
            String spri ="BD " + data.get(position).get("price")+"/Per Annum";
            holder.packsprice.setText(spri);
            // Same parseColor precondition as in CatMyAdapter: an unparseable color_code throws
            // here.
            holder.pack_click.setBackgroundColor(Color.parseColor(data.get(position).get("color_code")));
            holder.pack_click.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Switches the panel between VISIBLE and GONE from its current state.
                    holder.hide_id.setVisibility(holder.hide_id.getVisibility()==View.VISIBLE?View.GONE:View.VISIBLE);
                }
            });
            try {

                String fstr= data.get(position).get("feature");

               // The feature text must be a JSON array of objects with cat_name and call_count.
               JSONArray fullpackage_service=new JSONArray(fstr);
                int N=fullpackage_service.length();
                // a recycled row still holds the rows of its previous package
                holder.dynamic_textview.removeAllViews();
                for(int i=0;i<N;i++){
                    JSONObject curr2 = fullpackage_service.getJSONObject(i);
                    TextView tv = new TextView(PackageMenuIntro.this);
                    tv.setText(curr2.getString("cat_name")+"("+curr2.getString("call_count")+")");

                    // Ids start at 5 for the first feature row, as in CatMyAdapter.
                    tv.setId(i+5);
                     tv.setGravity(Gravity.CENTER);
                    tv.setPadding(0,10,0,10);
                    tv.setTextColor(Color.BLACK);
                      // Even indexes dark grey and odd ones light grey, matching the first list.
                      if(i % 2 == 0){
                          tv.setBackgroundColor(getResources().getColor(R.color.packagelistdgray));
                      }
                        else{
                          tv.setBackgroundColor(getResources().getColor(R.color.packagelistlgray));
                      }
                    holder.dynamic_textview.addView(tv);
                }



            } catch (JSONException e) {
                e.printStackTrace();
            }


            // Hidden on every bind, so the listener below is reached only if the button is shown
            // elsewhere.
            holder.standardbtn.setVisibility(View.GONE);
            holder.standardbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Writes the same shared send_pack_id field that CatMyAdapter uses.
                    send_pack_id=data.get(position).get("pack_id");
                    if (LibraryHelper.isNetworkAvailable(PackageMenuIntro.this))
                       new VerifyProperity().execute();
                    else{
                        Toast.makeText(PackageMenuIntro.this, Constants.networkfailuremsg,Toast.LENGTH_LONG).show();
                    }

                }
            });

        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            // Counts the list given to the constructor, which must not be null.
            return data.size();
        }

        // Provide a reference to the views for each data item
        public class ViewHolder extends RecyclerView.ViewHolder {
            public View layout;
            public TextView packsid;
            public TextView packsprice;

            public TextView spin_category,describe_more, item_id, amount_of_item;
            public Button standardbtn;
            public LinearLayout hide_id,pack_click,dynamic_textview;


            public ViewHolder(View v) {
                super(v);
                layout = v;

            }
        }
    }
    @Override
    public void onResume() {

        // Another screen may have toggled the static flag while this one was paused, so the bar
        // and icon are re-applied on every return.
        super.onResume();
        if(Constants.showhide){
            bottomrelative.setVisibility(View.VISIBLE);
            showhide.setImageResource(R.drawable.showicon);
        }
        else{
            bottomrelative.setVisibility(View.GONE);
            showhide.setImageResource(R.drawable.hideicon);
        }

    }



    /**
     * ListView adapter for the rows OfferListView assigns to pack_id "1". Each row shows a feature
     * category and its count, and every getView also writes the package name and price into the
     * spack and spricepack header views.
     */
    public class ProListAdapter extends BaseAdapter {

        Context context;
        ArrayList<HashMap<String, String>> data;
        LayoutInflater inflater;

        public ProListAdapter(Activity context,ArrayList<HashMap<String, String>> parrayList) {

            // The activity is kept as the context and used to build the inflater once.
            this.context = context;
            data = parrayList;
            inflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns no item; row data is read straight from the list by position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View rowView = convertView;

            ViewHolder holder;

            // Inflates only when no recycled view is offered; the holder is stored in the view's
            // tag for later reuse.
            if (rowView == null) {

                rowView = inflater.inflate(R.layout.z_package_dec, null);

                holder = new ViewHolder();


                holder.category_name = rowView.findViewById(R.id.packagedeid);

                rowView.setTag(holder);

            }

            // Read from the tag in both cases, so a recycled row reuses its cached TextView.
            holder = (ViewHolder) rowView.getTag();


            // Reads the parraylist1 field rather than data; OfferListView passes that same list to
            // this adapter.
            String categoryname = parraylist1.get(position).get("categoryname");
            String packagename = parraylist1.get(position).get("packagename");
            String price = parraylist1.get(position).get("price");
            String featurecount = parraylist1.get(position).get("featurecount");
            // Overwritten on every call, so the header shows the name and price of the row bound
            // last.
            spack.setText(packagename);
            spricepack.setText("BD "+price+"/per Annum");


            // An empty count shows only the name; otherwise "Electrical" with featurecount "3"
            // becomes "Electrical (3)".
            if(featurecount.equals("")){

                holder.category_name.setText(categoryname);
            }
            else{

                holder.category_name.setText(categoryname+" ("+featurecount+")");
            }
            // Starting from false, three calls in a row produce light, dark, light; a later call
            // from any of the three adapters continues the sequence from there.
            if(flagbg==true){
                holder.category_name.setBackgroundColor(getResources().getColor(R.color.packagelistdgray));
                flagbg=false;
            }
            else{
                flagbg=true;
                holder.category_name.setBackgroundColor(getResources().getColor(R.color.packagelistlgray));
            }




            // The same view is returned whether it was newly inflated or recycled.
            return rowView;



        }


        private class ViewHolder {
            public RelativeLayout layout;
            public TextView category_name;


        }
    }

    /**
     * Same as ProListAdapter, but for the rows with pack_id "2", filling the ppack and ppricepack
     * header views.
     */
    public class ProListAdapter2 extends BaseAdapter {

        Context context;
        ArrayList<HashMap<String, String>> data;
        LayoutInflater inflater;

        public ProListAdapter2(Activity context,ArrayList<HashMap<String, String>> parrayList2) {

            this.context = context;
            data = parrayList2;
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
        public View getView(final int position, View convertView, ViewGroup parent) {

            View rowView = convertView;

            ViewHolder holder;

            if (rowView == null) {

                rowView = inflater.inflate(R.layout.z_package_dec, null);

                holder = new ViewHolder();


                holder.category_name = rowView.findViewById(R.id.packagedeid);

                rowView.setTag(holder);

            }

            holder = (ViewHolder) rowView.getTag();


            // Row data comes from the parraylist2 field by position.
            String categoryname = parraylist2.get(position).get("categoryname");
            String packagename = parraylist2.get(position).get("packagename");
            String price = parraylist2.get(position).get("price");
            String featurecount = parraylist2.get(position).get("featurecount");
            // Set on every row, so the header shows the values of the row bound last.
            ppack.setText(packagename);
            ppricepack.setText("BD "+price+"/per Annum");


            // An empty count shows only the category; otherwise the count follows it in
            // parentheses.
            if(featurecount.equals("")){

                holder.category_name.setText(categoryname);
            }
            else{

                holder.category_name.setText(categoryname+" ("+featurecount+")");
            }
            // Flips the same shared flagbg as the other two adapters.
            if(flagbg==true){
                holder.category_name.setBackgroundColor(getResources().getColor(R.color.packagelistdgray));
                flagbg=false;
            }
            else{
                flagbg=true;
                holder.category_name.setBackgroundColor(getResources().getColor(R.color.packagelistlgray));
            }




            return rowView;



        }


        private class ViewHolder {
            public RelativeLayout layout;
            public TextView category_name;


        }
    }

    /**
     * Same as ProListAdapter, but for the rows with pack_id "3", filling the epack and epricepack
     * header views; OfferListView attaches it to the elite list.
     */
    public class ProListAdapter3 extends BaseAdapter {

        Context context;
        ArrayList<HashMap<String, String>> data;
        LayoutInflater inflater;

        public ProListAdapter3(Activity context,ArrayList<HashMap<String, String>> parrayList3) {

            this.context = context;
            data = parrayList3;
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
        public View getView(final int position, View convertView, ViewGroup parent) {

            View rowView = convertView;

            ViewHolder holder;

            if (rowView == null) {

                rowView = inflater.inflate(R.layout.z_package_dec, null);

                holder = new ViewHolder();


                holder.category_name = rowView.findViewById(R.id.packagedeid);

                rowView.setTag(holder);

            }

            holder = (ViewHolder) rowView.getTag();


            // Row data comes from the parraylist3 field by position.
            String categoryname = parraylist3.get(position).get("categoryname");
            String packagename = parraylist3.get(position).get("packagename");
            String price = parraylist3.get(position).get("price");
            String featurecount = parraylist3.get(position).get("featurecount");
            // Set on every row, so the header shows the values of the row bound last.
            epack.setText(packagename);
            epricepack.setText("BD "+price+"/per Annum");


            // An empty count shows only the category; otherwise the count follows it in
            // parentheses.
            if(featurecount.equals("")){

                holder.category_name.setText(categoryname);
            }
            else{

                holder.category_name.setText(categoryname+" ("+featurecount+")");
            }
            // Flips the same shared flagbg as the other two adapters.
            if(flagbg==true){
                holder.category_name.setBackgroundColor(getResources().getColor(R.color.packagelistdgray));
                flagbg=false;
            }
            else{
                flagbg=true;
                holder.category_name.setBackgroundColor(getResources().getColor(R.color.packagelistlgray));
            }




            return rowView;



        }


        private class ViewHolder {
            public RelativeLayout layout;
            public TextView category_name;


        }
    }




    /**
     * Posts once to the features endpoint, sorts the returned rows into three lists by pack_id on
     * the background thread, and then binds the three ListViews on the UI thread.
     */
    private class OfferListView extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            ServiceHandler sh = new ServiceHandler();
            String url = "https://helpdesk.example/WebService/PackageFeatures";
            List<NameValuePair> nameValuePairs;
            // No parameters are added, so the request body is empty.
            nameValuePairs = new ArrayList<NameValuePair>(3);

            jsonStr = sh.makeServiceCall(url, ServiceHandler.POST, nameValuePairs);
            Log.d("Response: ", "> " + jsonStr);

            // The lists are recreated before any parsing, so a null or malformed reply leaves them
            // empty and the adapters still bind with zero rows.
            parraylist1 = new ArrayList<HashMap<String, String>>();
            parraylist2 = new ArrayList<HashMap<String, String>>();
            parraylist3 = new ArrayList<HashMap<String, String>>();


            if (jsonStr != null) {
                Log.d("Response: ", "> " + jsonStr);

                try {
                    // The reply's top level must be a JSON array; a JSON object throws
                    // JSONException here.
                    prolistarray = new JSONArray(jsonStr);

                    if (prolistarray != null) {
                        for (int i = 0; i < prolistarray.length(); i++) {
                            HashMap<String, String> map1 = new HashMap<String, String>();
                            HashMap<String, String> map2 = new HashMap<String, String>();
                            HashMap<String, String> map3 = new HashMap<String, String>();
                            JSONObject curr1 = prolistarray.getJSONObject(i);

                            // curr1, curr2 and curr3 all refer to the same element.
                            JSONObject curr2 = prolistarray.getJSONObject(i);
                            JSONObject curr3 = prolistarray.getJSONObject(i);


                            // pack_id "1" goes to parraylist1, "2" to parraylist2 and "3" to
                            // parraylist3; any other value is dropped. A missing key throws and
                            // ends the loop, keeping the rows added so far.
                            String pack_id = curr1.getString("pack_id");
                            if (pack_id.equals("1")) {
                                map1.put("categoryname", curr1.getString("categoryname"));
                                map1.put("packagename", curr3.getString("packagename"));
                                map1.put("price", curr3.getString("price"));
                                map1.put("packclickid", curr3.getString("pack_id"));
                                map1.put("featurecount", curr3.getString("featurecount"));

                                parraylist1.add(map1);
                            } else if (pack_id.equals("2")) {
                                map2.put("categoryname", curr2.getString("categoryname"));
                                map2.put("packagename", curr3.getString("packagename"));
                                map2.put("price", curr3.getString("price"));
                                map2.put("packclickid", curr3.getString("pack_id"));
                                map2.put("featurecount", curr3.getString("featurecount"));

                                parraylist2.add(map2);
                            } else if (pack_id.equals("3")) {
                                map3.put("categoryname", curr3.getString("categoryname"));
                                map3.put("packagename", curr3.getString("packagename"));
                                map3.put("price", curr3.getString("price"));
                                map3.put("packclickid", curr3.getString("pack_id"));
                                map3.put("featurecount", curr3.getString("featurecount"));
                                parraylist3.add(map3);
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

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread after the lists have been filled.
            super.onPostExecute(result);
            // Dismiss the progress dialog
            if (pDialog != null) {
                // Exceptions from dismiss are swallowed and pDialog is cleared in finally, so a
                // failed dismiss cannot stop the binding below.
                try {
                    if (pDialog != null
                            && pDialog.isShowing()) {
                        pDialog.dismiss();
                    }
                    pDialog = null;
                } catch (final IllegalArgumentException e) {
                    // Handle or log or ignore
                } catch (final Exception e) {
                    // Handle or log or ignore
                } finally {
                    pDialog = null;
                }
            }

            // The ListViews are looked up only when this task completes.
            elitelistview=findViewById(R.id.elistlstviewid);
            premiumlistview=findViewById(R.id.premlistviewid);
            standardlistview=findViewById(R.id.stanlistview);
            padapter1 = new ProListAdapter(PackageMenuIntro.this,
                    parraylist1);
            padapter2 = new ProListAdapter2(PackageMenuIntro.this,
                    parraylist2);
            padapter3 = new ProListAdapter3(PackageMenuIntro.this,
                    parraylist3);
            // The assignments cross over: the elite list gets padapter3 (pack_id "3") and the
            // standard list gets padapter1 (pack_id "1").
            elitelistview.setAdapter(padapter3);
            premiumlistview.setAdapter(padapter2);
            standardlistview.setAdapter(padapter1);
            // A click listener with an empty body is attached to all three lists, so tapping a row
            // does nothing.
            AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                }
            };
            // Call onItemClick method when clicking a List item
            elitelistview.setOnItemClickListener(itemClickListener);
            // Called only after each list has its adapter, so it can see that list's rows.
            Helper.getListViewSize(elitelistview);
            premiumlistview.setOnItemClickListener(itemClickListener);
            Helper.getListViewSize(premiumlistview);
            standardlistview.setOnItemClickListener(itemClickListener);
            Helper.getListViewSize(standardlistview);

        }

    }


    /**
     * Posts the static property id, member id and package type to the property-package endpoint,
     * and opens TankforAddpropeity when the reply's status is "success".
     */
    private class VerifyProperity extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            // A non-cancellable dialog blocks the screen until onPostExecute dismisses it.
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            ServiceHandler sh = new ServiceHandler();
            String url = "https://helpdesk.example/WebService/Createpropertypackage";
            List<NameValuePair> nameValuePairs;
            nameValuePairs = new ArrayList<NameValuePair>(3);
            // All three values come from static Constants fields and are read on the background
            // thread when the task runs.
            nameValuePairs.add(new BasicNameValuePair("proid", Constants.propertyid));
            nameValuePairs.add(new BasicNameValuePair("mem_id", Constants.userid));
            nameValuePairs.add(new BasicNameValuePair("pac_id", Constants.packagetype));
            // Overwrites the shared jsonStr that the other tasks also use.
            jsonStr = sh.makeServiceCall(url, ServiceHandler.POST, nameValuePairs);
            Log.d("Response: ", "> " + jsonStr);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread, so an activity can be started from here.
            super.onPostExecute(result);
            // Dismiss the progress dialog
            if (pDialog != null) {
                // Dismiss errors are swallowed and pDialog is cleared in finally.
                try {
                    if (pDialog != null
                            && pDialog.isShowing()) {
                        pDialog.dismiss();
                    }
                    pDialog = null;
                } catch (final IllegalArgumentException e) {
                    // Handle or log or ignore
                } catch (final Exception e) {
                    // Handle or log or ignore
                } finally {
                    pDialog = null;
                }
            }
            // A null reply is only logged, and the user stays on this screen.
            if (jsonStr != null) {
                Log.d("Response: ", "> " + jsonStr);
                try {
                    JSONObject curr1 = new JSONObject(jsonStr);
                    // A reply without "status" throws JSONException, which is logged, and no
                    // screen is opened.
                    String status= curr1.getString("status");

                    // Only the exact string "success" navigates; any other status leaves the user
                    // here with no message.
                    if(status.equals("success")){
                        Intent  in=new Intent(context,TankforAddpropeity.class);
                        startActivity(in);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }



            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }

        }

    }



}
