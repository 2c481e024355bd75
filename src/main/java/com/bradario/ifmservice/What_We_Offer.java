/*
 * Lists the offered services fetched from a web service, in a list whose rows alternate between
 * two layouts, and links each row to a detail screen. onCreate sets up the shared bottom
 * navigation panel and its show/hide flag, initialises the image loader, and starts
 * PropertyListViewActivity only when a network is available. That task posts opt=service off the
 * UI thread, parses the reply into arraylist plus a parallel items array of row types, then builds
 * CustomAdapter over both. The service-request tab and each row's book button open Sidemenu when a
 * user id is stored, or UserType otherwise.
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
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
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

public class What_We_Offer extends AppCompatActivity {

	SearchView searchView;
	/**
	 * Row types, one per JSON record, parallel to arraylist; the adapter indexes it by row
	 * position to choose the layout.
	 */
	ListViewItem[] items;
	LinearLayout bottomrelative;
	ImageView showhide;
	LinearLayout  how_it_works,packages,contact,what_we_offer,about_us,service_request;
	Button button2;
	ImageView weimg;
	TextView wetxt;
	public String homes;
		private ProgressDialog pDialog;
		private String jsonStr;
		CustomAdapter cadapter;
	    /**
	     * Parsed service records; starts as an empty array so the parsing step sees zero records
	     * if the reply cannot be parsed on a first run.
	     */
	    JSONArray jObjhomes;
		JSONArray jsonallimg;
	    /**
	     * One map per record with keys title, imagesurl, content and detailcontent, read by both
	     * the adapter and the item click handler.
	     */
	    ArrayList<HashMap<String, String>> arraylist;
	    NonScrollListView my_listview;
		JSONArray prolistarray;
		String pt_type="";
		String proidss="";
		String prop_name = "";
		String prop_address = "";
		String prop_mobile = "";
		Boolean islog;
		int userid;
		/**
		 * Static so the adapter can pass the same options to each displayImage call that
		 * ChooseUniversalImage set as the loader default.
		 */
		private static DisplayImageOptions imageOptionspro;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.what_wee_offer);
        setTitle("WHAT WE OFFER");
		showhide=findViewById(R.id.showhide);
	    bottomrelative=findViewById(R.id.bottomrelative);
		// Same shared Constants.showhide flag used by the other navigation screens.
		if (Constants.showhide) {

			bottomrelative.setVisibility(LinearLayout.VISIBLE);
			showhide.setImageResource(R.drawable.showicon);

		} else {

			bottomrelative.setVisibility(LinearLayout.GONE);
			showhide.setImageResource(R.drawable.hideicon);

		}
		showhide.setOnClickListener(new View.OnClickListener () {
			@Override
			public void onClick(View v) {

				if (Constants.showhide) {

					bottomrelative.setVisibility(LinearLayout.GONE);
					showhide.setImageResource(R.drawable.hideicon);

					Constants.showhide = false;
				} else {
					bottomrelative.setVisibility(LinearLayout.VISIBLE);
					showhide.setImageResource(R.drawable.showicon);

					Constants.showhide = true;
				}
			}

		});


		// Must run before any row is bound, because the adapter calls
		// ImageLoader.getInstance().displayImage.
		ChooseUniversalImage(What_We_Offer.this);

		SharedPreferences settings = getSharedPreferences(Constants.PREF_NAME, MODE_PRIVATE);
		islog = settings.getBoolean("logout", false);
		userid = settings.getInt("userid", -1);

		about_us=findViewById(R.id.about_us1);
		what_we_offer=findViewById(R.id.whatweoffer);
		how_it_works=findViewById(R.id.howitworks);
		packages=findViewById(R.id.packages_ll);
		service_request=findViewById(R.id.servicerequest);
		contact=findViewById(R.id.contact_ll);
		weimg=findViewById(R.id.weimg);
		wetxt=findViewById(R.id.wetxt);

		weimg.setBackgroundDrawable(getResources().getDrawable(R.drawable.we_offers_icon_red));
		wetxt.setTextColor(getResources().getColor(R.color.ifm_red_color));

		about_us.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(What_We_Offer.this, AboutUs.class);
				startActivity(i);
			}
		});

		// This screen's own tab, so tapping it does nothing.
		what_we_offer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		how_it_works.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(What_We_Offer.this, Howitworks.class);
				startActivity(i);
			}
		});
		packages.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(What_We_Offer.this, PackageMenuIntro.class);
				startActivity(i);
			}
		});
		service_request.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Unlike UserType, this path does not clear Constants.back_affter_finish_activity;
				// without a saved user it sends the user to UserType to register or log in.
				if (userid != -1) {

					Constants.userid = String.valueOf(userid);
					SharedPreferences prefs = getSharedPreferences(Constants.PREF_NAME, MODE_PRIVATE);
					String is_ykmember_str = prefs.getString("is_ykmember", "0");
					Constants.is_ykmember = is_ykmember_str;
					Intent i = new Intent(What_We_Offer.this, Sidemenu.class);
					i.putExtra("fromsplash", "");
					startActivity(i);
				} else {
					Intent in = new Intent(What_We_Offer.this, UserType.class);
					startActivity(in);
				}
			}
		});

		contact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent i = new Intent(What_We_Offer.this, PreLoginContactUs.class);
				startActivity(i);
			}
		});

		button2 = findViewById(R.id.button2);
		jObjhomes = new JSONArray();
		arraylist=new ArrayList<HashMap<String, String>>();
		// With no network only a toast is shown, the task never runs and no adapter is set on the
		// list.
		if (LibraryHelper.isNetworkAvailable(this)) {
			new What_We_Offer.PropertyListViewActivity().execute();
		} else {
			Toast.makeText(this, Constants.networkfailuremsg, Toast.LENGTH_LONG).show();
		}
		button2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent in = new Intent(What_We_Offer.this, ExpertAdvicePage.class);
				startActivity(in);
			}
		});
		ImageView service_request=findViewById(R.id.service_request);
		TextView textView24=findViewById(R.id.textView24);
		// Without a saved user the service-request tab is relabelled as register/login, here with
		// the blue login icon since this tab is not the current one.
		if (userid == -1) {
			textView24.setText(getResources().getString(R.string.reg_log_en));
			service_request.setBackgroundDrawable(getResources().getDrawable(R.drawable.login_icon_blue));
		}

    }
	/**
	 * Builds display options (placeholder while loading, default image on failure or empty URI,
	 * memory caching, view reset before each load) and configures the global ImageLoader with
	 * them: lowered thread priority, MD5-named disk cache files, a 50 * 1024 * 1024 =
	 * 52,428,800-byte disk cache and LIFO order so the most recently requested image loads first.
	 */
	public static void ChooseUniversalImage(Context context) {
		imageOptionspro = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.defaultimage)
				.showImageOnLoading(R.drawable.loadingpng).showImageForEmptyUri(R.drawable.defaultimage)

				.cacheInMemory(true)
				.resetViewBeforeLoading(true)
				.build();
		ImageLoaderConfiguration.Builder config2 = new ImageLoaderConfiguration.Builder(context);
		config2.threadPriority(Thread.NORM_PRIORITY - 2);
		config2.defaultDisplayImageOptions(imageOptionspro);
		config2.denyCacheImageMultipleSizesInMemory();
		config2.diskCacheFileNameGenerator(new Md5FileNameGenerator());
		config2.diskCacheSize(50 * 1024 * 1024); // 50 Mb
		config2.tasksProcessingOrder(QueueProcessingType.LIFO);
		config2.writeDebugLogs();
		ImageLoader.getInstance().init(config2.build());
	}
	@Override
	public void onResume(){
		super.onResume();
		if (Constants.showhide) {

			bottomrelative.setVisibility(LinearLayout.VISIBLE);
			showhide.setImageResource(R.drawable.showicon);

		} else {

			bottomrelative.setVisibility(LinearLayout.GONE);
			showhide.setImageResource(R.drawable.hideicon);

		}
	}
		 /**
		  * Binds arraylist rows into two alternating layouts, taking each row's type from the
		  * parallel listItems array.
		  */
		 public class CustomAdapter extends BaseAdapter {
			Context context;
			ArrayList<HashMap<String, String>> data1;
			LayoutInflater inflater;
			private ArrayList<HashMap<String, String>> originalData = null;
			private ArrayList<HashMap<String, String>> filteredData = null;
			private ListViewItem[] listItems;
			/**
			 * Only TYPE_ODD and TYPE_EVEN are assigned by the loader; the four values fit the
			 * count given by getViewTypeCount.
			 */
			public static final int TYPE_ODD = 0;
			public static final int TYPE_EVEN = 1;
			public static final int TYPE_WHITE = 2;
			public static final int TYPE_BLACK = 3;

			public CustomAdapter(Activity context, ArrayList<HashMap<String, String>> arrayList1, ListViewItem[] items) {
				listItems = items;

				this.context = context;
				data1 = arrayList1;
				this.originalData = arrayList1;
				this.filteredData = arrayList1;
				inflater = LayoutInflater.from(this.context);
			}

			@Override
			public int getCount() {
				return data1.size();
			}

			@Override
			public int getViewTypeCount() {

				// Every value getItemViewType returns must be below this count; 4 covers 0 to 3.
				return 4;
			}

			@Override
			public int getItemViewType(int position){

				// The type comes from listItems, not from data1, so the two must line up by
				// position.
				return listItems[position].getType();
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
				// A fresh holder is made on every call but only kept when a new row is inflated; a
				// recycled row brings back its own holder from the tag, and ListView only recycles
				// rows of the same view type.
				ViewHolder viewHolder = new ViewHolder();
				int listViewItemType = getItemViewType(position);
				inflater = LayoutInflater.from(context);
				ListViewItem item = listItems [position];

				if (convertView == null) {

					// Both layouts expose the same view ids, so one holder binds either; even
					// positions use what_we_offer_list and odd positions what_we_offer_list_1.
					if (listViewItemType == CustomAdapter.TYPE_EVEN) {
						convertView = inflater.inflate(R.layout.what_we_offer_list, null);

						viewHolder.dp = convertView.findViewById(R.id.img);
						viewHolder.textm = convertView.findViewById(R.id.text222);
						viewHolder.title = convertView.findViewById(R.id.titleid);
						viewHolder.bookid = convertView.findViewById(R.id.bookid);
						viewHolder.webview01 = convertView.findViewById(R.id.webview01);

						convertView.setTag(viewHolder);

					} else if(listViewItemType == CustomAdapter.TYPE_ODD){
                        convertView=inflater.inflate(R.layout.what_we_offer_list_1, null);
						viewHolder.dp = convertView.findViewById(R.id.img);
						viewHolder.textm = convertView.findViewById(R.id.text222);

						viewHolder.webview01 = convertView.findViewById(R.id.webview01);
						viewHolder.title = convertView.findViewById(R.id.titleid);
						viewHolder.bookid = convertView.findViewById(R.id.bookid);
						convertView.setTag(viewHolder);
                    }

				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}

				// content is shown twice: as HTML-rendered text in textm and as a full page in the
				// WebView.
				String cat_image = data1.get(position).get("imagesurl");
				String title=data1.get(position).get("title");
				String content=data1.get(position).get("content");
				viewHolder.textm.setText(Html.fromHtml(content));


				ImageLoader.getInstance().displayImage(cat_image, viewHolder.dp, imageOptionspro);

				String html = "<html><body>" + content + "</body></html>";
				// Wrapped in a minimal html/body page and loaded with no base URL.
				viewHolder.webview01.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
				viewHolder.title.setText(title);

				// Keeps the WebView from taking focus so a row tap still reaches the list's item
				// click listener.
				viewHolder.webview01.setFocusable(false);

				// A new listener is set on every bind, so a recycled row's button acts for its
				// current position.
				viewHolder.bookid.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						if (userid != -1) {

							Constants.userid = String.valueOf(userid);
							SharedPreferences prefs = getSharedPreferences(Constants.PREF_NAME, MODE_PRIVATE);
							String is_ykmember_str = prefs.getString("is_ykmember", "0");
							Constants.is_ykmember = is_ykmember_str;
							Intent i = new Intent(What_We_Offer.this, Sidemenu.class);
							i.putExtra("fromsplash", "");
							startActivity(i);
						} else {
							Intent in = new Intent(What_We_Offer.this, UserType.class);
							startActivity(in);
						}

					}
				});

				return convertView;
			}
			/**
			 * Holds the views looked up once when a row is inflated, reused when the row is
			 * recycled.
			 */
			private class ViewHolder {

				public ImageView image;
				public TextView cont;
				public ImageView dp;
				public TextView nameid;
				public TextView address,title,textm;
				public WebView webview01;
				public TextView bookid;
			}
		};

			/**
			 * Pairs a label such as "EVEN 0" with the row type the adapter reads.
			 */
			public class ListViewItem{
				private String text;
				private int type;

				public ListViewItem(String text, int type) {
					this.text = text;
					this.type = type;
				}

				public String getText() {
					return text;
				}

				public void setText(String text) {
					this.text = text;
				}

				public int getType() {
					return type;
				}

				public void setType(int type) {
					this.type = type;
				}
			}
		
 
		/**
		 * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker
		 * thread; the reply is passed between them through the jsonStr field.
		 */
		private class PropertyListViewActivity extends AsyncTask<Void, Void, Void> {
		  
		    @Override
		    protected void onPreExecute() {
		        super.onPreExecute();
		  
		        // Not cancelable, so the user waits until onPostExecute dismisses it.
		        pDialog = new ProgressDialog(What_We_Offer.this);
		        pDialog.setMessage("Please wait...");
		        pDialog.setCancelable(false);
		        pDialog.show();
		  
		    }
		 
		    @Override
		    protected Void doInBackground(Void... arg0) {
		        ServiceHandler sh = new ServiceHandler();
		        
		        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
				nameValuePairs.add(new BasicNameValuePair("opt", "service"));
		        // Blocking POST with the single parameter opt=service; onPostExecute treats a null
		        // result as no data.
		        jsonStr = sh.makeServiceCall("https://www.service-portal.example/webservice.php", ServiceHandler.POST, nameValuePairs);
				
				Log.d("Response: ", "> " + jsonStr);
				
		        return null;
		    }
		 
		    @Override
		    protected void onPostExecute(Void result) {
		        super.onPostExecute(result);
				try {
					// Dismissal errors are swallowed, and pDialog is cleared in every case.
					if (pDialog != null && pDialog.isShowing()) {
						pDialog.dismiss();
					}
					pDialog = null;
				}catch(IllegalArgumentException e){
				}
				catch (Exception e) {
				} finally {
					pDialog = null;
				}
				
				// A fresh list on each run, so rows are never duplicated.
				arraylist=new ArrayList<HashMap<String, String>>();
				
				if (jsonStr != null) {
					try {
						
						// getString returns the "service" value as text whether it is stored as a
						// string or as an array, and it is then parsed as an array.
						JSONObject jsonObj = new JSONObject(jsonStr);

						// Getting JSON Array node
						String servicestr=jsonObj.getString("service");
						jObjhomes = new JSONArray(servicestr);

					} catch (JSONException e) {
						e.printStackTrace();						
					}
					 
					// Example with three records: items[0] is TYPE_EVEN (1), items[1] is TYPE_ODD
					// (0) and items[2] is TYPE_EVEN again, so layouts alternate starting from
					// what_we_offer_list.
					int k = jObjhomes.length();
					items = new ListViewItem[k];
					for(k=0;k< jObjhomes.length();k++)
					{
						if(k%2==0) // even
						{
							items[k] = new ListViewItem("EVEN "+k, CustomAdapter.TYPE_EVEN);
						}
						else // odd
						{
							items[k] = new ListViewItem("ODD "+k, CustomAdapter.TYPE_ODD);
						}

					}

					// A record lacking any of the four keys throws, is logged and is skipped, so
					// arraylist can end up shorter than items.
					for(int i=0;i<jObjhomes.length();i++)
					{
						
						HashMap<String, String> map=new HashMap<String, String>();
						try {
							JSONObject curr = jObjhomes.getJSONObject(i);

							map.put("title", curr.getString("title"));
							map.put("imagesurl", curr.getString("bgimage"));
							map.put("content", curr.getString("content"));
							map.put("detailcontent", curr.getString("detailcontent"));
							arraylist.add(map);
							
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						
						
					
						
					}
					
					 
				} else {
					// A null reply still leads to an adapter being set, over the empty list.
					Log.e("ServiceHandler", "Couldn't get any data from the url");					
				}				

				my_listview = findViewById(R.id.listid);
				// The adapter holds the same arraylist instance that the click handler reads, so
				// positions match between them.
				cadapter=	 new CustomAdapter(What_We_Offer.this,arraylist,items);
				my_listview.setAdapter(cadapter);

				// Passes the row's fields to ServiceDetail, with content sent under the key
				// "description".
				my_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

						String image=arraylist.get(position).get("imagesurl");
						String title=arraylist.get(position).get("title");
						String  bodycontent=arraylist.get(position).get("content");
						String detailcontent=arraylist.get(position).get("detailcontent");

						Intent intent = new Intent(What_We_Offer.this, ServiceDetail.class);
						intent.putExtra("image", image);
						intent.putExtra("title", title);
						intent.putExtra("description", bodycontent);
						intent.putExtra("detailcontent", detailcontent);
						startActivity(intent);

					}


				});
		    }
		}

			
  

	
}
