// Stand-in for the Flurry ads SDK (not served): one named asset (text or image URL) of a native ad.
package com.flurry.android.ads;

import android.view.View;
import android.widget.TextView;

public final class FlurryAdNativeAsset {
    private final String value;

    public FlurryAdNativeAsset(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void loadAssetIntoView(View view) {
        if (view instanceof TextView) {
            ((TextView) view).setText(value);
        }
    }
}
