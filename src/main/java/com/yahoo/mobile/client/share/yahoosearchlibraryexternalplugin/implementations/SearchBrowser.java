/*
 * Opens a URL inside the app by returning an Intent for SearchBrowserActivity, with the URL in the
 * "source_url" extra.
 */
package com.yahoo.mobile.client.share.yahoosearchlibraryexternalplugin.implementations;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.yahoo.mobile.client.share.search.interfaces.IBrowser;
import com.yahoo.mobile.client.share.search.ui.activity.SearchBrowserActivity;

/**
 * An in-app browser.
 * 
 */
public class SearchBrowser implements IBrowser {
    @Override
    public IntentFilter getIntentFilter() {
        // A null filter here stands beside the empty filter of UrlViewBrowser; callers must handle
        // both.
        return null;
    }

    @Override
    public Intent getIntent(Context context, String url, String source) {
        Intent intent = new Intent(context, SearchBrowserActivity.class);
        intent.putExtra("source_url", url);
        return intent;
    }
}
