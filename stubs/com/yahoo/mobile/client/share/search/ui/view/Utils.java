// Stand-in for the Yahoo Search SDK (not served): view helpers.
package com.yahoo.mobile.client.share.search.ui.view;

import android.content.Context;

public final class Utils {
    private Utils() {
    }

    public static float convertDpToPixel(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().densityDpi / 160f;
    }
}
