/*
 * Shows the user's tickets on a screen with four tabs: NEW, OPEN, CLOSED and ALL. Each tab holds
 * its own ListView, and all four are filled from the same static name array, each through its own
 * CustomAdapter. onCreate runs in a fixed order: it first copies the stored user id into
 * Constants.userid, then binds the lists, then adds the tabs, and last restyles the tab titles.
 * Tapping any row opens MyRequestDescrption.
 */
package com.bradario.ifmservice;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.bradario.ifmservice.libraries.Constants;

public class MyTickets extends AppCompatActivity {
    ListView lv, lv2, lv3, lv4;

    /**
     * Row text for every tab. Its 36 entries set each list's row count through
     * CustomAdapter.getCount.
     */
    public static String[] prgmNameListmyt = {"Let Us C", "c++sdwsfefsdffsdsf", "JAVAhuhsdu jhjhhjuh", "Jsp", "Microsoft .Net", "Android", "PHP", "Jquery", "JavaScript",
            "Let Us C", "c++", "JAVA", "Jsp", "Microsoft .Net", "Android", "PHP", "Jquery", "JavaScript",
            "Let Us C", "c++", "JAVA", "Jsp", "Microsoft .Net", "Android", "PHP", "Jquery", "JavaScript",
            "Let Us C", "c++", "JAVA", "Jsp", "Microsoft .Net", "Android", "PHP", "Jquery", "JavaScript"};

    /**
     * Passed to every adapter as imageId. Its length of 40 does not affect how many rows are
     * shown.
     */
    public static int[] prgmImagesmyt = {R.drawable.electrical, R.drawable.painter, R.drawable.pumbing, R.drawable.carpet, R.drawable.garden,
            R.drawable.electrical, R.drawable.dryclean, R.drawable.cooler, R.drawable.electrical, R.drawable.fridge,
            R.drawable.electrical, R.drawable.painter, R.drawable.pumbing, R.drawable.carpet, R.drawable.garden,
            R.drawable.electrical, R.drawable.dryclean, R.drawable.cooler, R.drawable.electrical, R.drawable.fridge,
            R.drawable.electrical, R.drawable.painter, R.drawable.pumbing, R.drawable.carpet, R.drawable.garden,
            R.drawable.electrical, R.drawable.dryclean, R.drawable.cooler, R.drawable.electrical, R.drawable.fridge,
            R.drawable.electrical, R.drawable.painter, R.drawable.pumbing, R.drawable.carpet, R.drawable.garden,
            R.drawable.electrical, R.drawable.dryclean, R.drawable.cooler, R.drawable.electrical, R.drawable.fridge};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_tickets);

        // getInt falls back to -1 when no "userid" has been saved, so Constants.userid then
        // becomes the string "-1".
        int userid = MyTickets.this.getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE).getInt("userid", -1);

        // Held as a String in a shared static field, so any code that later reads Constants.userid
        // sees this value.
        Constants.userid = String.valueOf(userid);

        lv=findViewById(R.id.new_lv_id);
        lv2=findViewById(R.id.open_lv_id);
        lv3=findViewById(R.id.closed_lv_id);
        lv4=findViewById(R.id.all_lv_id);

        // The four adapters are separate objects but share the same static arrays, so all tabs
        // show identical rows, and editing the arrays changes every tab.
        lv.setAdapter(new CustomAdapter(this, prgmNameListmyt, prgmImagesmyt));
        lv2.setAdapter(new CustomAdapter(this, prgmNameListmyt, prgmImagesmyt));
        lv3.setAdapter(new CustomAdapter(this, prgmNameListmyt, prgmImagesmyt));
        lv4.setAdapter(new CustomAdapter(this, prgmNameListmyt, prgmImagesmyt));


        TabHost tabhost=findViewById(R.id.tabhostid);
        // setup is commonly should call on tabhost
        tabhost.setup();

        // here TabSpec makes tab and its components
        TabHost.TabSpec spec;
        // Tabs get indexes in the order addTab is called, so NEW is index 0 and ALL is index 3.
        // The spec tag and the indicator text use the same string.
        spec = tabhost.newTabSpec("NEW");
        // This is to set what to display when tab is clicked
        spec.setContent(R.id.tab1);
        // setIndicator is to give name to the tab. "NEW" here is the name of tab
        spec.setIndicator("NEW");
        // finally directs to addTab of tabhost to add all these details

        tabhost.addTab(spec);

        // everything above, is done for one tab


        spec = tabhost.newTabSpec("OPEN");
        spec.setContent(R.id.tab2);
        spec.setIndicator("OPEN");

        tabhost.addTab(spec);

        spec = tabhost.newTabSpec("CLOSED");
        spec.setContent(R.id.tab3);
        spec.setIndicator("CLOSED");

        tabhost.addTab(spec);


        spec = tabhost.newTabSpec("ALL");
        spec.setContent(R.id.tab4);
        spec.setIndicator("ALL");

        tabhost.addTab(spec);


        // This has to come after all four addTab calls because the widget's child views only exist
        // once the tabs have been added. Run earlier, the loop would restyle fewer tabs.
        TabWidget widget = findViewById(android.R.id.tabs);
        for(int i = 0; i < widget.getChildCount(); i++) {
            View v = widget.getChildTabViewAt(i);
            TextView tv = v.findViewById(android.R.id.title);
            tv.setTextSize(18);
            // parseColor turns "#ffffff" into opaque white.
            tv.setTextColor(Color.parseColor("#ffffff"));
        }


    }

    /**
     * An inner, non-static class, so the click listener can call getApplicationContext and
     * startActivity on the enclosing activity.
     */
    public class CustomAdapter extends BaseAdapter{

        private LayoutInflater inflater=null;

        Context context;
        String[] result;
        int[] imageId;
        public CustomAdapter(MyTickets mainActivity, String[] prgmNameList, int[] prgmImages) {
            result=prgmNameList;
            context=mainActivity;
            imageId=prgmImages;
            inflater = ( LayoutInflater )context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // For the 36 names in prgmNameListmyt, each list shows 36 rows with positions 0 to 35.
            // That keeps result[position] in getView within bounds.
            return result.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns the boxed position, not the row's name.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView( final int position, View convertView, ViewGroup parent) {

            Holder holder=new Holder();
            View rowView;
            // A fresh row view is inflated on every call.
            rowView = inflater.inflate(R.layout.z_mytickets, null); //here we call out xml file
            holder.tv=rowView.findViewById(R.id.eng_name_id);
            holder.tv.setText(result[position]);

            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The intent carries no extras, so the opened screen is not told which row or
                    // tab was tapped.
                    Intent i=new Intent(getApplicationContext(),MyRequestDescrption.class);
                    startActivity(i);

                }
            });

            return rowView;
        }

        public class Holder
        {
            ImageView img;
            TextView tv;
        }

    }
}
