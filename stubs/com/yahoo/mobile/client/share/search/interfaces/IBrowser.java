// Stand-in for the Yahoo Search SDK (not served): opens a result URL; the app's plugin implements it.
package com.yahoo.mobile.client.share.search.interfaces;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public interface IBrowser {
    IntentFilter getIntentFilter();

    Intent getIntent(Context context, String url, String source);
}
