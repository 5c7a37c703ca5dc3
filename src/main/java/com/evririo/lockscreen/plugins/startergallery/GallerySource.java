/*
 * One gallery section: name, title, main and search-result views, a search Filter, and show/hide
 * callbacks.
 */
package com.evririo.lockscreen.plugins.startergallery;

import android.view.View;
import android.widget.Filterable;

interface GallerySource extends Filterable {
    String getName();

    String getTitle();

    View getView();

    void onShow();

    void onHide();

    View getResultView();
}
