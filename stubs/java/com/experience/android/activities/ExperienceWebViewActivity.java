// Stand-in for an outside SDK's ExperienceWebViewActivity (not served by any registry): shows the page
// named by the URL_TO_LOAD extra in a WebView.
package com.experience.android.activities;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class ExperienceWebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView web = new WebView(this);
        web.getSettings().setJavaScriptEnabled(true);
        web.setWebViewClient(new WebViewClient());
        setContentView(web);
        String url = getIntent().getStringExtra("URL_TO_LOAD");
        if (url != null) {
            web.loadUrl(url);
        }
    }
}
