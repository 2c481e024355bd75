/*
 * Shows one service's detail screen: an image, a title and HTML content taken from the launching
 * intent. The image is loaded through Universal Image Loader and the HTML is rendered in a
 * WebView. A bottom navigation bar links to the other information screens, and its visibility
 * toggle is stored in Constants.showhide, so the bar keeps the same state across screens. The
 * service request entry depends on the userid stored in shared preferences: -1 means nobody is
 * logged in. In that case the entry reads as login/register and opens UserType, otherwise it opens
 * Sidemenu.
 */
package com.bradario.ifmservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradario.ifmservice.libraries.Constants;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class ServiceDetail extends AppCompatActivity implements View.OnClickListener {
    Context context = this;
    LinearLayout bottomrelative;
    LinearLayout aboutus, whatweoffer, howitworks, packages, servicerequest, contact;
    LinearLayout banner_layout, title_layout;
    /**
     * Read from preferences but not used in the code shown here.
     */
    Boolean islog;
    int userid;
    ImageView showhide;
    TextView text, textView24;
    ImageView desimg;
    TextView destitle, desdate, desdes;
    WebView webview01;
    /**
     * Static, so each call to ChooseUniversalImage replaces it for every instance. The
     * displayImage call in onCreate relies on it being set first.
     */
    private static DisplayImageOptions imageOptionspro;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.expert_advice_desc);
        setTitle("SERVICE DETAIL");
        // Must run before displayImage below, because it builds imageOptionspro and initialises
        // the ImageLoader singleton.
        ChooseUniversalImage(context);

        SharedPreferences shared = getSharedPreferences(Constants.PREF_NAME, MODE_PRIVATE);
        islog = (shared.getBoolean("logout", false));
        userid = (shared.getInt("userid", -1));

        aboutus = findViewById(R.id.about_us1);
        whatweoffer = findViewById(R.id.whatweoffer);
        howitworks = findViewById(R.id.howitworks);
        packages = findViewById(R.id.packages_ll);
        servicerequest = findViewById(R.id.servicerequest);
        contact = findViewById(R.id.contact_ll);

        banner_layout = findViewById(R.id.banner_layout);
        title_layout = findViewById(R.id.title_layout);
        // Banner and title sections of the shared layout are hidden on this screen.
        banner_layout.setVisibility(View.GONE);
        title_layout.setVisibility(View.GONE);

        aboutus.setOnClickListener(this);
        whatweoffer.setOnClickListener(this);
        howitworks.setOnClickListener(this);
        packages.setOnClickListener(this);
        servicerequest.setOnClickListener(this);
        contact.setOnClickListener(this);

        showhide = findViewById(R.id.showhide);
        bottomrelative = findViewById(R.id.bottomrelative);
        // Restores the bar's shown or hidden state from the shared flag, so it matches what the
        // user left on the previous screen.
        if (Constants.showhide) {
            bottomrelative.setVisibility(View.VISIBLE);
            showhide.setImageResource(R.drawable.showicon);
        } else {
            bottomrelative.setVisibility(View.GONE);
            showhide.setImageResource(R.drawable.hideicon);
        }
        // Flips the bar's visibility, its icon and the shared flag together, so the three stay
        // consistent.
        showhide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

        desimg = findViewById(R.id.desimg);
        destitle = findViewById(R.id.destitle);
        desdate = findViewById(R.id.desdate);
        desdes = findViewById(R.id.desdes);
        text = findViewById(R.id.text);
        webview01 = findViewById(R.id.webview01);

        ImageView weimg = findViewById(R.id.weimg);
        TextView wetxt = findViewById(R.id.wetxt);
        // Highlights the "what we offer" tab in red as the current section.
        Drawable image1 = getResources().getDrawable(R.drawable.we_offers_icon_red);
        weimg.setBackgroundDrawable(image1);
        wetxt.setTextColor(getResources().getColor(R.color.ifm_red_color));
        // Defaults to empty strings, so a launch without extras shows a blank title and content.
        String image = "", title = "", detailcontent = "";
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            image = intent.getStringExtra("image");
            title = intent.getStringExtra("title");
            intent.getStringExtra("description");
            detailcontent = intent.getStringExtra("detailcontent");

        }
        ImageLoader.getInstance().displayImage(image, desimg, imageOptionspro);


        destitle.setText(title);

        // The content is wrapped in a minimal HTML body. With a null base URL, relative links or
        // images in it have nothing to resolve against.
        String html = "<html><body>" + detailcontent + "</body></html>";
        webview01.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);

        desdate.setText("");

        text.setText("");

        textView24 = findViewById(R.id.textView24);
        ImageView servicerequest1 = findViewById(R.id.service_request);
        // -1 means no stored user, so the service request entry changes to the register/login text
        // and icon.
        if (userid == -1) {
            textView24.setText(getResources().getString(R.string.reg_log_en));
            Drawable image2 = getResources().getDrawable(R.drawable.login_icon_blue);
            servicerequest1.setBackgroundDrawable(image2);
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.about_us1:

                Intent aboutus = new Intent(context, AboutUs.class);
                startActivity(aboutus);
                break;
            case R.id.whatweoffer:

                Intent whatweoffer = new Intent(context, What_We_Offer.class);
                startActivity(whatweoffer);
                break;
            case R.id.howitworks:

                Intent howitworks = new Intent(context, Howitworks.class);
                startActivity(howitworks);
                break;
            case R.id.packages_ll:

                Intent packages = new Intent(context, PackageMenuIntro.class);
                startActivity(packages);
                break;
            case R.id.servicerequest:
                // A logged-in user has Constants.userid and is_ykmember refreshed from preferences
                // before going to Sidemenu. Otherwise the user is sent to UserType to register or
                // log in.
                if (userid != -1) {
                    Constants.userid = String.valueOf(userid);

                    SharedPreferences shared = getSharedPreferences(Constants.PREF_NAME, MODE_PRIVATE);
                    String is_ykmember_str = (shared.getString("is_ykmember", "0"));
                    Constants.is_ykmember = is_ykmember_str;

                    Intent userLogged = new Intent(this, Sidemenu.class);
                    userLogged.putExtra("fromsplash", "");
                    startActivity(userLogged);
                } else {
                    Intent eMainintent = new Intent(this, UserType.class);
                    startActivity(eMainintent);
                }
                break;
            case R.id.contact_ll:
                Intent contact = new Intent(context, PreLoginContactUs.class);
                startActivity(contact);
                break;

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) button closes this screen, and other items go to the default handling.
        boolean ReturnValue = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                ServiceDetail.this.finish();
                break;
            default:
                ReturnValue = super.onOptionsItemSelected(item);
                break;
        }
        return ReturnValue;
    }

    /**
     * Builds display options that cache in memory and reset the view before each load, then uses
     * them as the loader's defaults.
     */
    public static void ChooseUniversalImage(Context context) {
        //Displayimageoptions for universal image loader......
        imageOptionspro = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .resetViewBeforeLoading(true)
                .build();

        ImageLoaderConfiguration.Builder universalimage_loaderbuilder = new ImageLoaderConfiguration.Builder(context);
        // Gives loader threads priority 3 (NORM_PRIORITY 5 minus 2), so image loading yields to
        // the UI thread.
        universalimage_loaderbuilder.threadPriority(Thread.NORM_PRIORITY - 2);
        universalimage_loaderbuilder.defaultDisplayImageOptions(imageOptionspro);
        universalimage_loaderbuilder.denyCacheImageMultipleSizesInMemory();
        // Disk cache files are named by MD5 hash of the image URL.
        universalimage_loaderbuilder.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        // The disk cache is capped at 52,428,800 bytes.
        universalimage_loaderbuilder.diskCacheSize(50 * 1024 * 1024); // 50 Mb
        // LIFO loads the most recently requested images first, which suits views that scroll into
        // sight.
        universalimage_loaderbuilder.tasksProcessingOrder(QueueProcessingType.LIFO);
        universalimage_loaderbuilder.writeDebugLogs();
        ImageLoader.getInstance().init(universalimage_loaderbuilder.build());
    }
}
