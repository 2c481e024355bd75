/*
 * Shows two image grids on one screen: one for the attachment list in
 * Constants.atta_super_arraylist and one for Constants.atta_user_arraylist. Both lists come from
 * shared static state in Constants rather than from the intent, so they must be filled before this
 * activity starts. Each grid has its own adapter. Each new cell first plays a loading GIF through
 * Glide, then Universal Image Loader loads the image at the server base address plus the row's
 * workfile_url. Tapping a cell puts that grid's list into Constants.atta_arraylist and opens
 * TicketGallarySlide at the tapped index.
 */
package com.bradario.ifmservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bradario.ifmservice.libraries.Constants;
import com.bradario.ifmservice.libraries.Helper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class GalleryImages extends AppCompatActivity {

    GridView my_gridview1, my_gridview2;
    CustomAdapter1 cadapter1;
    CustomAdapter2 cadapter2;
    /**
     * arraylist1 holds the super list and arraylist2 the user list; once the Constants field is
     * non-null, each is that same list object, not a copy.
     */
    ArrayList<HashMap<String, String>> arraylist1, arraylist2;
    TextView suoattachid, myattachid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery);

        // The saved user id is read with -1 as the default, so Constants.userid becomes the string
        // "-1" when no id has been stored.
        SharedPreferences sPreferences = getSharedPreferences(Constants.PREF_NAME, MODE_PRIVATE);
        int userid = sPreferences.getInt("userid", -1);
        Constants.userid = String.valueOf(userid);

        myattachid=findViewById(R.id.myattachid);
        suoattachid=findViewById(R.id.supattachid);

        // Starting from an empty list means a null shared list still gives the adapter a size of 0
        // in getCount instead of failing.
        arraylist1 = new ArrayList<>();
        if (Constants.atta_super_arraylist != null) {
            arraylist1 = Constants.atta_super_arraylist;
        }
        // An empty list hides only the heading above the first grid; the grid stays in the layout
        // but has no cells.
        if (arraylist1.size()<=0)
        {
            suoattachid.setVisibility(View.GONE);
        }
        arraylist2 = new ArrayList<>();
        if (Constants.atta_user_arraylist != null) {
            arraylist2 = Constants.atta_user_arraylist;
        }
        if (arraylist2.size() <=0){
            myattachid.setVisibility(View.GONE);
        }
        setTitle("Gallery");
        my_gridview1 = findViewById(R.id.galerrygridviewid);
        cadapter1 = new CustomAdapter1(GalleryImages.this, arraylist1);
        my_gridview1.setAdapter(cadapter1);
        Helper.getGridViewSize(my_gridview1);
        cadapter1.notifyDataSetChanged();

        my_gridview2 = findViewById(R.id.galerrygridviewid1);
        cadapter2 = new CustomAdapter2(GalleryImages.this, arraylist2);
        my_gridview2.setAdapter(cadapter2);
        Helper.getGridViewSize(my_gridview2);
        cadapter2.notifyDataSetChanged();

        // Each tap reassigns Constants.atta_arraylist, so both grids can share TicketGallarySlide,
        // whose intent carries only the position as cpos. When the shared list was null the grid
        // has no cells, so a tap can never publish null.
        my_gridview1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                Constants.atta_arraylist = Constants.atta_super_arraylist;
                Intent i = new Intent(GalleryImages.this, TicketGallarySlide.class);
                i.putExtra("cpos", position);
                startActivity(i);

            }
        });

        my_gridview2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                Constants.atta_arraylist = Constants.atta_user_arraylist;
                Intent i = new Intent(GalleryImages.this, TicketGallarySlide.class);
                i.putExtra("cpos", position);
                startActivity(i);

            }
        });

    }

    /**
     * Adapter for the first grid. getItem and getItemId return placeholders, so the click handlers
     * work from the position alone.
     */
    public class CustomAdapter1 extends BaseAdapter {
        ArrayList<HashMap<String, String>> data;
        Context context;
        LayoutInflater inflater;

        public CustomAdapter1(Activity act, ArrayList<HashMap<String, String>> arraylist) {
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

            // A row is inflated only when no recycled view is offered, and the ViewHolder kept as
            // its tag saves the image view lookup on reuse. The loading GIF is started only for
            // freshly inflated rows.
            if (row == null) {
                row = inflater.inflate(R.layout.z_galleryimg_row, null);
                holder = new ViewHolder();
                holder.gridimg = row.findViewById(R.id.grimgid);
                row.setTag(holder);
                Glide.with(GalleryImages.this).load(R.drawable.loading1).asGif().into(holder.gridimg);
            } else {
                holder = (ViewHolder) row.getTag();
            }

            ImageLoader imageLoader = ImageLoader.getInstance();
            // The row is read from arraylist1, the same list object given to this adapter as data,
            // so i stays within getCount.
            imageLoader.displayImage("https://support.service-portal.example" + arraylist1.get(i).get("workfile_url"), holder.gridimg);
            return row;

        }

        private class ViewHolder {
            public TextView cat_id;
            public TextView grop_id;
            public TextView cat_name;
            public TextView cat_sub_name;
            public TextView division_id;
            public TextView created_by;
            public TextView updated_by;
            public TextView created_date;
            public TextView updated_date;
            public ImageView gridimg;
            public RelativeLayout layout;
        }

    }

    /**
     * Works like CustomAdapter1 for the second grid, but reuses the convertView parameter directly
     * and reads rows from arraylist2.
     */
    public class CustomAdapter2 extends BaseAdapter {
        ArrayList<HashMap<String, String>> data1;
        Context context;
        LayoutInflater inflater;

        public CustomAdapter2(Activity act, ArrayList<HashMap<String, String>> arraylist) {
            this.context = act;
            data1 = arraylist;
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
        public View getView(int i, View convertView, ViewGroup viewGroup) {

            ViewHolder holder = null;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.z_galleryimg_row, null);
                holder = new ViewHolder();
                holder.gridimg = convertView.findViewById(R.id.grimgid);
                convertView.setTag(holder);
                Glide.with(GalleryImages.this).load(R.drawable.loading1).asGif().into(holder.gridimg);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ImageLoader imageLoader = ImageLoader.getInstance();
            // i is bounded by getCount over data1, which is the same object as arraylist2.
            imageLoader.displayImage("https://support.service-portal.example" + arraylist2.get(i).get("workfile_url"), holder.gridimg);
            return convertView;

        }

        private class ViewHolder {
            public TextView cat_id;
            public TextView grop_id;
            public TextView cat_name;
            public TextView cat_sub_name;
            public TextView division_id;
            public TextView created_by;
            public TextView updated_by;
            public TextView created_date;
            public TextView updated_date;
            public ImageView gridimg;
            public RelativeLayout layout;
        }
    }
}
