// Stand-in for the pull-to-refresh library's fork (not served): its helper that sets a view's background.
package com.handmark.pulltorefresh.library.internal;

import android.graphics.drawable.Drawable;
import android.view.View;

public final class ViewCompat {
    private ViewCompat() {
    }

    public static void setBackground(View view, Drawable background) {
        view.setBackground(background);
    }
}
