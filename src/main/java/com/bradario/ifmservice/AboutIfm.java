/*
 * Shows the about-the-app text in a WebView, fetched from the web service each time the fragment's
 * view is created. onCreateView checks the network and starts CallServerData. Its background step
 * posts opt=about and keeps the reply's "data" string in abouttxt, and onPostExecute, back on the
 * UI thread, wraps that string in html tags and loads it. With no network only a toast appears and
 * the page stays blank.
 */
package com.bradario.ifmservice;

import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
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

/** "ABOUT THE APP" in the signed-in drawer: the about page that AboutUs shows before login. */
public class AboutIfm extends Fragment {
    WebView webView;
    /**
     * Starts empty so that a failed request or an unparsable reply still loads an empty page
     * rather than the text "null".
     */
    String abouttxt = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.about_ifm, container, false);
        webView = rootView.findViewById(R.id.webView);
        if (LibraryHelper.isNetworkAvailable(getActivity())) {
            new CallServerData().execute();
        } else {
            Toast.makeText(getActivity(), Constants.networkfailuremsg, Toast.LENGTH_LONG).show();
        }
        return rootView;
    }

    private class CallServerData extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... arg0) {
            ServiceHandler sh = new ServiceHandler();
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
            nameValuePairs.add(new BasicNameValuePair("opt", "about"));
            String jsonStr = sh.makeServiceCall("https://www.service.example/webservice.php", ServiceHandler.POST, nameValuePairs);
            if (jsonStr != null) {
                try {
                    // Only the "data" field is read; a reply without it throws JSONException,
                    // which is printed and leaves abouttxt empty.
                    abouttxt = new JSONObject(jsonStr).getString("data");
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
            super.onPostExecute(result);
            // A null base URL loads the string as data with no page origin; the text is inserted
            // as HTML, so markup in the reply is rendered.
            webView.loadDataWithBaseURL(null, "<html>" + abouttxt + "</html>", "text/html", "UTF-8", null);
        }
    }
}
