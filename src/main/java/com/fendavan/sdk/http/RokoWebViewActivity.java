/*
 * Activity that builds its whole content view in code as one WebView with JavaScript turned on.
 * The back button steps back through the page history before it leaves the activity.
 */
package com.fendavan.sdk.http;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page given in the "URL" extra; links followed on it stay in this WebView.
 */
public class RokoWebViewActivity extends Activity {

    private static final String EXTRA_URL = "URL";

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    public void onBackPressed() {
        // The default back handling finishes the activity only once the page history is empty.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
