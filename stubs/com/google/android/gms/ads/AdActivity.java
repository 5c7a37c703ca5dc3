// Stand-in for Google Mobile Ads (play-services-ads, not served): the activity that shows a full
// screen ad. No ad loads, so nothing starts it.
package com.google.android.gms.ads;

import android.app.Activity;

public final class AdActivity extends Activity {
}
