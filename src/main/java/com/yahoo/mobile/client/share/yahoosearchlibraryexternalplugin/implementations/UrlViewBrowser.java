/*
 * Hands a URL to whichever app handles ACTION_VIEW for the parsed URI, instead of showing it
 * inside the app.
 */
package com.yahoo.mobile.client.share.yahoosearchlibraryexternalplugin.implementations;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.yahoo.mobile.client.share.search.interfaces.IBrowser;

/**
 * Use ACTION_VIEW instead of custom WebView.
 * 
 */
public class UrlViewBrowser implements IBrowser {
    @Override
    public IntentFilter getIntentFilter() {
        // The new filter has no actions, and a filter with no actions matches no intents.
        return new IntentFilter();
    }

    @Override
    public Intent getIntent(Context context, String url, String source) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }
}
