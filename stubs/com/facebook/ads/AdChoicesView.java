// Stand-in for Facebook Audience Network 4.x (the served 5.x lacks these calls): the AdChoices mark of an ad.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdChoicesView extends FrameLayout {
    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
    }
}
