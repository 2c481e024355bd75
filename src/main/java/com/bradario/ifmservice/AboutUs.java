/*
 * Activity that fetches an about text from a web service, shows it as HTML in a WebView, and
 * offers a bottom row of navigation tiles. onCreate binds the views and reads the stored user id.
 * It starts CallServerData only when a network is available. That task posts opt=about off the
 * main thread and keeps the reply's "data" field in abouttxt; onPostExecute then wraps it in html
 * tags and loads it through the inner WebViewClient, which shows the progress bar while the page
 * loads. The bottom bar's visibility follows the static Constants.showhide flag, which onCreate,
 * the toggle and onResume all read.
 */
package com.bradario.ifmservice;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bradario.ifmservice.libraries.Constants;
import com.bradario.ifmservice.libraries.LibraryHelper;
import com.bradario.ifmservice.libraries.ServiceHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AboutUs extends AppCompatActivity implements View.OnClickListener {
    LinearLayout aboutus, whatweoffer, howitworks, packages, servicerequest,contact;
    private ProgressBar progressBar;
    WebView webView;
    String abouttxt = "";
    private ProgressDialog pDialog;
    Boolean islog;
    TextView abouttxta;
    /**
     * Field initializers run after construction, so this already refers to the activity; it serves
     * as the context for intents, toasts and the progress dialog.
     */
    Context context = this;
    /**
     * Holds -1 when no user id is stored, which decides both the service-request tile's label and
     * where tapping it leads.
     */
    int userid;
    private String jsonStr;
    ImageView aboutimg,showhide;
    LinearLayout bottomrelative;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_us);
        setTitle("ABOUT US");
        showhide=findViewById(R.id.showhide);
        bottomrelative = findViewById(R.id.bottomrelative);
        // Applies the saved flag before any tap, so the bar opens in its last shown state.
        if(Constants.showhide)
        {
            bottomrelative.setVisibility(View.VISIBLE);
            showhide.setImageResource(R.drawable.showicon);
        }
        else
        {
            bottomrelative.setVisibility(View.GONE);
            showhide.setImageResource(R.drawable.hideicon);
        }
        showhide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Flips the view, the icon and the static flag together, so the stored value
                // always matches what is on screen.
                if(Constants.showhide)
                {
                    bottomrelative.setVisibility(View.GONE);
                    showhide.setImageResource(R.drawable.hideicon);
                    Constants.showhide=false;
                }
                else
                {
                    bottomrelative.setVisibility(View.VISIBLE);
                    showhide.setImageResource(R.drawable.showicon);
                    Constants.showhide=true;
                }
            }
        });
        SharedPreferences shared = getSharedPreferences(Constants.PREF_NAME, MODE_PRIVATE);
        islog = (shared.getBoolean("logout", false));
        // A missing key yields -1, which the rest of the class treats as not logged in.
        userid=shared.getInt("userid",-1);
        aboutus = findViewById(R.id.about_us1);
        whatweoffer = findViewById(R.id.whatweoffer);
        howitworks = findViewById(R.id.howitworks);
        packages = findViewById(R.id.packages_ll);
        servicerequest = findViewById(R.id.servicerequest);
        contact = findViewById(R.id.contact_ll);
        webView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.progressBar);
        aboutimg = findViewById(R.id.aboutimg);
        abouttxta = findViewById(R.id.abouttxt);
        // Marks the about tile in red as the current screen.
        aboutimg.setBackgroundDrawable(getResources().getDrawable(R.drawable.about_icon_red));
        abouttxta.setTextColor(getResources().getColor(R.color.ifm_red_color));

        aboutus.setOnClickListener(this);
        whatweoffer.setOnClickListener(this);
        howitworks.setOnClickListener(this);
        packages.setOnClickListener(this);
        servicerequest.setOnClickListener(this);
        contact.setOnClickListener(this);

        // Without a network the task never runs, so the WebView stays blank and only the toast
        // appears.
        if(LibraryHelper.isNetworkAvailable(context)){
            new CallServerData().execute();
        } else {
            Toast.makeText(context,Constants.networkfailuremsg,Toast.LENGTH_LONG).show();
        }
        ImageView service_request =findViewById(R.id.service_request);
        TextView textView24=findViewById(R.id.textView24);
        // For a guest the service-request tile is relabelled and given a login icon; onClick sends
        // such a user to UserType instead.
        if(userid==-1)
        {
            textView24.setText(getResources().getString(R.string.reg_log_en));
            service_request.setBackgroundDrawable(getResources().getDrawable(R.drawable.login_icon_blue));
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // The about tile has a listener but no case here, so tapping it on this screen does
        // nothing.
        switch(v.getId())
        {
            case R.id.whatweoffer:
                intent = new Intent(context,What_We_Offer.class);
                startActivity(intent);
                break;
            case  R.id.howitworks:
                intent = new Intent(context,Howitworks.class);
                startActivity(intent);
                break;
            case  R.id.packages_ll:
                intent = new Intent(context,PackageMenuIntro.class);
                startActivity(intent);
                break;
            case  R.id.servicerequest:
                // A logged-in user's id and is_ykmember value (default "0") are copied into static
                // Constants before Sidemenu opens with an empty fromsplash extra.
                if(userid!=-1)
                {
                    Constants.userid= String.valueOf(userid);
                    SharedPreferences shared = getSharedPreferences(Constants.PREF_NAME, MODE_PRIVATE);
                    String is_ykmember_str = shared.getString("is_ykmember", "0");
                    Constants.is_ykmember=is_ykmember_str;

                    Intent intentmain = new Intent(context, Sidemenu.class);
                    intentmain.putExtra("fromsplash","");
                    startActivity(intentmain);
                    break;
                }
                else
                {
                    intent = new Intent(this,UserType.class);
                    startActivity(intent);
                }
                break;
            case  R.id.contact_ll:

                intent = new Intent(context,PreLoginContactUs.class);
                startActivity(intent);

                break;
        }
    }

    /**
     * Shares its simple name with the framework class it extends, so new WebViewClient() in
     * onPostExecute builds this one; it shows the progress bar from page start to page finish.
     */
    public class WebViewClient extends android.webkit.WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(0);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads each clicked link in this same WebView and returns true, so links open inside
            // the app and not in an outside browser.
            view.loadUrl(url);

            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
            progressBar.setProgress(100);
            super.onPageFinished(view, url);
        }
    }

    private class CallServerData extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("Please wait...");
            // A non-cancelable dialog blocks the screen until onPostExecute dismisses it.
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected Void doInBackground(Void... arg0) {

            ServiceHandler sh = new ServiceHandler();
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
            nameValuePairs.add(new BasicNameValuePair("opt", "about"));

            // Sends one POST pair, opt=about; a null result is logged and skips parsing.
            jsonStr = sh.makeServiceCall("https://www.service.example/webservice.php", ServiceHandler.POST,nameValuePairs);

            if (jsonStr != null) {
                Log.d("Response: ", "> " + jsonStr);

                JSONObject aboutobj;
                try {
                    // Expects a JSON object with a string "data"; on a null reply or a parse error
                    // abouttxt keeps its initial "", so the page loads as an empty html element.
                    aboutobj = new JSONObject(jsonStr);
                    abouttxt=aboutobj.getString("data");

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Dismiss the progress dialog
            try {
                // Dismissal is guarded by a null and isShowing check, and any exception is
                // swallowed; finally clears pDialog whatever happens.
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                pDialog = null;
            } catch (IllegalArgumentException ie) {



            } catch (Exception e) {



            }
            finally {
                pDialog = null;
            }

            // For example, data "<p>Hi</p>" becomes "<html><p>Hi</p></html>".
            String html = "<html>" + abouttxt + "</html>";
            // The client is set before loading, so its progress callbacks fire for this first
            // page, and JavaScript is enabled for the returned markup.
            webView.setWebViewClient(new WebViewClient());
            webView.getSettings().setJavaScriptEnabled(true);
            // A null base URL means relative links in the text have no site to resolve against.
            webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        }
    }
    @Override
    public void onResume()
    {
        super.onResume();
        // Re-applies the shared flag on each return to the screen, so the bar shows the value
        // current at that moment.
        if(Constants.showhide)
        {
            bottomrelative.setVisibility(View.VISIBLE);
            showhide.setImageResource(R.drawable.showicon);
        }
        else
        {
            bottomrelative.setVisibility(View.GONE);
            showhide.setImageResource(R.drawable.hideicon);
        }
    }
}
