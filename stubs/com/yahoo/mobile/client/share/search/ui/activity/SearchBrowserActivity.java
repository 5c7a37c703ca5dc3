// Stand-in for the Yahoo Search SDK (not served): its in-app browser, showing the page named by the
// "source_url" extra in a WebView.
package com.yahoo.mobile.client.share.search.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class SearchBrowserActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        String url = getIntent().getStringExtra("source_url");
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
