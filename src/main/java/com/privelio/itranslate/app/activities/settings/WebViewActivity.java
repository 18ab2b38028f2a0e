package com.privelio.itranslate.app.activities.settings;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

/**
 * Shows the HTML handed over in {@link #EXTRA_HTML} (an FAQ answer of SupportActivity).
 */
public class WebViewActivity extends AppCompatActivity {

    public static final String EXTRA_HTML = "html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadData(getIntent().getStringExtra(EXTRA_HTML), "text/html; charset=utf-8", "UTF-8");
    }
}
