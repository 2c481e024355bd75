package com.bradario.ifmservice;

import android.os.Bundle;
import android.text.Html;

import com.bradario.ifmservice.libraries.Constants;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * One expert advice article. ExpertAdvicePage sets Constants.ExpertAdvice before starting it; the
 * screen, its bottom bar and their clicks are ServiceDetail's (the same expert_advice_desc layout),
 * filled from those fields instead of intent extras.
 */
public class ExpertAdviceDesc extends ServiceDetail {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("EXPERT ADVICE");
        ImageLoader.getInstance().displayImage(Constants.ExpertAdvice.expert_image, desimg);
        destitle.setText(Html.fromHtml(Constants.ExpertAdvice.expert_title));
        String html = "<html><body>" + Constants.ExpertAdvice.expert_content + "</body></html>";
        webview01.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }
}
