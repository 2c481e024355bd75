/*
 * Shows the work images listed in Constants.atta_arraylist as full-screen pages the user can
 * swipe, opening at a position the caller may pass. onCreate sets up the global Universal Image
 * Loader, builds a ViewPager over the shared list and jumps to cpos. Each page is an ImageView
 * that the loader fills by prefixing the service host to the entry's workfile_url, and that
 * ImageView also serves as the page key when pages are removed.
 */
package com.bradario.ifmservice;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bradario.ifmservice.libraries.Constants;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;

public class TicketGallarySlide extends AppCompatActivity
{
    private static DisplayImageOptions imageOptions2;
    ViewPager viewPager;
    PagerAdapter adapter;
    String[] rank;
    String[] country;
    String[] population;
    int[] flag;
    ArrayList<HashMap<String,String>> arraylist;
    private ProgressDialog pDialog;
    private String jsonStr;
    /**
     * -1 means no start position was supplied, in which case the pager stays on its first page.
     */
    int cpos=-1;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ticket_gallary_slide);
        SharedPreferences spfs = getSharedPreferences(Constants.PREF_NAME, MODE_PRIVATE);
        int userid = spfs.getInt("userid", -1);
        Constants.userid = String.valueOf(userid);
        arraylist = new ArrayList<HashMap<String, String>>();
        // The list is shared with Constants, not copied, so the empty list made on the line above
        // is discarded at once.
        arraylist=Constants.atta_arraylist;
        initImageLoader(this);
        setTitle("Work Images");

        Intent intent=getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {

            // When extras exist but hold no cpos, the default 0 applies, so cpos stays -1 only
            // when the intent carries no extras at all.
            cpos=intent.getIntExtra("cpos",0);

        }


        viewPager = findViewById(R.id.pager);
        viewPager.setAdapter(new MyAdapter(this,arraylist));
        if(cpos!=-1){
            viewPager.setCurrentItem(cpos);
        }

    }
    /**
     * Initialises the process-wide ImageLoader singleton that instantiateItem relies on, so it
     * must run before the adapter is set; the options cache bitmaps in memory, clear each view
     * before loading and fade images in over 300 ms.
     */
    public static void initImageLoader(Context context)
    {

        imageOptions2 = new DisplayImageOptions.Builder().cacheInMemory(true).resetViewBeforeLoading(true).displayer(new FadeInBitmapDisplayer(300)).build();


        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.defaultDisplayImageOptions(imageOptions2);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.diskCacheSize(50 * 1024 * 1024); // 50 MiB
        // LIFO loads the most recently requested image first, which favours the page the user has
        // just swiped to.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.writeDebugLogs();

        ImageLoader.getInstance().init(config.build());
    }
    class MyAdapter extends PagerAdapter
    {
        Context context;
        ArrayList<HashMap<String,String>> data;
        LayoutInflater inflater;
        HashMap<String, String> resultp = new HashMap<String, String>();
        private ArrayList<HashMap<String, String>> originalData = null;
        private HashMap<Integer, Boolean> mSelection = new HashMap<Integer, Boolean>();
        public MyAdapter(Context context, ArrayList<HashMap<String,String>> data)
        {
            this.context = context;
            this.data = data;
        }
        @Override
        public int getCount()
        {
            return data.size();
        }
        @Override
        public Object instantiateItem(View container ,int position)
        {
            ImageView iv = new ImageView(TicketGallarySlide.this);
            iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            String workfileUrl=arraylist.get(position).get("workfile_url");

                ImageLoader.getInstance().displayImage("https://service.example" + workfileUrl, iv);

            ((ViewPager)container).addView(iv, 0);
            return iv;
        }
        /**
         * Removes the same ImageView that instantiateItem returned as the page key.
         */
        @Override
        public void destroyItem (View container, int position, Object obj)
        {
            ((ViewPager)container).removeView((View)obj);
        }
        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            // An identity check is enough because instantiateItem returns the ImageView itself as
            // the page key.
            return view == object;
        }
    }
}
