// Stand-in for the pull-to-refresh library's fork (not served): gives a PullToRefreshWebView the bar
// (a banner, tabs or a navigation bar) that it slides in and out.
package com.handmark.pulltorefresh.library;

import android.view.ViewGroup;

public interface BottomBarProvider {
    /** The bar, or null when there is none. */
    ViewGroup getBottomBar();
}
