/*
 * Shows service packages fetched from a web service and lets the user choose one for the current
 * property. onCreateView wires every view and listener, then starts Packagelist. Packagelist makes
 * two POSTs to the Packages endpoint (is_yk "0" and "1") and fills parraylist1 and parraylist2,
 * which CatMyAdapter and CatMyAdapter2 bind into two RecyclerViews. Picking a package runs
 * VerifyProperity, which posts Constants.propertyid, Constants.userid and Constants.packagetype
 * and opens TankforAddpropeity when the reply's status is "success". OfferListView and the three
 * ProListAdapters split a feature list by pack_id into three ListViews. The tasks share jsonStr,
 * pDialog and the static fields of Constants.
 */
package com.bradario.ifmservice;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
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
 * Keeps every view reference and list as a field so the inner adapters and AsyncTasks can read and
 * replace them directly, without passing them around.
 */
public class PackageMenu extends Fragment{
	/**
	 * One progress dialog is shared by all three AsyncTasks. Each onPreExecute assigns a new
	 * dialog here, and each onPostExecute dismisses whatever this field holds at that moment and
	 * then sets it to null.
	 */
	private ProgressDialog pDialog;
	/**
	 * Raw response body. Each task writes it in doInBackground and reads it in onPostExecute. It
	 * is null when the service call returned nothing.
	 */
	private String jsonStr;
	/**
	 * Body of the second Packages call (is_yk "1"). It starts as an empty string and is
	 * overwritten by Packagelist.
	 */
	String jsonStr2="";
	View rootView;
	Button elitebtn;
	Button standardbtn;
	Button preminumbtn;
	LinearLayout servicerequetid;
	RecyclerView recycler_view_cat;
	RecyclerView recycler_view_cat2;
	RecyclerView.Adapter cat_mAdapter;
	RecyclerView.Adapter cat_mAdapter2;
	RecyclerView.LayoutManager cat_mLayoutManager;
	RecyclerView.LayoutManager cat_mLayoutManager2;
	/**
	 * Row maps. Packagelist fills this list with keys pack_id, package_name, price, packclickid,
	 * color_code and feature. OfferListView replaces it with keys categoryname, packagename,
	 * price, packclickid and featurecount.
	 */
	ArrayList<HashMap<String, String>> parraylist1;
	/**
	 * Second list of row maps. Packagelist fills it from the is_yk "1" response; OfferListView
	 * refills it with rows whose pack_id is "2".
	 */
	ArrayList<HashMap<String, String>> parraylist2;
	/**
	 * Third list of row maps. Only OfferListView fills it, with rows whose pack_id is "3".
	 */
	ArrayList<HashMap<String, String>> parraylist3;
	final PackageMenu context = this;
	LinearLayout Elitelistlinearid;
	LinearLayout preminumlistlinearid;
	LinearLayout standardlistlinearid;
	LinearLayout elitebutton;
	LinearLayout preminumbutton;
	LinearLayout standardbutton;
	LinearLayout orlinearid;
	 FloatingActionButton eliteinfoid;
	 FloatingActionButton preminuminfoid;
	 FloatingActionButton standardinfoid;
   	 ListView elitelistview;
	 ListView premiumlistview;
	 ListView standardlistview;
	 /**
	  * Record whether the elite (flag1), premium (flag2) and standard (flag3) panels are expanded.
	  * Each flag is flipped by both the tier header and its info button, so the two controls stay
	  * in step.
	  */
	 boolean flag1=false;
	 boolean flag2=false;
	 boolean flag3=false;
	 /**
	  * Flipped on every ProListAdapter getView call to alternate dark and light gray rows. All
	  * three adapters share this field, so a row's shade follows the order in which getView calls
	  * happen, not the row's position.
	  */
	 boolean flagbg=false;
	 JSONArray prolistarray;
	 JSONArray prolistarray2;
	 JSONArray  featurearray,featurearray2,featurearray3;
	 ProListAdapter padapter1;
	 ProListAdapter2 padapter2;
	 ProListAdapter3 padapter3;
     JSONArray fearray1=new JSONArray(),fearray2=new JSONArray(),fearray3=new JSONArray();
     TextView epack,ppack,spack;
 	 TextView epricepack,ppricepack,spricepack;
 	 LinearLayout hide_liner_layout;
 	 TextView textView222; 
     Button skipid;
     ArrayList<Integer> iconList = new ArrayList<Integer>();
	 /**
	  * Set by the hidden select button in either recycler row to that row's pack_id just before
	  * VerifyProperity is started.
	  */
	 String send_pack_id="";
	 String send_pack_id2="";
    @Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {  
		setHasOptionsMenu(true); 
	    rootView = inflater.inflate(R.layout.packages, container, false);	    
	    SharedPreferences settings = this.getActivity().getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE);
        // Falls back to -1 when no user id was saved. That becomes the string "-1" in
        // Constants.userid, which both request tasks post as mem_id.
        int userid=settings.getInt("userid", -1);  
        Constants.userid=String.valueOf(userid);	    
	    elitebtn=rootView.findViewById(R.id.elitebtn);
	    preminumbtn=rootView.findViewById(R.id.preminumbtn);
	    standardbtn=rootView.findViewById(R.id.standardbtn);
	    servicerequetid=rootView.findViewById(R.id.servicerequetid);
	    recycler_view_cat=rootView.findViewById(R.id.recyle_id);
		recycler_view_cat2=rootView.findViewById(R.id.recyle_id2);
		hide_liner_layout=rootView.findViewById(R.id.hide_liner_layout);
		textView222=rootView.findViewById(R.id.textView222);
		 //package select
	 	elitebtn.setVisibility(View.GONE);
	 	// The three tier buttons start hidden, although their click listeners are still attached
	 	// further down.
	 	preminumbtn.setVisibility(View.GONE);
	 	standardbtn.setVisibility(View.GONE);
	 	
	    Elitelistlinearid=rootView.findViewById(R.id.Elitelistlinearid);
	 	preminumlistlinearid=(LinearLayout)rootView. findViewById(R.id.preminumlistlinearid);
	 	standardlistlinearid=(LinearLayout)rootView. findViewById(R.id.standardlistlinearid);        
	    elitebutton=(LinearLayout)rootView. findViewById(R.id.elitebutton);
		preminumbutton=(LinearLayout)rootView. findViewById(R.id.preminumbutton);
		standardbutton=(LinearLayout)rootView. findViewById(R.id.standardbutton);	
		orlinearid=(LinearLayout)rootView. findViewById(R.id.orlinearid);	
		orlinearid.setVisibility(View.GONE);		
 		eliteinfoid=(FloatingActionButton)rootView. findViewById(R.id.eliteinfoid);  
		preminuminfoid=(FloatingActionButton)rootView. findViewById(R.id.preminuminfoid);  
	    standardinfoid=(FloatingActionButton)rootView. findViewById(R.id.standardinfoid);  
				
		epack=rootView.findViewById(R.id.packeid);
		ppack=rootView.findViewById(R.id.packpid);
		spack=rootView.findViewById(R.id.packsid);		
		epricepack=rootView.findViewById(R.id.packeprice);
		ppricepack=rootView.findViewById(R.id.packpprice);
	    spricepack=rootView.findViewById(R.id.packsprice);	
	    skipid=rootView.findViewById(R.id.skipid);
	    // The service-request row, the three feature panels, their info buttons and the skip
	    // button all start GONE. Of these, only the panels are ever shown here, through the toggle
	    // listeners below.
	    servicerequetid.setVisibility(View.GONE);
	    Elitelistlinearid.setVisibility(View.GONE);
	    preminumlistlinearid.setVisibility(View.GONE);
	    standardlistlinearid.setVisibility(View.GONE);
		eliteinfoid.setVisibility(View.GONE);
		preminuminfoid.setVisibility(View.GONE);
	    standardinfoid.setVisibility(View.GONE);
		skipid.setVisibility(View.GONE);
		// Skipping opens TankforAddpropeity straight away, without any server call.
		skipid.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
			Intent intent=new Intent(getActivity(),TankforAddpropeity.class);
			startActivity(intent);	
			}
			});		
		 // Toggles the elite panel. When flag1 is false, the panel is shown and flag1 becomes
		 // true; the next tap hides it again and sets flag1 back to false.
		 elitebutton.setOnClickListener(new OnClickListener() {  
 	       public void onClick(View arg0) {  
 	        
 	         if(flag1){
        		 Elitelistlinearid.setVisibility(View.GONE);
        		 flag1=false;
        	 }
        	 else{
        		 Elitelistlinearid.setVisibility(View.VISIBLE);	
        		 flag1=true;
        	 }
 	          
 	       }  
 	     }); 
		 // Runs the same toggle as the elite header, so tapping either control keeps flag1 matched
		 // to the panel's visibility.
		 eliteinfoid.setOnClickListener(new OnClickListener() {  
 	    	public void onClick(View arg0) {       	 
 	          
 	        	 if(flag1){
	        		 Elitelistlinearid.setVisibility(View.GONE);
	        		 flag1=false;
	        	 }
	        	 else{
	        		 Elitelistlinearid.setVisibility(View.VISIBLE);	
	        		 flag1=true;
	        	 }
 	           
 	          }  	     
 	     }); 
		 // Same toggle for the premium panel, driven by flag2. The info button below shares the
		 // flag.
		 preminumbutton.setOnClickListener(new OnClickListener() {  
	       public void onClick(View arg0) {  
	         if(flag2){
	        		 preminumlistlinearid.setVisibility(View.GONE);
	        		 flag2=false;
	        	 }
	        	 else{
	        		 preminumlistlinearid.setVisibility(View.VISIBLE);	
	        		 flag2=true;
	        	 }	        
	       }  
	     }); 
		 preminuminfoid.setOnClickListener(new OnClickListener() {  
	       public void onClick(View arg0) {
	    	  
	        	 if(flag2){
        		 preminumlistlinearid.setVisibility(View.GONE);
        		 flag2=false;
        	 }
	        	 else{
	        		 preminumlistlinearid.setVisibility(View.VISIBLE);	
	        		 flag2=true;
	        	 }	
	       }  
	     }); 
		 // Same toggle for the standard panel, driven by flag3. The info button below shares the
		 // flag.
		 standardbutton.setOnClickListener(new OnClickListener() {  
		       public void onClick(View arg0) {  
		    
		        	 if(flag3){
	        		 standardlistlinearid.setVisibility(View.GONE);
	        		 flag3=false;
	        	 }
		        	 else{
		        		 standardlistlinearid.setVisibility(View.VISIBLE);	
		        		 flag3=true;
		        	 }
		       }  
		     }); 
		 standardinfoid.setOnClickListener(new OnClickListener() {  
		       public void onClick(View arg0) {  
		        	 if(flag3){
	        		 standardlistlinearid.setVisibility(View.GONE);
	        		 flag3=false;
	        	 }
		        	 else{
		        		 standardlistlinearid.setVisibility(View.VISIBLE);	
		        		 flag3=true;
		        	 }
		       }  
		     }); 												
	 // Each tier button sets Constants.packagetype before starting VerifyProperity: "3" for elite,
	 // "2" for premium and "1" for standard. VerifyProperity posts this value as pac_id.
	 elitebtn.setOnClickListener(new OnClickListener() {  
      public void onClick(View arg0) {  
      Constants. packagetype="3";
      // Network is checked before the task starts. When offline, the user gets a toast and no
      // request is made.
      if(LibraryHelper.isNetworkAvailable(getActivity())){
			new VerifyProperity().execute();			
		}
		else{
			 Toast.makeText(getActivity(), Constants.networkfailuremsg, Toast.LENGTH_LONG).show();
			}
      }  
    });
    preminumbtn.setOnClickListener(new OnClickListener() {  
        public void onClick(View arg0) {  
        Constants.  packagetype="2";
        if(LibraryHelper.isNetworkAvailable(getActivity())){
  			new VerifyProperity().execute();			
  		}
  		else{
  			 Toast.makeText(getActivity(), Constants.networkfailuremsg, Toast.LENGTH_LONG).show();
  			}
        }  
      });
    standardbtn.setOnClickListener(new OnClickListener() {  
        public void onClick(View arg0) {  
			Constants. packagetype="1";
		      if(LibraryHelper.isNetworkAvailable(getActivity())){
					new VerifyProperity().execute();			
				}
				else{
					 Toast.makeText(getActivity(), Constants.networkfailuremsg, Toast.LENGTH_LONG).show();
					}
        }  
      });
    // Asks for confirmation first. "Continue" clears Constants.fselectpackage to an empty
    // JSONArray and opens ChooseCategoryStartMenu with the extra "ordinaryrequestfrompackage";
    // "No" has a null listener, so it only closes the dialog.
    servicerequetid.setOnClickListener(new OnClickListener() {  
        public void onClick(View arg0) {  
        	String msg="You are select the service request so labour charges "+" applicable";
        	 new AlertDialog.Builder(getActivity()).setTitle("Service Desk").setMessage(msg)
             .setIcon(android.R.drawable.ic_dialog_alert)
             .setPositiveButton("Continue", new DialogInterface.OnClickListener(){
                 public void onClick(DialogInterface dialog, int whichButton){
                	 Intent intent=new Intent(getActivity(),ChooseCategoryStartMenu.class);
 					 intent.putExtra("ordinaryrequestfrompackage", "ordinarysrequest");
 					Constants.fselectpackage          =new JSONArray();
        			startActivity(intent);                	                 
                 }
             })
             .setNegativeButton("No", null)
             .show();
        	
            }  
      });
		// The package list load starts last, after all listeners are attached, so the controls are
		// already wired when its results arrive.
		if(LibraryHelper.isNetworkAvailable(getActivity())){
			new Packagelist().execute();			
		}
		else{
			 Toast.makeText(getActivity(), Constants.networkfailuremsg, Toast.LENGTH_LONG).show();
			}
       return rootView;  
    }      		 
	
	/**
	 * Binds the maps in parraylist1 to z_package_list_row rows. It keeps a reference to the list
	 * passed in rather than a copy, and the Context argument is not stored.
	 */
	public class CatMyAdapter extends RecyclerView.Adapter<CatMyAdapter.ViewHolder> {
		ArrayList<HashMap<String, String>> data;
		private List<String> values;
		// Provide a suitable constructor (depends on the kind of data set)
		public CatMyAdapter(Context context, ArrayList<HashMap<String, String>> arraylist) {
			data = arraylist;
		}
		
		// Provide a reference to the views for each data item
		// Complex data items may need more than one view per item, and
		// you provide access to all the views for a data item in a view holder
		public class ViewHolder extends RecyclerView.ViewHolder {
			public View layout;
			public TextView packsid;
			public TextView packsprice;
			public TextView describe_more;
			public TextView item_id;
			public TextView amount_of_item;
			public LinearLayout hide_id,dynamic_textview;
			public TextView spin_category;
			public Button standardbtn;
			public LinearLayout pack_click;
					
			public ViewHolder(View v) {
			super(v);
			layout = v;
			}
			}
		@Override
		public CatMyAdapter.ViewHolder onCreateViewHolder(
		ViewGroup parent, int viewType) {
		// create a new view
		View v = LayoutInflater.from(parent.getContext())
		.inflate(R.layout.z_package_list_row, parent, false);
		// Looks up the child views once at inflation, so onBindViewHolder can reuse them for every
		// item without searching the hierarchy again.
		ViewHolder vh = new ViewHolder(v);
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
		public void onBindViewHolder(final ViewHolder holder, final int position) {
	    holder.packsid.setText(data.get(position).get("package_name"));
	    // A price of "120" becomes "BD 120/Per Annum".
	    String spri="BD "+data.get(position).get("price")+"/Per Annum";
	    holder.packsprice.setText(spri);
		// color_code must be a colour string that Color.parseColor accepts, such as "#FF0000".
		// This call is outside the try block, so a bad value throws during binding.
		holder.pack_click.setBackgroundColor(Color.parseColor(data.get(position).get("color_code")));		
	   
		holder.pack_click.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {			  
				// view.VISIBLE is the static View.VISIBLE reached through an instance. Each tap
				// switches hide_id between GONE and VISIBLE.
				holder.hide_id.setVisibility(holder.hide_id.getVisibility()==view.VISIBLE? View.GONE:View.VISIBLE);
			}
			});		
		
		// a recycled row still holds the feature rows of its previous item
		holder.dynamic_textview.removeAllViews();
		// feature must be JSON array text whose objects have cat_name and call_count. For example,
		// {"cat_name":"Plumbing","call_count":"4"} becomes a row reading "Plumbing(4)". If an
		// element fails to parse, the rows added before it stay and the rest are skipped.
		try{
		String fstr=data.get(position).get("feature");
		JSONArray fullpackage_service=new JSONArray(fstr);
		int N=fullpackage_service.length();
		for(int i=0;i<N;i++){
		JSONObject curr2=fullpackage_service.getJSONObject(i);	
	    TextView tv=new TextView(getActivity());	    
	    tv.setText(curr2.getString("cat_name")+"("+curr2.getString("call_count")+")");
	    // Ids are offset from the index, so the first feature row gets id 5.
	    tv.setId(i+5);
	    tv.setGravity(Gravity.CENTER_HORIZONTAL| Gravity.CENTER_VERTICAL);
	    tv.setPadding(0, 10, 0, 10);
	    tv.setTextColor(Color.BLACK);
	    
	    // Even indexes get dark gray and odd ones light gray, so indexes 0, 1 and 2 come out dark,
	    // light and dark.
	    if (i % 2 == 0) {	
	    tv.setBackgroundColor(getResources().getColor(R.color.packagelistdgray));
		}	
	    else {	
	    tv.setBackgroundColor(getResources().getColor(R.color.packagelistlgray));
	    }
	    holder.dynamic_textview.addView(tv);
		}
	    }catch(JSONException e){e.printStackTrace();}
		// The select button is hidden on every bound row but still gets a listener. The listener
		// captures position as it was at bind time.
		holder.standardbtn.setVisibility(View.GONE);
		holder.standardbtn.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// Records which package was chosen before the request runs, then follows the same
				// network check as the tier buttons.
				send_pack_id=data.get(position).get("pack_id");
				if(LibraryHelper.isNetworkAvailable(getActivity())){
		  			new VerifyProperity().execute();			
		  		}
		  		else{
		  			 Toast.makeText(getActivity(), Constants.networkfailuremsg, Toast.LENGTH_LONG).show();
		  			}
			}
			});	
	    
		}
		    
		@Override
		public int getItemCount() {
		// The list must not be null. Packagelist creates it before parsing, so it is at least
		// empty.
		return data.size();
		}
		}
	/**
	 * Same binding as CatMyAdapter, but for parraylist2 (the is_yk "1" response) in
	 * recycler_view_cat2.
	 */
	public class CatMyAdapter2 extends RecyclerView.Adapter<CatMyAdapter2.ViewHolder> {
		ArrayList<HashMap<String, String>> data;
		private List<String> values;
		// Provide a suitable constructor (depends on the kind of data set)
		public CatMyAdapter2(Context context, ArrayList<HashMap<String, String>> arraylist) {
			data = arraylist;
		}
		
		// Provide a reference to the views for each data item
		// Complex data items may need more than one view per item, and
		// you provide access to all the views for a data item in a view holder
		public class ViewHolder extends RecyclerView.ViewHolder {
			public View layout;
			public TextView packsid;
			public TextView packsprice;
			public TextView describe_more;
			public TextView item_id;
			public TextView amount_of_item;
			public LinearLayout hide_id,dynamic_textview;
			public TextView spin_category;
			public Button standardbtn;
			public LinearLayout pack_click;
					
			public ViewHolder(View v) {
			super(v);
			layout = v;
			}
			}
		@Override
		public CatMyAdapter2.ViewHolder onCreateViewHolder(
		ViewGroup parent, int viewType) {
		// create a new view
		View v = LayoutInflater.from(parent.getContext())
		.inflate(R.layout.z_package_list_row, parent, false);
		ViewHolder vh = new ViewHolder(v);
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
		public void onBindViewHolder(final ViewHolder holder, final int position) {
	    holder.packsid.setText(data.get(position).get("package_name"));
	    String spri="BD "+data.get(position).get("price")+"/Per Annum";
	    holder.packsprice.setText(spri);
		holder.pack_click.setBackgroundColor(Color.parseColor(data.get(position).get("color_code")));		
	   
		holder.pack_click.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {			  
				holder.hide_id.setVisibility(holder.hide_id.getVisibility()==view.VISIBLE? View.GONE:View.VISIBLE);
			}
			});		
		
		// a recycled row still holds the feature rows of its previous item
		holder.dynamic_textview.removeAllViews();
		// The feature text is parsed again on every bind. A JSONException keeps the rows added so
		// far and drops the rest.
		try{
		String fstr=data.get(position).get("feature");
		JSONArray fullpackage_service=new JSONArray(fstr);
		int N=fullpackage_service.length();
		for(int i=0;i<N;i++){
		JSONObject curr2=fullpackage_service.getJSONObject(i);	
	    TextView tv=new TextView(getActivity());	    
	    tv.setText(curr2.getString("cat_name")+"("+curr2.getString("call_count")+")");
	    tv.setId(i+5);
	    tv.setGravity(Gravity.CENTER_HORIZONTAL| Gravity.CENTER_VERTICAL);
	    tv.setPadding(0, 10, 0, 10);
	    tv.setTextColor(Color.BLACK);
	    
	    // Alternates dark and light gray by index, starting dark at index 0.
	    if (i % 2 == 0) {	
	    tv.setBackgroundColor(getResources().getColor(R.color.packagelistdgray));
		}	
	    else {	
	    tv.setBackgroundColor(getResources().getColor(R.color.packagelistlgray));
	    }
	    holder.dynamic_textview.addView(tv);
		}
	    }catch(JSONException e){e.printStackTrace();}
		holder.standardbtn.setVisibility(View.GONE);
		holder.standardbtn.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// Writes the same send_pack_id field as CatMyAdapter, so whichever row was tapped
				// last wins.
				send_pack_id=data.get(position).get("pack_id");
				if(LibraryHelper.isNetworkAvailable(getActivity())){
		  			new VerifyProperity().execute();			
		  		}
		  		else{
		  			 Toast.makeText(getActivity(), Constants.networkfailuremsg, Toast.LENGTH_LONG).show();
		  			}
			}
			});	
	    
		}
		@Override
		public int getItemCount() {
		return data.size();
		}
		}  
	/**
	 * ListView adapter for the rows with pack_id "1". getCount uses data, but getView reads the
	 * parraylist1 field, so both must refer to the same list; OfferListView builds it that way.
	 */
	public class ProListAdapter extends BaseAdapter
	{
		ArrayList<HashMap<String, String>> data;
		Context context;
		LayoutInflater inflater;

		public ProListAdapter(Activity a,  ArrayList<HashMap<String, String>> parrayList) {

			context = a;
			data = parrayList;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return  data.size();
		}

		@Override
		public Object getItem(int position) {
			// No item objects or stable ids are provided, so callers asking for them get null and
			// 0.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			View rowView = convertView;
            ViewHolder holder  = null;
			// A new row is inflated only when the ListView has no recycled view. The holder rides
			// in the view's tag so a recycled row skips findViewById.
			if (rowView == null)
			{	
				rowView = inflater.inflate(R.layout.z_package_dec, null);
				holder = new ViewHolder();

				holder.category_name=rowView.findViewById(R.id.packagedeid);
		
				rowView.setTag(holder);
			} else {
				holder = (ViewHolder) rowView.getTag();
			}
			final String categoryname   =parraylist1.get(position).get("categoryname");
			final String packagename =parraylist1.get(position).get("packagename");
			final String price=parraylist1.get(position).get("price");    
			final String featurecount=parraylist1.get(position).get("featurecount");
			 // Every row rewrites the shared standard header with its own package name and price,
			 // so the header shows the last row bound.
			 spack.setText(packagename);
			spricepack.setText("BD " + price+"/per Annum"); 
			// featurecount must be present, since equals is called on it. An empty string shows
			// just the category, while "2" gives "Cleaning (2)".
			if(featurecount.equals("")){
			  holder.category_name.setText(categoryname);
			}
			else{
			 holder.category_name.setText(categoryname+" (" + featurecount+")");
			}
								
			// The shade depends on flagbg's current value, not on position: with flagbg false, the
			// row gets light gray and flagbg flips to true.
			if(flagbg){
		    	 holder.category_name.setBackgroundColor(getResources().getColor(R.color.packagelistdgray));
		    flagbg=false;
		    }else { 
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
	 * Same row binding as ProListAdapter, but it reads parraylist2 and writes the premium header
	 * (ppack, ppricepack).
	 */
	public class ProListAdapter2 extends BaseAdapter
	{
		ArrayList<HashMap<String, String>> data;
		Context context;
		LayoutInflater inflater;

		public ProListAdapter2(Activity a,  ArrayList<HashMap<String, String>> parrayList) {

			context = a;
			data = parrayList;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return  data.size();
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
            ViewHolder holder  = null;
			if (rowView == null)
			{	
				rowView = inflater.inflate(R.layout.z_package_dec, null);
				holder = new ViewHolder();

				holder.category_name=rowView.findViewById(R.id.packagedeid);
		
				rowView.setTag(holder);
			} else {
				holder = (ViewHolder) rowView.getTag();
			}
			// Reads the shared parraylist2 field by position, so the list given to the constructor
			// must be that same list.
			final String categoryname   =parraylist2.get(position).get("categoryname");
			final String packagename =parraylist2.get(position).get("packagename");
			final String price=parraylist2.get(position).get("price");    
			final String featurecount=parraylist2.get(position).get("featurecount");
			 ppack.setText(packagename);
			
			ppricepack.setText("BD " + price+"/per Annum"); 
			if(featurecount.equals("")){
			  holder.category_name.setText(categoryname);
			}
			else{
			 holder.category_name.setText(categoryname+" (" + featurecount+")");
			}
								
			if(flagbg){
		    	 holder.category_name.setBackgroundColor(getResources().getColor(R.color.packagelistdgray));
		    flagbg=false;
		    }else { 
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
	 * Same row binding again, reading parraylist3 and writing the elite header (epack,
	 * epricepack).
	 */
	public class ProListAdapter3 extends BaseAdapter
	{
		ArrayList<HashMap<String, String>> data;
		Context context;
		LayoutInflater inflater;

		public ProListAdapter3(Activity a,  ArrayList<HashMap<String, String>> parrayList) {

			context = a;
			data = parrayList;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return  data.size();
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
            ViewHolder holder  = null;
			if (rowView == null)
			{	
				rowView = inflater.inflate(R.layout.z_package_dec, null);
				holder = new ViewHolder();

				holder.category_name=rowView.findViewById(R.id.packagedeid);
		
				rowView.setTag(holder);
			} else {
				holder = (ViewHolder) rowView.getTag();
			}
			// Reads the shared parraylist3 field by position, so the list given to the constructor
			// must be that same list.
			final String categoryname   =parraylist3.get(position).get("categoryname");
			final String packagename =parraylist3.get(position).get("packagename");
			final String price=parraylist3.get(position).get("price");    
			final String featurecount=parraylist3.get(position).get("featurecount");
			 epack.setText(packagename);
			
			epricepack.setText("BD " + price+"/per Annum"); 
			if(featurecount.equals("")){
			  holder.category_name.setText(categoryname);
			}
			else{
			 holder.category_name.setText(categoryname+" (" + featurecount+")");
			}
								
			if(flagbg){
		    	 holder.category_name.setBackgroundColor(getResources().getColor(R.color.packagelistdgray));
		    flagbg=false;
		    }else { 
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
	 * Posts the property id, user id and chosen package type to Createpropertypackage. Only a
	 * reply whose status is "success" moves on; any other status, or a reply that fails to parse,
	 * is just logged.
	 */
	private class VerifyProperity extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Please wait...");
			// The dialog cannot be cancelled, so the user waits until onPostExecute dismisses it.
			pDialog.setCancelable(false);
			pDialog.show(); 
		}

		@Override
		protected Void doInBackground(Void... arg0) {
            
			ServiceHandler sh = new ServiceHandler();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);				
	    	nameValuePairs.add(new BasicNameValuePair("proid",  Constants.propertyid));
			nameValuePairs.add(new BasicNameValuePair("mem_id", Constants.userid));
			nameValuePairs.add(new BasicNameValuePair("pac_id", Constants.packagetype));		
			// Blocks on the background thread. The result goes into the shared jsonStr field,
			// which onPostExecute reads on the UI thread once this method returns.
			jsonStr = sh.makeServiceCall("https://service.example/WebService/Createpropertypackage", ServiceHandler.POST, nameValuePairs);
			Log.d("Response: ", "> " + jsonStr);
			return null;
		}   
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		// Errors while dismissing the dialog are swallowed, and the finally block clears pDialog
		// whatever happens.
		try {
			if (pDialog != null && pDialog.isShowing())
			{
				pDialog.dismiss();
			}
			pDialog=null;
		}catch (final IllegalArgumentException e) {
			// Handle or log or ignore
		} catch (final Exception e) {
			// Handle or log or ignore
		} finally {
			pDialog=null;
		}		
		  // A null response is only logged, and the user stays on this screen.
		  if (jsonStr != null) {
			  String fstatus="";
			  JSONObject firstdata;
			  Log.d("Response: ", "> " + jsonStr);
					try {
						firstdata = new JSONObject(jsonStr);
						  // getString throws when status is missing, which the catch below handles
						  // by printing the stack trace.
						  fstatus=firstdata.getString("status");
						 
						if(fstatus.equals("success")){   	  
							Intent intent=new Intent(getActivity(),TankforAddpropeity.class);
							startActivity(intent);	
						}
					} catch (JSONException e) 
					{
						e.printStackTrace();
					}
			
		} else {
			Log.e("ServiceHandler", "Couldn't get any data from the url");
		}	
	}
	}
	
	/**
	 * Loads two package lists from the same endpoint, differing only in is_yk "0" and "1". The
	 * first response also decides whether hide_liner_layout and textView222 are shown.
	 */
	private class Packagelist extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Please wait...");
			pDialog.setCancelable(false);
			pDialog.show(); 
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			ServiceHandler sh = new ServiceHandler();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);				
			nameValuePairs.add(new BasicNameValuePair("is_yk","0"));  
		    nameValuePairs.add(new BasicNameValuePair("mem_id",Constants.userid));
			// The two POSTs run one after the other on the background thread, so the second starts
			// only after the first returns.
			jsonStr = sh.makeServiceCall("https://service.example/WebService/Packages", ServiceHandler.POST, nameValuePairs);
			Log.d("Response: ", "> " + jsonStr);
			
			List<NameValuePair> nameValuePairs2 = new ArrayList<NameValuePair>(3);				
			nameValuePairs2.add(new BasicNameValuePair("is_yk","1"));  
		    nameValuePairs2.add(new BasicNameValuePair("mem_id",Constants.userid));
			jsonStr2 = sh.makeServiceCall("https://service.example/WebService/Packages", ServiceHandler.POST, nameValuePairs2);
			Log.d("Response: ", "> " + jsonStr2);
			return null;
		}   
		@Override
		protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		try {
			if (pDialog != null && pDialog.isShowing())
			{
				pDialog.dismiss();
			}
			pDialog=null;
		}catch (final IllegalArgumentException e) {
			// Handle or log or ignore
		} catch (final Exception e) {
			// Handle or log or ignore
		} finally {
			pDialog=null;
		}		
		  if (jsonStr != null) {
			
			  Log.d("Response: ", "> " + jsonStr);
				 // The list is created before parsing, so the adapter always receives a non-null
				 // list, which may be partial if parsing fails partway.
				 parraylist1= new ArrayList<HashMap<String, String>>();
					try {
						JSONObject firstdata = new JSONObject(jsonStr);
						// "0" hides the extra section and textView222; any other value shows them.
						if(firstdata.getString("is_ykmember").equals("0")){
							hide_liner_layout.setVisibility(View.GONE);
							textView222.setVisibility(View.GONE);
						}else{
							hide_liner_layout.setVisibility(View.VISIBLE);
							textView222.setVisibility(View.VISIBLE);
						}
						// packages is read with getString and then parsed, which works whether the
						// server sends an array or array text, because org.json's getString
						// coerces non-string values to text.
						prolistarray=new JSONArray(firstdata.getString("packages"));
						   if(prolistarray!=null){
							 for (int i = 0; i < prolistarray.length(); i++) {
							 HashMap<String, String> map1 = new HashMap<String, String>();
							  JSONObject curr1 = prolistarray.getJSONObject(i);

							map1.put("pack_id",curr1.getString("pack_id"));
							map1.put("package_name",curr1.getString("package_name"));
							map1.put("price",curr1.getString("price"));
							// pack_id is stored a second time under packclickid.
							map1.put("packclickid",curr1.getString("pack_id"));
							map1.put("color_code",curr1.getString("color_code"));
							// The feature list is kept as raw JSON text, and the adapter parses it
							// on each bind.
							map1.put("feature",curr1.getString("feature"));
							
							  parraylist1.add(map1); 
						  }
						}
					} catch (JSONException e)
					{
							e.printStackTrace();
					} 
					 // The layout manager and adapter are attached even after a parse error, so
					 // any rows parsed before the error are still shown.
					 cat_mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
						recycler_view_cat.setLayoutManager(cat_mLayoutManager);

		   				// created adapter  
		  cat_mAdapter = new CatMyAdapter(getActivity(), parraylist1);
		  recycler_view_cat.setAdapter(cat_mAdapter);

		  // Tells the RecyclerView that adapter content changes do not change its own size.
		  recycler_view_cat.setHasFixedSize(true);
		} else {
			Log.e("ServiceHandler", "Couldn't get any data from the url");
		}
		// The second response is handled on its own, so a null first response does not stop this
		// list from loading.
		if (jsonStr2 != null) {
			
			  Log.d("Response: ", "> " + jsonStr2);
				  // Created before parsing for the same reason as parraylist1.
				  parraylist2= new ArrayList<HashMap<String, String>>();
					try {
						JSONObject firstdata = new JSONObject(jsonStr2);
						prolistarray2=new JSONArray(firstdata.getString("packages"));
						   if(prolistarray2!=null){
							 for (int i = 0; i < prolistarray2.length(); i++) {
							 HashMap<String, String> map1 = new HashMap<String, String>();
							  JSONObject curr1 = prolistarray2.getJSONObject(i);

							map1.put("pack_id",curr1.getString("pack_id"));
							map1.put("package_name",curr1.getString("package_name"));
							map1.put("price",curr1.getString("price"));
							map1.put("packclickid",curr1.getString("pack_id"));
							map1.put("color_code",curr1.getString("color_code"));
							map1.put("feature",curr1.getString("feature"));
							
							parraylist2.add(map1); 
							  
						  }
						}
					} catch (JSONException e)
					{
							e.printStackTrace();
					} 
					cat_mLayoutManager2 = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
					recycler_view_cat2.setLayoutManager(cat_mLayoutManager2);
		   				// created adapter  
		  cat_mAdapter = new CatMyAdapter2(getActivity(), parraylist2);
		  recycler_view_cat2.setAdapter(cat_mAdapter);

		  recycler_view_cat2.setHasFixedSize(true);
		} else {
			Log.e("ServiceHandler", "Couldn't get any data from the url");
		}
	}
	}
	
	
	/**
	 * Fetches PackageFeatures with no parameters, then parses the top-level array and splits it by
	 * pack_id on the background thread. onPostExecute attaches the three ProListAdapters to their
	 * ListViews.
	 */
	private class OfferListView extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Please wait...");
			pDialog.setCancelable(false);
			pDialog.show(); 
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			ServiceHandler sh = new ServiceHandler();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);				
			jsonStr = sh.makeServiceCall("https://service.example/WebService/PackageFeatures", ServiceHandler.POST, nameValuePairs);
			
			Log.d("Response: ", "> " + jsonStr);
			int i=0;
			  if (jsonStr != null) {
				  Log.d("Response: ", "> " + jsonStr);
				  // The three lists are recreated only when a response arrived; otherwise the
				  // previous lists are left as they were.
				  parraylist1= new ArrayList<HashMap<String, String>>();
				  parraylist2= new ArrayList<HashMap<String, String>>();
				  parraylist3= new ArrayList<HashMap<String, String>>();
							
						try {
							
							prolistarray=new JSONArray(jsonStr);
						   if(prolistarray!=null){
							 for (i = 0; i < prolistarray.length(); i++) {

							 HashMap<String, String> map1 = new HashMap<String, String>();
							 HashMap<String, String> map2 = new HashMap<String, String>();
							 HashMap<String, String> map3 = new HashMap<String, String>();
							  // All three names refer to the same array element.
							  JSONObject curr1 = prolistarray.getJSONObject(i);
							  JSONObject curr2 = prolistarray.getJSONObject(i);
							  JSONObject curr3 = prolistarray.getJSONObject(i);
							
							String   pack_id=curr1.getString("pack_id");
							// A pack_id of "1" goes to parraylist1, "2" to parraylist2 and "3" to
							// parraylist3; any other id is dropped. A missing key makes getString
							// throw, which ends the loop for the remaining elements.
							if(pack_id.equals("1")){
								map1.put("categoryname",curr1.getString("categoryname"));
								map1.put("packagename",curr3.getString("packagename"));
								map1.put("price",curr3.getString("price"));
								map1.put("packclickid",curr3.getString("pack_id"));
								map1.put("featurecount",curr3.getString("featurecount"));							
								parraylist1.add(map1); 
								  
							 }
							else if(pack_id.equals("2")){
								map2.put("categoryname",curr2.getString("categoryname"));
								map2.put("packagename",curr3.getString("packagename"));
								map2.put("price",curr3.getString("price"));
								map2.put("packclickid",curr3.getString("pack_id"));
								map2.put("featurecount",curr3.getString("featurecount"));
								
								parraylist2.add(map2);	
									
							    }				
							else if(pack_id.equals("3")){
								map3.put("categoryname",curr3.getString("categoryname"));
								map3.put("packagename",curr3.getString("packagename"));
								map3.put("price",curr3.getString("price"));
								map3.put("packclickid",curr3.getString("pack_id"));
								map3.put("featurecount",curr3.getString("featurecount"));					
								parraylist3.add(map3); 
																	  
							}			
						  }
						}
					} catch (JSONException e)
					{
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
			if (pDialog != null && pDialog.isShowing())
			{
				pDialog.dismiss();
			}
			pDialog=null;
		}catch (final IllegalArgumentException e) {
			// Handle or log or ignore
		} catch (final Exception e) {
			// Handle or log or ignore
		} finally {
			pDialog=null;
		}	
		
		 
		 // The three ListViews are looked up here rather than in onCreateView.
		 elitelistview=rootView.findViewById(R.id.elistlstviewid);
	     premiumlistview=rootView.findViewById(R.id.premlistviewid);
		standardlistview=rootView.findViewById(R.id.stanlistview);		
		  
		if(parraylist1.size()>0) {
		}	  
		if(parraylist2.size()>0){
		} 
		if(parraylist3.size()>0){
		} 
		// create the adapter by passing your ArrayList data
		 padapter1= new ProListAdapter(getActivity(), parraylist1);
		 padapter2= new ProListAdapter2(getActivity(), parraylist2);
		 padapter3= new ProListAdapter3(getActivity(), parraylist3);

		// The elite list gets the pack_id "3" rows, premium gets "2" and standard gets "1",
		// matching the packagetype values the tier buttons set.
		elitelistview.setAdapter(padapter3);
		premiumlistview.setAdapter(padapter2);
		standardlistview.setAdapter(padapter1);  
		AdapterView.OnItemClickListener itemClickListener=new OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View snappedView,  int position, long id)
			{
			}
			};
			elitelistview.setOnItemClickListener(itemClickListener);
			// Each call runs after that list's adapter has been attached.
			Helper.getListViewSize(elitelistview); 
			premiumlistview.setOnItemClickListener(itemClickListener);
			Helper.getListViewSize(premiumlistview); 
			standardlistview.setOnItemClickListener(itemClickListener);
			Helper.getListViewSize(standardlistview); 
	}
	}
    
}
